package obnotia.administration.editors.pdfexport;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

class PDFExportTest {
    static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    static final FontRenderContext FRC = new FontRenderContext(null, false, false);

    static boolean drawn(Font font, String text) {
        return !font.deriveFont(20f).createGlyphVector(FRC, text).getOutline().getBounds().isEmpty();
    }

    @Test
    void subsetKeepsTheUsedGlyphsAndLoads() throws Exception {
        Font full = Font.createFont(Font.TRUETYPE_FONT, DEJAVU);
        HashMap used = new HashMap();
        // "é" is a composite glyph in DejaVu: its parts must come along
        for (int glyph : full.createGlyphVector(FRC, "Hé").getGlyphCodes(0, 2, null))
            used.put(Integer.toString(glyph), Boolean.TRUE);
        byte[] subset = new InflaterInputStream(new ByteArrayInputStream(FontProperties.getFontSubset(DEJAVU, used))).readAllBytes();

        assertTrue(subset.length < DEJAVU.length() / 4, "subset of " + subset.length + " bytes");
        Font font = Font.createFont(Font.TRUETYPE_FONT, new ByteArrayInputStream(subset));
        assertEquals(full.getNumGlyphs(), font.getNumGlyphs());
        assertTrue(drawn(font, "H") && drawn(font, "é"));
        assertFalse(drawn(font, "Z"));
        assertEquals(0xB1B0AFBA, FontSubSet.checksum(subset, 0, subset.length));
    }
}

package obnotia.administration.editors.pdfexport;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.zip.InflaterInputStream;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import obnotia.administration.editors.HTMLEditor;
import obnotia.administration.printing.PrintingSystem;

class PDFExportTest {
    @TempDir
    File dir;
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

    @Test
    void measuresCharactersOutsideTheWidthTableAsNothing() {
        assertEquals(11.328, FontProperties.getStringWidth("Hi", "Helvetica", 12), 0.001);
        assertEquals(11.328, FontProperties.getStringWidth("H\ti\n\u4e2d", "Helvetica", 12), 0.001);
    }

    static HTMLEditor editor(String body) throws Exception {
        HTMLEditor[] editor = new HTMLEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new HTMLEditor(false, false, false, false, false, false);
            editor[0].setContent("<html><body>" + body + "</body></html>");
        });
        return editor[0];
    }

    static JFileChooser chooser(java.awt.Container container) {
        for (java.awt.Component c : container.getComponents()) {
            JFileChooser found = c instanceof JFileChooser ? (JFileChooser) c : c instanceof java.awt.Container ? chooser((java.awt.Container) c) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void exportsThePagesOfPrintingToTheChosenFile() throws Exception {
        File picture = new File(dir, "p.png");
        ImageIO.write(new BufferedImage(300, 560, BufferedImage.TYPE_INT_RGB), "png", picture);
        String img = "<img src=\"" + picture.toURI() + "\" width=\"300\" height=\"560\">";
        HTMLEditor editor = editor("<p>First</p>" + img + "<p>Second</p>" + img + "<p>Third</p>");
        editor.setDefaultPrintPageFormat(a4());
        File printStyles = new File(dir, "print.css");
        java.nio.file.Files.writeString(printStyles.toPath(), "p { color: #ff0000 }");
        editor.setExternalStyleSheetForPrint(printStyles.toURI().toString());
        editor.setPrintHeader("<p>The header</p>");
        editor.setPrintFirstPageHeader("<p>The title band</p>");
        editor.setPrintFooter("<p>page @#ObnotiaHTMLEditor-PageNumber#@ of @#ObnotiaHTMLEditor-TotalPagesNumber#@</p>");

        SwingUtilities.invokeLater(editor::exportAsPDF);
        JFileChooser chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window instanceof Dialog && window.isShowing())
                    chooser = chooser(window);
        }
        File file = new File(dir, "out");
        JFileChooser shown = chooser;
        SwingUtilities.invokeAndWait(() -> {
            shown.setSelectedFile(file);
            shown.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> { });

        PdfReader pdf = new PdfReader(new File(dir, "out.pdf").getPath());
        assertEquals(2, pdf.getNumberOfPages());
        assertEquals(595, pdf.getPageSize(2).getWidth(), 0.5);
        assertEquals(842, pdf.getPageSize(2).getHeight(), 0.5);
        String first = new PdfTextExtractor(pdf).getTextFromPage(1);
        String second = new PdfTextExtractor(pdf).getTextFromPage(2);
        assertTrue(first.indexOf("The title band") != -1 && first.indexOf("The title band") < first.indexOf("First") && first.indexOf("First") < first.indexOf("Second"), first);
        assertTrue(first.contains("page 1 of 2") && !first.contains("Third") && !first.contains("The header"), first);
        assertTrue(second.contains("The header") && second.contains("Third") && second.contains("page 2 of 2") && !second.contains("title"), second);
        assertTrue(new String(pdf.getPageContent(1), "ISO-8859-1").contains("1 0 0 rg"), "print style sheet");
    }

    @Test
    void noChooserWhenLocalBrowsingIsDisabled() throws Exception {
        HTMLEditor editor = editor("<p>x</p>");
        editor.setLocalFileBrowsingDisabled(true);
        SwingUtilities.invokeLater(editor::exportAsPDF);
        SwingUtilities.invokeAndWait(() -> { });
        for (Window window : Window.getWindows())
            assertFalse(window instanceof Dialog && window.isShowing());
    }

    static PageFormat a4() {
        PageFormat pageFormat = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(595, 842);
        paper.setImageableArea(50, 60, 495, 700);
        pageFormat.setPaper(paper);
        return pageFormat;
    }

    static PdfReader export(HTMLEditor editor, PageFormat pageFormat) throws Exception {
        return export(editor, new PrintingSystem(true, pageFormat), null);
    }

    static PdfReader export(HTMLEditor editor, PrintingSystem printingSystem, String encoding) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SwingUtilities.invokeAndWait(() -> {
            try {
                new PDFExportSystem(printingSystem, encoding).export(editor.getInternalJEditorPane(), out);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return new PdfReader(out.toByteArray());
    }

    @Test
    void exportsEveryPagePrintingMakes() throws Exception {
        // Printed page by page, "B" ends a third page.
        File picture = new File(dir, "p.png");
        ImageIO.write(new BufferedImage(100, 909, BufferedImage.TYPE_INT_RGB), "png", picture);
        PdfReader pdf = export(editor("<p>A</p><img src=\"" + picture.toURI() + "\" width=\"100\" height=\"909\"><p>B</p>"), a4());
        assertEquals(3, pdf.getNumberOfPages());
        assertEquals("B", new PdfTextExtractor(pdf).getTextFromPage(3).trim());

        // the page number below each page takes the same room on page one in the count
        PrintingSystem numbered = new PrintingSystem(true, a4());
        numbered.setGeneratePageNumbers("<p>page @#ObnotiaHTMLEditor-PageNumber#@ of @#ObnotiaHTMLEditor-TotalPagesNumber#@</p>");
        pdf = export(editor("<p>A</p><img src=\"" + picture.toURI() + "\" width=\"100\" height=\"909\"><p>B</p>"), numbered, null);
        String last = new PdfTextExtractor(pdf).getTextFromPage(pdf.getNumberOfPages());
        assertTrue(last.contains("B") && last.contains("page " + pdf.getNumberOfPages() + " of " + pdf.getNumberOfPages()), last);
    }

    @Test
    void exportsEveryLineOfADocumentFittedToTheWidth() throws Exception {
        File picture = new File(dir, "wide.png");
        ImageIO.write(new BufferedImage(1500, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        StringBuilder body = new StringBuilder("<img src=\"" + picture.toURI() + "\" width=\"1500\" height=\"20\">");
        for (int i = 0; i < 300; i++)
            body.append("<p style=\"margin: 9px 0\">Line ").append(i).append("</p>");
        HTMLEditor editor = editor(body.toString());
        editor.setScaleContentToFitWidthInPrint(true);
        PdfReader pdf = export(editor, a4());
        String text = "";
        for (int i = 1; i <= pdf.getNumberOfPages(); i++)
            text += new PdfTextExtractor(pdf).getTextFromPage(i) + "\n";
        for (int i = 0; i < 300; i++)
            assertTrue(text.contains("Line " + i + "\n"), "Line " + i);
    }

    @Test
    void fillsThePlaceholdersOfTheFirstPageHeader() throws Exception {
        PrintingSystem printingSystem = new PrintingSystem(true, a4());
        printingSystem.setFirstPageHeader("<p>Report, page @#ObnotiaHTMLEditor-PageNumber#@ of @#ObnotiaHTMLEditor-TotalPagesNumber#@ pages</p>");
        String text = new PdfTextExtractor(export(editor("<p>A</p>"), printingSystem, null)).getTextFromPage(1);
        assertTrue(text.contains("Report, page 1 of 1 pages"), text);
    }

    @Test
    void drawsCharactersTheEncodingLacksInAFontThatHasThem() throws Exception {
        PdfReader pdf = export(editor("<p>Greek αβγδ and Polish Łódź</p>"), new PrintingSystem(true, a4()), "Cp1250");
        String text = new PdfTextExtractor(pdf).getTextFromPage(1);
        assertTrue(text.contains("Greek αβγδ") && text.contains("ódź"), text);
    }

    @Test
    void embedsAFontThatIsNotAStandardOne() throws Exception {
        PdfReader pdf = export(editor("<p style=\"font-family: DejaVu Sans\">Embedded text</p><p style=\"font-family: Serif\">Standard text</p>"), new PageFormat());
        PdfDictionary fonts = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.FONT);
        String embedded = "", standard = "";
        for (Object key : fonts.getKeys()) {
            PdfDictionary font = fonts.getAsDict((PdfName) key);
            String name = font.getAsName(PdfName.BASEFONT).toString();
            if (font.getAsArray(PdfName.DESCENDANTFONTS) != null) {
                PdfDictionary cidFont = (PdfDictionary) PdfReader.getPdfObject(font.getAsArray(PdfName.DESCENDANTFONTS).getPdfObject(0));
                if (cidFont.getAsDict(PdfName.FONTDESCRIPTOR).get(PdfName.FONTFILE2) != null)
                    embedded += name;
            } else {
                standard += name;
            }
        }
        assertTrue(embedded.contains("DejaVuSans"), embedded);
        assertTrue(standard.contains("Times-Roman"), standard);
        assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("Embedded text"));
    }
}

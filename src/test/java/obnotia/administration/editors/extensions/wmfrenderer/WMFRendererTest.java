package obnotia.administration.editors.extensions.wmfrenderer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obnotia.administration.editors.HTMLEditor;

class WMFRendererTest {

    /** Placeable metafile, 200 x 100 units at 96 units per inch: a red rectangle (50,25)-(150,75), no pen. */
    static byte[] redRectangleWMF() {
        ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0x9AC6CDD7).putShort((short) 0);
        b.putShort((short) 0).putShort((short) 0).putShort((short) 200).putShort((short) 100);
        b.putShort((short) 96).putInt(0).putShort((short) 0);
        short[][] records = {
            {0x020B, 0, 0},                  // SETWINDOWORG y, x
            {0x020C, 100, 200},              // SETWINDOWEXT y, x
            {0x02FC, 0, 0x00FF, 0x0000, 0},  // CREATEBRUSHINDIRECT solid, RGB(255,0,0)
            {0x012D, 0},                     // SELECTOBJECT brush
            {0x02FA, 5, 0, 0, 0, 0},         // CREATEPENINDIRECT PS_NULL
            {0x012D, 1},                     // SELECTOBJECT pen
            {0x041B, 75, 150, 25, 50},       // RECTANGLE bottom, right, top, left
            {0x0000}};                       // EOF
        int words = 9, max = 0;
        for (short[] r : records) {
            words += r.length + 2;
            max = Math.max(max, r.length + 2);
        }
        b.putShort((short) 1).putShort((short) 9).putShort((short) 0x0300).putInt(words)
                .putShort((short) 2).putInt(max).putShort((short) 0);
        for (short[] r : records) {
            b.putInt(r.length + 2);
            for (short s : r)
                b.putShort(s);
        }
        byte[] bytes = new byte[b.position()];
        b.flip().get(bytes);
        return bytes;
    }

    @Test
    void rendersAFilledRectangle() {
        BufferedImage image = new WMFRenderer().process(new DataInputStream(new ByteArrayInputStream(redRectangleWMF())));
        int w = Math.round(200 * WMFReader.PIXEL_PER_INCH / 96), h = Math.round(100 * WMFReader.PIXEL_PER_INCH / 96);
        assertEquals(w, image.getWidth());
        assertEquals(h, image.getHeight());
        assertEquals(0xFF0000, image.getRGB(w / 2, h / 2) & 0xFFFFFF);
        assertEquals(0xFFFFFF, image.getRGB(w / 8, h / 8) & 0xFFFFFF);
        assertEquals(0xFFFFFF, image.getRGB(w * 7 / 8, h * 7 / 8) & 0xFFFFFF);
    }

    @Test
    void randomBytesWithAndWithoutPlaceableHeaderRenderAsNull() {
        WMFRenderer renderer = new WMFRenderer();
        for (int seed = 0; seed < 200; seed++) {
            java.util.Random random = new java.util.Random(seed);
            byte[] bytes = new byte[240 + random.nextInt(321)];
            random.nextBytes(bytes);
            if (seed % 2 == 1)
                ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(0x9AC6CDD7);
            assertNull(renderer.process(new DataInputStream(new ByteArrayInputStream(bytes))), "seed " + seed);
            assertNull(renderer.process(new ByteArrayInputStream(bytes)), "seed " + seed);
            assertNull(renderer.processImage(new ByteArrayInputStream(bytes)), "seed " + seed);
        }
    }

    @Test
    void editorDrawsAnImageWhoseSourceIsAMetafile(@TempDir Path dir) throws Exception {
        Path file = Files.write(dir.resolve("rect.wmf"), redRectangleWMF());
        HTMLEditor[] editor = new HTMLEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new HTMLEditor();
            editor[0].setContent("<html><body><p><img src=\"" + file.toUri() + "\"></p></body></html>");
            editor[0].getInternalJEditorPane().setSize(600, 400);
        });
        int red = 0;
        for (int attempt = 0; attempt < 50 && red == 0; attempt++) {
            Thread.sleep(100);
            BufferedImage shot = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> editor[0].getInternalJEditorPane().paint(shot.getGraphics()));
            for (int x = 0; x < 600; x++)
                for (int y = 0; y < 400; y++)
                    if ((shot.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) red++;
        }
        assertTrue(red > 1000, "red pixels drawn: " + red);
    }
}

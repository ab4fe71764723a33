/*
 * Tests how HTMLEditor opens documents: relative images resolved against the file's location, the
 * choice of charset, the "open" command loading an RTF through a file chooser, and relative path
 * computation. Each test writes its input into a JUnit temporary directory and drives the editor
 * on the Swing event thread. Where loading or a dialog completes later, the test thread polls with
 * short sleeps and a bounded number of tries.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.View;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenLocationTest {

    @TempDir
    File dir;

    /**
     * Depth-first search that checks a view before its children and returns the first view whose
     * element name equals tag, or null if none matches.
     */
    static View find(View view, String tag) {
        if (view.getElement().getName().equals(tag))
            return view;
        for (int i = 0; i < view.getViewCount(); i++) {
            View found = find(view.getView(i), tag);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    void openLocationResolvesARelativeImage() throws Exception {
        // The 120-pixel width is the value checked later: a preferred span of 120 shows that the
        // file named by the relative src was actually loaded.
        ImageIO.write(new BufferedImage(120, 9, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pic.png"));
        File page = new File(dir, "page.html");
        Files.write(page.toPath(), "<html><body><p>Hello <img src=\"pic.png\"></p></body></html>".getBytes("UTF-8"));
        HTMLEditor[] editor = new HTMLEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new HTMLEditor(false, false, false, false, false, false);
            // Even with separate-thread image loading turned off, the width is polled up to 50
            // times, 100 ms apart, because layout can settle after the open call returns.
            editor[0].setLoadDocumentImagesInASeparateThread(false);
            editor[0].openLocation(page.getPath());
        });
        float[] width = new float[1];
        for (int i = 0; i < 50 && width[0] != 120; i++) {
            SwingUtilities.invokeAndWait(() -> {
                View root = editor[0].getInternalJEditorPane().getUI().getRootView(editor[0].getInternalJEditorPane());
                // Giving the root view a size forces layout before the image view's preferred span
                // is read.
                root.setSize(600, 400);
                width[0] = find(root, "img").getPreferredSpan(View.X_AXIS);
            });
            Thread.sleep(100);
        }
        assertEquals(120f, width[0]);
        // The translation URL is the opened file's own URL, which is the base the relative src was
        // resolved against.
        assertEquals(page.toURI().toURL(), editor[0].getAbsoluteDocumentTranslationURL());
    }

    @Test
    void openLocationUsesTheDefaultCharsetUnlessThePageDeclaresOne() throws Exception {
        File text = new File(dir, "latin.html");
        // Latin-1 bytes with no charset declaration decode correctly only if the ISO-8859-1
        // default is used. The second file declares UTF-8, which must win over that default;
        // otherwise the two UTF-8 bytes of ï would turn into two Latin-1 characters.
        Files.write(text.toPath(), "<p>Caf\u00e9 cr\u00e8me</p>".getBytes("ISO-8859-1"));
        File declared = new File(dir, "declared.html");
        Files.write(declared.toPath(), "<html><head><meta charset=\"utf-8\"></head><body><p>na\u00efve</p></body></html>".getBytes("UTF-8"));
        String[] plain = new String[2];
        SwingUtilities.invokeAndWait(() -> {
            HTMLEditor editor = new HTMLEditor(false, false, false, false, false, false);
            editor.setDefaultCharset("ISO-8859-1");
            editor.openLocation(text.getPath());
            plain[0] = editor.getPlainText();
            editor.openLocation(declared.getPath());
            plain[1] = editor.getPlainText();
        });
        assertTrue(plain[0].contains("Caf\u00e9 cr\u00e8me"), plain[0]);
        assertTrue(plain[1].contains("na\u00efve"), plain[1]);
    }

    @Test
    void openCommandOpensAChosenRTFWithItsHeader() throws Exception {
        File rtf = new File(dir, "letter.rtf");
        Files.write(rtf.toPath(), ("{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}{\\header\\pard\\qc Letter {\\b head}\\par}"
                + "\\pard Dear {\\b bold} reader\\par}").getBytes("ISO-8859-1"));
        String[] header = new String[1];
        // Overriding setPrintHeader captures the header text that the RTF import hands to the
        // editor.
        HTMLEditor editor = new HTMLEditor(false, false, false, false, false, false) {
            public void setPrintHeader(String h) {
                header[0] = h;
            }
        };
        // invokeLater is used because the modal chooser would block invokeAndWait. The test thread
        // finds the chooser by scanning showing dialogs whose first content component is a
        // JFileChooser, trying up to 100 times, 100 ms apart.
        SwingUtilities.invokeLater(() -> editor.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, "open")));
        JFileChooser[] chooser = new JFileChooser[1];
        for (int i = 0; i < 100 && chooser[0] == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && ((JDialog)window).getContentPane().getComponent(0) instanceof JFileChooser)
                    chooser[0] = (JFileChooser)((JDialog)window).getContentPane().getComponent(0);
        }
        // The chooser's active filter must accept a .rtf file, or the file could not be chosen
        // through the dialog.
        assertTrue(chooser[0].getFileFilter().accept(rtf));
        // Selecting and approving on the event thread closes the dialog and lets the open proceed
        // with the chosen file.
        SwingUtilities.invokeAndWait(() -> {
            chooser[0].setSelectedFile(rtf);
            chooser[0].approveSelection();
        });
        String[] content = {""};
        for (int i = 0; i < 50 && !content[0].contains("Dear"); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> content[0] = String.valueOf(editor.getContent()));
        }
        // The body keeps its bold run, while the RTF header text "Letter" stays out of the body
        // and reaches setPrintHeader with its bold preserved.
        assertTrue(content[0].matches("(?s).*Dear\\s*<b>bold</b>\\s*reader.*"), content[0]);
        assertFalse(content[0].contains("Letter"), content[0]);
        assertTrue(header[0].contains("Letter <b>head</b>"), header[0]);
    }

    @Test
    void relativePathsFollowTheDocumentLocation() throws Exception {
        HTMLEditor editor = new HTMLEditor(false, false, false, false, false, false);
        // With base directory /docs/site/, a file below it stays a plain relative path, a sibling
        // directory is reached with one "../", and an http URL stays absolute.
        editor.setAbsoluteDocumentTranslationURL(new java.net.URL("file:/docs/site/page.html"));
        assertEquals("img/a.png", editor.getRelativePath("file:/docs/site/img/a.png"));
        assertEquals("../other/b.png", editor.getRelativePath("file:/docs/other/b.png"));
        assertEquals("http://host/c.png", editor.getRelativePath("http://host/c.png"));
    }
}

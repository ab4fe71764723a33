/*
 * Tests the editor's equation command from start to finish. A first run puts an image in the
 * document: the image holds the MathML, URL-encoded, in a mathmlcontent attribute, and its source
 * is a PNG file. A second run, with the caret on that image, reopens the dialog with the stored
 * MathML and replaces the image rather than adding another one. A separate test loads inline
 * MathML and expects the same markup back. Each test opens its own frame through the shared
 * helpers, and the after-each hook disposes that frame.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import obnotia.common.PluggableComponent;

class EquationEditorTest {

    /**
     * The fraction a over 2. The edit step swaps the 2 for a 3, so the changed value can be found
     * in the encoded output.
     */
    static final String MATHML = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mfrac><mi>a</mi><mn>2</mn></mfrac></math>";

    /**
     * One-element array so the helper can hand back the frame it opens and the after-each hook can
     * dispose it.
     */
    JFrame[] frame = new JFrame[1];

    @AfterEach
    void close() throws Exception {
        DialogsTest.onEdt(() -> frame[0].dispose());
    }

    @Test
    void insertsAndEditsAnEquationImage() throws Exception {
        HTMLEditor editor = DialogsTest.openEditor("<html><body><p>Sum: here</p></body></html>", frame);
        DialogsTest.select(editor, "here", 0);
        CountDownLatch done = DialogsTest.command(editor, "equation");
        EquationEditorDialog dialog = DialogsTest.dialog(EquationEditorDialog.class);
        DialogsTest.onEdt(() -> ((PluggableComponent) dialog.editorComponent).setContent(MATHML));
        DialogsTest.press(dialog, "Ok", done);
        String html = editor.getContent();
        // The encoded MathML has plus signs for its spaces, and those are regex metacharacters.
        // Pattern.quote makes the encoded attribute value match literally.
        assertTrue(html.matches("(?s).*<img [^>]*mathmlcontent=\"" + java.util.regex.Pattern.quote(URLEncoder.encode(MATHML)) + "\".*"), html);
        assertTrue(html.matches("(?s).*src=\"file:[^\"]*equation[^\"]*\\.png\".*"), html);

        DialogsTest.select(editor, "here", 0);
        // Puts the caret where the image element starts, so the second equation command works on
        // the existing image.
        DialogsTest.onEdt(() -> editor.getInternalJEditorPane().setCaretPosition(DialogsTest.fieldStart(editor, javax.swing.text.html.HTML.Tag.IMG)));
        done = DialogsTest.command(editor, "equation");
        EquationEditorDialog again = DialogsTest.dialog(EquationEditorDialog.class);
        assertEquals(MATHML, ((PluggableComponent) again.editorComponent).getContent());
        DialogsTest.onEdt(() -> ((PluggableComponent) again.editorComponent).setContent(MATHML.replace("<mn>2</mn>", "<mn>3</mn>")));
        DialogsTest.press(again, "Ok", done);
        html = editor.getContent();
        // Splitting on "<img " gives one piece more than the number of images. A difference of 1
        // shows the edit replaced the image instead of adding a second.
        assertEquals(1, html.split("<img ").length - 1, html);
        assertTrue(html.contains(URLEncoder.encode("<mn>3</mn>")), html);
    }

    @Test
    void inlineMathMLRoundTrips() throws Exception {
        HTMLEditor editor = DialogsTest.openEditor("<html><body><p>x = " + MATHML + " end</p></body></html>", frame);
        String html = editor.getContent();
        assertTrue(html.matches("(?s).*<math[^>]*>\\s*<mfrac>\\s*<mi>a</mi>\\s*<mn>2</mn>\\s*</mfrac>\\s*</math>.*"), html);
    }
}

/*
 * Checks that the editor's horizontal ruler writes paragraph indents when its marks are dragged,
 * and that its marks move to match the paragraph holding the caret. Each test opens an editor
 * through the DialogsTest helpers, which are handed the one-slot frame array, and close() disposes
 * that frame on the event thread after every test.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RulerTest {

    JFrame[] frame = new JFrame[1];

    @AfterEach
    void close() throws Exception {
        DialogsTest.onEdt(() -> frame[0].dispose());
    }

    /**
     * Calls the ruler's listener methods directly, so a press at fromX, one drag to toX and a
     * release all finish inside one onEdt call; the tests press the left mark at y 15 and the
     * first-line mark at y 4.
     */
    static void drag(Ruler ruler, int fromX, int y, int toX) {
        ruler.mousePressed(new MouseEvent(ruler, MouseEvent.MOUSE_PRESSED, 0, 0, fromX, y, 1, false));
        ruler.mouseDragged(new MouseEvent(ruler, MouseEvent.MOUSE_DRAGGED, 0, 0, toX, y, 0, false));
        ruler.mouseReleased(new MouseEvent(ruler, MouseEvent.MOUSE_RELEASED, 0, 0, toX, y, 1, false));
    }

    @Test
    void draggingTheMarksIndentsTheParagraph() throws Exception {
        HTMLEditor editor = DialogsTest.openEditor("<html><body><p>First paragraph</p><p>Second one</p></body></html>", frame);
        DialogsTest.select(editor, "Second", 0);
        DialogsTest.command(editor, "rulers").await();
        // The empty task runs after the work the rulers command queued, so the ruler is showing
        // before its marks are read.
        DialogsTest.onEdt(() -> { });
        Ruler ruler = editor.horizontalRuler;
        assertTrue(editor.isShowRulers() && ruler.isShowing());
        int left = ruler.currentMark;
        DialogsTest.onEdt(() -> drag(ruler, ruler.currentMark, 15, ruler.currentMark + 30));
        assertEquals(left + 30, ruler.currentMark);
        DialogsTest.onEdt(() -> drag(ruler, ruler.currentFirstLineMark, 4, ruler.currentFirstLineMark + 20));
        // The left mark moved 30 and the first-line mark 20, so the caret's paragraph must carry
        // margin-left 30px and text-indent 20px while the first paragraph stays a plain p.
        String html = editor.getContent();
        assertTrue(html.matches("(?s).*<p style=\"[^\"]*margin-left: 30px[^\"]*\">\\s*Second one.*"), html);
        assertTrue(html.matches("(?s).*<p style=\"[^\"]*text-indent: 20px[^\"]*\">\\s*Second one.*"), html);
        assertTrue(html.matches("(?s).*<p>\\s*First paragraph.*"), html);
    }

    @Test
    void marksFollowTheCaret() throws Exception {
        HTMLEditor editor = DialogsTest.openEditor("<html><body><p>Plain</p><p style=\"margin-left: 50px; text-indent: 20px\">Indented</p></body></html>", frame);
        DialogsTest.select(editor, "Plain", 0);
        DialogsTest.onEdt(() -> editor.setShowRulers(true));
        Ruler ruler = editor.horizontalRuler;
        int plain = ruler.currentMark;
        // With no indent the two marks coincide; the styled paragraph moves the left mark by its
        // margin, 50, and the first-line mark by margin plus text-indent, 50 + 20 = 70.
        assertEquals(plain, ruler.currentFirstLineMark);
        DialogsTest.select(editor, "Indented", 0);
        assertEquals(plain + 50, ruler.currentMark);
        assertEquals(plain + 70, ruler.currentFirstLineMark);
        assertTrue(ruler.currentRightMark > ruler.currentFirstLineMark);
        DialogsTest.select(editor, "Plain", 0);
        assertEquals(plain, ruler.currentMark);
    }
}

/*
 * Tests HTMLEditorOracleBean inside a VBean whose dispatchCustomEvent records each event's text,
 * so the events list holds what reached the form. The tests cover key presses filtered through a
 * mask, typing seen as insert events, content read in portions before and after changes, a removed
 * key stroke, a toolbar item that stays disabled across setEnabled, line wrapping in the source
 * pane, and the standard page format. Key presses go straight to the pane's key listeners instead
 * of through focus, and flush waits for queued EDT work before the events are checked.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

class HTMLEditorOracleBeanTest {

    /**
     * A thread-safe list, because events may be added on the EDT while the test thread reads them.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();
    HTMLEditorOracleBean bean;

    void startBean() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            VBean area = new VBean() {
                public void dispatchCustomEvent(CustomEvent event) {
                    events.add(event.getText());
                }
            };
            bean = new HTMLEditorOracleBean();
            // The recording VBean becomes the bean's parent. The key stroke test later moves that
            // parent into a frame.
            area.add(bean, BorderLayout.CENTER);
            bean.setContent("<html><body><p>Some text of the form</p></body></html>");
        });
    }

    static void flush() throws Exception {
        // The second empty task runs after anything that was queued while the first one ran, so
        // follow-up work posted during the first round has also finished.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    void press(int keyCode, int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JEditorPane pane = bean.htmlEditor.getInternalJEditorPane();
            // A KEY_PRESSED event with the given modifiers and no character.
            KeyEvent event = new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED);
            // what AWT does with a key press on the focused pane: its key listeners receive it
            for (KeyListener listener : pane.getKeyListeners()) listener.keyPressed(event);
        });
    }

    @Test
    void keyPressReachesTheFormOnlyWhenItsKeyIsInTheMask() throws Exception {
        startBean();
        press(KeyEvent.VK_F5, 0);
        assertTrue(events.isEmpty(), "nothing is dispatched before dispatching is enabled");

        bean.setEnableCustomEventDispatching(true);
        // The test presses Ctrl+S with CTRL_DOWN_MASK after passing true in the third flag. Only
        // Ctrl+S is in the mask, so F5 is not dispatched and exactly one keyPressed event arrives.
        bean.addKeyToKeyEventMask(KeyEvent.VK_S, false, false, true, false, false);
        press(KeyEvent.VK_F5, 0);
        press(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
        assertEquals(1, events.size(), events.toString());
        assertTrue(events.get(0).startsWith("keyPressed==>"), events.get(0));
    }

    @Test
    void typingArrivesAsAnInsertEvent() throws Exception {
        startBean();
        bean.setEnableCustomEventDispatching(true);
        SwingUtilities.invokeAndWait(() -> {
            bean.setCaretPosition(2);
            // Inserts "x" at offset 2 through the pane, the same path typing takes.
            bean.htmlEditor.getInternalJEditorPane().replaceSelection("x");
        });
        flush();
        assertTrue(events.stream().anyMatch(e -> e.startsWith("insertUpdate==>")), events.toString());
    }

    @Test
    void contentPortionsJoinToTheContentAndFollowChanges() throws Exception {
        startBean();
        StringBuilder joined = new StringBuilder();
        // The content length is read again on every pass, and the joined portions must equal
        // getContent.
        for (int offset = 0; offset < bean.getContentLength(); offset += 7) {
            joined.append(bean.getContentPortion(offset, 7));
        }
        assertEquals(bean.getContent(), joined.toString());

        SwingUtilities.invokeAndWait(() -> bean.insertPlainText("added "));
        flush();
        // After the insert, the length must match the new content and not a value read before the
        // change.
        assertEquals(bean.getContent().length(), bean.getContentLength());
        assertTrue(bean.getContentPortion(0, bean.getContentLength()).contains("added"));
    }

    @Test
    void portionsAfterASecondSetContentAreTheNewContent() throws Exception {
        startBean();
        // The length is read once first, so the portions after the second setContent must come
        // from the new content and not from the earlier read.
        bean.getContentLength();
        bean.setContent("<html><body><p>The next record</p></body></html>");
        assertEquals(bean.getContent(), bean.getContentPortion(0, bean.getContentLength()));
    }

    @Test
    void removedKeyStrokeNoLongerActs() throws Exception {
        startBean();
        bean.removeRegisteredKeyStrokeFromEditor(KeyEvent.VK_I, false, false, true, false, false);
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame(); // a showing window, where menu accelerators act as well
            frame.add(bean.getParent());
            frame.pack();
            frame.setVisible(true);
            JEditorPane pane = bean.htmlEditor.getInternalJEditorPane();
            pane.selectAll();
            // what AWT does with Ctrl+I on the focused pane that no key listener consumes
            SwingUtilities.processKeyBindings(new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_I, KeyEvent.CHAR_UNDEFINED));
            frame.dispose();
        });
        assertFalse(bean.getBodyContent().contains("<i>"), bean.getBodyContent());
    }

    @Test
    void toolbarItemDisabledByTheFormStaysDisabledWhenTheBeanIsEnabledAgain() throws Exception {
        startBean();
        SwingUtilities.invokeAndWait(() -> {
            bean.setDisableToolbarItems("bold");
            // Disabling and re-enabling the whole bean leaves bold disabled. Italic, which the
            // form never disabled, is enabled again.
            bean.setEnabled(false);
            bean.setEnabled(true);
        });
        Component[] items = bean.htmlEditor.getFormattingToolBar().getComponents();
        assertFalse(Arrays.stream(items).filter(c -> "bold".equals(c.getName())).findFirst().get().isEnabled());
        assertTrue(Arrays.stream(items).filter(c -> "italic".equals(c.getName())).findFirst().get().isEnabled());
    }

    @Test
    void sourcePaneWrapsLongLinesOnlyWhileTheFormAsksForIt() throws Exception {
        startBean();
        // Recorded so the test can check that switching wrapping on and off leaves this setting
        // unchanged.
        boolean msWordStyleTables = bean.isMSWordStyleTables();
        SwingUtilities.invokeAndWait(() -> {
            JEditorPane source = bean.htmlEditor.getSourceJEditorPane();
            source.setText("<p>" + "word ".repeat(400) + "</p>");
            source.setSize(300, 300);
            bean.setWrapTextInHTMLSourcePane(false);
            // 400 words on one line make the preferred width exceed 1000 pixels without wrapping.
            // With wrapping and the size set again, it fits within 300 pixels.
            assertTrue(source.getPreferredSize().width > 1000, "one line runs on: " + source.getPreferredSize());
            bean.setWrapTextInHTMLSourcePane(true);
            source.setSize(300, 300);
            assertTrue(source.getPreferredSize().width <= 300, "the line wraps: " + source.getPreferredSize());
        });
        assertEquals(msWordStyleTables, bean.isMSWordStyleTables());
    }

    @Test
    void standardPageFormatReachesThePrintPageFormat() throws Exception {
        startBean();
        // The margins are in millimetres, converted to points as mm / 25.4 * 72. So 10 gives about
        // 28.35, and A4 gives about 595.28 by 841.89. The paper keeps its portrait width and
        // height while the orientation is LANDSCAPE.
        bean.setMarginsForStandardPageFormat(10, 10, 10, 10);
        bean.setStandardPageFormat("A4", "LANDSCAPE");
        PageFormat pf = bean.htmlEditor.getDefaultPrintPageFormat();
        assertEquals(PageFormat.LANDSCAPE, pf.getOrientation());
        assertEquals(210 / 25.4 * 72, pf.getPaper().getWidth(), 0.01);
        assertEquals(297 / 25.4 * 72, pf.getPaper().getHeight(), 0.01);
        assertEquals(10 / 25.4 * 72, pf.getPaper().getImageableX(), 0.01);
    }
}

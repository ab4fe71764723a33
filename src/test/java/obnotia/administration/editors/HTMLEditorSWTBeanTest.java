/*
 * Checks that an HTMLEditorSWTBean placed in an SWT shell through an SWT_AWT frame forwards
 * registered Swing key presses to its host composite as SWT KeyDown events, and that content set
 * or inserted through the bean appears in its output. Each test builds a shell with an embedded
 * composite and registers keys with addKeyToKeyEventMask. It then fires synthetic KEY_PRESSED
 * events straight at the internal pane's key listeners on the Swing event thread, while the test
 * thread pumps the SWT display until the expected events arrive. The shell is disposed in finally,
 * so a failed assertion still closes the window.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class HTMLEditorSWTBeanTest {

    @Test
    void maskedKeyStrokeReachesTheSWTCompositeAndContentPassesThroughTheBean() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            shell.setSize(800, 600);
            Composite composite = new Composite(shell, SWT.EMBEDDED);
            Frame frame = SWT_AWT.new_Frame(composite);
            final HTMLEditorSWTBean bean = new HTMLEditorSWTBean();
            frame.add(bean);
            shell.open();

            final List<String> keys = new CopyOnWriteArrayList<String>();
            // Records each KeyDown as stateMask/keyCode/character, so the order and exact values
            // of the forwarded keys can be compared as plain strings.
            composite.addListener(SWT.KeyDown, e -> keys.add(e.stateMask + "/" + e.keyCode + "/" + (int) e.character));
            // Only S (with the third flag set), F5 and HOME are registered, and S is expected back
            // with SWT.CTRL as its state mask.
            bean.addKeyToKeyEventMask(composite, KeyEvent.VK_S, false, false, true, false, false);
            bean.addKeyToKeyEventMask(composite, KeyEvent.VK_F5, false, false, false, false, false);
            bean.addKeyToKeyEventMask(composite, KeyEvent.VK_HOME, false, false, false, false, false);

            // Calling every listener's keyPressed directly needs no focus or real window. It runs
            // on the event thread because the pane is a Swing component.
            SwingUtilities.invokeLater(() -> {
                bean.setContent("<html><body><p>Text from SWT</p></body></html>");
                JEditorPane pane = bean.getHTMLEditorInstance().getInternalJEditorPane();
                // Ctrl+A is sent first but is not registered, and the expected list holds exactly
                // three entries, so it must not be forwarded.
                for (int[] key : new int[][] {{KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK}, {KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK}, {KeyEvent.VK_F5, 0}, {KeyEvent.VK_HOME, 0}}) {
                    KeyEvent event = new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), key[1], key[0], KeyEvent.CHAR_UNDEFINED);
                    for (KeyListener listener : pane.getKeyListeners()) listener.keyPressed(event);
                }
            });
            // The forwarded events are dispatched by the SWT display on this thread, so without
            // this loop the KeyDown listener would never run. readAndDispatch returns false when
            // idle, and the 10 ms sleep avoids a busy spin; the wait ends after 10 seconds.
            long end = System.currentTimeMillis() + 10000;
            while (keys.size() < 3 && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }
            // a letter keeps its character and has its lower case as key code; function and navigation keys have only a key code
            assertEquals(List.of(SWT.CTRL + "/" + (int) 's' + "/" + (int) 'S', "0/" + SWT.F5 + "/0", "0/" + SWT.HOME + "/0"), keys);
            assertTrue(bean.getBodyContent().contains("Text from SWT"), bean.getBodyContent());
        } finally {
            shell.dispose();
        }
    }

    /**
     * Returns the document offset just past "First", where text typed at the caret joins that
     * paragraph. The range 0..length cannot be out of bounds, and the checked exception is wrapped
     * so the method can be called inside lambdas.
     */
    static int endOfFirst(JEditorPane pane) {
        try {
            return pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("First") + "First".length();
        } catch (javax.swing.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each forwarded Ctrl+S inserts plain text and then a paragraph, so two presses must leave the
     * blocks in press order. Loading style sheet rules afterwards must not move the caret.
     */
    @Test
    @Timeout(20)
    void blocksThatAForwardedKeyInsertsFollowEachOtherAndStyleSheetRulesKeepTheCaret() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            Composite composite = new Composite(shell, SWT.EMBEDDED);
            final HTMLEditorSWTBean bean = new HTMLEditorSWTBean();
            SWT_AWT.new_Frame(composite).add(bean);
            shell.open();
            bean.setContent("<html><head><title>T</title></head><body><p>First</p></body></html>");

            final List<String> contents = new CopyOnWriteArrayList<String>();
            composite.addListener(SWT.KeyDown, e -> {
                // Numbers each press, because contents only grows after both inserts: the first
                // press writes "word 1" and "saved 1", the second "word 2" and "saved 2".
                bean.insertPlainText(" word " + (contents.size() + 1));
                bean.insertContent("<p>saved " + (contents.size() + 1) + "</p>");
                contents.add(bean.getBodyContent());
            });
            bean.addKeyToKeyEventMask(composite, KeyEvent.VK_S, false, false, true, false, false);
            JEditorPane pane = bean.getHTMLEditorInstance().getInternalJEditorPane();
            SwingUtilities.invokeLater(() -> {
                pane.setCaretPosition(endOfFirst(pane));
                for (int i = 0; i < 2; i++) {
                    KeyEvent event = new KeyEvent(pane, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_S, KeyEvent.CHAR_UNDEFINED);
                    for (KeyListener listener : pane.getKeyListeners()) listener.keyPressed(event);
                }
            });
            // This wait has no deadline of its own; the 20 second @Timeout bounds it.
            while (contents.size() < 2) {
                if (!display.readAndDispatch()) Thread.sleep(10);
            }
            // invokeAndWait makes the assertions read the content only after the insert has
            // finished. The expected "First there word 1" shows that " there" lands at the caret
            // set before the rules were loaded.
            SwingUtilities.invokeAndWait(() -> {
                pane.setCaretPosition(endOfFirst(pane));
                bean.getHTMLEditorInstance().loadStyleSheetRules("p { color: #336699 }");
                bean.insertPlainText(" there");
            });
            // Collapses runs of whitespace, so the writer's indentation and line breaks do not
            // affect the comparisons.
            String out = bean.getContent().replaceAll("\\s+", " ");
            assertTrue(out.contains("<head> <title>T</title> </head>"), out);
            assertTrue(out.contains("<p> First there word 1 </p> <p> saved 1 </p> <p> word 2 </p> <p> saved 2 </p>"), out);
        } finally {
            shell.dispose();
        }
    }
}

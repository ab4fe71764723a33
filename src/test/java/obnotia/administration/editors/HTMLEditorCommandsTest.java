/*
 * Drives one HTMLEditor through its setters and through actionPerformed with named commands. It
 * checks menu and toolbar removal and disabling, formatting with undo and redo, the heading list,
 * language files, zoom, the document length limit, and replacing the current word. Each test
 * builds its editor on the event dispatch thread and stores it in the static field, which run
 * sends commands to. Components are found by their name property. The length limit test also looks
 * for the warning dialog after its EDT block has returned.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HTMLEditorCommandsTest {

    static HTMLEditor editor;

    /**
     * invokeAndWait blocks until the runnable has finished on the EDT. A failed assertion inside
     * comes back wrapped in an InvocationTargetException, so it still fails the test.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** The first component of that name in the tree, menus included. */
    static Component find(Container c, String name) {
        // A JMenu keeps its items in a popup, so its ordinary getComponents would not reach them.
        // The search is depth-first, the first name match wins, and null means nothing matched.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            if (name.equals(child.getName())) return child;
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first JOptionPane under a container, returning null when there is
     * none. It is used to read the message of the length warning.
     */
    static JOptionPane optionPane(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) return (JOptionPane) child;
            if (child instanceof Container && optionPane((Container) child) != null) return optionPane((Container) child);
        }
        return null;
    }

    /**
     * Sends the command string as the action command of an event whose source is the editor
     * itself.
     */
    static void run(String command) {
        editor.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, command));
    }

    @Test
    void removedItemsAreGoneAndDisabledOnesDisabled() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor();
            assertNotNull(find(editor.getJMenuBar(), "print"));
            assertEquals("print", ((AbstractButton) find(editor.getJMenuBar(), "print")).getActionCommand());
            // Lists are comma separated and may contain spaces: "print, exportPDF" removes both
            // entries.
            editor.setRemovedMenuItems("print, exportPDF");
            editor.setRemovedMenus("tools");
            editor.setRemovedToolbarItems("copy");
            // Disabling keeps the item in the toolbar, unlike removal, so find still returns it
            // and isEnabled can be checked.
            editor.setDisableToolbarItems("bold");
            assertNull(find(editor.getJMenuBar(), "print"));
            assertNull(find(editor.getJMenuBar(), "exportPDF"));
            assertNull(find(editor.getJMenuBar(), "tools"));
            assertNotNull(find(editor.getJMenuBar(), "save"));
            assertNull(find(editor.getEditingToolBar(), "copy"));
            assertFalse(find(editor.getFormattingToolBar(), "bold").isEnabled());
            editor.setEnableToolbarItems("bold");
            assertTrue(find(editor.getFormattingToolBar(), "bold").isEnabled());
        });
    }

    @Test
    void commandsChangeTheDocument() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor();
            editor.setContent("<p>plain words</p>");
            JEditorPane pane = editor.getInternalJEditorPane();
            int start = HTMLEditorContentTest.textOf(pane).indexOf("words");
            // Selects the five characters of "words", which the bold command then applies to.
            pane.select(start, start + 5);
            run("bold");
            assertTrue(editor.getBodyContent().contains("<b>words</b>"), editor.getBodyContent());
            run("undo");
            assertFalse(editor.getBodyContent().contains("<b>"), editor.getBodyContent());
            // After redo brings the bold back, choosing Heading 2 turns the paragraph into an h2
            // that keeps its inner b.
            run("redo");
            ((javax.swing.JComboBox) find(editor.getFormattingToolBar(), "heading")).setSelectedItem("Heading 2");
            assertTrue(HTMLEditorContentTest.squeeze(editor.getBodyContent()).contains("<h2>plain <b>words</b></h2>"), editor.getBodyContent());
        });
    }

    @Test
    void discardedDefaultActionStaysOffWhenTheListsAreRefilled() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor();
            editor.setContent("<p>plain words</p>");
            // Registers a listener that does nothing, passing true. The test then expects that
            // choosing Heading 2 still leaves no h2 in the document, even after
            // setRestrictedHeadingList has rebuilt the combo's list.
            editor.addActionListenerForUIItems("heading", e -> { }, true);
            editor.setRestrictedHeadingList("p,h2");
            ((javax.swing.JComboBox) find(editor.getFormattingToolBar(), "heading")).setSelectedItem("Heading 2");
            assertFalse(editor.getBodyContent().contains("<h2>"), editor.getBodyContent());
        });
    }

    @Test
    void languageFileTranslatesLabels(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("fr.properties");
        // Keys are the English labels. Italic has no entry, so getTranslatedString returns it
        // unchanged.
        Files.write(file, "File=Fichier\nBold=Gras\nVisual=Visuel\n".getBytes(StandardCharsets.UTF_8));
        onEdt(() -> {
            editor = new HTMLEditor();
            editor.loadInterfaceLanguageFile(file.toUri().toString());
            assertEquals("Fichier", ((JMenu) find(editor.getJMenuBar(), "file")).getText());
            assertEquals("Gras", ((AbstractButton) find(editor.getJMenuBar(), "bold")).getText());
            assertEquals("Gras", ((AbstractButton) find(editor.getFormattingToolBar(), "bold")).getToolTipText());
            assertEquals("Visuel", editor.paneTabs.getTitleAt(0));
            assertEquals("Italic", editor.getTranslatedString("Italic"));
            JPanel panel = new JPanel();
            panel.add(new JLabel("Bold"));
            editor.translateContainer(panel);
            // The second pass must still give Gras. After the first pass the label reads Gras, and
            // the file has no key for Gras.
            editor.translateContainer(panel);
            assertEquals("Gras", ((JLabel) panel.getComponent(0)).getText());
        });
    }

    @Test
    void zoomChangesThePaneScale() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor();
            CustomEditorPane pane = (CustomEditorPane) editor.getInternalJEditorPane();
            // One zoomIn gives zoom 10 and scale 1.1, so each step is ten percent. Two zoomOut
            // calls from there give 0.9.
            run("zoomIn");
            assertEquals(10, editor.getFontRenderingZoom());
            assertEquals(1.1, pane.scale, 1e-9);
            editor.zoomOut();
            editor.zoomOut();
            assertEquals(0.9, pane.scale, 1e-9);
            // The preview pane keeps scale 1.0 until setZoomEverything(true) applies the current
            // 0.9 to it as well.
            assertEquals(1.0, ((CustomEditorPane) editor.getPreviewJEditorPane()).scale, 1e-9);
            editor.setZoomEverything(true);
            assertEquals(0.9, ((CustomEditorPane) editor.getPreviewJEditorPane()).scale, 1e-9);
            run("pageLayout");
            assertTrue(editor.isPageLayoutView());
            assertNotNull(pane.getPageLayoutView());
        });
    }

    @Test
    void lengthLimitRefusesALongInsert() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor();
            editor.setContent("<p>abc</p>");
            editor.setDocumentLenghtLimitIsForPlainText(true);
            // The limit is 10 characters of plain text. Adding the 13 letters to "abc" would make
            // 16, so the plain insert, the HTML insert and the paste are all refused. Adding "def"
            // makes 6 and is accepted.
            editor.setDocumentLenghtLimit(10, "Too long");
            JEditorPane pane = editor.getInternalJEditorPane();
            pane.setCaretPosition(HTMLEditorContentTest.textOf(pane).indexOf("abc") + 3);
            editor.insertPlainText("defghijklmnop");
            assertEquals("abc", editor.getPlainText());
            editor.insertContent("<b>defghijklmnop</b>");
            assertEquals("abc", editor.getPlainText());
            OutputOptionsTest.putOnClipboard("<p><b>defghijklmnop</b></p>", "defghijklmnop");
            run("paste");
            assertEquals("abc", editor.getPlainText());
            editor.insertPlainText("def");
            assertEquals("abcdef", editor.getPlainText());
        });
        // An empty EDT task, so events the previous block queued have been processed before the
        // windows are searched.
        onEdt(() -> { });
        JDialog warning = null;
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog) warning = (JDialog) w;
        assertNotNull(warning);
        assertEquals("Too long", optionPane(warning).getMessage());
        JDialog shown = warning;
        onEdt(shown::dispose);
        onEdt(() -> {
            // After the reset no limit applies, so "abcdef" grows to 16 characters.
            editor.resetDocumentLenghtLimit();
            editor.insertPlainText("ghijklmnop");
            assertEquals("abcdefghijklmnop", editor.getPlainText());
        });
    }

    @Test
    void selectsAndReplacesTheCurrentWord() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor();
            editor.setContent("<p>one twoo three</p>");
            JEditorPane pane = editor.getInternalJEditorPane();
            // The caret goes two characters into "twoo". selectCurrentWord widens the selection to
            // the whole word and returns it.
            pane.setCaretPosition(HTMLEditorContentTest.textOf(pane).indexOf("twoo") + 2);
            assertEquals("twoo", editor.selectCurrentWord());
            editor.replaceCurrentWord("two");
            assertEquals("one two three", editor.getPlainText());
        });
    }
}

/*
 * Tests HTMLEditor's spell checking, both through the modal Spellcheck dialog and by marking words
 * as you type. Before each test, a new editor is shown in a frame, and its pane gets a Marks
 * highlighter that records spelling highlights so that marked() can read back the marked words.
 * For the whole class, user.home points at a temporary folder, so the custom dictionary is written
 * there. Dialogs and option panes are modal, so tests open them with invokeLater, find them by
 * polling Window.getWindows from the test thread in waitFor, and then answer them on the event
 * thread.
 */
package obnotia.administration.spellyx;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obnotia.administration.editors.CustomHighlighter;
import obnotia.administration.editors.HTMLEditor;

class SpellcheckTest {
    @TempDir
    static File home;

    /**
     * This initializer runs when the class loads, which is before customWordsInATemporaryHome, so
     * it saves the real home.
     */
    static String userHome = System.getProperty("user.home");

    @BeforeAll
    static void customWordsInATemporaryHome() {
        // JUnit fills the static TempDir field before BeforeAll methods run, so home is set here.
        System.setProperty("user.home", home.getPath());
    }

    @AfterAll
    static void homeBack() {
        System.setProperty("user.home", userHome);
    }

    /** Keeps the spelling marks that CustomHighlighter hides from getHighlights. */
    static class Marks extends CustomHighlighter {
        /**
         * A concurrent key set lets marks be added or removed while marked() iterates, without a
         * ConcurrentModificationException.
         */
        final Set<Object> tags = ConcurrentHashMap.newKeySet();

        public Object addHighlight(int p0, int p1, Highlighter.HighlightPainter p) throws BadLocationException {
            Object tag = super.addHighlight(p0, p1, p);
            // Only highlights painted by the spelling painter are kept; other highlights, such as
            // the selection, are ignored.
            if (p instanceof SilentSpell.SpellingHighlighter) tags.add(tag);
            return tag;
        }

        public void removeHighlight(Object tag) {
            tags.remove(tag);
            super.removeHighlight(tag);
        }
    }

    JFrame frame;
    HTMLEditor editor;
    JEditorPane pane;
    Marks marks = new Marks();

    @BeforeEach
    void editor() throws Exception {
        // The dictionary is reset so that an external dictionary loaded by an earlier test does
        // not carry over.
        SilentSpell.resetDictionary();
        SwingUtilities.invokeAndWait(() -> {
            editor = new HTMLEditor(false, false, false, false, false, false);
            frame = new JFrame();
            frame.add(editor);
            frame.setSize(600, 300);
            frame.setVisible(true);
            pane = editor.getInternalJEditorPane();
            // Replacing the pane's highlighter with marks means every spelling highlight from now
            // on passes through Marks.
            pane.setHighlighter(marks);
        });
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    void content(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> editor.setContent("<html><body><p>" + text + "</p></body></html>"));
    }

    Set<String> marked() throws Exception {
        Set<String> words = new TreeSet<>();
        SwingUtilities.invokeAndWait(() -> {
            for (Object tag : marks.tags) {
                // The cast relies on the tags that CustomHighlighter returns being Highlight
                // objects.
                Highlighter.Highlight h = (Highlighter.Highlight) tag;
                try {
                    // The word is read from the pane between the highlight's offsets. The TreeSet
                    // sorts the words and folds duplicates.
                    words.add(pane.getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset()));
                } catch (BadLocationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return words;
    }

    void assertMarks(String expected) throws Exception {
        // Marking may happen after the change that caused it, so this polls up to 50 times, 100 ms
        // apart. It then asserts once more to report the last value seen.
        for (int i = 0; i < 50 && !marked().toString().equals(expected); i++) Thread.sleep(100);
        assertEquals(expected, marked().toString());
    }

    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // With a text, only components whose AbstractButton label equals it match. With null,
            // the first component of the type found depth first is returned.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends Component> T waitFor(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // A Spellcheck is a window itself, while a JOptionPane sits inside a dialog, so
                // both the window and its contents are checked. After 100 rounds of 100 ms, the
                // search fails with an AssertionError.
                if (w.isShowing() && type.isInstance(w)) return type.cast(w);
                T inside = w.isShowing() && w instanceof Container ? find((Container) w, type, null) : null;
                if (inside != null) return inside;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    void dialogFindsAMisspelledWordAndChangeReplacesIt() throws Exception {
        content("I have a smal cat.");
        // The "spellcheck" action opens the modal dialog, so it is queued with invokeLater rather
        // than run with invokeAndWait.
        SwingUtilities.invokeLater(() -> editor.actionPerformed(new ActionEvent(editor, 0, "spellcheck")));
        Spellcheck dialog = waitFor(Spellcheck.class);
        SwingUtilities.invokeAndWait(() -> {
            // Component 1 of the content pane is taken to be the field that shows the current
            // misspelled word, so this depends on the dialog's layout order.
            assertEquals("smal", ((JTextField) dialog.getContentPane().getComponent(1)).getText());
            find(dialog, JList.class, null).setSelectedValue("small", false);
        });
        SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, "Change").doClick());
        // After Change, the check reaches the end and shows a message. Setting its value to OK
        // closes that message.
        JOptionPane end = waitFor(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> end.setValue(JOptionPane.OK_OPTION));
        SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "Close").doClick());
        assertTrue(editor.getContent().contains("I have a small cat."), editor.getContent());
    }

    @Test
    void asYouTypeMarksExactlyTheMisspelledWords() throws Exception {
        content("Teh cities of England are beautifull, and teh people happily played.");
        SwingUtilities.invokeAndWait(() -> editor.setAsYouTypeSpellcheckingEnabled(true));
        // TreeSet order is case-sensitive: "T" (84) sorts before "b" (98), which sorts before "t"
        // (116). That gives [Teh, beautifull, teh].
        assertMarks("[Teh, beautifull, teh]");
        // Offsets 1 to 4 hold "Teh" in this document. Replacing it with "The" must remove only
        // that mark.
        SwingUtilities.invokeAndWait(() -> { pane.select(1, 4); pane.replaceSelection("The"); });
        assertMarks("[beautifull, teh]");
        SwingUtilities.invokeAndWait(() -> editor.setAsYouTypeSpellcheckingEnabled(false));
        // Turning checking off must clear every mark.
        assertMarks("[]");
    }

    @Test
    void anExternalDictionaryAndASwitchChangeTheMarkedWords() throws Exception {
        File first = new File(home, "first.dict"), second = new File(home, "second.dict");
        // Each line is a property whose value lists words between semicolons. The first file knows
        // teh and beautifull, so only cat stays marked.
        Files.writeString(first.toPath(), "T=;teh;\nB=;beautifull;\n");
        Files.writeString(second.toPath(), "C=;cat;\nB=;beautifull;\n");
        content("teh beautifull cat");
        SwingUtilities.invokeAndWait(() -> {
            editor.setExternalDictionary(first.toURI().toString());
            editor.setAsYouTypeSpellcheckingEnabled(true);
        });
        assertMarks("[cat]");
        // Switching replaces the first dictionary rather than adding to it, so teh becomes unknown
        // again and cat becomes known.
        SwingUtilities.invokeAndWait(() -> editor.switchExternalDictionary(second.toURI().toString()));
        assertMarks("[teh]");
        // The default dictionary knows cat but neither misspelling.
        SwingUtilities.invokeAndWait(() -> editor.loadDefaultDictionary());
        assertMarks("[beautifull, teh]");
        SwingUtilities.invokeAndWait(() -> editor.setAsYouTypeSpellcheckingEnabled(false));
    }

    @Test
    void theAffixRulesOfTheDictionaryExpand() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Spellcheck spellcheck = new Spellcheck((Frame) null, true);
            spellcheck.setHTMLEditor(editor);
            // Loading with null arguments gives the default dictionary, whose affix rules must
            // accept these inflected forms.
            SilentSpell.loadDictionary(spellcheck, null, null, false);
            for (String word : new String[] { "cities", "played", "happily", "making", "boxes" }) assertTrue(spellcheck.isCorrect(word), word);
            assertFalse(spellcheck.isCorrect("citys"));
            spellcheck.dispose();
        });
    }

    @Test
    void theDialogGoesOnToTheNextTextComponentAndHidesAtTheEnd() throws Exception {
        // The first area has no errors, so the first message ends the check of that component. The
        // dialog must then move on to the second area.
        JTextArea clean = new JTextArea("All is well."), second = new JTextArea("I have a smal cat.");
        Spellcheck dialog = new Spellcheck((Frame) null, true);
        SwingUtilities.invokeAndWait(() -> {
            dialog.setHTMLEditor(editor);
            SilentSpell.loadDictionary(dialog, null, null, false);
            dialog.setTargetTextComponents(new JTextComponent[] { clean, second });
        });
        SwingUtilities.invokeLater(() -> dialog.startSpellChecking());
        JOptionPane firstEnd = waitFor(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> firstEnd.setValue(JOptionPane.OK_OPTION));
        // The dialog must show again, now on the second area's misspelled word.
        waitFor(Spellcheck.class);
        SwingUtilities.invokeAndWait(() -> assertEquals("smal", ((JTextField) dialog.getContentPane().getComponent(1)).getText()));
        SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, "Ignore").doClick());
        JOptionPane secondEnd = waitFor(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> secondEnd.setValue(JOptionPane.OK_OPTION));
        // After the last message, the dialog must hide by itself; this waits up to about five
        // seconds for that.
        for (int i = 0; i < 50 && dialog.isShowing(); i++) Thread.sleep(100);
        assertFalse(dialog.isShowing());
        SwingUtilities.invokeAndWait(() -> dialog.dispose());
    }

    @Test
    void aWordAddedToTheDictionaryIsNoLongerFlagged() throws Exception {
        content("Xylofoo is here.");
        SwingUtilities.invokeLater(() -> editor.actionPerformed(new ActionEvent(editor, 0, "spellcheck")));
        Spellcheck dialog = waitFor(Spellcheck.class);
        SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, "Add to Dictionary").doClick());
        JOptionPane end = waitFor(JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> end.setValue(JOptionPane.OK_OPTION));
        // The added word is stored in the custom dictionary under the temporary home, between
        // semicolons and with its case kept.
        assertTrue(Files.readString(new File(home, "spellyxcustom.dict").toPath()).contains(";Xylofoo;"));
    }

    @Test
    void aMissingLanguageLeavesTheNextLoadFreeAndAnAppendedDictionaryKeepsAllItsWords() throws Exception {
        File extra = new File(home, "extra.dict");
        Files.writeString(extra.toPath(), "T=;teh;\nX=;xylofoo/S;\n");
        SwingUtilities.invokeAndWait(() -> {
            Spellcheck spellcheck = new Spellcheck((Frame) null, true);
            spellcheck.setHTMLEditor(editor);
            // A language that cannot be found is loaded first, and the English load after it must
            // still succeed.
            spellcheck.loadDictionary("klingon");
            spellcheck.loadDictionary("english");
            assertTrue(spellcheck.isCorrect("cities"));
            assertFalse(spellcheck.isCorrect("citys"));
            spellcheck.resetDictionary();
            // With appending on, the external file's words join those left after resetDictionary.
            // Default words such as cities therefore stay correct alongside teh and xylofoo.
            spellcheck.appendExternalDictionary = true;
            spellcheck.loadExternalDictionary(extra.toURI().toString());
            for (String word : new String[] { "cities", "teh", "xylofoo" }) assertTrue(spellcheck.isCorrect(word), word);
            spellcheck.dispose();
        });
    }
}

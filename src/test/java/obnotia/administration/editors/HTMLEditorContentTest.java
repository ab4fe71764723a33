/*
 * Checks how HTMLEditor loads and returns HTML. The cases are: round trips of headings, bold,
 * tables, nav and non-ASCII text; edits made in the source pane that show up in the visual pane;
 * inserting at the caret; plain text in and out; reading content in portions and through the
 * content buffer; font sizes across save and reload; the preview kit's reading; and building an
 * editor in a headless JVM. Most tests run on the EDT and compare output through squeeze, so line
 * breaks and indentation in the output don't matter. textOf converts words into model offsets for
 * caret placement.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HTMLEditorContentTest {

    /**
     * The é checks escaping: getContent should give &#233;, while getBodyUnicodeContent should
     * give the raw character.
     */
    static final String PAGE = "<html><head><title>T</title></head><body><h1>Title</h1>"
            + "<p>Hello <b>bold</b> caf\u00e9</p><table border=\"1\"><tr><td>a</td><td>b</td></tr></table>"
            + "<nav>menu</nav></body></html>";

    static HTMLEditor editor;

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    static String squeeze(String html) {
        // First collapses every run of whitespace into one space. It then drops at most one space
        // on each side of the listed block tags. For example, "</td>\n<td>" becomes "</td> <td>"
        // and then "</td><td>". Inline tags such as b keep the spaces around them.
        return html.replaceAll("\\s+", " ").replaceAll(" ?(</?(html|head|title|body|p|h\\d|table|tr|td|nav)\\b[^>]*>) ?", "$1");
    }

    @Test
    void roundTripKeepsHeadingsBoldTableAndNav() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor();
            editor.setContent(PAGE);
            String out = squeeze(editor.getContent());
            assertTrue(out.contains("<h1>Title</h1>"), out);
            assertTrue(out.contains("<b>bold</b>"), out);
            assertTrue(Pattern.compile("<table[^>]*><tr><td>a</td><td>b</td></tr></table>").matcher(out).find(), out);
            assertTrue(out.contains("<nav>") && out.contains("menu</nav>"), out);
            assertTrue(out.contains("caf&#233;"), out);
            assertTrue(squeeze(editor.getBodyUnicodeContent()).startsWith("<h1>Title</h1><p>Hello <b>bold</b> caf\u00e9</p>"), editor.getBodyUnicodeContent());
            // Reloading its own output must give the same squeezed text and must leave the
            // document marked as not edited.
            editor.setContent(editor.getContent());
            assertEquals(out, squeeze(editor.getContent()));
            assertFalse(editor.isDocumentEdited());
        });
    }

    @Test
    void sourceEditsCarryOverToTheVisualPane() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor();
            editor.setContent("<p>one</p>");
            editor.actionPerformed(new java.awt.event.ActionEvent(editor, 0, "source"));
            // The editor state is 1 after the source command and 0 after the visual command.
            assertEquals(1, editor.getEditorState());
            JEditorPane source = editor.getSelectedEditorComponent();
            assertSame(editor.getSourceJEditorPane(), source);
            assertTrue(source.getText().contains("one"));
            // The result is discarded. The call happens before the source edit, so the portion
            // read afterwards must show "two" and not text taken before the edit.
            editor.getPlainTextContentLenght();
            source.setText(source.getText().replace("one", "two"));
            assertEquals("two", editor.getPlainTextContentPortion(0, 100).trim());
            editor.actionPerformed(new java.awt.event.ActionEvent(editor, 0, "visual"));
            assertEquals(0, editor.getEditorState());
            assertEquals("two", editor.getPlainText().trim());
            assertTrue(editor.isDocumentEdited());
        });
    }

    static String textOf(JEditorPane pane) {
        // The range 0 to getLength is always valid, so a BadLocationException is turned into an
        // assertion failure.
        try {
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (javax.swing.text.BadLocationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void insertsAtTheCaret() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor(false, false, false, false, false, false);
            editor.setContent("<p>Hello world</p>");
            JEditorPane pane = editor.getInternalJEditorPane();
            // Puts the caret just before " world", so the italic "big" lands between the two
            // words.
            pane.setCaretPosition(textOf(pane).indexOf(" world"));
            editor.insertContent(" <i>big</i>");
            assertTrue(squeeze(editor.getBodyContent()).contains("<p>Hello <i>big</i> world</p>"), editor.getBodyContent());
            editor.insertContent("<table><tr><td>cell</td></tr></table>");
            String body = squeeze(editor.getBodyContent());
            // The expected body has the paragraph split around the table: "Hello big" comes before
            // it and "world" after it, without its leading space.
            assertTrue(body.matches(".*<p>Hello <i>big</i></p><table><tr><td>cell</td></tr></table><p>world</p>.*"), body);
            editor.insertImage("pic.png");
            assertTrue(editor.getBodyContent().contains("<img src=\"pic.png\""), editor.getBodyContent());
        });
    }

    @Test
    void plainTextInAndOut() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor(false, false, false, false, false, false);
            editor.setContent("<h2>Head</h2><p>one <b>two</b></p>");
            // The heading and the paragraph are separated by a newline, and the bold markup is
            // dropped.
            assertEquals("Head\none two", editor.getPlainText());
            editor.getInternalJEditorPane().setCaretPosition(editor.getInternalJEditorPane().getDocument().getLength());
            editor.insertPlainText(" three <x>");
            assertEquals("Head\none two three <x>", editor.getPlainText());
            // insertPlainText treats <x> as text, so it comes out escaped in the HTML.
            assertTrue(editor.getContent().contains("three &lt;x&gt;"));
        });
    }

    @Test
    void portionsAndContentBuffer() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor(false, false, false, false, false, false);
            editor.openContentBuffer();
            editor.appendContentToContentBuffer("<p>first ");
            editor.appendContentToContentBuffer("second</p>");
            editor.closeBufferAndInsert();
            assertEquals("first second", editor.getPlainText());
            String content = editor.getContent();
            int length = editor.getContentLenght();
            assertEquals(content.length(), length);
            StringBuilder pieces = new StringBuilder();
            // Reads the content in steps of 7 characters. The joined pieces must equal the whole,
            // so the portions leave no gap or overlap, including the shorter final piece.
            for (int offset = 0; offset < length; offset += 7) pieces.append(editor.getContentPortion(offset, 7));
            assertEquals(content, pieces.toString());
            // Offset 6 in "first second" is where "second" starts. A length of 100 runs past the
            // end and gives the rest of the text.
            assertEquals("second", editor.getPlainTextContentPortion(6, 100));
            assertEquals(editor.getBodyContent(), editor.getBodyContentPortion(0, editor.getBodyContentLenght()));
            // an edit drops the cached text the portions are cut from
            editor.getInternalJEditorPane().setCaretPosition(editor.getInternalJEditorPane().getDocument().getLength());
            editor.insertPlainText("!");
            assertEquals("first second!", editor.getPlainTextContentPortion(0, 100));
            editor.openContentBuffer();
            editor.appendContentToContentBuffer("<b>X</b>");
            // Inserts the buffered content at the caret, which is at the end, right after the "!".
            editor.closeBufferAndInsertAtCaretPosition();
            assertTrue(squeeze(editor.getBodyContent()).contains("second!<b>X</b>"), editor.getBodyContent());
        });
    }

    static String fontSizes(HTMLEditor editor, String... words) {
        // For each word, finds the font size of the character element at the word's first offset.
        // The sizes are joined with trailing spaces, like "18 10 14 ".
        javax.swing.text.html.HTMLDocument doc = (javax.swing.text.html.HTMLDocument) editor.getInternalJEditorPane().getDocument();
        StringBuilder sizes = new StringBuilder();
        for (String word : words) sizes.append(doc.getFont(doc.getCharacterElement(textOf(editor.getInternalJEditorPane()).indexOf(word)).getAttributes()).getSize()).append(' ');
        return sizes.toString();
    }

    @Test
    void fontSizesStayOverSaveAndReload() throws Exception {
        onEdt(() -> {
            editor = new HTMLEditor(false, false, false, false, false, false);
            String page = "<p><font size=\"5\">five</font> <font size=\"2\">two</font> <span style=\"font-size: 14pt\">fourteen</span></p>";
            editor.setContent(page);
            String drawn = fontSizes(editor, "five", "two", "fourteen");
            // Saves once without and once with forced font tags, then reloads with forcing off. In
            // both cases the drawn sizes must match those of the original page.
            for (boolean fontTags : new boolean[] {false, true}) {
                editor.setContent(page);
                editor.setForcedFontTagGeneration(fontTags);
                String saved = editor.getContent();
                editor.setForcedFontTagGeneration(false);
                editor.setContent(saved);
                assertEquals(drawn, fontSizes(editor, "five", "two", "fourteen"), saved);
            }
        });
    }

    @Test
    void previewReadsEachDocumentInItsOwnCharset() {
        CustomPreviewHTMLEditorKit kit = new CustomPreviewHTMLEditorKit();
        // The first read declares us-ascii. The second declares no charset, and its é and € must
        // come back intact.
        kit.readStreamContentFully(new java.io.StringReader("<html><head><meta charset=\"us-ascii\"></head><body>a</body></html>"));
        assertEquals("<p>caf\u00e9 \u20ac</p>", kit.readStreamContentFully(new java.io.StringReader("<p>caf\u00e9 \u20ac</p>")).toString());
    }

    /** Builds the bare editor as printing does, in a JVM without a screen. */
    public static class Bare {
        /**
         * Exits with 0 when the editor has no menu bar or toolbars, uses a CustomEditorPane,
         * returns its content and has opened no windows. Otherwise it exits with 3.
         */
        public static void main(String[] args) {
            HTMLEditor bare = new HTMLEditor(false, false, false, false, false, false);
            bare.setContent_("<p>off screen</p>");
            if (bare.getJMenuBar() != null || bare.getEditingToolBar() != null || bare.getFormattingToolBar() != null
                    || !(bare.getInternalJEditorPane() instanceof CustomEditorPane) || !bare.getContent().contains("off screen")
                    || Window.getWindows().length != 0)
                System.exit(3);
            System.exit(0);
        }
    }

    @Test
    void bareEditorBuildsWithoutAScreen() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs Bare in a new JVM with java.awt.headless=true and the test classpath, and discards
        // its output. A run longer than 60 seconds or any non-zero exit fails the test.
        Process p = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), Bare.class.getName())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
    }
}

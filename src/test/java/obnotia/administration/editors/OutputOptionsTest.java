/*
 * Tests how HTMLEditor output options shape generated HTML, how server script statements survive
 * editing, copy and paste through the system clipboard (including MS Word HTML and plain-text
 * paste), font attribute translation by AttributeSetTranslator, and external style sheets. Most
 * tests build a fresh editor inside onEdt, the shared helper from EditorDocumentTest. They return
 * a string that is checked with contains or a DOTALL regex, so surrounding markup and line breaks
 * do not matter. The clipboard tests replace the system clipboard's contents, so they rely on a
 * clipboard being available.
 */
package obnotia.administration.editors;

import static obnotia.administration.editors.EditorDocumentTest.document;
import static obnotia.administration.editors.EditorDocumentTest.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OutputOptionsTest {

    /**
     * One feature per option: a non-ASCII é, an align attribute, a bold run, a font colour and a
     * bordered table.
     */
    static final String CONTENT = "<p align=\"center\">caf\u00e9 <b>bold</b> <font color=\"red\">red</font></p>"
            + "<table border=\"1\"><tr><td>cell</td></tr></table>";

    /**
     * The option is applied before setContent, so it can affect both parsing and writing. The
     * forced span and font-tag flags are switched off in finally, whatever option was applied and
     * even if setContent fails.
     */
    static String output(Consumer<HTMLEditor> option, String content) throws Exception {
        return onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            option.accept(editor);
            try {
                editor.setContent(content);
                return editor.getContent();
            } finally {
                editor.setForcedSpanGeneration(false);
                editor.setForcedFontTagGeneration(false);
            }
        });
    }

    /**
     * Each expected fragment only has to appear somewhere; the message carries the full output, so
     * a failure shows what was written.
     */
    static void assertOutput(Consumer<HTMLEditor> option, String... expected) throws Exception {
        String out = output(option, CONTENT);
        for (int i = 0; i < expected.length; i++) {
            assertTrue(out.contains(expected[i]), expected[i] + " in " + out);
        }
    }

    static void putOnClipboard(String html, String text) {
        HTMLClipboardTransferable transferable = new HTMLClipboardTransferable(html);
        transferable.setPlainTextContent(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable);
    }

    @Test
    void eachOutputOptionChangesTheOutput() throws Exception {
        // Default output writes é as the numeric entity &#233; (233 is its code point), keeps
        // align as an attribute and turns the font colour into a span style.
        assertOutput(e -> { }, "<p align=\"center\">", "caf&#233; <b>bold</b> <span style=\"color: red\">red</span>", "<td>");
        assertOutput(e -> e.setEscapeEntities(true), "caf&eacute;");
        assertOutput(e -> e.setDontConvertCharacters(true), "caf\u00e9");
        // Forced CSS also turns align into text-align, whereas forced span generation changes only
        // the bold run and leaves align="center" as it is.
        assertOutput(e -> e.setForceCSSOutput(true), "<p style=\"text-align: center\">", "<span style=\"font-weight: bold\">bold</span>");
        assertOutput(e -> e.setForcedSpanGeneration(true), "<p align=\"center\">", "<span style=\"font-weight: bold\">bold</span>");
        // Forced font-tag generation keeps both <b> and <font color> instead of converting the
        // colour to a span.
        assertOutput(e -> e.setForcedFontTagGeneration(true), "<b>bold</b> <font color=\"red\">red</font>");
        // Without indenting and line breaks, <body> and the first paragraph sit directly next to
        // each other.
        assertOutput(e -> e.setDisableIndentingAndLineBreaks(true), "<body><p align=\"center\">caf&#233; <b>bold</b>");
        assertOutput(e -> e.setSingleParagraphSpacing(true), "<p align=\"center\" style=\"margin-top: 0px; margin-bottom: 0px\">");
        assertOutput(e -> e.setMSWordStyleTables(true), "cellspacing=\"0\" style=\"border-collapse: collapse\"",
                "<td style=\"border: solid windowtext 1.0pt\">");
        // A table at the very start gets an empty paragraph holding a non-breaking space (&#160;)
        // inserted before it.
        String out = output(e -> e.setInsertSpaceBeforeTableAtStart(true), "<table><tr><td>cell</td></tr></table>");
        assertTrue(out.matches("(?s).*<body>\\s*<p>\\s*&#160;\\s*</p>\\s*<table>.*"), out);
        // Content set as bare text has no paragraph, so the newline inserted before "line two"
        // must come out as <br /> inside body.
        out = onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.wrapNewLineIntoBR(true);
            editor.setContent("line one line two");
            EditorHTMLDocument doc = document(editor);
            doc.insertString(doc.getText(0, doc.getLength()).indexOf("line two"), "\n", null);
            return editor.getContent();
        });
        assertTrue(out.matches("(?s).*<body>\\s*line one <br />\\s*line two\\s*</body>.*"), out);
    }

    @Test
    void serverScriptStatementsSurviveEditing() throws Exception {
        String out = onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            // With special script tag handling on, <% ... %> is held in the document as an INPUT
            // element with class custom_tag. hello + 6 is the first character after "Hello ", five
            // letters plus a space.
            editor.setHandlingOfSpecialScriptTagsEnabled(true);
            editor.setContent("<html><body><p>Hello <% x %> and <a href=\"<%= url %>\">link</a></p></body></html>");
            EditorHTMLDocument doc = document(editor);
            int hello = doc.getText(0, doc.getLength()).indexOf("Hello");
            Element placeholder = doc.getCharacterElement(hello + 6);
            assertEquals(HTML.Tag.INPUT, placeholder.getAttributes().getAttribute(StyleConstants.NameAttribute));
            assertEquals("custom_tag", placeholder.getAttributes().getAttribute(HTML.Attribute.CLASS));
            // Inserting text before the placeholder must still write the original statements back,
            // both in running text and inside the href attribute.
            doc.insertString(hello, "Well, ", null);
            return editor.getContent();
        });
        assertTrue(out.contains("Well, Hello <% x %> and <a href=\"<%= url %>\">link</a>"), out);
    }

    @Test
    void copyPutsHtmlAndPlainTextOnTheClipboard() throws Exception {
        // Only "bold" is selected. The clipboard must offer an HTML fragment holding just
        // <b>bold</b>, plus plain text under both text/plain and the standard string flavour.
        Transferable copied = onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("<p>Some <b>bold</b> text</p>");
            JEditorPane pane = editor.getInternalJEditorPane();
            int start = pane.getDocument().getText(0, pane.getDocument().getLength()).indexOf("bold");
            pane.select(start, start + 4);
            editor.actionPerformed(new ActionEvent(editor, 0, "copy"));
            return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        });
        String html = (String) copied.getTransferData(new DataFlavor("text/html;class=java.lang.String"));
        assertTrue(html.contains("<b>bold</b>") && !html.contains("Some"), html);
        assertEquals("bold", copied.getTransferData(new DataFlavor("text/plain;class=java.lang.String")));
        assertEquals("bold", copied.getTransferData(DataFlavor.stringFlavor));
    }

    /**
     * Takes alternating keys and values; an odd number of arguments ends in an
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    static SimpleAttributeSet set(Object... keysAndValues) {
        SimpleAttributeSet set = new SimpleAttributeSet();
        for (int i = 0; i < keysAndValues.length; i += 2) set.addAttribute(keysAndValues[i], keysAndValues[i + 1]);
        return set;
    }

    @Test
    void fontTagsKeepTheFontSetAndTheCssFontValuesInEitherOrder() {
        // A font tag's attribute set is nested under HTML.Tag.FONT next to a CSS colour. In the
        // converted font, the CSS blue replaces the tag's red, while TITLE is carried over.
        SimpleAttributeSet font = set(HTML.Attribute.COLOR, "red", HTML.Attribute.TITLE, "t");
        AttributeSet out = (AttributeSet) new AttributeSetTranslator().convertToHTML32Font(set(CSS.Attribute.COLOR, "blue", HTML.Tag.FONT, font),
                new SimpleAttributeSet()).getAttribute(HTML.Tag.FONT);
        assertEquals("blue", out.getAttribute(HTML.Attribute.COLOR));
        assertEquals("t", out.getAttribute(HTML.Attribute.TITLE));
        // Both insertion orders must give FACE from the CSS font family and COLOR from the font
        // set. The font set must still hold its two attributes afterwards, so the input is left
        // unchanged.
        for (boolean fontFirst : new boolean[] {false, true}) {
            SimpleAttributeSet from = fontFirst ? set(HTML.Tag.FONT, font, CSS.Attribute.FONT_FAMILY, "Arial") : set(CSS.Attribute.FONT_FAMILY, "Arial", HTML.Tag.FONT, font);
            out = (AttributeSet) AttributeSetTranslator.convertToHTML32_orig(from, new SimpleAttributeSet()).getAttribute(HTML.Tag.FONT);
            assertEquals("Arial", out.getAttribute(HTML.Attribute.FACE));
            assertEquals("red", out.getAttribute(HTML.Attribute.COLOR));
            assertEquals(2, font.getAttributeCount());
        }
    }

    @Test
    void msWordListParagraphsBecomeAListOnPaste() throws Exception {
        // Word marks list items as MsoListParagraph paragraphs with an mso-list style and a
        // conditional fake bullet. With automatic conversion, they must become a ul with one li
        // per item and no leading "*".
        String word = "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"><head><style>@list l0:level1 {mso-level-number-format:bullet;}</style></head>"
                + "<body><p class=MsoListParagraph style='mso-list:l0 level1 lfo1'><![if !supportLists]>*<![endif]>first</p>"
                + "<p class=MsoListParagraph style='mso-list:l0 level1 lfo1'><![if !supportLists]>*<![endif]>second</p></body></html>";
        String out = onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setConvertAutomaticallyMSWordListsOnPaste(true);
            editor.setContent("<p>start</p>");
            HTMLClipboardTransferable transferable = new HTMLClipboardTransferable(word);
            transferable.setPlainTextContent("first second");
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable);
            JEditorPane pane = editor.getInternalJEditorPane();
            // The caret goes to the end of the document, so the pasted content follows the
            // existing paragraph.
            pane.setCaretPosition(pane.getDocument().getLength());
            editor.actionPerformed(new ActionEvent(editor, 0, "paste"));
            return editor.getContent();
        });
        assertTrue(out.matches("(?s).*<ul>\\s*<li[^>]*>\\s*first\\s*</li>\\s*<li[^>]*>\\s*second\\s*</li>\\s*</ul>.*"), out);
    }

    @Test
    void msWordHeadIsNotWrittenAfterThePastedDocument() throws Exception {
        // The Word page carries conditional comments, a head style and StartFragment/EndFragment
        // markers. After pasting, the output must still end at </html> and contain none of the
        // markers.
        String word = "<html xmlns:o=\"urn:schemas-microsoft-com:office:office\"><head><!--[if gte mso 9]><xml><o:AllowPNG/></xml><![endif]--><style><!-- p.MsoNormal {margin:0cm;} --></style></head><body>"
                + "<!--StartFragment--><p class=MsoNormal>first<o:p></o:p></p><p class=MsoNormal>second</p><!--EndFragment--></body></html>";
        String out = onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("<p>start</p>");
            putOnClipboard(word, "first second");
            editor.actionPerformed(new ActionEvent(editor, 0, "paste"));
            return editor.getContent();
        });
        assertTrue(out.trim().endsWith("</html>") && !out.contains("Fragment"), out);
    }

    @Test
    void aParagraphCopiedAndPastedMidSentenceJoinsIt() throws Exception {
        // The selection runs backwards from "iota" to "kappa", so "kappa " is copied. Pasting it
        // before "theta" must join the sentence rather than split the paragraph; getPlainText
        // separates the two paragraphs with a newline.
        String text = onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            JEditorPane pane = editor.getInternalJEditorPane();
            editor.setContent("<p>zeta eta theta</p><p>kappa iota</p>");
            pane.setCaretPosition(HTMLEditorContentTest.textOf(pane).indexOf("iota"));
            pane.moveCaretPosition(HTMLEditorContentTest.textOf(pane).indexOf("kappa"));
            editor.actionPerformed(new ActionEvent(editor, 0, "copy"));
            pane.setCaretPosition(HTMLEditorContentTest.textOf(pane).indexOf("theta"));
            // Pastes through the pane's own default paste action rather than the editor's "paste"
            // command.
            pane.getActionMap().get(javax.swing.text.DefaultEditorKit.pasteAction).actionPerformed(new ActionEvent(pane, 0, null));
            return editor.getPlainText();
        });
        assertEquals("zeta eta kappa theta\nkappa iota", text);
    }

    @Test
    void plainTextPasteDropsTheFormatting() throws Exception {
        String out = onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            // With PASTE_PLAIN_TEXT, only the clipboard's plain text is inserted, so "bold" runs
            // straight on from "start" with no <b> tag.
            editor.setPreferredPasteOperation(HTMLEditor.PASTE_PLAIN_TEXT);
            editor.setContent("<p>start</p>");
            HTMLClipboardTransferable transferable = new HTMLClipboardTransferable("<p><b>bold</b></p>");
            transferable.setPlainTextContent("bold");
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, transferable);
            JEditorPane pane = editor.getInternalJEditorPane();
            pane.setCaretPosition(pane.getDocument().getLength());
            editor.actionPerformed(new ActionEvent(editor, 0, "paste"));
            return editor.getContent();
        });
        assertTrue(out.contains("startbold") && !out.contains("<b>"), out);
    }

    @Test
    void externalStyleSheetStylesTheDocumentWithoutBeingSaved(@TempDir Path dir) throws Exception {
        // The sheet is read from a file URI. Its class must become known to the editor and apply
        // to the div, with border-radius returned as the string "3px" and the colour resolved to
        // Color.red.
        Path css = Files.writeString(dir.resolve("site.css"), ".warning { color: #ff0000; border-radius: 3px }");
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("<div class=\"warning\">w</div>");
            // Before the sheet is loaded, the class used in the content is not among the editor's
            // style classes.
            assertFalse(editor.getStyleClasses().contains("warning"));
            editor.loadExternalStyleSheet(css.toUri().toString());
            assertEquals(css.toUri().toString(), editor.getExternalStyleSheetLocation());
            assertTrue(editor.getStyleClasses().contains("warning"));
            EditorHTMLDocument doc = document(editor);
            Element div = EditorDocumentTest.element(doc, "div");
            assertEquals("3px", doc.getStyleSheet().getViewAttributes(new BlockView(div, BlockView.Y_AXIS)).getAttribute("border-radius"));
            assertEquals(java.awt.Color.red, doc.getForeground(doc.getStyleSheet().getViewAttributes(new BlockView(div, BlockView.Y_AXIS))));
            // The loaded rules style the view but are not written into the saved content.
            assertFalse(editor.getContent().contains("warning {"));
            return null;
        });
    }
}

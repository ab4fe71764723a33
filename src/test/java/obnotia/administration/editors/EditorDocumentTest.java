/*
 * Checks the editor's document model and style sheets: that HTML survives setContent and
 * getContent, including HTML5 tags, linked style sheets and CSS properties that Swing itself does
 * not parse. Most tests run their whole body on the event thread through onEdt, which returns the
 * body's value and rethrows its checked exception. The helpers fetch the EditorHTMLDocument behind
 * the editor pane and find an element by name; the last test uses an ExternalCustomStyleSheet on
 * its own, with no editor.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;

class EditorDocumentTest {

    /**
     * invokeAndWait cannot return a value, so the AtomicReferences carry the result and any
     * Exception out and the exception is rethrown as it was; an AssertionError is not an
     * Exception, so it reaches the caller wrapped by invokeAndWait and still fails the test.
     */
    static <T> T onEdt(Callable<T> job) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(job.call());
            } catch (Exception exc) {
                failure.set(exc);
            }
        });
        if (failure.get() != null) throw failure.get();
        return result.get();
    }

    static EditorHTMLDocument document(HTMLEditor editor) {
        return (EditorHTMLDocument) editor.getInternalJEditorPane().getDocument();
    }

    /**
     * Walks the element tree depth first and returns the first element with that name, or null
     * when there is none.
     */
    static Element element(EditorHTMLDocument doc, String name) {
        ElementIterator it = new ElementIterator(doc);
        for (Element e = it.first(); e != null; e = it.next()) {
            if (e.getName().equals(name)) return e;
        }
        return null;
    }

    @Test
    void htmlRoundTripsThroughTheEditor() throws Exception {
        String out = onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("<html><head><title>Doc</title></head><body><h1>Title</h1><p>Some <b>bold</b> text</p>"
                    + "<table border=\"1\"><tr><td>cell</td></tr></table><nav><p>menu</p></nav></body></html>");
            String content = editor.getContent();
            // Loading the editor's own output again must give exactly the same output, so the
            // serialization is stable when repeated.
            editor.setContent(content);
            assertEquals(content, editor.getContent());
            return content;
        });
        assertTrue(out.contains("<title>Doc</title>"), out);
        assertTrue(out.matches("(?s).*<h1>\\s*Title\\s*</h1>.*"), out);
        assertTrue(out.contains("Some <b>bold</b> text"), out);
        assertTrue(out.matches("(?s).*<table border=\"1\">\\s*<tr>\\s*<td>\\s*cell\\s*</td>.*"), out);
        assertTrue(out.matches("(?s).*<nav>\\s*<p>\\s*menu\\s*</p>\\s*</nav>.*"), out);
    }

    @Test
    void parserKeepsHtml5TagsWhereverTheyStand() throws Exception {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("<table><tr><td><section>s</section></td></tr></table><ul><li><mark>m</mark> <del>d</del></li></ul><article>a</article>");
            EditorHTMLDocument doc = document(editor);
            // A section inside a table cell must stay a child of the td.
            assertEquals("td", element(doc, "section").getParentElement().getName());
            assertNotNull(element(doc, "article"));
            int m = doc.getText(0, doc.getLength()).indexOf('m');
            // mark is stored as a character attribute keyed by its tag, found here through a new
            // UnknownTag of the same name.
            assertNotNull(doc.getCharacterElement(m).getAttributes().getAttribute(new HTML.UnknownTag("mark")));
            String out = editor.getContent();
            assertTrue(out.contains("<mark>m</mark> <del>d</del>"), out);
            assertTrue(out.contains("<section>") && out.contains("<article>"), out);
            return null;
        });
    }

    @Test
    void linkedStyleSheetsAreCollectedAndTheLoadEnds() throws Exception {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("<html><head><link rel=\"stylesheet\" media=\"print\" href=\"print.css\"></head><body><p>x</p></body></html>");
            EditorHTMLDocument doc = document(editor);
            // After setContent the document must no longer be loading, and the one linked print
            // style sheet must be recorded with its media attribute.
            assertFalse(doc.loading);
            assertEquals(1, doc.externalStyles.size());
            assertEquals("print", ((AttributeSet) doc.externalStyles.get(0)).getAttribute(HTML.getAttributeKey("media")));
            // The link must be written back in self-closing form.
            assertTrue(editor.getContent().contains("<link rel=\"stylesheet\" media=\"print\" href=\"print.css\" />"));
            return null;
        });
    }

    @Test
    void cssPropertiesSwingDoesNotParseReachTheViewsAndTheOutput() throws Exception {
        onEdt(() -> {
            HTMLEditor editor = new HTMLEditor();
            editor.setContent("<html><head><style>div.box { position: relative; border-radius: 4px }</style></head>"
                    + "<body><div class=\"box\" style=\"left: 5px; color: red\">b</div></body></html>");
            EditorHTMLDocument doc = document(editor);
            // position and border-radius come from the class rule and left from the inline style;
            // all three must reach the view's attributes, which are a SequentialAttributeSet.
            AttributeSet view = doc.getStyleSheet().getViewAttributes(new BlockView(element(doc, "div"), View.Y_AXIS));
            assertTrue(view instanceof SequentialAttributeSet);
            assertEquals("relative", view.getAttribute("position"));
            assertEquals("4px", view.getAttribute("border-radius"));
            assertEquals("5px", view.getAttribute("left"));
            String out = editor.getContent();
            // The style rule and the inline style must be written back as their original text.
            assertTrue(out.contains("div.box { position: relative; border-radius: 4px }"), out);
            assertTrue(out.contains("style=\"left: 5px; color: red\""), out);
            return null;
        });
    }

    @Test
    void additionalPropertiesFollowTheSelectorsOfTheirRules() {
        ExternalCustomStyleSheet sheet = new ExternalCustomStyleSheet();
        // The input mixes an @import, a comment, a mixed-case selector, an id, !important, an
        // @media block and a descendant selector.
        sheet.addRule("@import url(none.css); /* note */ P.Note, #Id { overflow: hidden !important; color: red }"
                + " @media print { p { left: 1px } } div p { transform: rotate(5deg) }");
        // "P.Note" is found through "p.note", while "#Id" is looked up in its original case.
        assertEquals("hidden", sheet.getStyle("p.note").getAttribute("overflow"));
        assertEquals("hidden", sheet.getStyle("#Id").getAttribute("overflow"));
        assertEquals("rotate(5deg)", sheet.getStyle("div p").getAttribute("transform"));
        // The rule inside @media print must not apply to a plain p.
        assertTrue(sheet.getStyle("p") == null || sheet.getStyle("p").getAttribute("left") == null);
        AttributeSet declaration = sheet.getDeclaration("background-image: url(data:image/png;base64,AA==); box-sizing: border-box");
        assertEquals("border-box", declaration.getAttribute("box-sizing"));
        // The semicolon inside url(...) must not split the declaration, so no property named
        // "base64,AA==)" is created.
        assertNull(declaration.getAttribute("base64,AA==)"));
    }
}

package obnotia.administration.editors;

import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.extensions.ElementEditabilityEvaluator;

/**
 * Document of every editor pane. Its reader keeps the HTML5 and inline tags the parser knows
 * beside HTML 3.2, collects the linked style sheets and turns server script statements into
 * placeholders.
 */
public class EditorHTMLDocument extends javax.swing.text.html.HTMLDocument {

    /** Attribute key of the internal count of embedded tags; never written out. */
    public static final Object obnotiaInternalEmbeddedTagsCount = new Object() {
        public String toString() {
            return "obnotiaInternalEmbeddedTagsCount";
        }
    };

    /** Document property holding the server script statements found before the html tag. */
    static final String LEADING_STATEMENTS = "obnotiaLeadingStatements";

    /** Block tags that CustomDTD adds; the views lay them out like div. */
    static final String[] BLOCK_TAGS = { "nav", "footer", "header", "article", "section", "aside", "figure", "figcaption", "fieldset" };

    /** Inline tags that CustomDTD adds; they become character attributes like span. */
    static final String[] CHARACTER_TAGS = { "abbr", "mark", "del", "ins", "blink" };

    /**
     * Shared by all documents, so every key put into the static HTMLEditor.statementsDecoding map
     * gets a number that no other document has used.
     */
    static int customTagCounter = 0;

    public boolean htmlEditorEditable = true;
    public boolean loading;
    public Vector selectedCells = new Vector();
    public Vector externalStyles = new Vector();

    ElementEditabilityEvaluator elementEditabilityEvaluator;

    public EditorHTMLDocument(StyleSheet styles) {
        super(new EditorGapContent(BUFFER_SIZE_DEFAULT), styles);
    }

    /**
     * The editor whose style sheet instance this document uses, or null.
     */
    HTMLEditor getHostEditor() {
        StyleSheet styles = getStyleSheet();
        // Only a CustomStyleSheet carries its editor, so documents built with any other style
        // sheet have no host.
        return styles instanceof HTMLEditor.CustomStyleSheet ? ((HTMLEditor.CustomStyleSheet) styles).htmlEditor : null;
    }

    public HTMLEditorKit.ParserCallback getReader(int pos) {
        // The stream's URL becomes the base, so that relative links and images in the loaded HTML
        // resolve against it.
        Object desc = getProperty(StreamDescriptionProperty);
        if (desc instanceof java.net.URL) {
            setBase((java.net.URL) desc);
        }
        return new EditorHTMLReader(pos, 0, 0, null);
    }

    public HTMLEditorKit.ParserCallback getReader(int pos, int popDepth, int pushDepth, HTML.Tag insertTag) {
        Object desc = getProperty(StreamDescriptionProperty);
        if (desc instanceof java.net.URL) {
            setBase((java.net.URL) desc);
        }
        return new EditorHTMLReader(pos, popDepth, pushDepth, insertTag);
    }

    /**
     * Nearest TD or TH element around the position, or null outside tables.
     */
    public Element getTableCellElement(int pos) {
        Element elem = getCharacterElement(pos);
        while (elem != null) {
            Object name = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (name == HTML.Tag.TD || name == HTML.Tag.TH) return elem;
            elem = elem.getParentElement();
        }
        return null;
    }

    public Element getBodyElement() {
        Element root = getDefaultRootElement();
        // Only the direct children of the root are searched; a body nested deeper is not found.
        for (int i = 0; i < root.getElementCount(); i++) {
            Element elem = root.getElement(i);
            if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) return elem;
        }
        return null;
    }

    public void setElementEditabilityEvaluator(ElementEditabilityEvaluator evaluator) {
        elementEditabilityEvaluator = evaluator;
    }

    /**
     * A change event covering the whole element, for views that must lay out again.
     */
    public DocumentEvent getDefautEvent(Element elem) {
        // The length is end minus start, so the event covers the element's whole range, including
        // its final newline.
        return new DefaultDocumentEvent(elem.getStartOffset(), elem.getEndOffset() - elem.getStartOffset(), DocumentEvent.EventType.CHANGE);
    }

    public boolean isLeftToRightDoc(int p0, int p1) {
        if (Boolean.TRUE.equals(getProperty("i18n"))) {
            Element bidiRoot = getBidiRootElement();
            // The range counts as right to left only when it lies within a single bidi run; a
            // range spanning runs, or a document without i18n, counts as left to right.
            Element bidiElem = bidiRoot.getElement(bidiRoot.getElementIndex(p0));
            if (bidiElem.getEndOffset() >= p1) {
                // Even bidi levels are left to right, and odd levels are right to left.
                return (StyleConstants.getBidiLevel(bidiElem.getAttributes()) % 2) == 0;
            }
        }
        return true;
    }

    public void lock() {
        // Every lock() must be matched by an unlock() in the same thread, best in a finally block.
        writeLock();
    }

    public void unlock() {
        writeUnlock();
    }

    /**
     * Reader that registers the tags CustomDTD adds, records the LINK tags in externalStyles and
     * keeps loading true until it is flushed.
     */
    public class EditorHTMLReader extends HTMLDocument.HTMLReader {

        boolean fullLoad;
        boolean inBodyContent = false;
        boolean bodyStarted = false;

        public EditorHTMLReader(int offset, int popDepth, int pushDepth, HTML.Tag insertTag) {
            super(offset, popDepth, pushDepth, insertTag);
            // A full load means reading into an empty document with no insert tag; only then is a
            // table placeholder paragraph added or a body position used in encodeSpecialTags.
            fullLoad = insertTag == null && getLength() == 0;
            for (int i = 0; i < BLOCK_TAGS.length; i++) {
                registerTag(new HTML.UnknownTag(BLOCK_TAGS[i]), new BlockAction());
            }
            for (int i = 0; i < CHARACTER_TAGS.length; i++) {
                registerTag(new HTML.UnknownTag(CHARACTER_TAGS[i]), new CharacterAction());
            }
            registerTag(RubyTag.Ruby, new CharacterAction());
            registerTag(RubyTag.RT, new CharacterAction());
            // Stays true until flush() or parsingDone() clears it.
            loading = true;
        }

        public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
            if (t == HTML.Tag.BODY) bodyStarted = true;
            else if (bodyStarted && !inBodyContent) {
                // a table opening the body gets an empty paragraph before it, so the caret can
                // be placed above the table
                HTMLEditor editor = getHostEditor();
                if (t == HTML.Tag.TABLE && fullLoad && editor != null && editor.isInsertSpaceBeforeTableAtStart()) {
                    super.handleStartTag(HTML.Tag.P, new SimpleAttributeSet(), pos);
                    // The no-break space gives the paragraph content, so it keeps a line of its
                    // own.
                    super.handleText(new char[] { '\u00a0' }, pos);
                    super.handleEndTag(HTML.Tag.P, pos);
                }
                // Set on the first tag inside the body, so only a table that opens the body gets
                // the paragraph.
                inBodyContent = true;
            }
            super.handleStartTag(t, a, pos);
        }

        public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
            if (t == HTML.Tag.LINK) {
                externalStyles.addElement(a.copyAttributes());
            }
            // Simple tags such as br or img in the body count as content, so a later table gets no
            // paragraph.
            if (bodyStarted) inBodyContent = true;
            super.handleSimpleTag(t, a, pos);
        }

        public void handleText(char[] data, int pos) {
            // Whitespace between the body tag and the first tag does not count as content.
            if (bodyStarted && new String(data).trim().length() > 0) inBodyContent = true;
            super.handleText(data, pos);
        }

        public void flush() throws BadLocationException {
            try {
                super.flush();
            } finally {
                // The finally block clears loading even when flush throws.
                loading = false;
            }
        }

        /**
         * Called by the parser when it has read everything, also after a failure.
         */
        public void parsingDone() {
            loading = false;
        }

        /**
         * With the host's special script handling on, every statement between the script tokens
         * and every MathML block is kept in HTMLEditor.statementsDecoding under a new key. Inside
         * the body a placeholder input of class custom_tag stands for it, inside a tag the bare
         * key, elsewhere a comment holding the key.
         */
        public String encodeSpecialTags(String text) {
            HTMLEditor editor = getHostEditor();
            if (editor == null || !editor.isHandlingOfSpecialScriptTagsEnabled()) return text;
            String startToken = editor.scriptStartToken;
            String endToken = editor.scriptEndToken;
            String lowerText = text.toLowerCase();
            int htmlStart = lowerText.indexOf("<html");
            int bodyStart = lowerText.indexOf("<body");
            // Inserted fragments have no body position, so every statement outside a tag and after
            // any html tag becomes a placeholder input.
            if (!fullLoad) bodyStart = -1;
            StringBuffer result = new StringBuffer();
            StringBuffer leading = new StringBuffer();
            int index = 0;
            while (index < text.length()) {
                int scriptIndex = text.indexOf(startToken, index);
                int mathIndex = lowerText.indexOf("<math", index);
                // Whichever of a MathML block or a script statement starts first is taken; MathML
                // wins only when it comes strictly earlier.
                boolean math = mathIndex != -1 && (scriptIndex == -1 || mathIndex < scriptIndex);
                int start = math ? mathIndex : scriptIndex;
                if (start == -1) break;
                // The end token is searched after the start token, so identical start and end
                // tokens do not match each other.
                int end = math ? lowerText.indexOf("</math>", start) : text.indexOf(endToken, start + startToken.length());
                // An unterminated statement stops the scan, and the rest of the text is kept
                // unchanged.
                if (end == -1) break;
                end += math ? "</math>".length() : endToken.length();
                String statement = text.substring(start, end);
                String key = "obnotia_custom_tag_" + (++customTagCounter);
                HTMLEditor.statementsDecoding.put(key, statement);
                result.append(text, index, start);
                int lastTagStart = text.lastIndexOf('<', start - 1);
                // If the last '<' before the statement is later than the last '>', the statement
                // sits inside a tag. For example, in `<a href="` followed by a statement, it is
                // replaced by the bare key.
                if (lastTagStart > text.lastIndexOf('>', start - 1)) {
                    result.append(key);
                } else if (start < htmlStart) {
                    // Statements before the html tag are removed from the text and kept only in
                    // the LEADING_STATEMENTS property.
                    leading.append(statement);
                } else if (start < bodyStart) {
                    result.append("<!--").append(key).append("-->");
                } else {
                    result.append("<input type=\"reset\" class=\"custom_tag\" adapter_type=\"").append(math ? "mathml" : "script")
                            .append("\" value=\"").append(key).append("\">");
                }
                index = end;
            }
            // When nothing is found, the original string is returned and no property is set.
            if (index == 0) return text;
            result.append(text.substring(index));
            if (leading.length() > 0) putProperty(LEADING_STATEMENTS, leading.toString());
            return result.toString();
        }
    }
}

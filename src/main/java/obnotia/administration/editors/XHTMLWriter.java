/*
 * Serializes a Swing HTMLDocument, or the part of it within the writer's range, by walking the
 * element tree from the root. Branch elements go through startTag and endTag, and leaves go
 * through writeLeaf and text. Character-level tags (links, spans, fonts) are not tied to single
 * elements. They stay open across consecutive text runs in the parallel openTags/openTagValues
 * stacks, and any block boundary closes them. The lineStart, inPre and inScript flags decide where
 * line breaks and indentation are written.
 */
package obnotia.administration.editors;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.Option;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.parser.ParserDelegator;

/**
 * Writes an HTML document, or a range of it, as XHTML-compatible HTML: lower-case tags, quoted
 * attributes, closed empty elements. Text formatting goes through AttributeSetTranslator, so the
 * editor's span, font-tag and default output modes apply, and the output options of the editor
 * whose document it is (entities, indenting, paragraphs, tables, server script statements) are
 * followed.
 */
public class XHTMLWriter extends javax.swing.text.html.HTMLWriter {

    /**
     * Leaf tags written as self-closing " />" when the leaf is not an end marker; isEmptyTag
     * compares by identity against these constants.
     */
    static final HTML.Tag[] EMPTY_TAGS = { HTML.Tag.BR, HTML.Tag.IMG, HTML.Tag.HR, HTML.Tag.INPUT, HTML.Tag.META, HTML.Tag.LINK,
            HTML.Tag.BASE, HTML.Tag.AREA, HTML.Tag.PARAM, HTML.Tag.ISINDEX, HTML.Tag.FRAME, HTML.Tag.BASEFONT };

    /** Embedded tags in the order they are opened: outer ones first. */
    static final HTML.Tag[] EMBEDDING_ORDER = { HTML.Tag.A, HTML.Tag.SPAN, HTML.Tag.FONT };

    /**
     * Taken from the style sheet only when it is a CustomStyleSheet; while null, every option
     * check falls back to formatted output, numeric references and no CSS forcing.
     */
    HTMLEditor editor;
    AttributeSetTranslator translator = new AttributeSetTranslator();
    /**
     * Gates the leading statements, the head element, the generated style element and the trailing
     * comments, which are written only for a whole-document write.
     */
    boolean completeDoc;
    /**
     * True after a line separator until out writes non-empty text; indent and newLine consult it
     * so lines are neither doubled nor indented twice.
     */
    boolean lineStart = true;
    boolean inPre = false;
    /**
     * End offset of the current pre element, letting text drop the pre content's final newline.
     */
    int preEndOffset;
    /**
     * Toggled by SCRIPT start and end-marker leaves; comment leaves seen while it is set are
     * written raw.
     */
    boolean inScript = false;
    /**
     * Parallel to openTagValues: index i holds an open embedded tag and the value it was opened
     * with, outermost first.
     */
    Vector openTags = new Vector();
    Vector openTagValues = new Vector();
    /**
     * Reused by text for each getText call.
     */
    Segment segment = new Segment();

    public XHTMLWriter(Writer w, HTMLDocument doc, int pos, int len) {
        super(w, doc, pos, len);
        // For example, pos 0 and len 120 on a 100-character document gives true; pos 5 gives
        // false.
        completeDoc = pos == 0 && len >= doc.getLength();
        translator.doc = doc;
        if (doc.getStyleSheet() instanceof HTMLEditor.CustomStyleSheet)
            editor = ((HTMLEditor.CustomStyleSheet) doc.getStyleSheet()).htmlEditor;
    }

    /**
     * True for the CSS properties that the style sheet keeps under String keys; they are written
     * in style attributes.
     */
    public static boolean isAdditionStyleDefinition(Object key) {
        return ExternalCustomStyleSheet.isAdditionalProperty(key);
    }

    boolean isFormattedOutput() {
        return editor == null || !editor.disableIndentingAndLineBreaks;
    }

    public void write() throws IOException, BadLocationException {
        Document doc = getDocument();
        if (completeDoc && doc.getProperty(EditorHTMLDocument.LEADING_STATEMENTS) != null) {
            out(doc.getProperty(EditorHTMLDocument.LEADING_STATEMENTS).toString());
            newLine();
        }
        writeElement(doc.getDefaultRootElement());
        // Closes tags still open from the last text run in the range.
        closeEmbeddedTags(0);
        // Only a Vector property is used; each comment goes through writeComment, so comments that
        // are statement keys become their statements.
        if (completeDoc && doc.getProperty(HTMLDocument.AdditionalComments) instanceof Vector) {
            Vector comments = (Vector) doc.getProperty(HTMLDocument.AdditionalComments);
            for (int i = 0; i < comments.size(); i++) {
                writeComment(comments.elementAt(i).toString());
            }
        }
        getWriter().flush();
    }

    void writeElement(Element elem) throws IOException, BadLocationException {
        if (!inRange(elem)) return;
        AttributeSet attr = elem.getAttributes();
        if (elem.isLeaf()) {
            writeLeaf(elem);
            return;
        }
        // A head element is skipped entirely when only a range is written.
        if (matchNameAttribute(attr, HTML.Tag.HEAD) && !completeDoc) return;
        // An implied paragraph with no attributes of its own gets no tags: its children are
        // written inline and a line break ends it.
        if (synthesizedElement(elem)) {
            for (int i = 0; i < elem.getElementCount(); i++) {
                writeElement(elem.getElement(i));
            }
            // Closes embedded tags so they do not carry over into the next paragraph.
            closeEmbeddedTags(0);
            if (!inPre && !lineStart) {
                Element parent = elem.getParentElement();
                int index = parent.getElementIndex(elem.getStartOffset());
                // Consecutive untagged paragraphs would otherwise run together in a browser, so a
                // br keeps the break. For example, implied lines "a" and "b" give "a<br />", a
                // newline, then "b".
                if (editor != null && editor.wrapNewLineIntoBR && index + 1 < parent.getElementCount()
                        && synthesizedElement(parent.getElement(index + 1)))
                    out("<br />");
                newLine();
            }
            return;
        }
        startTag(elem);
        for (int i = 0; i < elem.getElementCount(); i++) {
            writeElement(elem.getElement(i));
        }
        endTag(elem);
    }

    /**
     * Implied paragraphs are not written unless they carry attributes of their own (an alignment
     * set while editing, for example).
     */
    protected boolean synthesizedElement(Element elem) {
        AttributeSet attr = elem.getAttributes();
        // Any name other than the element name, white-space or resolve parent (a text-align, for
        // example) returns false, and startTag then writes the element as p.
        if (!matchNameAttribute(attr, HTML.Tag.IMPLIED)) return false;
        Enumeration names = attr.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (name != StyleConstants.NameAttribute && name != CSS.Attribute.WHITE_SPACE && name != StyleConstants.ResolveAttribute) return false;
        }
        return true;
    }

    protected void startTag(Element elem) throws IOException, BadLocationException {
        closeEmbeddedTags(0);
        newLine();
        indent();
        AttributeSet attr = elem.getAttributes();
        String name = matchNameAttribute(attr, HTML.Tag.IMPLIED) ? "p" : elem.getName();
        out("<" + name);
        writeAttributes(blockAttributes(elem));
        out(">");
        // No line break after an opening pre tag, so the preformatted content starts right at it
        // and its whitespace is kept.
        if (matchNameAttribute(attr, HTML.Tag.PRE)) {
            inPre = true;
            preEndOffset = elem.getEndOffset();
        } else {
            newLine();
        }
        incrIndent();
        // The document's style rules are written inside head, right after its opening tag.
        if (matchNameAttribute(attr, HTML.Tag.HEAD) && completeDoc) {
            writeStyles(((HTMLDocument) getDocument()).getStyleSheet());
        }
    }

    protected void endTag(Element elem) throws IOException {
        closeEmbeddedTags(0);
        decrIndent();
        // No line break or indentation before a closing pre tag, since either would add to the
        // preformatted text.
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.PRE)) {
            inPre = false;
        } else {
            newLine();
            indent();
        }
        String name = matchNameAttribute(elem.getAttributes(), HTML.Tag.IMPLIED) ? "p" : elem.getName();
        out("</" + name + ">");
        newLine();
    }

    void writeLeaf(Element elem) throws IOException, BadLocationException {
        AttributeSet attr = elem.getAttributes();
        Object name = attr.getAttribute(StyleConstants.NameAttribute);
        // A text run first opens or closes embedded tags to match its attributes, then writes its
        // text.
        if (name == HTML.Tag.CONTENT) {
            writeEmbeddedTags(attr);
            text(elem);
            return;
        }
        if (name == HTML.Tag.COMMENT) {
            Object comment = attr.getAttribute(HTML.Attribute.COMMENT);
            // Inside a script, a comment leaf holds the script body, so it is written as it is,
            // without comment markers.
            if (inScript) out(comment == null ? "" : comment.toString());
            else writeComment(comment == null ? "" : comment.toString());
            return;
        }
        // A leaf whose ENDTAG attribute is the string "true" stands for a closing tag, written as
        // "</name".
        boolean endMarker = "true".equals(attr.getAttribute(HTML.Attribute.ENDTAG));
        if (name == HTML.Tag.SCRIPT) inScript = !endMarker;
        // An input with class custom_tag whose value is a known statement key is replaced by that
        // statement, written inline.
        if (name == HTML.Tag.INPUT && "custom_tag".equals(attr.getAttribute(HTML.Attribute.CLASS))
                && HTMLEditor.statementsDecoding.get(attr.getAttribute(HTML.Attribute.VALUE)) != null) {
            writeEmbeddedTags(attr);
            startLine();
            out(HTMLEditor.statementsDecoding.get(attr.getAttribute(HTML.Attribute.VALUE)).toString());
            return;
        }
        // Non-block tags outside the head flow with the text. For example, IMG in the body is
        // inline while META in the head is not. A title end marker is also treated as inline so it
        // stays on the title's line.
        boolean inline = (name instanceof HTML.Tag && !((HTML.Tag) name).isBlock() && !inHead(elem)) || (name == HTML.Tag.TITLE && endMarker);
        if (inline) {
            if (name != HTML.Tag.TITLE) writeEmbeddedTags(attr);
            startLine();
        } else {
            // Block-level leaves close embedded tags and start on their own indented line.
            closeEmbeddedTags(0);
            newLine();
            indent();
        }
        String tagName = elem.getName();
        out(endMarker ? "</" + tagName : "<" + tagName);
        if (!endMarker) writeAttributes(leafAttributes(attr));
        if (name == HTML.Tag.TEXTAREA) {
            out(">");
            Object model = attr.getAttribute(StyleConstants.ModelAttribute);
            if (model instanceof Document) {
                Document text = (Document) model;
                // The textarea content comes from its model document and is escaped with newlines
                // kept.
                out(escape(text.getText(0, text.getLength()), false));
            }
            out("</textarea>");
        } else if (name == HTML.Tag.SELECT) {
            out(">");
            Object model = attr.getAttribute(StyleConstants.ModelAttribute);
            if (model instanceof ListModel) {
                ListModel options = (ListModel) model;
                for (int i = 0; i < options.getSize(); i++) {
                    Option option = (Option) options.getElementAt(i);
                    out("<option");
                    // Works on a copy so the option's own attributes stay untouched. The stored
                    // selected attribute is replaced by the option's current selection state.
                    MutableAttributeSet optionAttributes = new SimpleAttributeSet(option.getAttributes());
                    optionAttributes.removeAttribute(HTML.Attribute.SELECTED);
                    if (option.isSelected()) optionAttributes.addAttribute(HTML.Attribute.SELECTED, "selected");
                    writeAttributes(optionAttributes);
                    out(">" + escape(option.getLabel() == null ? "" : option.getLabel(), false) + "</option>");
                }
            }
            out("</select>");
        } else if (!endMarker && isEmptyTag(name)) {
            out(" />");
        } else {
            out(">");
        }
        // The title text is taken from the document's TitleProperty and written right after
        // <title>; the following end-marker leaf closes it on the same line.
        if (name == HTML.Tag.TITLE && !endMarker) {
            Object title = getDocument().getProperty(Document.TitleProperty);
            if (title != null) out(escape(title.toString(), false));
        } else if (!inline || name == HTML.Tag.TITLE) {
            newLine();
        }
    }

    boolean inHead(Element elem) {
        // Climbs every ancestor, so a leaf nested at any depth under head counts.
        for (Element parent = elem.getParentElement(); parent != null; parent = parent.getParentElement()) {
            if (matchNameAttribute(parent.getAttributes(), HTML.Tag.HEAD)) return true;
        }
        return false;
    }

    static boolean isEmptyTag(Object name) {
        for (int i = 0; i < EMPTY_TAGS.length; i++) {
            if (EMPTY_TAGS[i] == name) return true;
        }
        return false;
    }

    protected void text(Element elem) throws BadLocationException, IOException {
        // Clips the element to the writing range; an element wholly outside it gives start >= end
        // and writes nothing.
        int start = Math.max(getStartOffset(), elem.getStartOffset());
        int end = Math.min(getEndOffset(), elem.getEndOffset());
        if (start >= end) return;
        getDocument().getText(start, end - start, segment);
        String text = segment.toString();
        if (inPre) {
            // The pre content's final newline is dropped so </pre> follows the text directly.
            if (end == preEndOffset && text.endsWith("\n")) text = text.substring(0, text.length() - 1);
            out(escape(text, true));
            return;
        }
        // the newline ending a paragraph is written by the paragraph
        if (text.endsWith("\n") && end == elem.getParentElement().getEndOffset()) text = text.substring(0, text.length() - 1);
        if (text.length() == 0) return;
        startLine();
        // Outside pre, any remaining newlines become spaces. For example, "a\nb\n" ending its
        // paragraph is written as "a b".
        out(escape(text, false).replace('\n', ' '));
    }

    /**
     * Opens the embedded (character level) tags of the run that are not open yet, after closing
     * the open ones it does not have.
     */
    protected void writeEmbeddedTags(AttributeSet attr) throws IOException {
        // The run's character attributes as a set keyed by HTML.Tag, produced by the translator in
        // the editor's chosen mode.
        AttributeSet converted = convertCharacterAttributes(attr);
        for (int i = 0; i < openTags.size(); i++) {
            Object tag = openTags.elementAt(i);
            // At the first open tag the run lacks or has with another value, that tag and all
            // inner ones close, keeping the nesting intact. For example, with [A, SPAN] open, a
            // run with the same A but another SPAN closes only SPAN, while a run without A closes
            // both.
            if (!converted.isDefined(tag) || !sameValue(converted.getAttribute(tag), openTagValues.elementAt(i))) {
                closeEmbeddedTags(i);
                break;
            }
        }
        Vector tags = new Vector();
        // Tags in EMBEDDING_ORDER come first so A wraps SPAN, which wraps FONT. Other tag keys
        // follow in the set's order, FORM excluded.
        for (int i = 0; i < EMBEDDING_ORDER.length; i++) {
            if (converted.isDefined(EMBEDDING_ORDER[i])) tags.addElement(EMBEDDING_ORDER[i]);
        }
        Enumeration names = converted.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            if (name instanceof HTML.Tag && name != HTML.Tag.FORM && !tags.contains(name)) tags.addElement(name);
        }
        for (int i = 0; i < tags.size(); i++) {
            HTML.Tag tag = (HTML.Tag) tags.elementAt(i);
            // Tags still open from the previous run with the same value stay open instead of being
            // reopened.
            if (openTags.contains(tag)) continue;
            Object value = converted.getAttribute(tag);
            startLine();
            out("<" + tag);
            if (value instanceof AttributeSet) writeAttributes((AttributeSet) value);
            out(">");
            openTags.addElement(tag);
            openTagValues.addElement(value);
        }
    }

    static boolean sameValue(Object a, Object b) {
        // Attribute sets are compared by content through isEqual; other values use equals, and
        // null matches only null.
        if (a instanceof AttributeSet && b instanceof AttributeSet) return ((AttributeSet) a).isEqual((AttributeSet) b);
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Closes the open embedded tags from the given index on.
     */
    void closeEmbeddedTags(int from) throws IOException {
        // Closes innermost first, from the top of the stack down to index from, keeping both
        // stacks the same length.
        for (int i = openTags.size() - 1; i >= from; i--) {
            out("</" + openTags.elementAt(i) + ">");
            openTags.removeElementAt(i);
            openTagValues.removeElementAt(i);
        }
    }

    AttributeSet convertCharacterAttributes(AttributeSet attr) {
        // With forceCSSOutput the translator's convertToHTML40 is used; otherwise convertToHTML.
        if (editor != null && editor.forceCSSOutput) return translator.convertToHTML40(attr, new SimpleAttributeSet());
        return translator.convertToHTML(attr, new SimpleAttributeSet());
    }

    /**
     * Attributes of a leaf element: its own and those of its text run; embedded tags are left to
     * writeEmbeddedTags.
     */
    AttributeSet leafAttributes(AttributeSet attr) {
        return applyOutputOptions(attr, convertCharacterAttributes(attr));
    }

    /**
     * Attributes of a block element, all CSS in its style attribute, with the output options
     * applied.
     */
    AttributeSet blockAttributes(Element elem) {
        // Block attributes always go through convertToHTML40, whatever forceCSSOutput says.
        return applyOutputOptions(elem.getAttributes(), translator.convertToHTML40(elem.getAttributes(), new SimpleAttributeSet()));
    }

    AttributeSet applyOutputOptions(AttributeSet from, AttributeSet converted) {
        // Without an editor the converted attributes are returned unchanged.
        if (editor == null) return converted;
        Object name = from.getAttribute(StyleConstants.NameAttribute);
        MutableAttributeSet result = new SimpleAttributeSet(converted);
        if (editor.forceCSSOutput) {
            // Presentation attributes move into the style attribute. For example, width="200"
            // becomes "width:200px", while width="50%" stays "width:50%" since only plain digits
            // get px.
            Object[][] presentation = { { HTML.Attribute.ALIGN, "text-align" }, { HTML.Attribute.VALIGN, "vertical-align" },
                    { HTML.Attribute.BGCOLOR, "background-color" }, { HTML.Attribute.WIDTH, "width" }, { HTML.Attribute.HEIGHT, "height" } };
            for (int i = 0; i < presentation.length; i++) {
                Object value = result.getAttribute(presentation[i][0]);
                if (value == null) continue;
                result.removeAttribute(presentation[i][0]);
                String css = value.toString();
                if (presentation[i][1].equals("width") || presentation[i][1].equals("height")) {
                    if (css.matches("\\d+")) css = css + "px";
                }
                addStyle(result, presentation[i][1] + ":" + css);
            }
        }
        // Zero top and bottom margins are added to a p only when it defines no margin itself.
        if (editor.singleParagraphSpacing && name == HTML.Tag.P && !from.isDefined(CSS.Attribute.MARGIN)
                && !from.isDefined(CSS.Attribute.MARGIN_TOP) && !from.isDefined(CSS.Attribute.MARGIN_BOTTOM)) {
            addStyle(result, "margin-top:0px; margin-bottom:0px");
        }
        if (editor.msWordStyleTables) {
            // An existing class is kept; cellspacing 0 and border-collapse are always set on
            // tables in this mode.
            if (name == HTML.Tag.TABLE) {
                if (!result.isDefined(HTML.Attribute.CLASS)) result.addAttribute(HTML.Attribute.CLASS, "MsoTableGrid");
                result.addAttribute(HTML.Attribute.CELLSPACING, "0");
                addStyle(result, "border-collapse:collapse");
            } else if (name == HTML.Tag.TD || name == HTML.Tag.TH) {
                Object border = null;
                // For element attribute sets passed by blockAttributes, the set is the element
                // itself. The loop stops at the nearest enclosing table and reads its border.
                Element parent = from instanceof Element ? ((Element) from).getParentElement() : null;
                for (; parent != null && border == null; parent = parent.getParentElement()) {
                    if (matchNameAttribute(parent.getAttributes(), HTML.Tag.TABLE)) border = parent.getAttributes().getAttribute(HTML.Attribute.BORDER);
                }
                // A border of "0", or no border attribute, adds no cell border; "1" adds a solid
                // one.
                if (border != null && !border.toString().trim().equals("0")) addStyle(result, "border:solid windowtext 1.0pt");
            }
        }
        return result;
    }

    static void addStyle(MutableAttributeSet attr, String declarations) {
        Object style = attr.getAttribute(HTML.Attribute.STYLE);
        // An absent or blank style is replaced. Otherwise declarations are appended: "color:red"
        // plus "width:5px" gives "color:red; width:5px", and "color:red;" gives the same.
        if (style == null || style.toString().trim().length() == 0) {
            attr.addAttribute(HTML.Attribute.STYLE, declarations);
        } else {
            String current = style.toString().trim();
            attr.addAttribute(HTML.Attribute.STYLE, current + (current.endsWith(";") ? " " : "; ") + declarations);
        }
    }

    /**
     * Writes the attributes that have a textual value; the internal ones and embedded tags are
     * left out, a style attribute lists each property once.
     */
    protected void writeAttributes(AttributeSet attr) throws IOException {
        // Keyed by the lower-cased name in first-seen order; a later name differing only in case
        // overwrites the value but keeps the position.
        Map values = new LinkedHashMap();
        Enumeration names = attr.getAttributeNames();
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            Object value = attr.getAttribute(name);
            // Names skipped here are embedded tags, internal style keys, end markers, the
            // embedded-tag counter and CSS properties, which reach output only through the style
            // attribute.
            if (name instanceof HTML.Tag || name instanceof StyleConstants || name == HTML.Attribute.ENDTAG
                    || name == EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount || name instanceof CSS.Attribute
                    || name instanceof AlternativeCSSAttribute || isAdditionStyleDefinition(name) || name.equals("custom_tag_adapter"))
                continue;
            // Values that are attribute sets or other objects have no textual form and are
            // dropped.
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) continue;
            String text = value.toString();
            if (name == HTML.Attribute.STYLE) text = removeDuplicateProperties(text);
            values.put(name.toString().toLowerCase(), text);
        }
        for (Iterator entries = values.entrySet().iterator(); entries.hasNext();) {
            Map.Entry entry = (Map.Entry) entries.next();
            // Escaping happens before statements are restored, so restored statement text is
            // written unescaped inside the quotes.
            out(" " + entry.getKey() + "=\"" + restoreStatements(escape(entry.getValue().toString(), false)) + "\"");
        }
    }

    static String removeDuplicateProperties(String style) {
        StringBuffer result = new StringBuffer();
        Vector seen = new Vector();
        int depth = 0;
        int start = 0;
        // The loop runs one past the end with a virtual ';' so the last declaration is flushed
        // too.
        for (int i = 0; i <= style.length(); i++) {
            char c = i < style.length() ? style.charAt(i) : ';';
            // Semicolons inside parentheses do not split declarations. For example, "Color:red;
            // color:blue; background:url(a;b)" gives "color: red; background: url(a;b)"; the first
            // occurrence of a property wins.
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ';' && depth <= 0) {
                String declaration = style.substring(start, Math.min(i, style.length())).trim();
                start = i + 1;
                int colon = declaration.indexOf(':');
                // A declaration without a colon is dropped.
                if (colon == -1) continue;
                String property = declaration.substring(0, colon).trim().toLowerCase();
                if (seen.contains(property)) continue;
                seen.addElement(property);
                if (result.length() > 0) result.append("; ");
                result.append(property).append(": ").append(declaration.substring(colon + 1).trim());
            }
        }
        return result.toString();
    }

    /**
     * Puts back the server script statements whose keys stand in attribute values.
     */
    static String restoreStatements(String text) {
        int index = text.indexOf("obnotia_custom_tag_");
        if (index == -1) return text;
        StringBuffer result = new StringBuffer();
        int last = 0;
        while (index != -1) {
            // A key is the prefix plus every digit following it. An unknown key, or a bare prefix,
            // is copied unchanged.
            int end = index + "obnotia_custom_tag_".length();
            while (end < text.length() && Character.isDigit(text.charAt(end))) end++;
            Object statement = HTMLEditor.statementsDecoding.get(text.substring(index, end));
            result.append(text, last, index).append(statement != null ? statement.toString() : text.substring(index, end));
            last = end;
            index = text.indexOf("obnotia_custom_tag_", end);
        }
        result.append(text.substring(last));
        return result.toString();
    }

    void writeComment(String comment) throws IOException {
        Object statement = HTMLEditor.statementsDecoding.get(comment);
        // A comment that is a statement key is written as its statement, with no comment markers
        // and no line break.
        if (statement != null) {
            out(statement.toString());
            return;
        }
        closeEmbeddedTags(0);
        newLine();
        indent();
        out("<!--" + comment + "-->");
        newLine();
    }

    /**
     * The rules of the document's own style sheet, written in a style element.
     */
    void writeStyles(StyleSheet sheet) throws IOException {
        Vector rules = new Vector();
        Enumeration styleNames = sheet.getStyleNames();
        while (styleNames.hasMoreElements()) {
            String styleName = (String) styleNames.nextElement();
            // The default style and styles without CSS properties produce no rule.
            if (StyleContext.DEFAULT_STYLE.equals(styleName)) continue;
            Style style = sheet.getStyle(styleName);
            StringBuffer declarations = new StringBuffer();
            Enumeration names = style.getAttributeNames();
            while (names.hasMoreElements()) {
                Object name = names.nextElement();
                if (name instanceof CSS.Attribute || name instanceof AlternativeCSSAttribute || isAdditionStyleDefinition(name)) {
                    declarations.append(name).append(": ").append(style.getAttribute(name)).append("; ");
                }
            }
            if (declarations.length() == 0) continue;
            rules.addElement(styleName + " { " + removeDuplicateProperties(declarations.toString()) + " }");
        }
        // No style element is written when no rule remains.
        if (rules.isEmpty()) return;
        newLine();
        indent();
        out("<style type=\"text/css\">");
        newLine();
        incrIndent();
        for (int i = 0; i < rules.size(); i++) {
            indent();
            out(rules.elementAt(i).toString());
            newLine();
        }
        decrIndent();
        indent();
        out("</style>");
        newLine();
    }

    /**
     * Escapes the markup characters; characters outside ASCII become character references, or
     * named entities, or stay as they are, as the editor's options say.
     */
    String escape(String text, boolean keepNewlines) {
        // named enables entity names for characters above 127; convert enables numeric references
        // for those without one.
        boolean named = editor != null && editor.escapeEntities;
        boolean convert = editor == null || !editor.dontConvertCharacters;
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<':
                result.append("&lt;");
                break;
            case '>':
                result.append("&gt;");
                break;
            case '&':
                result.append("&amp;");
                break;
            case '"':
                result.append("&quot;");
                break;
            case '\n':
            case '\t':
            case '\r':
                // Newline, tab and carriage return are kept, while other control characters below
                // space always become numeric references.
                result.append(c);
                break;
            default:
                String entity = c > 127 && named ? ParserDelegator.getEntityName(c) : null;
                if (entity != null) {
                    result.append('&').append(entity).append(';');
                } else if (c < ' ' || (c > 127 && convert)) {
                    int codePoint = c;
                    if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1)))
                        codePoint = Character.toCodePoint(c, text.charAt(++i));
                    result.append("&#").append(codePoint).append(';');
                } else {
                    // With dontConvertCharacters set and no entity found, non-ASCII characters are
                    // written raw.
                    result.append(c);
                }
            }
        }
        return result.toString();
    }

    void out(String text) throws IOException {
        // Empty text leaves lineStart as it is, so a skipped write does not count as content.
        if (text.length() == 0) return;
        char[] chars = text.toCharArray();
        output(chars, 0, chars.length);
        lineStart = false;
    }

    /**
     * Indents when nothing has been written on the current line yet.
     */
    void startLine() throws IOException {
        if (lineStart && !inPre) indent();
    }

    protected void indent() throws IOException {
        if (!lineStart || inPre || !isFormattedOutput()) return;
        super.indent();
        // At indent level zero nothing is written, and lineStart stays true.
        lineStart = getCurrentLineLength() == 0;
    }

    void newLine() throws IOException {
        // Repeated calls give at most one line break, and none inside pre, where breaks come from
        // the text itself.
        if (lineStart || inPre) return;
        writeLineSeparator();
    }

    protected void writeLineSeparator() throws IOException {
        // lineStart is set even when formatting is off, so indentation bookkeeping stays
        // consistent while no separator is written.
        lineStart = true;
        if (!isFormattedOutput()) return;
        super.writeLineSeparator();
    }
}

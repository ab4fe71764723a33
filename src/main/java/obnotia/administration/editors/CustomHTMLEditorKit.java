/*
 * Supplies the editor's documents, style sheet, parser, view factory and writers, and decides
 * which character attributes carry over into newly typed text. install binds the kit to a
 * JEditorPane. getInputAttributes uses that pane to find the host HTMLEditor and fill in its
 * default font family, colour, size, bold and italic. createInputAttributes runs for the element
 * at the caret: it refills the shared input set from that element and strips tag-specific entries,
 * and getInputAttributes then drops read-only markers, links and registered custom tags the caret
 * is not inside. The base style sheet is built once from a bundled CSS resource and linked into
 * every new document's own sheet.
 */
package obnotia.administration.editors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.adapters.GenericTagAdapter;
import obnotia.administration.editors.parser.ParserDelegator;

public class CustomHTMLEditorKit extends HTMLEditorKit {

    /**
     * Kit-wide base style sheet. If setStyleSheet has not supplied one first, it is built on the
     * first getStyleSheet call, and every document made by createDefaultDocument links to it.
     */
    StyleSheet defaultStyles;

    private ViewFactory customFactory = new CustomHTMLFactory();

    /**
     * Shared by all kit instances. Once an external factory has been created it is reused by every
     * kit and not replaced, even if the class name is set again later.
     */
    static String externalHTMLFactoryClassName = null;
    static ViewFactory externalFactory = null;

    /**
     * The one attribute set handed out as input attributes. It is created from the style sheet on
     * first use, then cleared and refilled in place by createInputAttributes and
     * getInputAttributes rather than replaced.
     */
    MutableAttributeSet input;

    HTMLEditor htmlEditor;

    boolean paragraphJustInserted = false;

    String defaultFont = null;
    int defaultFontSize = -1;

    /**
     * One-shot flags: when one is set, the next createInputAttributes call strips the matching
     * font family, size or colour attributes and then clears the flag.
     */
    boolean resetInputFontFamily = false;
    boolean resetInputFontSize = false;
    boolean resetInputFontColor = false;


    public CustomHTMLEditorKit() {

    }


    /**
     * Any Throwable from the right-to-left check is swallowed, so the insertion always reaches the
     * superclass.
     */
    public void insertHTML(HTMLDocument doc, int offset, String html, int popDepth, int pushDepth, HTML.Tag insertTag) throws BadLocationException, IOException {
        try {

            boolean override_RTL = ObnotiaUtilities.isRightToLeft(doc);
        } catch (Throwable thr) {
            
        }
        super.insertHTML(doc, offset, html, popDepth, pushDepth, insertTag);
    }


    JEditorPane editorPane;


    static Class editorKitClass;
    /**
     * The class found on the first successful lookup is cached in editorKitClass. Any failure,
     * including a missing class, returns null instead of throwing.
     */
    static InputStream getResourceAsStream(String name) {
        try {
            return (editorKitClass==null?editorKitClass = classForName("obnotia.administration.editors.CustomHTMLEditorKit"):editorKitClass)
                    .getResourceAsStream(name);
        } catch (Throwable e) { return null; }
    }


    public void setStyleSheet(StyleSheet s) {

        defaultStyles = s;


    }

    /**
     * On the first call this builds a StyleSheet subclass that changes how some CSS values are
     * stored, then loads the rules from the bundled obnotia.css. Later calls return the same
     * instance, including after a failed load, which is printed and leaves the sheet without those
     * rules.
     */
    public StyleSheet getStyleSheet() {


        if (defaultStyles == null) {
            defaultStyles = new StyleSheet() {
                public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String value) {

                    // on 1.7/1.8 border values are stored as given instead of being parsed
                    if (((HTMLEditor.jvm_version.startsWith("1.7") || HTMLEditor.jvm_version.startsWith("1.8")) && key != null && key.toString().toLowerCase().startsWith("border"))) {
                        attr.addAttribute(key, value);
                        return;
                    }
                    
                    // Heights for which getNumberFromCSString returns -1 are stored as the raw
                    // string under AlternativeCSSAttribute.HEIGHT. They skip the standard CSS
                    // conversion, so the value the user wrote is kept.
                    if (key == CSS.Attribute.HEIGHT) {
                        
                        float number = ObnotiaUtilities.getNumberFromCSString(value);
                        if (number == -1) {
                            attr.addAttribute(AlternativeCSSAttribute.HEIGHT, value);
                            return;
                        }
                    }
                    super.addCSSAttribute(attr, key, value);
                }
            };
            try {
                // If the resource is missing, is is null and the InputStreamReader constructor
                // throws. The catch below prints the error and the sheet keeps no bundled rules.
                InputStream is = CustomHTMLEditorKit.getResourceAsStream("/obnotia/administration/editors/icons/obnotia.css");
                Reader r = new BufferedReader(new InputStreamReader(is));
                defaultStyles.loadRules(r, null);
                is.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return defaultStyles;
    }

    /**
     * Stores the class name and, only if no external factory exists yet, creates one through the
     * class's no-argument constructor. If that fails, the trace is printed and externalFactory
     * stays null, so getViewFactory keeps returning the built-in factory.
     */
    public static void setExternalHTMLFactoryClassName(String factoryClassName) {
        externalHTMLFactoryClassName = factoryClassName;

        if (externalFactory == null) {
            try {
                Class clazz = Class.forName(externalHTMLFactoryClassName);

                externalFactory = (ViewFactory) clazz.newInstance();
            } catch (Throwable throwable) {
                
                throwable.printStackTrace();
            }
        }

    }

    /**
     * The external factory is used only when a class name was set and creating the factory
     * succeeded.
     */
    public ViewFactory getViewFactory() {

        if (externalHTMLFactoryClassName != null && externalFactory != null)
            return externalFactory;

        return customFactory;
    }

    /**
     * Picks a writer by document type: HTML documents go to XHTMLWriter, other styled documents to
     * Swing's MinimalHTMLWriter, and anything else to the superclass. pos and len limit the range
     * that is written.
     */
    public void write(Writer out, Document doc, int pos, int len)
            throws IOException, BadLocationException {
        if (doc instanceof HTMLDocument) {
            XHTMLWriter w = new XHTMLWriter(out, (HTMLDocument) doc, pos, len);
            w.write();
        } else if (doc instanceof StyledDocument) {
            MinimalHTMLWriter w = new MinimalHTMLWriter(out, (StyledDocument) doc, pos, len);

            w.write();
        } else {
            super.write(out, doc, pos, len);
        }
    }


    /**
     * Creates the input set lazily as an empty style from the kit's style sheet. Unlike
     * getInputAttributes, it does no filtering.
     */
    public MutableAttributeSet getInputAttributes_() {
        if (input == null) {
            input = getStyleSheet().addStyle(null, null);
        }
        return input;
    }


    /**
     * Searches for a "readonly" key whose value is "true", both compared without regard to case.
     * When a value stored under an HTML.Tag key is itself an attribute set, as nested character
     * tags such as links are, it is searched depth-first. For example {A -> {readonly=TRUE}} gives
     * true, while readonly=false at any depth does not count.
     */
    boolean containsReadOnly(AttributeSet set) {

        Enumeration names = set.getAttributeNames();

        while (names.hasMoreElements()) {
            Object name = names.nextElement();

            if (name instanceof HTML.Tag && set.getAttribute(name) instanceof AttributeSet) {

                if (containsReadOnly((AttributeSet) set.getAttribute(name))) {
                    return true;
                }
            } else {
                if (name.toString().equalsIgnoreCase("readonly")) {
                    if (set.getAttribute(name) != null) {
                        if (set.getAttribute(name).toString().equalsIgnoreCase("true")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the shared input set after removing read-only markers and IME state, adding the host
     * editor's defaults, and dropping link and custom-tag keys the caret is not inside.
     */
    public MutableAttributeSet getInputAttributes() {

        input = getInputAttributes_();



        // read-only attributes must not be carried over into newly typed text
        if (input != null && (input.getAttribute("readonly") != null || input.getAttribute("READONLY") != null)) {

            // Passing the set to its own removeAttributes empties it. The CONTENT name is put back
            // so the set still describes ordinary text.
            input.removeAttributes(input);
            input.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);

        } else if (containsReadOnly(input)) {
            input.removeAttributes(input);
            input.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
        }


        // Composed text is an input method's uncommitted text, so the attribute must not stick to
        // text that has been committed.
        input.removeAttribute(StyleConstants.ComposedTextAttribute);
        
        // While global font info is being updated, the set is returned before the host defaults
        // are applied, so those defaults are not written into it part-way through the update.
        if (HTMLEditor.updatingGlobalFontInfo) return input;

        try {
            // Lookup errors are ignored. htmlEditor then keeps whatever an earlier call stored,
            // which may be null.
            htmlEditor = ObnotiaUtilities.getHostHTMLEditor(editorPane);
        } catch (Throwable thr) {

        }



        // Each host default is added only when the set lacks that attribute, so formatting
        // inherited from the text at the caret takes precedence over the defaults.
        if (htmlEditor != null && htmlEditor.defaultInitialFont != null && input.getAttribute(StyleConstants.FontFamily) == null) {
            ((EditorHTMLDocument) htmlEditor.getInternalJEditorPane().getDocument()).
                    getStyleSheet().addCSSAttribute(input, CSS.Attribute.FONT_FAMILY, htmlEditor.defaultInitialFont);
        }

        if (htmlEditor != null && htmlEditor.defaultInitialColor != null && input.getAttribute(StyleConstants.Foreground) == null) {
            ((EditorHTMLDocument) htmlEditor.getInternalJEditorPane().getDocument()).
                    getStyleSheet().addCSSAttribute(input, CSS.Attribute.COLOR, htmlEditor.defaultInitialColor);
        }


        // Sizes are written in points: a defaultInitialFontSize of 12 becomes the CSS value
        // "12pt". -1 means no default size.
        if (htmlEditor != null && htmlEditor.defaultInitialFontSize != -1 && input.getAttribute(StyleConstants.FontSize) == null) {
            ((EditorHTMLDocument) htmlEditor.getInternalJEditorPane().getDocument()).
                    getStyleSheet().addCSSAttribute(input, CSS.Attribute.FONT_SIZE, "" + htmlEditor.defaultInitialFontSize + "" + "pt");
        }



        // Bold and italic are applied only when the default flag and the editor's current toggle
        // are both on.
        if (htmlEditor != null && htmlEditor.defaultInitialBold && htmlEditor.isBoldSelected) {
            StyleConstants.setBold(input, true);
        }



        if (htmlEditor != null && htmlEditor.defaultInitialItalic && htmlEditor.isItalicSelected) {
            StyleConstants.setItalic(input, true);
        }

        if (htmlEditor != null) {

            // A link is kept only when the caret is inside a linked run and not at its first
            // offset. For a link spanning offsets 10 to 15, caret 12 keeps A, while caret 10 drops
            // it so that text typed there goes before the link.
            int caret = htmlEditor.getInternalJEditorPane().getCaretPosition();
            Element charElement = ((EditorHTMLDocument) htmlEditor.getInternalJEditorPane().getDocument()).
                    getCharacterElement(caret);

            if (charElement.getAttributes().getAttribute(HTML.Tag.A) == null) {
                input.removeAttribute(HTML.Tag.A);
            } else if (caret == charElement.getStartOffset()) {
                input.removeAttribute(HTML.Tag.A);
            }
        }

        try {
            
            if (htmlEditor != null) {

                int caret = htmlEditor.getInternalJEditorPane().getCaretPosition();
                Element charElement = ((EditorHTMLDocument) htmlEditor.getInternalJEditorPane().getDocument()).
                        getCharacterElement(caret);
                // Iterates over a copy so keys can be removed from input during the loop.
                // Registered custom XML tags follow the same start-offset rule as links. Any error
                // is swallowed, which can leave input only partly filtered.
                Enumeration allKeys = input.copyAttributes().getAttributeNames();
                while (allKeys.hasMoreElements()) {

                    Object key = allKeys.nextElement();
                    String keyStr = key.toString();


                    if (key instanceof HTML.Tag && CustomXMLTagsGrammarSpecification.isTagRegistered(keyStr)) {
                        if (charElement.getAttributes().getAttribute(key) == null) {
                            input.removeAttribute(key);
                        } else if (caret == charElement.getStartOffset()) {
                            input.removeAttribute(key);
                        }
                    }
               }
            }
        } catch (Throwable thr) { }



        if (defaultFont != null) {

        }
        if (defaultFontSize != -1) {

        }

        return input;
    }




    public void setDefaultFont(String defaultFont) {
        this.defaultFont = defaultFont;
    }

    public void setDefaultFontSize(int defaultFontSize) {
        this.defaultFontSize = defaultFontSize;
    }

    /**
     * Each call returns a new parser from the editor's own parser package, which
     * createDefaultDocument installs on every document.
     */
    protected HTMLEditorKit.Parser getParser() {
        return new obnotia.administration.editors.parser.ParserDelegator();
    }

    /**
     * Rebuilds the set for the element at the caret. Clearing it first means nothing from the
     * previous caret position survives.
     */
    protected void createInputAttributes(Element element, MutableAttributeSet set) {

        set.removeAttributes(set);

        EditorHTMLDocument htdoc = (EditorHTMLDocument) element.getDocument();


        try {
            // For an element marked "CR" that is or follows a BR, the attributes of the character
            // before it, minus its name, are copied first. Text typed after a line break then
            // keeps the previous run's formatting. The start-offset check skips breaks at the very
            // start of the document.
            if (element.getStartOffset() > 0) {
                if (element.getAttributes().getAttribute("CR") != null) {

                    Element prevBRElement = htdoc.getCharacterElement(element.getStartOffset() - 1);
                    if ((prevBRElement.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR ||
                            element.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR)
                            && prevBRElement.getStartOffset() > 1) {

                        AttributeSet charAttribs = prevBRElement.getAttributes().copyAttributes();
                        MutableAttributeSet attr_ = new SimpleAttributeSet();
                        attr_.addAttributes(charAttribs);
                        attr_.removeAttribute(StyleConstants.NameAttribute);
                        set.addAttributes(attr_);
                    }
                }
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }




        // For elements with a "mathml" adapter, the adapter's generated output is recorded in
        // HTMLEditor.statementsDecoding under the element's VALUE attribute.
        GenericTagAdapter adapter = (GenericTagAdapter)element.getAttributes().getAttribute("custom_tag_adapter");
        String adapter_type = (String)element.getAttributes().getAttribute("adapter_type");
        if (adapter != null && adapter_type.equals("mathml")) {
            HTMLEditor.statementsDecoding.put(element.getAttributes().getAttribute(HTML.Attribute.VALUE), adapter.getGeneratedOutput());
        }
        
        // The element's own attributes are added over the copied ones, so on duplicate keys the
        // element's values win.
        set.addAttributes(element.getAttributes());

        set.removeAttribute(StyleConstants.ComposedTextAttribute);

        Object o = set.getAttribute(StyleConstants.NameAttribute);
        // Each embedded-object tag is renamed to CONTENT and loses its own attributes, so typing
        // next to an image, rule, comment, form control, object or unknown tag gives plain text
        // rather than another copy of that element. BR is only renamed and keeps its attributes.
        if (o instanceof HTML.Tag) {
            HTML.Tag tag = (HTML.Tag) o;

            if (tag == HTML.Tag.IMG) {
                set.removeAttribute(HTML.Attribute.SRC);
                set.removeAttribute(HTML.Attribute.HEIGHT);
                set.removeAttribute(HTML.Attribute.WIDTH);
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                set.removeAttributes(element.getAttributes());
            } else if (tag == HTML.Tag.HR || tag == HTML.Tag.BR) {

                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);

                if (tag == HTML.Tag.HR) {
                    set.removeAttributes(element.getAttributes());
                }
                } else if (tag == HTML.Tag.COMMENT) {

                    set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                    set.removeAttribute(HTML.Attribute.COMMENT);
                    set.removeAttributes(element.getAttributes());

                } else if (tag == HTML.Tag.INPUT) {

                    set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                    set.removeAttribute(HTML.Tag.INPUT);
                    set.removeAttributes(element.getAttributes());

                } else if (tag == HTML.Tag.OBJECT) {

                    set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                    set.removeAttribute(HTML.Tag.OBJECT);
                    set.removeAttributes(element.getAttributes());
                } else if (tag == HTML.Tag.TEXTAREA) {

                    set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                    set.removeAttribute(HTML.Tag.TEXTAREA);
                    set.removeAttributes(element.getAttributes());
                } else if (tag == HTML.Tag.SELECT) {

                    set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                    set.removeAttribute(HTML.Tag.SELECT);
                    set.removeAttributes(element.getAttributes());
                } else if (tag instanceof HTML.UnknownTag) {

                    set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                    set.removeAttribute(HTML.Attribute.ENDTAG);
                    set.removeAttributes(element.getAttributes());
                }
            }


            // Both the StyleConstants and the CSS keys are removed, because either form may be
            // present. Each flag is cleared at once, so only this one rebuild is affected.
            if (resetInputFontFamily) {
                set.removeAttribute(StyleConstants.FontFamily);
                set.removeAttribute(CSS.Attribute.FONT_FAMILY);
                resetInputFontFamily = false;
            }
            if (resetInputFontSize) {
                set.removeAttribute(StyleConstants.FontSize);
                set.removeAttribute(CSS.Attribute.FONT_SIZE);
                resetInputFontSize = false;
            }
            if (resetInputFontColor) {
                set.removeAttribute(StyleConstants.Foreground);
                set.removeAttribute(CSS.Attribute.COLOR);
                resetInputFontColor = false;
            }


    }

    /**
     * The recorded pane is what getInputAttributes and createDefaultDocument use to find the host
     * editor. deinstall clears it.
     */
    public void install(JEditorPane c) {
        editorPane = c;
        super.install(c);
    }

    public void deinstall(JEditorPane c) {
        editorPane = null;
        super.deinstall(c);
    }

    /**
     * Each document gets its own style sheet, from the host editor if there is one and otherwise a
     * new one, with the shared base sheet linked in, so rules added to a document do not change
     * the base. The charset directive in meta tags is ignored, the kit's parser is installed, and
     * a token threshold of 100 makes the reader push parsed content into the document in batches
     * of 100 tokens.
     */
    public Document createDefaultDocument() {
        StyleSheet styles = getStyleSheet();
        StyleSheet ss;



        if (editorPane != null && ObnotiaUtilities.getHostHTMLEditor(editorPane) != null) {
            ss = ObnotiaUtilities.getHostHTMLEditor(editorPane).getNewStyleSheetInstance();
        } else {
            ss = new StyleSheet();
        }


        ss.addStyleSheet(styles);

        EditorHTMLDocument doc = new EditorHTMLDocument(ss);
        doc.putProperty("IgnoreCharsetDirective", Boolean.valueOf(true));
        doc.setParser(getParser());
        doc.setAsynchronousLoadPriority(4);
        doc.setTokenThreshold(100);
        return doc;
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause.
     * getResourceAsStream catches it and returns null.
     */
    static Class classForName(String className) {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}

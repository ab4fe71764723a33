/*
 * Swing HTML editor kit for a preview pane. It reads the whole input into a string, looks for a
 * charset declared in a meta tag, and round-trips the text through that charset. It then lets the
 * host editor pull out body style-sheet definitions and hands the result to the standard HTML
 * reader with this package's parser. Each document it creates gets its own style sheet, which
 * links the kit's default rules loaded from obnotia.css, and has the base kit's charset directive
 * handling turned off. Views come from an inner factory that maps HTML tags, HTML5 sectioning
 * names and custom XML tags to this package's views, unless a factory class named through the
 * static setter was loaded. install must run before read, because read finds the host editor
 * through the stored pane.
 */
package obnotia.administration.editors;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.parser.ParserDelegator;

public class CustomPreviewHTMLEditorKit extends HTMLEditorKit {
    /**
     * Factory returned whenever no external factory is in use; each kit instance has its own.
     */
    private ViewFactory customFactory = new CustomPreviewHTMLFactory();
    /**
     * Static, so shared by every kit in the JVM: a factory loaded once serves all instances.
     */
    static String externalHTMLFactoryClassName = null;
    static ViewFactory externalFactory = null;

    /**
     * Loads the factory only when none exists yet, so later calls replace the name but keep the
     * first factory. If loading or instantiation fails, the trace is printed, the factory stays
     * null, and getViewFactory keeps returning the inner factory. Passing null afterwards makes
     * getViewFactory ignore a loaded factory, since it needs both the name and the factory to be
     * non-null.
     */
    public static void setExternalHTMLFactoryClassName(String factoryClassName ) {
        externalHTMLFactoryClassName = factoryClassName;
        if (externalFactory == null) {
            try {
                Class<?> clazz = Class.forName(externalHTMLFactoryClassName);
                externalFactory = (ViewFactory) clazz.newInstance();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }
    
    public ViewFactory getViewFactory() {
        if (externalHTMLFactoryClassName!=null && externalFactory != null) {
            return externalFactory;
        }        
        return customFactory;
    }    

    /**
     * Class whose getResourceAsStream resolves resource paths; it is filled on the first
     * successful lookup and reused after that.
     */
    static Class customHTMLEditorKitClass = null;
    /**
     * Any failure, including a missing class (loadClass turns that into NoClassDefFoundError),
     * yields null instead of an exception, so callers get a null stream.
     */
    static InputStream getResourceAsStream(String name) {
        try {
            Class<?> clazz = customHTMLEditorKitClass == null? customHTMLEditorKitClass = loadClass("obnotia.administration.editors.CustomHTMLEditorKit") : customHTMLEditorKitClass;            
            return clazz.getResourceAsStream(name);
        } catch (Throwable e) {
        }
        return null;
    }

    StyleSheet defaultStyles;
    /**
     * The given sheet replaces the lazily built one, so getStyleSheet then returns it without
     * loading obnotia.css.
     */
    public void setStyleSheet(StyleSheet s) { defaultStyles = s; }

    /**
     * Built lazily once per kit. Rules from obnotia.css are loaded on first access; if the resource
     * is missing, the null stream fails inside the try, the stack trace is printed, and the sheet
     * stays empty of those rules.
     */
    public StyleSheet getStyleSheet() {
        if(defaultStyles == null) {
            defaultStyles = new StyleSheet() {
                public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String value) {
                    // on Java 7/8 border values are stored verbatim instead of being converted
                    if ((HTMLEditor.jvm_version.startsWith("1.7") || HTMLEditor.jvm_version.startsWith("1.8")) && key != null && key.toString().toLowerCase().startsWith("border")){
                        attr.addAttribute(key, value);
                    }
                    else if (key == CSS.Attribute.HEIGHT) {
                        float number = ObnotiaUtilities.getNumberFromCSString(value);
                        if (number == -1) {
                            attr.addAttribute(AlternativeCSSAttribute.HEIGHT, value);
                        }
                        else{
                            super.addCSSAttribute(attr, key, value);
                        }
                    }
                    else{
                        super.addCSSAttribute(attr, key, value);
                    }
                }
            };
            try {
                InputStream is = getResourceAsStream("/obnotia/administration/editors/icons/obnotia.css");
                Reader r = new BufferedReader(new InputStreamReader(is));
                // Rules are loaded with a null base URL, so relative references inside obnotia.css
                // have no location to resolve against.
                defaultStyles.loadRules(r, null);
                is.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return defaultStyles;
    }

    /**
     * A new parser is made on each call; createDefaultDocument installs one on every document it
     * builds.
     */
    protected HTMLEditorKit.Parser getParser() {
        return new ParserDelegator();
    }

    /**
     * Set by install. read needs it to reach the host editor, and createDefaultDocument falls back
     * to a plain StyleSheet while it is null.
     */
    JEditorPane editorPane;

    public void install(JEditorPane c) {
        editorPane = c;
        super.install(c);
    }

    /**
     * Charset discovery state shared on this kit instance by the find methods and
     * readStreamContentFully: foundNewCharset flags a hit and newCharset holds the name found.
     */
    boolean foundNewCharset = false;
    String newCharset = null;
    String defaultCharset = null;

    /**
     * Detects the <meta charset="..."> form. The search string ' charset="' is 10 characters long,
     * so the value starts at index+10 and runs to the next quote, and the text before the match
     * must end with <meta after trimming. Example: '<meta charset="UTF-8">' matches at 5 with
     * prefix '<meta' and returns 'utf-8', lowercased unless the JVM version starts with 1.5. On a
     * hit the flag is set; otherwise null is returned and neither field changes.
     */
    public String findCharacterEncodingHTML5(String line) {
        String lowerCaseLine = line;
        if (!HTMLEditor.jvm_version.startsWith("1.5")) {
            lowerCaseLine = line.toLowerCase();
        }

        int indexOfCharsetDirective = lowerCaseLine.indexOf(" charset=\"");

        if (indexOfCharsetDirective != -1) {
            String subStr = lowerCaseLine.substring(0, indexOfCharsetDirective);
            if (subStr != null && subStr.trim().endsWith("<meta") && lowerCaseLine.length() > indexOfCharsetDirective + 10 &&
                        // a closing quote must follow the value
                        lowerCaseLine.indexOf("\"", indexOfCharsetDirective + 11) != -1) {
                String charset = lowerCaseLine.substring(indexOfCharsetDirective + 10, lowerCaseLine.indexOf("\"", indexOfCharsetDirective + 10));
                foundNewCharset = true;
                return charset;
            }
        }
        return null;
    }


    /**
     * Tries the HTML5 form first, then the http-equiv form. The line is not lowercased here, so
     * each keyword is searched first in lowercase and then in all caps, and a mixed-case
     * 'Charset=' is not found. A 'charset=' with no '>' after it ends the search without a result.
     */
    public void findCharacterEncoding(String line) {
        String charsetHTML5 = findCharacterEncodingHTML5(line);
        if (charsetHTML5 != null) {
            newCharset = charsetHTML5;
            return;
        }

        String lowerCaseLine = line;
        if (!HTMLEditor.jvm_version.startsWith("1.5")) {
        }

        int indexOfHTTPEquiv = lowerCaseLine.indexOf("http-equiv");
        int indexOfCharsetDirective = lowerCaseLine.indexOf("charset=");

        if (indexOfHTTPEquiv == -1){
            indexOfHTTPEquiv = lowerCaseLine.indexOf("HTTP-EQUIV");
        }

        if (indexOfCharsetDirective == -1){
            indexOfCharsetDirective = lowerCaseLine.indexOf("CHARSET=");
        }


        if (indexOfCharsetDirective != -1) {
            int indexOfEndOfCharsetDirective = lowerCaseLine.indexOf(">", indexOfCharsetDirective);
            if (indexOfEndOfCharsetDirective == -1) {
                return;
            }
        }

        // The 8-character 'charset=' is skipped, and the first token split on quotes, '>', '/' and
        // space becomes the name; for example '...content="text/html; charset=ISO-8859-1">' yields
        // 'ISO-8859-1'. The flag is set before the token is taken, so a fragment made only of
        // delimiters makes nextToken throw, the trace is printed, and newCharset keeps its
        // previous value.
        if (indexOfHTTPEquiv != -1 && indexOfCharsetDirective != -1) {
            foundNewCharset = true;
            String charsetFragment = lowerCaseLine.substring(indexOfCharsetDirective + 8);
            StringTokenizer st = new StringTokenizer(charsetFragment, "'\">/ ");
            try {
                newCharset = st.nextToken();
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        }
    }

    /**
     * Same http-equiv detection as findCharacterEncoding, but on a fully lowercased copy of the
     * line, so any letter case matches and the name comes back lowercased; the HTML5 form is not
     * checked.
     */
    public void findCharacterEncoding1(String line) {
        String lowerCaseLine = line.toLowerCase();
        int indexOfHTTPEquiv = lowerCaseLine.indexOf("http-equiv");
        int indexOfCharsetDirective = lowerCaseLine.indexOf("charset=");

        if (indexOfCharsetDirective != -1) {
            int indexOfEndOfCharsetDirective = lowerCaseLine.indexOf(">", indexOfCharsetDirective);
            if (indexOfEndOfCharsetDirective == -1) {
                return;
            }
        }

        if (indexOfHTTPEquiv != -1 && indexOfCharsetDirective != -1) {
            foundNewCharset = true;
            String charsetFragment = lowerCaseLine.substring(indexOfCharsetDirective + 8);
            StringTokenizer st = new StringTokenizer(charsetFragment, "'\">/ ");
            try {
                newCharset = st.nextToken();
            } catch (Exception exc) {
                exc.printStackTrace();
            }

        }

    }

    /**
     * Two 10000-char buffers, allocated on the first read and kept by the kit for later reads.
     */
    char discovery_buffer[];
    char read_buffer[];


    /**
     * Reads the Reader to its end in chunks of up to 10000 chars, then scans the complete text
     * once for a charset declaration. When one is found, the text is encoded to bytes and decoded
     * again with that charset, and the result replaces the content. The reader is closed after a
     * normal read; on an exception the trace is printed and whatever was gathered so far is
     * returned.
     */
    StringBuffer readStreamContentFully(Reader in) {
        if (discovery_buffer == null) {
            discovery_buffer = new char[10000];
        }
        if (read_buffer == null) {
            read_buffer = new char[10000];
        }

        StringBuffer content = new StringBuffer();
        // each read looks for its own charset declaration
        foundNewCharset = false;
        newCharset = null;

        char[] buffer = discovery_buffer;

        try {
            int state = 0;
            int bytesRead = 0;
            boolean validch = true;
            // j is set to buffer.length just before the test, so every pass takes the first branch
            // and asks for a full buffer. state carries the count read, and -1 at end of input
            // stops the loop.
            while (state != -1) {
                int j = buffer.length;
                String currentReadBlock;
                if (j >= buffer.length) {
                    bytesRead = in.read(buffer, 0, buffer.length);
                    state = bytesRead;
                } else {
                    bytesRead = j;
                    state = in.read(buffer, 0, bytesRead);
                    validch = false;
                }
                if (state == -1) {
                    break;
                }
                // With a charset already flagged, each path below appends the chunk's chars as
                // read, including the catch.
                if (foundNewCharset) {
                    try {
                        if (!HTMLEditor.jvm_older && Charset.isSupported(newCharset)) {
                            currentReadBlock = new String(buffer, 0, state);
                            content.append(currentReadBlock);
                        } else {
                            try {
                                currentReadBlock = new String(buffer, 0, state);
                                content.append(currentReadBlock);
                            } catch (Throwable thr) {
                                currentReadBlock = new String(buffer, 0, state);
                                content.append(currentReadBlock);

                            }
                        }

                    } catch (Throwable thr) {
                        currentReadBlock = new String(buffer, 0, state);
                        content.append(currentReadBlock);
                        if (foundNewCharset) {
                            buffer = read_buffer;
                        }
                        continue;
                    }
                } else {
                    // Without a flag the chunk is appended. If the flag is set by then, later
                    // chunks go to read_buffer and the gathered text is round-tripped through the
                    // charset in the same way as after the loop.
                    currentReadBlock = new String(buffer, 0, state);
                    content.append(currentReadBlock);
                    if (foundNewCharset) {
                        buffer = read_buffer;
                        String undecodedContent = content.toString();
                        try {
                            byte oldBytes[] = undecodedContent.getBytes(newCharset);
                            content = new StringBuffer();
                            String decodedLine = new String(oldBytes, 0, oldBytes.length, newCharset);
                            content.append(decodedLine);
                        } catch (Throwable thrr) {
                        }
                    }
                }

            }

            // discover encoding from content
            findCharacterEncoding(content.toString());

            // getBytes throws for an unsupported or null name before content is replaced, so the
            // undecoded text is kept. With a supported name, such as 'utf-8', the chars are
            // encoded and decoded again with that same charset.
            if (foundNewCharset) {
                buffer = read_buffer;
                String undecodedContent = content.toString();
                try {
                    byte oldBytes[] = undecodedContent.getBytes(newCharset);
                    content = new StringBuffer();
                    String decodedLine = new String(oldBytes, 0, oldBytes.length, newCharset);
                    content.append(decodedLine);
                } catch (Throwable thrr) {
                }
            }

            // The caller's reader is consumed and closed here, once its whole content has been
            // captured.
            in.close();

        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return content;
    }

    /**
     * Returns a new array holding to followed by the first length bytes of from. Example: to of 3
     * bytes and length 2 give a 5-byte array with the old 3 bytes first and from[0..1] at index 3.
     * With to null, the result is a new array of exactly length bytes. from must hold at least
     * length bytes, or arraycopy throws.
     */
    byte[] appendBuffer(byte[] from, byte[] to, int length) {
        int pos = 0;
        if (to == null) {
            to = new byte[length];
        } else {
            pos = to.length;
            byte[] old = to;
            to = new byte[to.length + length];
            System.arraycopy(old, 0, to, 0, old.length);
        }
        System.arraycopy(from, 0, to, pos, length);
        return to;
    }

    /**
     * The reader is drained and charset-decoded in full, the host editor strips body style-sheet
     * definitions out of the text, and the resulting string is parsed by the base reader. This
     * needs the pane stored by install to have a host editor, and doc must be an
     * EditorHTMLDocument, as createDefaultDocument makes.
     */
    public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException {
        HTMLEditor htmlEditor = ObnotiaUtilities.getHostHTMLEditor(editorPane);
        String documentContent = readStreamContentFully(in).toString();
        documentContent = htmlEditor.extractBodyStyleSheetDefinitions(documentContent);
        StringReader contentReader = new StringReader(documentContent);
        ((EditorHTMLDocument) doc).setAsynchronousLoadPriority(4);
        ((EditorHTMLDocument) doc).setTokenThreshold(100);
        // The base read sees only the decoded string, so no charset handling happens past this
        // point.
        super.read(contentReader, doc, pos);
    }

    
    /**
     * HTML documents go to XHTMLWriter, other styled documents to Swing's MinimalHTMLWriter, and
     * anything else to the base writer; pos and len bound the range written.
     */
    public void write(Writer out, Document doc, int pos, int len)
            throws IOException, BadLocationException {
        if(doc instanceof HTMLDocument) {
            XHTMLWriter w = new XHTMLWriter(out, (HTMLDocument)doc, pos, len);
            w.write();
        } else if (doc instanceof StyledDocument) {
            MinimalHTMLWriter w = new MinimalHTMLWriter(out, (StyledDocument)doc, pos, len);
            w.write();
        } else {
            super.write(out, doc, pos, len);
        }
    }
    
    /**
     * Builds a fresh sheet for each document and links the kit's shared default sheet into it, so
     * rules added at document level stay off the shared sheet. The sheet comes from the host
     * editor when the pane has one, and is a plain StyleSheet otherwise.
     */
    public Document createDefaultDocument() {
        StyleSheet styles = getStyleSheet();
        StyleSheet ss;
        if (editorPane != null && ObnotiaUtilities.getHostHTMLEditor(editorPane)!=null){
            ss=ObnotiaUtilities.getHostHTMLEditor(editorPane).getNewStyleSheetInstance();
        }
        else{
            ss = new StyleSheet();
        }

        ss.addStyleSheet(styles);

        EditorHTMLDocument doc = new EditorHTMLDocument(ss);
        // Tells the base kit's read to ignore meta charset tags, since read has already decoded
        // the text itself.
        doc.putProperty("IgnoreCharsetDirective", new Boolean(true));
        doc.setParser(getParser());
        doc.setAsynchronousLoadPriority(4);
        doc.setTokenThreshold(100);
        return doc;
    }

    /**
     * The tag-to-view mapping depends on the JVM version. A version starting with "1.2" takes the
     * older table and paragraph views, and any other version, such as "1.8.0" or "11.0.2", takes
     * the fuller mapping. If either property is null or unreadable, both version-specific groups
     * are skipped and only the shared mapping after them applies.
     */
    public class CustomPreviewHTMLFactory extends HTMLEditorKit.HTMLFactory {
        /**
         * lastTableView holds the most recent table, and shadows holds CustomTableView instances
         * waiting to be attached; both are used on the older-JVM path only.
         */
        View lastTableView;
        Vector shadows = new Vector();
        private void addShadow() {
        }

        public View create(Element elem) {
            Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
            String ver = null;
            String os = null;
            // Both properties are read on every create call; any failure leaves them null.
            try{
                ver = System.getProperty("java.version");
                os = System.getProperty("os.name");
            }catch (Throwable thr) {}
            if (o instanceof HTML.Tag) {
                HTML.Tag kind = (HTML.Tag) o;
                // OBJECT, APPLET and IMG are matched before the version check, so they get custom
                // views on any JVM. An element whose use_custom_object_rendering attribute is
                // "true", in any case, gets the customizable view.
                if (kind == HTML.Tag.OBJECT || kind == HTML.Tag.APPLET) {
                    Object custom_rendering = elem.getAttributes().getAttribute("use_custom_object_rendering");
                    if (custom_rendering != null && custom_rendering.toString().equalsIgnoreCase("true")){
                        return new CustomizableObjectView(elem);
                    }
                    return new CustomObjectView(elem);
                } else if (kind == HTML.Tag.IMG) {return new CustomImageView(elem);}
                else if (ver != null && os != null && !ver.startsWith("1.2")){
                    if (kind == HTML.Tag.IMPLIED) {
                        String ws = (String) elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                        if (ws != null && ws.equals("pre")) {
                            return new PreParagraphView(elem);
                        }
                        return new CustomParagraphView(elem);
                    } else if (kind == HTML.Tag.P || kind == HTML.Tag.H1 || kind == HTML.Tag.H2 || kind == HTML.Tag.H3 ||
                            kind == HTML.Tag.H4 || kind == HTML.Tag.H5 || kind == HTML.Tag.H6 || kind == HTML.Tag.DT) {
                        return new CustomParagraphView(elem);
                    }
                    else if (kind == HTML.Tag.BR) {
                        return new CustomBRView(elem);
                    }
                    else if (kind.toString().equalsIgnoreCase("iframe")) { return new IFrameView(elem); }
                    else if (kind == HTML.Tag.BODY) {
                        // The body's maximum size on the major axis is set to Integer.MAX_VALUE so
                        // it can grow without bound. If the base calculation throws, the
                        // requirements passed in are returned, raised the same way when not null.
                        return new CustomBlockView(elem, View.Y_AXIS) {
                            protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
                                try{
                                    r = super.calculateMajorAxisRequirements(axis, r);
                                }
                                catch(Throwable thr){}    
                                if (r != null){
                                    r.maximum = Integer.MAX_VALUE;
                                }
                                return r;
                            }
                        };
                    } else if (kind == HTML.Tag.HTML) {
                            return new CustomBlockView(elem, View.Y_AXIS);
                    } else if (elem.getName().equalsIgnoreCase("nav")||elem.getName().equalsIgnoreCase("footer")
                            ||elem.getName().equalsIgnoreCase("section")||elem.getName().equalsIgnoreCase("article")
                            ||elem.getName().equalsIgnoreCase("aside")||elem.getName().equalsIgnoreCase("header")){
                        return new CustomBlockView(elem, View.Y_AXIS);
                    } else if (kind == HTML.Tag.TR) {
                            return new CustomBlockView(elem, View.Y_AXIS);
                    } else if (kind == HTML.Tag.TD || kind == HTML.Tag.TH) {
                            return new CustomBlockView(elem, View.Y_AXIS);
                    } else if (kind == HTML.Tag.OL || kind == HTML.Tag.UL) {
                            return new CustomListView(elem);
                    }
                    else if (kind == HTML.Tag.TABLE) {
                        return new TableView(elem, false);
                    }
                    else if (kind == HTML.Tag.LI || kind == HTML.Tag.CENTER || kind == HTML.Tag.DL || kind == HTML.Tag.DD ||
                            kind == HTML.Tag.DIV || kind == HTML.Tag.BLOCKQUOTE || kind == HTML.Tag.PRE || 
                            kind == HTML.Tag.FORM || kind.toString().equalsIgnoreCase("fieldset") ) {
                            return new CustomBlockView(elem, View.Y_AXIS);
                    }                    
                    // An anchor whose style sheet gives display:block is laid out as a paragraph;
                    // other anchors fall through to the shared mapping below.
                    if (kind == HTML.Tag.A && ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.DISPLAY) !=null &&
                        ObnotiaUtilities.getStyleSheetCSSValueForElement(elem, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase("block")){
                        return new CustomParagraphView(elem);
                    }                    
                } else if (ver != null && os != null && ver.startsWith("1.2") ) {
                    // On the older path a table gets the standard TableView, and a CustomTableView
                    // shadow for it is queued.
                    if (kind == HTML.Tag.TABLE) {
                        TableView defaultView = new TableView(elem);
                        {
                            lastTableView = defaultView;
                            CustomTableView customView = new CustomTableView(lastTableView.getElement(), lastTableView, true);
                            shadows.addElement(customView);
                            // attach the pending shadow views once the view hierarchy is built
                            Runnable doFire = new Runnable() {
                                // Runs later on the event thread. It appends each queued shadow
                                // that has no parent to the view it is attached to, repaints the
                                // container of the last shadow visited, and empties the list. Each
                                // table queues one runnable, so the first one to run handles every
                                // shadow queued by then and later ones may find the list empty.
                                public void run() {
                                    try {
                                        Enumeration allCustom = shadows.elements();
                                        Container container = null;
                                        while (allCustom.hasMoreElements()) {
                                            CustomTableView currCustomView = (CustomTableView) allCustom.nextElement();
                                            if (currCustomView.getParent() == null) {
                                                currCustomView.getAttachedView().append(currCustomView);
                                            }
                                            container = currCustomView.getContainer();
                                        }
                                        if (container != null) {
                                            try {
                                                container.repaint();
                                            } catch (Exception except) {
                                            }
                                        }
                                        shadows.removeAllElements();
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }

                                }
                            };
                            SwingUtilities.invokeLater(doFire);

                        }
                        return defaultView;
                    } else if (kind == HTML.Tag.IMPLIED) {
                        String ws = (String) elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                        if (ws != null && ws.equals("pre")) {
                            return super.create(elem);
                        }
                        return new CustomSimpleParagraphView(elem);
                    } else if (kind == HTML.Tag.P || kind == HTML.Tag.H1 || kind == HTML.Tag.H2 || kind == HTML.Tag.H3 ||
                            kind == HTML.Tag.H4 || kind == HTML.Tag.H5 || kind == HTML.Tag.H6 || kind == HTML.Tag.DT) {
                        return new CustomSimpleParagraphView(elem);
                    }
                }

                // Tags unknown to Swing are looked up in the custom XML grammar: Boolean true
                // marks an empty tag, false a tag with content. A tag missing from the grammar
                // gets CustomUnknownTagView.
                if (kind instanceof HTML.UnknownTag) {
                    Object tagType = CustomXMLTagsGrammarSpecification.getGrammarSpecification().get(kind.toString());
                    if (tagType != null) {

                        if (((Boolean)tagType).booleanValue()) {
                            return new CustomEmptyXMLTagView(elem);
                        } else {
                            String tagName = kind.toString();
                            Hashtable renderingMappingTable = CustomXMLTagsGrammarSpecification.getRenderingModesSpecification();
                            String renderingMode = (String) renderingMappingTable.get(tagName);
                            
                            // The treat-all-as-blocks flag overrides per-tag modes. With the flag
                            // off, a tag without a mode gets the block-inline view, while
                            // BLOCK_TAG, INLINE_TAG and any other mode all produce
                            // CustomBlockXMLTagView.
                            if (CustomXMLTagsGrammarSpecification.isTreatAllBlockTagsAsBlocks()) {
                                return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                            }
                            
                            if (renderingMode == null) {
                                    return new CustomBlockInlineXMLTagView(elem, View.Y_AXIS);
                            } else {
                                if (renderingMode.equals("BLOCK_TAG")){
                                    return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                                }
                                else if (renderingMode.equals("INLINE_TAG")){
                                    return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                                }
                                else{
                                    return new CustomBlockXMLTagView(elem, View.Y_AXIS);
                                }
                            }
                        }
                    } else {
                        return new CustomUnknownTagView(elem);
                    }
                } else if (kind == HTML.Tag.SPAN) {
                    return new InlineView(elem);
                } else if (kind == HTML.Tag.TITLE || kind == HTML.Tag.META || kind == HTML.Tag.LINK ||
                        kind == HTML.Tag.STYLE || kind == HTML.Tag.SCRIPT || kind == HTML.Tag.AREA ||
                        kind == HTML.Tag.MAP || kind == HTML.Tag.PARAM || kind == HTML.Tag.APPLET) {
                    return new CustomUnknownTagView(elem);
                } else if (kind == HTML.Tag.COMMENT) {
                    return new CustomUnknownTagView(elem);
                } else if (kind == HTML.Tag.INPUT || kind == HTML.Tag.SELECT || kind == HTML.Tag.TEXTAREA) {
                    return new CustomFormInputView(elem);
                } else if (kind == HTML.Tag.CONTENT) {
                    return new CustomInlineView(elem);
                } else if (kind == HTML.Tag.HR) {
                    return new HRuleView(elem);
                }
            }
            // Anything not matched goes to the standard HTMLFactory; if that throws, an EmptyView
            // stands in so building the view tree continues.
            try {
                return super.create(elem);
            } catch (Throwable thr) {
                return new EmptyView(elem);
            }
        }
    }

    /**
     * A missing class becomes a NoClassDefFoundError that carries the original exception as its
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}

package obnotia.administration.editors;

import java.awt.*;
import java.awt.event.*;
import java.awt.geom.*;
import java.awt.image.*;
import java.awt.print.*;
import java.io.*;
import java.net.*;
import java.util.*;
import javax.swing.*;
import javax.swing.event.*;
import javax.swing.text.*;
import javax.swing.text.html.*;
import obnotia.administration.spellyx.*;

public class HTMLEditor extends javax.swing.JRootPane implements ActionListener {

    public HTMLEditor() { this(true, true, true, true, true, true); }

    /**
     * The flags switch on, in this order: the main menu (and the popup menu), the editing toolbar,
     * the formatting toolbar, the status bar, the source pane and the preview pane. With all of
     * them off only the visual pane is built, as the off-screen editors of printing need.
     */
    public HTMLEditor(boolean mainMenu, boolean editingToolBar, boolean formattingToolBar, boolean statusBar, boolean sourceEditor, boolean preview) {
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        centerPanel = new JPanel(new BorderLayout());
        content.add(centerPanel, BorderLayout.CENTER);
        // Panes not shown wait here, hidden but still inside the editor, where their kits find it.
        sparePanes = new JPanel();
        sparePanes.setVisible(false);
        content.add(sparePanes, BorderLayout.WEST);

        // The pane sits inside the editor before its kit is set, so that the kit finds its host.
        htmlPane = new CustomEditorPane() {
            // The editor's shortcuts stay in a keymap of the pane's own, over the one its look and feel installs.
            public void setKeymap(Keymap map) {
                if (map != null && map != shortcutKeymap) shortcutKeymap.setResolveParent(map);
                super.setKeymap(map == null ? null : shortcutKeymap);
            }
            // The new caret that a style sheet's layout (updateUI) installs takes the old one's dot and mark.
            public void updateUI() {
                Caret caret = getCaret();
                super.updateUI();
                if (caret != null) {
                    getCaret().setDot(caret.getMark());
                    getCaret().moveDot(caret.getDot());
                }
            }
        };
        htmlScroll = new JScrollPane(htmlPane);
        centerPanel.add(htmlScroll, BorderLayout.CENTER);
        htmlPane.setEditorKit(new CustomHTMLEditorKit());
        htmlPane.setHighlighter(new CustomHighlighter());
        htmlPane.getActionMap().put(DefaultEditorKit.pasteAction, new AbstractAction() {
            public void actionPerformed(ActionEvent e) { pasteFromClipboard(); }
        });
        htmlPane.addPropertyChangeListener("document", new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                attachDocument(htmlPane.getDocument());
                if (isPageLayoutView()) SwingUtilities.invokeLater(() -> applyPageLayoutStyle());
            }
        });
        attachDocument(htmlPane.getDocument());
        htmlPane.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                updateStatusBar();
            }
        });
        htmlPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { showPopup(e); }
            public void mouseReleased(MouseEvent e) { showPopup(e); }
        });

        sourceVisible = sourceEditor;
        previewVisible = preview;
        if (mainMenu) setMainMenuVisible(true);
        if (editingToolBar) setShortcutToolbarVisible(true);
        if (formattingToolBar) setFormattingToolbarVisible(true);
        if (statusBar) setStatusBarVisible(true);
        popupMenuVisible = mainMenu;
        if (sourceEditor || preview) arrangePanes();
    }

    public static String jvm_version = System.getProperty("java.version", "");
    public static boolean jvm_older = false;
    public static boolean imageAlignmentActive = true;
    public static Hashtable statementsDecoding = new Hashtable();
    public static boolean updatingGlobalFontInfo;
    public static boolean isMac = System.getProperty("os.name", "").toLowerCase().startsWith("mac");
    public static JApplet myapplet;
    public boolean isJavaFX;

    static final String EDITOR_VERSION = "1.0";
    static final String KEY_PROPERTY = "obnotia.untranslatedText";
    static final String BASE_FONT_PROPERTY = "obnotia.baseFont";

    JPanel centerPanel, sparePanes;
    CustomEditorPane htmlPane;
    JScrollPane htmlScroll;
    JEditorPane sourcePane;
    JScrollPane sourceScroll;
    CustomEditorPane previewPane;
    JScrollPane previewScroll;
    JTabbedPane paneTabs;
    boolean arrangingPanes = false;

    // 0 visual, 1 source, 2 preview
    int editorState = 0;
    boolean sourceVisible, previewVisible, previewModeOnly, sourceCodeModeOnly;
    boolean sourceChanged = false;
    boolean showBodyContentOnlyInSource = false;
    boolean visualEditorFollowsPreview = false;
    boolean browsingInPreviewEnabled = false;

    Keymap shortcutKeymap = JTextComponent.addKeymap(null, null);
    JMenuBar mainMenuBar;
    JPanel toolBarPanel;
    JToolBar editingToolBar;
    JToolBar formattingToolBar;
    JComboBox fontFamilyCombo, fontSizeCombo, headingCombo;
    JPanel statusBar;
    JLabel statusLabel;
    JPopupMenu popupMenu;
    boolean popupMenuVisible;
    boolean mainMenuVisible = false;
    boolean usePixelsForFontSizeListCombo = false;
    String restrictedFontList, restrictedFontSizesList, restrictedHeadingList;

    javax.swing.undo.UndoManager undoManager = new javax.swing.undo.UndoManager();
    Vector hostDocumentListeners = new Vector();
    boolean documentEdited = false;
    String contentCache, bodyContentCache, plainTextCache;
    StringBuffer contentBuffer;

    int documentLengthLimit = -1;
    String documentLengthLimitWarning;
    boolean documentLengthLimitForPlainText = false;
    boolean lengthWarningShowing = false;
    boolean insertingContent = false;
    boolean automaticCapitalization = false;
    boolean transferFocusOnShiftTAB = false;

    int fontRenderingZoom = 0;
    boolean zoomEverything = false;
    boolean scaleContentToFitWidthInPageLayoutView = false;
    boolean showParagraphs = false;

    Properties interfaceLanguage = new Properties();
    float scaleForUIElements = 1f;
    boolean scaleForUIElementsSet = false;
    boolean scaleUIElementsWithContentZoom = false;

    static final String[][] HEADINGS = { { "p", "Normal" }, { "h1", "Heading 1" }, { "h2", "Heading 2" }, { "h3", "Heading 3" },
        { "h4", "Heading 4" }, { "h5", "Heading 5" }, { "h6", "Heading 6" }, { "pre", "Preformatted" } };
    static final String DEFAULT_FONT_SIZES = "8,9,10,11,12,14,16,18,20,24,28,32,36,48,72";

    // ---- commands ----

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command == null) return;
        JEditorPane selected = getSelectedEditorComponent();
        switch (command) {
            case "open": openFileCommand(); break;
            case "save": saveFile(); break;
            case "saveDocx": saveDocxFile(); break;
            case "saveEmail": saveAsEmailMessageFile(); break;
            case "print": printFile(); break;
            case "exportPDF": exportAsPDF(); break;
            case "spellcheck": showSpellcheckDialog(); break;
            case "font": showFontDialog(); break;
            case "tableProperties": showTablePropertiesDialog(); break;
            case "cellProperties": showTableCellPropertiesDialog(); break;
            case "hyperlink": showHyperlinkDialog(); break;
            case "formProperties": showFormPropertiesDialog(); break;
            case "textFieldProperties": showTextFieldPropertiesDialog(); break;
            case "textAreaProperties": showTextAreaPropertiesDialog(); break;
            case "equation": showEquationEditorDialog(); break;
            case "rulers": setShowRulers(!isShowRulers()); break;
            case "cut": if (selected == htmlPane) cutToClipboard(); else selected.cut(); break;
            case "copy": if (selected == htmlPane) copyToClipboard(); else selected.copy(); break;
            case "paste": if (selected == htmlPane) pasteFromClipboard(); else selected.paste(); break;
            case "undo": if (undoManager.canUndo()) undoManager.undo(); break;
            case "redo": if (undoManager.canRedo()) undoManager.redo(); break;
            case "selectAll": selected.selectAll(); break;
            case "bold": runPaneAction(new StyledEditorKit.BoldAction(), command); break;
            case "italic": runPaneAction(new StyledEditorKit.ItalicAction(), command); break;
            case "underline": runPaneAction(new StyledEditorKit.UnderlineAction(), command); break;
            case "alignLeft": runPaneAction(new StyledEditorKit.AlignmentAction(command, StyleConstants.ALIGN_LEFT), command); break;
            case "alignCenter": runPaneAction(new StyledEditorKit.AlignmentAction(command, StyleConstants.ALIGN_CENTER), command); break;
            case "alignRight": runPaneAction(new StyledEditorKit.AlignmentAction(command, StyleConstants.ALIGN_RIGHT), command); break;
            case "alignJustify": runPaneAction(new StyledEditorKit.AlignmentAction(command, StyleConstants.ALIGN_JUSTIFIED), command); break;
            case "fontFamily":
                if (fontFamilyCombo != null && fontFamilyCombo.getSelectedItem() != null)
                    setCSSCharacterAttribute(CSS.Attribute.FONT_FAMILY, fontFamilyCombo.getSelectedItem().toString());
                break;
            case "fontSize":
                if (fontSizeCombo != null && fontSizeCombo.getSelectedItem() != null)
                    setCSSCharacterAttribute(CSS.Attribute.FONT_SIZE, fontSizeCombo.getSelectedItem().toString().trim() + (usePixelsForFontSizeListCombo ? "px" : "pt"));
                break;
            case "heading":
                if (headingCombo != null && headingCombo.getSelectedIndex() >= 0)
                    setParagraphTag(((String[])headingTags.get(headingCombo.getSelectedIndex()))[0]);
                break;
            case "visual": showEditorState(0); break;
            case "source": showEditorState(1); break;
            case "preview": showEditorState(2); break;
            case "zoomIn": zoomIn(); break;
            case "zoomOut": zoomOut(); break;
            case "pageLayout": setPageLayoutView(!isPageLayoutView()); break;
            case "showParagraphs": showParagraphs = !showParagraphs; htmlPane.repaint(); break;
            default: break;
        }
    }

    void runPaneAction(Action action, String command) {
        action.actionPerformed(new ActionEvent(htmlPane, ActionEvent.ACTION_PERFORMED, command));
    }

    /**
     * Applies a CSS property to the selected text, or to the text typed next when nothing is
     * selected.
     */
    void setCSSCharacterAttribute(CSS.Attribute key, String value) {
        EditorHTMLDocument doc = (EditorHTMLDocument)htmlPane.getDocument();
        MutableAttributeSet attr = new SimpleAttributeSet();
        doc.getStyleSheet().addCSSAttribute(attr, key, value);
        int start = htmlPane.getSelectionStart();
        int end = htmlPane.getSelectionEnd();
        if (start != end) doc.setCharacterAttributes(start, end - start, attr, false);
        ((StyledEditorKit)htmlPane.getEditorKit()).getInputAttributes().addAttributes(attr);
        htmlPane.requestFocus();
    }

    /**
     * Turns the paragraphs of the selection into the given block tag (p, h1 ... h6, pre); each one
     * is rewritten with its inline markup kept.
     */
    void setParagraphTag(String tag) {
        EditorHTMLDocument doc = (EditorHTMLDocument)htmlPane.getDocument();
        int start = htmlPane.getSelectionStart();
        int end = htmlPane.getSelectionEnd();
        int caret = htmlPane.getCaretPosition();
        Vector paragraphs = new Vector();
        int pos = start;
        while (true) {
            Element p = doc.getParagraphElement(pos);
            if (!paragraphs.contains(p)) paragraphs.add(p);
            if (p.getEndOffset() > end || p.getEndOffset() >= doc.getLength()) break;
            pos = p.getEndOffset();
        }
        try {
            for (int i = paragraphs.size() - 1; i >= 0; i--) {
                Element p = (Element)paragraphs.get(i);
                String inner = innerHTML(doc, p);
                doc.setOuterHTML(p, "<" + tag + ">" + inner + "</" + tag + ">");
            }
            htmlPane.setCaretPosition(Math.min(caret, doc.getLength()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The markup of an element's children, as the editor writes it: the tags around them are cut off. */
    String innerHTML(EditorHTMLDocument doc, Element element) throws IOException, BadLocationException {
        StringWriter w = new StringWriter();
        htmlPane.getEditorKit().write(w, doc, element.getStartOffset(), element.getEndOffset() - element.getStartOffset());
        String html = w.toString();
        Vector path = new Vector();
        for (Element e = element; e != null; e = e.getParentElement()) path.add(0, e);
        int start = 0, end = html.length();
        for (int i = 0; i < path.size(); i++) {
            Object tag = ((Element)path.get(i)).getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (!(tag instanceof HTML.Tag) || tag == HTML.Tag.IMPLIED) continue;
            int open = indexOfTag(html, "<" + tag, start);
            int close = html.toLowerCase().lastIndexOf("</" + tag + ">", end);
            if (open == -1 || close < open) continue;
            start = html.indexOf('>', open) + 1;
            end = close;
        }
        return html.substring(start, Math.max(start, end)).trim();
    }

    static int indexOfTag(String html, String tag, int from) {
        String lower = html.toLowerCase();
        tag = tag.toLowerCase();
        int i = lower.indexOf(tag, from);
        while (i != -1 && i + tag.length() < lower.length() && Character.isLetterOrDigit(lower.charAt(i + tag.length()))) {
            i = lower.indexOf(tag, i + 1);
        }
        return i;
    }

    public String getEditorVersion() { return EDITOR_VERSION; }
    public int getEditorState() { return editorState; }

    // ---- panes ----

    public JEditorPane getInternalJEditorPane() { return htmlPane; }
    public JEditorPane getPreviewJEditorPane() { ensurePreviewPane(); return previewPane; }
    public JEditorPane getSourceJEditorPane() { ensureSourcePane(); return sourcePane; }

    public JEditorPane getSelectedEditorComponent() {
        if (editorState == 1 && sourcePane != null) return sourcePane;
        if (editorState == 2 && previewPane != null) return previewPane;
        return htmlPane;
    }

    void ensureSourcePane() {
        if (sourcePane != null) return;
        sourcePane = new JEditorPane();
        sourcePane.setEditorKit(new DefaultEditorKit() {
            public ViewFactory getViewFactory() {
                return elem -> wrapTextInHTMLSourcePane ? new WrappedPlainView(elem) : new PlainView(elem);
            }
        });
        sourcePane.setFont(new Font("Monospaced", Font.PLAIN, 13));
        sourcePane.setKeymap(shortcutKeymap);
        sourceScroll = new JScrollPane(sourcePane);
        sparePanes.add(sourceScroll);
        sourcePane.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { sourceChanged = true; contentCache = bodyContentCache = plainTextCache = null; }
            public void removeUpdate(DocumentEvent e) { sourceChanged = true; contentCache = bodyContentCache = plainTextCache = null; }
            public void changedUpdate(DocumentEvent e) { }
        });
    }

    void ensurePreviewPane() {
        if (previewPane != null) return;
        previewPane = new CustomEditorPane();
        previewScroll = new JScrollPane(previewPane);
        sparePanes.add(previewScroll);
        previewPane.setEditorKit(new CustomPreviewHTMLEditorKit());
        previewPane.setEditable(false);
        previewPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (!browsingInPreviewEnabled || e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) return;
                try {
                    previewPane.setPage(e.getURL());
                    if (visualEditorFollowsPreview) openLocation(e.getURL().toString());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /** Puts the shown panes in the center: one pane alone, several as tabs. */
    void arrangePanes() {
        Vector panes = new Vector();
        Vector titles = new Vector();
        Vector states = new Vector();
        if (!previewModeOnly && !sourceCodeModeOnly) { panes.add(htmlScroll); titles.add("Visual"); states.add(0); }
        if (sourceCodeModeOnly || (sourceVisible && !previewModeOnly)) { ensureSourcePane(); panes.add(sourceScroll); titles.add("Source"); states.add(1); }
        if (previewModeOnly || (previewVisible && !sourceCodeModeOnly)) { ensurePreviewPane(); panes.add(previewScroll); titles.add("Preview"); states.add(2); }
        arrangingPanes = true;
        try {
            centerPanel.removeAll();
            if (paneTabs != null) paneTabs.removeAll();
            sparePanes.add(htmlScroll);
            if (sourceScroll != null) sparePanes.add(sourceScroll);
            if (previewScroll != null) sparePanes.add(previewScroll);
            if (panes.size() == 1) {
                centerPanel.add((Component)panes.get(0), BorderLayout.CENTER);
            } else {
                if (paneTabs == null) {
                    paneTabs = new JTabbedPane(JTabbedPane.BOTTOM);
                    paneTabs.setFocusable(false);
                    paneTabs.addChangeListener(new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            if (arrangingPanes || paneTabs.getSelectedComponent() == null) return;
                            Component c = paneTabs.getSelectedComponent();
                            showEditorState(c == sourceScroll ? 1 : c == previewScroll ? 2 : 0);
                        }
                    });
                }
                for (int i = 0; i < panes.size(); i++) {
                    paneTabs.addTab(getTranslatedString((String)titles.get(i)), (Component)panes.get(i));
                    ((JComponent)panes.get(i)).putClientProperty(KEY_PROPERTY, titles.get(i));
                }
                centerPanel.add(paneTabs, BorderLayout.CENTER);
            }
        } finally {
            arrangingPanes = false;
        }
        int state = states.contains(editorState) ? editorState : ((Integer)states.get(0)).intValue();
        applySourceToVisual();
        editorState = -1;
        showEditorState(state);
        centerPanel.revalidate();
        centerPanel.repaint();
    }

    /** Switches between the visual, source and preview panes, carrying the content over. */
    void showEditorState(int state) {
        JScrollPane scroll = state == 1 ? sourceScroll : state == 2 ? previewScroll : htmlScroll;
        if (scroll == null || !SwingUtilities.isDescendingFrom(scroll, centerPanel)) return;
        if (state != editorState) {
            if (editorState == 1) applySourceToVisual();
            editorState = state;
            if (state == 1) loadSource();
            if (state == 2) loadPreview();
        }
        if (paneTabs != null && scroll.getParent() == paneTabs && paneTabs.getSelectedComponent() != scroll) {
            arrangingPanes = true;
            paneTabs.setSelectedComponent(scroll);
            arrangingPanes = false;
        }
        updateStatusBar();
    }

    void loadSource() {
        String content = getContent();
        sourcePane.setText(showBodyContentOnlyInSource ? extractBody(content) : content);
        sourcePane.setCaretPosition(0);
        sourceChanged = false;
    }

    void applySourceToVisual() {
        if (sourcePane == null || !sourceChanged) return;
        String text = sourcePane.getText();
        sourceChanged = false;
        if (showBodyContentOnlyInSource) {
            String content = htmlPane.getText();
            int open = indexOfTag(content, "<body", 0);
            int close = content.toLowerCase().lastIndexOf("</body>");
            if (open != -1 && close != -1) text = content.substring(0, content.indexOf('>', open) + 1) + text + content.substring(close);
        }
        setVisualContent(text);
        documentEdited = true;
    }

    void loadPreview() {
        try {
            loadDocument(previewPane, getContent());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Reads the HTML into a new document of the pane's kit and shows it. */
    void loadDocument(JEditorPane pane, String html) throws IOException, BadLocationException {
        EditorKit kit = pane.getEditorKit();
        Document doc = kit.createDefaultDocument();
        URL base = getAbsoluteDocumentTranslationURL();
        if (base != null && doc instanceof HTMLDocument) ((HTMLDocument)doc).setBase(base);
        kit.read(new StringReader(html == null ? "" : html), doc, 0);
        pane.setDocument(doc);
    }

    // ---- content in and out ----

    /** The thread that runs the listeners of a key forwarded to SWT while the event thread waits for it. */
    public static volatile Thread eventThreadWaitsFor;

    /** Runs the job on the event thread, waiting for it; on the thread the event thread waits for, at once. */
    void runOnEventThread(Runnable job) {
        if (SwingUtilities.isEventDispatchThread() || Thread.currentThread() == eventThreadWaitsFor) {
            job.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(job);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setContent(final String content) {
        runOnEventThread(new Runnable() {
            public void run() {
                sourceChanged = false;
                setVisualContent(content);
                documentEdited = false;
                if (editorState == 1) loadSource();
                if (editorState == 2) loadPreview();
            }
        });
    }

    void setVisualContent(String content) {
        setContent_(content);
        undoManager.discardAllEdits();
    }

    public void setContent_(String content) {
        try {
            loadDocument(htmlPane, content);
            // The pane keeps the caret out of the head: this puts it at the start of the body.
            htmlPane.setCaretPosition(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getContent() {
        applySourceToVisual();
        return htmlPane.getText();
    }

    public String getBodyContent() { return extractBody(getContent()); }
    public String getUnicodeContent() { return decodeCharacterReferences(getContent()); }
    public String getBodyUnicodeContent() { return extractBody(getUnicodeContent()); }

    public String getPlainText() {
        applySourceToVisual();
        Document doc = htmlPane.getDocument();
        try {
            Element body = findBody(doc);
            int start = body == null ? 0 : body.getStartOffset();
            int end = body == null ? doc.getLength() : Math.min(body.getEndOffset(), doc.getLength());
            String text = doc.getText(start, end - start);
            // The last paragraph's closing newline is not part of the text.
            return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
        } catch (BadLocationException ex) {
            return "";
        }
    }

    /** The content with an alt text on every image that has none, taken from its title or file name. */
    public String getContentAccessibleForScreenReaders() { return addImageAltTexts(getContent()); }
    public String getBodyContentAccessibleForScreenReaders() { return extractBody(getContentAccessibleForScreenReaders()); }

    static String addImageAltTexts(String html) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<img\\b[^>]*>", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(html);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String tag = m.group();
            if (!tag.matches("(?is).*\\salt\\s*=.*")) {
                String alt = attributeValue(tag, "title");
                if (alt == null) {
                    String src = attributeValue(tag, "src");
                    alt = src == null ? "" : src.substring(src.lastIndexOf('/') + 1);
                    if (alt.startsWith("data:")) alt = "";
                    if (alt.indexOf('.') > 0) alt = alt.substring(0, alt.lastIndexOf('.'));
                }
                tag = "<img alt=\"" + alt.replace("\"", "&quot;") + "\"" + tag.substring(4);
            }
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(tag));
        }
        m.appendTail(out);
        return out.toString();
    }

    static String attributeValue(String tag, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?is)\\s" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
    }

    /** The text between the body's start and end tags; the whole text when there is no body. */
    static String extractBody(String html) {
        int open = indexOfTag(html, "<body", 0);
        if (open == -1) return html;
        int start = html.indexOf('>', open) + 1;
        int end = html.toLowerCase().lastIndexOf("</body>");
        if (end < start) end = html.length();
        return html.substring(start, end).trim();
    }

    /** Numeric character references above ASCII become the characters themselves. */
    static String decodeCharacterReferences(String html) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("&#(x[0-9a-fA-F]+|[0-9]+);").matcher(html);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String num = m.group(1);
            int code = num.startsWith("x") ? Integer.parseInt(num.substring(1), 16) : Integer.parseInt(num);
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(code > 127 ? new String(Character.toChars(code)) : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    static Element findBody(Document doc) {
        Element root = doc.getDefaultRootElement();
        for (int i = 0; i < root.getElementCount(); i++) {
            if (root.getElement(i).getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) return root.getElement(i);
        }
        return null;
    }

    public int getContentLenght() {
        if (contentCache == null) contentCache = getContent();
        return contentCache.length();
    }

    public int getBodyContentLenght() {
        if (bodyContentCache == null) bodyContentCache = getBodyContent();
        return bodyContentCache.length();
    }

    public int getPlainTextContentLenght() {
        if (plainTextCache == null) plainTextCache = getPlainText();
        return plainTextCache.length();
    }

    public String getContentPortion(int offset, int length) {
        if (contentCache == null) contentCache = getContent();
        return portion(contentCache, offset, length);
    }

    public String getBodyContentPortion(int offset, int length) {
        if (bodyContentCache == null) bodyContentCache = getBodyContent();
        return portion(bodyContentCache, offset, length);
    }

    public String getPlainTextContentPortion(int offset, int length) {
        if (plainTextCache == null) plainTextCache = getPlainText();
        return portion(plainTextCache, offset, length);
    }

    static String portion(String text, int offset, int length) {
        if (offset + length > text.length()) return text.substring(offset);
        return text.substring(offset, offset + length);
    }

    public void insertContent(final String content) {
        runOnEventThread(new Runnable() {
            public void run() {
                insertContent_(content);
            }
        });
    }

    /**
     * Inserts HTML at the caret, replacing the selection. Text-level markup joins the paragraph at
     * the caret; block markup (paragraphs, tables, lists ...) is inserted as blocks of its own.
     */
    public void insertContent_(String content) {
        if (content == null || content.length() == 0) return;
        String before = documentLengthLimit >= 0 ? htmlPane.getText() : null;
        int caret = htmlPane.getCaretPosition();
        // The limit is checked once for the whole insert, after it.
        insertingContent = true;
        try {
            if (htmlPane.getSelectionStart() != htmlPane.getSelectionEnd()) htmlPane.replaceSelection("");
            EditorHTMLDocument doc = (EditorHTMLDocument)htmlPane.getDocument();
            CustomHTMLEditorKit kit = (CustomHTMLEditorKit)htmlPane.getEditorKit();
            int pos = htmlPane.getCaretPosition();
            if (BLOCK_MARKUP.matcher(content).find()) {
                int length = doc.getLength();
                kit.read(new StringReader(content), doc, pos);
                htmlPane.setCaretPosition(pos + doc.getLength() - length);
            } else {
                // The fragment is read between two marker letters, so that its leading and
                // trailing spaces are kept; the markers are not copied.
                EditorHTMLDocument fragment = (EditorHTMLDocument)kit.createDefaultDocument();
                kit.read(new StringReader("<html><body><p>x" + content + "x</p></body></html>"), fragment, 0);
                Element paragraph = fragment.getParagraphElement(findBody(fragment).getStartOffset());
                int from = paragraph.getStartOffset() + 1, to = paragraph.getEndOffset() - 2;
                int at = pos;
                while (from < to) {
                    Element leaf = fragment.getCharacterElement(from);
                    int end = Math.min(leaf.getEndOffset(), to);
                    doc.insertString(at, fragment.getText(from, end - from), leaf.getAttributes().copyAttributes());
                    at += end - from;
                    from = end;
                }
                htmlPane.setCaretPosition(at);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            insertingContent = false;
        }
        if (before != null && exceedsLengthLimit(0)) {
            setContent_(before);
            htmlPane.setCaretPosition(caret);
            showLengthWarning();
        }
    }

    static final java.util.regex.Pattern BLOCK_MARKUP = java.util.regex.Pattern.compile(
        "(?i)<(p|div|table|tr|td|th|ul|ol|li|dl|h[1-6]|pre|blockquote|hr|form|center|address|nav|section|article|header|footer|aside|main|figure)\\b");

    public void insertPlainText(String text) {
        if (text == null) return;
        runOnEventThread(() -> {
            // The caret is put after the text, as it does not follow edits made off the Swing thread.
            int fromEnd = htmlPane.getDocument().getLength() - htmlPane.getSelectionEnd();
            htmlPane.replaceSelection(text);
            htmlPane.setCaretPosition(htmlPane.getDocument().getLength() - fromEnd);
        });
    }

    public void insertImage(String url) {
        insertContent("<img src=\"" + url + "\">");
    }

    /** Makes the selection a link to the URL, or inserts the URL as a link when nothing is selected. */
    public void insertLink(String url) {
        if (htmlPane.getSelectionStart() != htmlPane.getSelectionEnd()) {
            SimpleAttributeSet a = new SimpleAttributeSet();
            a.addAttribute(HTML.Attribute.HREF, url);
            SimpleAttributeSet link = new SimpleAttributeSet();
            link.addAttribute(HTML.Tag.A, a);
            ((StyledDocument)htmlPane.getDocument()).setCharacterAttributes(htmlPane.getSelectionStart(), htmlPane.getSelectionEnd() - htmlPane.getSelectionStart(), link, false);
        } else {
            insertContent("<a href=\"" + url + "\">" + url + "</a>");
        }
    }

    public void insertImageString(String imageHTML) { insertContent(imageHTML); }

    public void openContentBuffer() { contentBuffer = new StringBuffer(); }

    public void appendContentToContentBuffer(String content) {
        if (contentBuffer == null) openContentBuffer();
        contentBuffer.append(content);
    }

    public void closeBufferAndInsert() {
        setContent(contentBuffer == null ? "" : contentBuffer.toString());
        contentBuffer = null;
    }

    public void closeBufferAndInsertAtCaretPosition() {
        if (contentBuffer != null) insertContent(contentBuffer.toString());
        contentBuffer = null;
    }

    // ---- editing state ----

    /** Listens to every document the visual pane shows: edits, undo, length limit, host listeners. */
    void attachDocument(Document doc) {
        contentCache = bodyContentCache = plainTextCache = null;
        if (doc instanceof AbstractDocument) ((AbstractDocument)doc).setDocumentFilter(new EditingFilter());
        doc.addUndoableEditListener(undoManager);
        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { documentChanged(); }
            public void removeUpdate(DocumentEvent e) { documentChanged(); }
            public void changedUpdate(DocumentEvent e) { documentChanged(); }
        });
        for (int i = 0; i < hostDocumentListeners.size(); i++) {
            doc.addDocumentListener((DocumentListener)hostDocumentListeners.get(i));
            // The new document replaces the old one: the host hears that the whole content changed.
            ((DocumentListener)hostDocumentListeners.get(i)).changedUpdate(((EditorHTMLDocument)doc).getDefautEvent(doc.getDefaultRootElement()));
        }
        undoManager.discardAllEdits();
    }

    void documentChanged() {
        documentEdited = true;
        contentCache = bodyContentCache = plainTextCache = null;
    }

    /** Refuses edits past the length limit and capitalizes the first letter of sentences. */
    class EditingFilter extends DocumentFilter {
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
            replace(fb, offset, 0, text, attr);
        }

        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            int added = text == null ? 0 : text.length();
            if (added > length && !insertingContent && exceedsLengthLimit(added - length)) {
                showLengthWarning();
                return;
            }
            if (automaticCapitalization && added == 1 && Character.isLowerCase(text.charAt(0)) && startsSentence(fb.getDocument(), offset)) {
                text = text.toUpperCase();
            }
            fb.replace(offset, length, text, attrs);
        }
    }

    boolean exceedsLengthLimit(int added) {
        if (documentLengthLimit < 0) return false;
        int size = documentLengthLimitForPlainText ? getPlainText().length() : htmlPane.getText().length();
        return size + added > documentLengthLimit;
    }

    void showLengthWarning() {
        Toolkit.getDefaultToolkit().beep();
        if (documentLengthLimitWarning == null || lengthWarningShowing || GraphicsEnvironment.isHeadless()) return;
        lengthWarningShowing = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(HTMLEditor.this), documentLengthLimitWarning,
                    getTranslatedString("Warning"), JOptionPane.WARNING_MESSAGE);
                lengthWarningShowing = false;
            }
        });
    }

    static boolean startsSentence(Document doc, int offset) throws BadLocationException {
        int i = offset - 1;
        boolean space = false;
        while (i >= 0) {
            char c = doc.getText(i, 1).charAt(0);
            if (c == '\n') return true;
            if (!Character.isWhitespace(c)) return space && (c == '.' || c == '!' || c == '?');
            space = true;
            i--;
        }
        return true;
    }

    public String selectCurrentWord() {
        try {
            Document doc = htmlPane.getDocument();
            int pos = htmlPane.getCaretPosition();
            if (pos > 0 && (pos >= doc.getLength() || !Character.isLetterOrDigit(doc.getText(pos, 1).charAt(0)))) pos--;
            int start = javax.swing.text.Utilities.getWordStart(htmlPane, pos);
            int end = javax.swing.text.Utilities.getWordEnd(htmlPane, pos);
            htmlPane.setCaretPosition(start);
            htmlPane.moveCaretPosition(end);
            return htmlPane.getSelectedText();
        } catch (BadLocationException ex) {
            return null;
        }
    }

    public void replaceCurrentWord(String replacement) {
        if (selectCurrentWord() != null) htmlPane.replaceSelection(replacement);
    }

    /** True when the caret is inside an element marked read-only. */
    public boolean checkReadonlySections() {
        CustomHTMLEditorKit kit = (CustomHTMLEditorKit)htmlPane.getEditorKit();
        Element e = ((StyledDocument)htmlPane.getDocument()).getCharacterElement(htmlPane.getCaretPosition());
        for (; e != null; e = e.getParentElement()) {
            if (kit.containsReadOnly(e.getAttributes())) return true;
        }
        return false;
    }

    public boolean isDocumentEdited() { return documentEdited || sourceChanged; }
    public void resetDocumentEdited() {
        applySourceToVisual();
        documentEdited = false;
    }

    public void setDocumentLenghtLimit(int limit, String warning) {
        documentLengthLimit = limit;
        documentLengthLimitWarning = warning;
    }

    public void setDocumentLenghtLimitIsForPlainText(boolean plainText) { documentLengthLimitForPlainText = plainText; }
    public boolean isDocumentLenghtLimitIsForPlainText() { return documentLengthLimitForPlainText; }
    public void resetDocumentLenghtLimit() { documentLengthLimit = -1; documentLengthLimitWarning = null; }
    public int getDocumentSizeLimit() { return documentLengthLimit; }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        htmlPane.setEditable(enabled);
        if (sourcePane != null) sourcePane.setEditable(enabled);
        setTreeEnabled(mainMenuBar, enabled);
        setTreeEnabled(toolBarPanel, enabled);
        if (popupMenu != null) setTreeEnabled(popupMenu, enabled);
    }

    static void setTreeEnabled(Component c, boolean enabled) {
        if (c == null) return;
        c.setEnabled(enabled && !(c instanceof JComponent && Boolean.TRUE.equals(((JComponent)c).getClientProperty(HOST_DISABLED_PROPERTY))));
        Component[] children = c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c instanceof Container ? ((Container)c).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) setTreeEnabled(children[i], enabled);
    }

    public void addDocumentListener(DocumentListener listener) {
        hostDocumentListeners.add(listener);
        htmlPane.getDocument().addDocumentListener(listener);
    }

    /** Moves the focus from the pane in use to the component after the editor. */
    public void transferFocus() {
        getSelectedEditorComponent().transferFocus();
    }

    public boolean isTransferFocusOnShiftTAB() { return transferFocusOnShiftTAB; }

    /** With the flag on, Shift+TAB in the visual pane moves the focus back instead of being typed. */
    public void setTransferFocusOnShiftTAB(boolean transfer) {
        transferFocusOnShiftTAB = transfer;
        Set keys = new HashSet(htmlPane.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        AWTKeyStroke shiftTab = AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
        if (transfer) keys.add(shiftTab); else keys.remove(shiftTab);
        htmlPane.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, keys);
    }

    public void setAutomaticCapitalization(boolean capitalization) { automaticCapitalization = capitalization; }
    public boolean isAutomaticCapitalization() { return automaticCapitalization; }

    // ---- menus, toolbars, status bar, popup ----

    Hashtable uiItems = new Hashtable();

    /** Gives a menu item or button its name, command, text key and the editor as listener. */
    <T extends AbstractButton> T uiItem(T item, String command, String label) {
        item.setName(command);
        item.setActionCommand(command);
        item.putClientProperty(KEY_PROPERTY, label);
        item.setText(getTranslatedString(label));
        item.addActionListener(this);
        Vector items = (Vector)uiItems.get(command);
        if (items == null) uiItems.put(command, items = new Vector());
        items.add(item);
        return item;
    }

    /** The menu item shows its shortcut, which the keymap of the visual and source panes carries out. */
    JMenuItem menuItem(String command, String label, String accelerator) {
        JMenuItem item = uiItem(new JMenuItem(), command, label);
        if (accelerator != null) {
            KeyStroke stroke = KeyStroke.getKeyStroke(accelerator);
            item.setAccelerator(stroke);
            item.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(stroke, "none");
            shortcutKeymap.addActionForKeyStroke(stroke, new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // an item the host removed, or whose menu it removed, no longer acts
                    Component menu = item.getParent() instanceof JPopupMenu ? ((JPopupMenu)item.getParent()).getInvoker() : null;
                    if (menu != null && menu.getParent() != null) item.doClick(0);
                }
            });
        }
        return item;
    }

    JMenu menu(String name, String label, Object[][] items) {
        JMenu menu = new JMenu(getTranslatedString(label));
        menu.setName(name);
        menu.putClientProperty(KEY_PROPERTY, label);
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) menu.addSeparator();
            else menu.add(menuItem((String)items[i][0], (String)items[i][1], (String)items[i][2]));
        }
        return menu;
    }

    void ensureMainMenu() {
        if (mainMenuBar != null) return;
        mainMenuBar = new JMenuBar();
        String ctrl = isMac ? "meta " : "ctrl ";
        mainMenuBar.add(menu("file", "File", new Object[][] {
            { "open", "Open...", ctrl + "O" }, { "save", "Save", ctrl + "S" }, { "saveDocx", "Save as DOCX...", null },
            { "saveEmail", "Save as E-mail Message...", null }, null, { "print", "Print...", ctrl + "P" }, { "exportPDF", "Export as PDF...", null } }));
        mainMenuBar.add(menu("edit", "Edit", new Object[][] {
            { "undo", "Undo", ctrl + "Z" }, { "redo", "Redo", ctrl + "Y" }, null, { "cut", "Cut", null }, { "copy", "Copy", null },
            { "paste", "Paste", null }, null, { "selectAll", "Select All", null } }));
        mainMenuBar.add(menu("view", "View", new Object[][] {
            { "visual", "Visual Editor", null }, { "source", "HTML Source", null }, { "preview", "Preview", null }, null,
            { "zoomIn", "Zoom In", ctrl + "ADD" }, { "zoomOut", "Zoom Out", ctrl + "SUBTRACT" }, { "pageLayout", "Page Layout", null },
            { "rulers", "Rulers", null }, { "showParagraphs", "Paragraph Marks", null } }));
        mainMenuBar.add(menu("format", "Format", new Object[][] {
            { "bold", "Bold", ctrl + "B" }, { "italic", "Italic", ctrl + "I" }, { "underline", "Underline", ctrl + "U" }, null,
            { "alignLeft", "Align Left", null }, { "alignCenter", "Center", null }, { "alignRight", "Align Right", null },
            { "alignJustify", "Justify", null }, null, { "font", "Font...", null } }));
        mainMenuBar.add(menu("insert", "Insert", new Object[][] {
            { "hyperlink", "Hyperlink...", ctrl + "K" }, { "equation", "Equation...", null } }));
        mainMenuBar.add(menu("table", "Table", new Object[][] {
            { "tableProperties", "Table Properties...", null }, { "cellProperties", "Cell Properties...", null } }));
        mainMenuBar.add(menu("form", "Form", new Object[][] {
            { "formProperties", "Form Properties...", null }, { "textFieldProperties", "Text Field Properties...", null },
            { "textAreaProperties", "Text Area Properties...", null } }));
        mainMenuBar.add(menu("tools", "Tools", new Object[][] { { "spellcheck", "Spell Check...", "F7" } }));
        setJMenuBar(mainMenuBar);
        applyUIScale(mainMenuBar);
    }

    JButton toolButton(String command, String label, String tooltip) {
        JButton button = uiItem(new JButton(), command, label);
        button.setToolTipText(getTranslatedString(tooltip));
        button.putClientProperty(KEY_PROPERTY + ".tooltip", tooltip);
        button.setFocusable(false);
        return button;
    }

    JComboBox toolCombo(String command, Vector values, int width) {
        JComboBox combo = new JComboBox(values);
        combo.setName(command);
        combo.setActionCommand(command);
        combo.setFocusable(false);
        combo.setMaximumSize(new Dimension(width, combo.getPreferredSize().height));
        combo.setPreferredSize(new Dimension(width, combo.getPreferredSize().height));
        combo.addActionListener(this);
        Vector items = (Vector)uiItems.get(command);
        if (items == null) uiItems.put(command, items = new Vector());
        items.add(combo);
        return combo;
    }

    void ensureToolBarPanel() {
        if (toolBarPanel != null) return;
        toolBarPanel = new JPanel();
        toolBarPanel.setLayout(new BoxLayout(toolBarPanel, BoxLayout.Y_AXIS));
        getContentPane().add(toolBarPanel, BorderLayout.NORTH);
    }

    void ensureEditingToolBar() {
        if (editingToolBar != null) return;
        ensureToolBarPanel();
        editingToolBar = new JToolBar();
        editingToolBar.setName("editingToolBar");
        editingToolBar.setAlignmentX(0f);
        String[][] buttons = { { "open", "Open" }, { "save", "Save" }, { "print", "Print" }, { "exportPDF", "PDF" }, null,
            { "cut", "Cut" }, { "copy", "Copy" }, { "paste", "Paste" }, { "undo", "Undo" }, { "redo", "Redo" }, null,
            { "hyperlink", "Link" }, { "tableProperties", "Table" }, { "equation", "Equation" }, { "spellcheck", "Spelling" }, null,
            { "zoomIn", "Zoom In" }, { "zoomOut", "Zoom Out" } };
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null) editingToolBar.addSeparator();
            else editingToolBar.add(toolButton(buttons[i][0], buttons[i][1], buttons[i][1]));
        }
        toolBarPanel.add(editingToolBar, 0);
        applyUIScale(editingToolBar);
    }

    void ensureFormattingToolBar() {
        if (formattingToolBar != null) return;
        ensureToolBarPanel();
        formattingToolBar = new JToolBar();
        formattingToolBar.setName("formattingToolBar");
        formattingToolBar.setAlignmentX(0f);
        headingCombo = toolCombo("heading", new Vector(), 130);
        fontFamilyCombo = toolCombo("fontFamily", new Vector(), 170);
        fontSizeCombo = toolCombo("fontSize", new Vector(), 60);
        fillFormattingCombos();
        formattingToolBar.add(headingCombo);
        formattingToolBar.add(fontFamilyCombo);
        formattingToolBar.add(fontSizeCombo);
        formattingToolBar.addSeparator();
        String[][] buttons = { { "bold", "B", "Bold" }, { "italic", "I", "Italic" }, { "underline", "U", "Underline" }, null,
            { "alignLeft", "Left", "Align Left" }, { "alignCenter", "Center", "Center" }, { "alignRight", "Right", "Align Right" },
            { "alignJustify", "Justify", "Justify" }, null, { "font", "Font", "Font..." } };
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] == null) formattingToolBar.addSeparator();
            else formattingToolBar.add(toolButton(buttons[i][0], buttons[i][1], buttons[i][2]));
        }
        toolBarPanel.add(formattingToolBar);
        applyUIScale(formattingToolBar);
    }

    Vector headingTags = new Vector();

    /** Fills the heading, font and size lists, each restricted to its host-given list when set. */
    void fillFormattingCombos() {
        if (headingCombo == null) return;
        JComboBox[] combos = { headingCombo, fontFamilyCombo, fontSizeCombo };
        boolean[] listening = new boolean[3];
        for (int i = 0; i < 3; i++) { listening[i] = Arrays.asList(combos[i].getActionListeners()).contains(this); combos[i].removeActionListener(this); }
        headingCombo.removeAllItems();
        headingTags.clear();
        for (int i = 0; i < HEADINGS.length; i++) {
            if (restrictedHeadingList == null || inList(restrictedHeadingList, HEADINGS[i][0]) || inList(restrictedHeadingList, HEADINGS[i][1])) {
                headingTags.add(HEADINGS[i]);
                headingCombo.addItem(getTranslatedString(HEADINGS[i][1]));
            }
        }
        fontFamilyCombo.removeAllItems();
        String[] fonts = restrictedFontList != null ? restrictedFontList.split(",")
            : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (int i = 0; i < fonts.length; i++) if (fonts[i].trim().length() > 0) fontFamilyCombo.addItem(fonts[i].trim());
        fontFamilyCombo.setSelectedIndex(-1);
        fontSizeCombo.removeAllItems();
        String[] sizes = (restrictedFontSizesList != null ? restrictedFontSizesList : DEFAULT_FONT_SIZES).split(",");
        for (int i = 0; i < sizes.length; i++) if (sizes[i].trim().length() > 0) fontSizeCombo.addItem(sizes[i].trim().replaceAll("(?i)(pt|px)$", ""));
        fontSizeCombo.setSelectedItem("12");
        for (int i = 0; i < 3; i++) if (listening[i]) combos[i].addActionListener(this);
    }

    static boolean inList(String list, String name) {
        if (list == null || name == null) return false;
        String[] names = list.split(",");
        for (int i = 0; i < names.length; i++) if (names[i].trim().equalsIgnoreCase(name)) return true;
        return false;
    }

    void ensureStatusBar() {
        if (statusBar != null) return;
        statusBar = new JPanel(new BorderLayout());
        statusBar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
        statusLabel = new JLabel(" ");
        statusBar.add(statusLabel, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        applyUIScale(statusBar);
        updateStatusBar();
    }

    /** Shows the pane in use, the element path at the caret and the zoom. */
    void updateStatusBar() {
        if (statusLabel == null || !statusBar.isVisible()) return;
        StringBuffer text = new StringBuffer(getTranslatedString(editorState == 1 ? "HTML Source" : editorState == 2 ? "Preview" : "Visual Editor"));
        if (editorState == 0) {
            Vector path = new Vector();
            Element e = ((StyledDocument)htmlPane.getDocument()).getCharacterElement(htmlPane.getCaretPosition());
            for (; e != null; e = e.getParentElement()) {
                String name = e.getName();
                if (name != null && !name.equals("content") && !name.equals("html") && !name.equals("p-implied")) path.add(0, name);
            }
            text.append(":  ");
            for (int i = 0; i < path.size(); i++) text.append(i > 0 ? " > " : "").append(path.get(i));
        }
        text.append("     ").append(getTranslatedString("Zoom")).append(" ").append(100 + fontRenderingZoom).append("%");
        statusLabel.setText(text.toString());
    }

    void ensurePopupMenu() {
        if (popupMenu != null) return;
        popupMenu = new JPopupMenu();
        Object[][] items = { { "cut", "Cut" }, { "copy", "Copy" }, { "paste", "Paste" }, { "selectAll", "Select All" }, null,
            { "bold", "Bold" }, { "italic", "Italic" }, { "underline", "Underline" }, { "font", "Font..." }, null,
            { "hyperlink", "Hyperlink..." }, { "tableProperties", "Table Properties..." }, { "cellProperties", "Cell Properties..." },
            { "formProperties", "Form Properties..." }, { "textFieldProperties", "Text Field Properties..." },
            { "textAreaProperties", "Text Area Properties..." }, { "equation", "Equation..." }, null, { "spellcheck", "Spell Check..." } };
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) popupMenu.addSeparator();
            else popupMenu.add(menuItem((String)items[i][0], (String)items[i][1], null));
        }
        applyUIScale(popupMenu);
    }

    void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || !popupMenuVisible || !isEnabled()) return;
        ensurePopupMenu();
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    public JToolBar getEditingToolBar() { return editingToolBar; }
    public JToolBar getFormattingToolBar() { return formattingToolBar; }
    public boolean isMainMenuVisible() { return mainMenuVisible; }
    public boolean isSourceEditorVisible() { return sourceVisible || sourceCodeModeOnly; }
    public boolean isPreviewVisible() { return previewVisible || previewModeOnly; }

    /** Removes the named items (comma-separated) from the container; menus are searched too. */
    static void removeNamedItems(Container container, String names) {
        if (container == null || names == null) return;
        Component[] children = container instanceof JMenu ? ((JMenu)container).getMenuComponents() : container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof JMenu) removeNamedItems((JMenu)children[i], names);
            if (!(children[i] instanceof JMenu) && inList(names, children[i].getName())) {
                if (container instanceof JMenu) ((JMenu)container).remove(children[i]);
                else container.remove(children[i]);
            }
        }
        container.revalidate();
        container.repaint();
    }

    /** Marks a toolbar item the host disabled, so that enabling the whole editor leaves it disabled. */
    static final String HOST_DISABLED_PROPERTY = "obnotia.hostDisabled";

    static void setNamedItemsEnabled(Container container, String names, boolean enabled) {
        if (container == null || names == null) return;
        Component[] children = container.getComponents();
        for (int i = 0; i < children.length; i++) if (inList(names, children[i].getName())) {
            children[i].setEnabled(enabled);
            ((JComponent)children[i]).putClientProperty(HOST_DISABLED_PROPERTY, !enabled);
        }
    }

    public void setRemovedToolbarItems(String names) {
        removeNamedItems(editingToolBar, names);
        removeNamedItems(formattingToolBar, names);
    }

    public void setRemovedMenuItems(String names) { removeNamedItems(mainMenuBar, names); }

    public void setRemovedMenus(String names) {
        if (mainMenuBar == null || names == null) return;
        Component[] menus = mainMenuBar.getComponents();
        for (int i = 0; i < menus.length; i++) if (inList(names, menus[i].getName())) mainMenuBar.remove(menus[i]);
        mainMenuBar.revalidate();
        mainMenuBar.repaint();
    }

    public void setRemovedPopupMenuItems(String names) {
        ensurePopupMenu();
        removeNamedItems(popupMenu, names);
    }

    public void setDisableToolbarItems(String names) {
        setNamedItemsEnabled(editingToolBar, names, false);
        setNamedItemsEnabled(formattingToolBar, names, false);
    }

    public void setEnableToolbarItems(String names) {
        setNamedItemsEnabled(editingToolBar, names, true);
        setNamedItemsEnabled(formattingToolBar, names, true);
    }

    public void setToolBarVisible(boolean visible) {
        if (visible) { ensureEditingToolBar(); ensureFormattingToolBar(); }
        if (toolBarPanel != null) toolBarPanel.setVisible(visible);
        revalidate();
    }

    public void setFormattingToolbarVisible(boolean visible) {
        if (visible) ensureFormattingToolBar();
        if (formattingToolBar != null) formattingToolBar.setVisible(visible);
        if (visible) toolBarPanel.setVisible(true);
        revalidate();
    }

    public void setShortcutToolbarVisible(boolean visible) {
        if (visible) ensureEditingToolBar();
        if (editingToolBar != null) editingToolBar.setVisible(visible);
        if (visible) toolBarPanel.setVisible(true);
        revalidate();
    }

    public void setStatusBarVisible(boolean visible) {
        if (visible) ensureStatusBar();
        if (statusBar != null) statusBar.setVisible(visible);
        updateStatusBar();
        revalidate();
    }

    public void setPopupMenuVisible(boolean visible) { popupMenuVisible = visible; }

    public void setMainMenuVisible(boolean visible) {
        if (visible) ensureMainMenu();
        mainMenuVisible = visible;
        if (mainMenuBar != null) mainMenuBar.setVisible(visible);
        revalidate();
    }

    /** Lays the toolbars and their items out in rows that wrap to the editor's width. */
    public void setFlowToolbarLayout() {
        if (toolBarPanel == null) return;
        // The toolbars keep the size measured at the last width: a resized editor measures them again.
        if (!(toolBarPanel.getLayout() instanceof WrappingFlowLayout)) addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (editingToolBar != null) editingToolBar.revalidate();
                if (formattingToolBar != null) formattingToolBar.revalidate();
            }
        });
        toolBarPanel.setLayout(new WrappingFlowLayout());
        if (editingToolBar != null) editingToolBar.setLayout(new WrappingFlowLayout());
        if (formattingToolBar != null) formattingToolBar.setLayout(new WrappingFlowLayout());
        toolBarPanel.revalidate();
    }

    /** A left-aligned FlowLayout whose preferred height counts the wrapped rows. */
    static class WrappingFlowLayout extends FlowLayout {
        WrappingFlowLayout() { super(FlowLayout.LEFT, 2, 1); }

        public Dimension preferredLayoutSize(Container target) {
            synchronized (target.getTreeLock()) {
                Container sizer = target;
                while (sizer.getParent() != null && (sizer.getWidth() == 0 || !(sizer instanceof HTMLEditor))) sizer = sizer.getParent();
                int maxWidth = sizer.getWidth() == 0 ? Integer.MAX_VALUE : sizer.getWidth();
                Insets insets = target.getInsets();
                maxWidth -= insets.left + insets.right + getHgap() * 2;
                int width = 0, rowWidth = 0, rowHeight = 0, height = 0;
                for (int i = 0; i < target.getComponentCount(); i++) {
                    Component c = target.getComponent(i);
                    if (!c.isVisible()) continue;
                    Dimension d = c.getPreferredSize();
                    if (rowWidth > 0 && rowWidth + d.width > maxWidth) {
                        width = Math.max(width, rowWidth);
                        height += rowHeight + getVgap();
                        rowWidth = 0;
                        rowHeight = 0;
                    }
                    rowWidth += d.width + getHgap();
                    rowHeight = Math.max(rowHeight, d.height);
                }
                width = Math.max(width, rowWidth);
                height += rowHeight + getVgap() * 2;
                return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
            }
        }

        public Dimension minimumLayoutSize(Container target) {
            Dimension d = preferredLayoutSize(target);
            d.width = 0;
            return d;
        }
    }

    public void setSourceEditorVisible(boolean visible) { sourceVisible = visible; arrangePanes(); }
    public void setPreviewVisible(boolean visible) { previewVisible = visible; arrangePanes(); }
    public void setPreviewModeOnly(boolean only) { previewModeOnly = only; arrangePanes(); }
    public void setSourceCodeModeOnly(boolean only) { sourceCodeModeOnly = only; arrangePanes(); }

    public void setShowBodyContentOnlyInSource(String show) {
        applySourceToVisual();
        showBodyContentOnlyInSource = show != null && (show.trim().equalsIgnoreCase("true") || show.trim().equalsIgnoreCase("yes"));
        if (editorState == 1) loadSource();
    }

    public void setVisualEditorFollowsPreview(boolean follows) { visualEditorFollowsPreview = follows; }
    public void setBrowsingInPreviewEnabled(boolean enabled) { browsingInPreviewEnabled = enabled; }
    public boolean isBrowsingInPreviewEnabled() { return browsingInPreviewEnabled; }

    public void setLTROrientation() { setPanesOrientation(ComponentOrientation.LEFT_TO_RIGHT); }
    public void setRTLOrientation() { setPanesOrientation(ComponentOrientation.RIGHT_TO_LEFT); }

    void setPanesOrientation(ComponentOrientation orientation) {
        htmlPane.setComponentOrientation(orientation);
        if (previewPane != null) previewPane.setComponentOrientation(orientation);
        if (sourcePane != null) sourcePane.setComponentOrientation(orientation);
    }

    public void setUsePixelsForFontSizeListCombo(boolean pixels) { usePixelsForFontSizeListCombo = pixels; }
    public void setRestrictedFontList(String fonts) { restrictedFontList = fonts; fillFormattingCombos(); }
    public void setRestrictedFontSizesList(String sizes) { restrictedFontSizesList = sizes; fillFormattingCombos(); }
    public void setRestrictedHeadingList(String headings) { restrictedHeadingList = headings; fillFormattingCombos(); }

    public void addActionListenerForUIItems(String names, ActionListener listener, boolean discardDefaultActions) {
        if (names == null || listener == null) return;
        ensurePopupMenu();
        String[] list = names.split(",");
        for (int i = 0; i < list.length; i++) {
            Vector items = (Vector)uiItems.get(list[i].trim());
            for (int j = 0; items != null && j < items.size(); j++) {
                Object item = items.get(j);
                if (item instanceof AbstractButton) {
                    if (discardDefaultActions) ((AbstractButton)item).removeActionListener(this);
                    ((AbstractButton)item).addActionListener(listener);
                } else if (item instanceof JComboBox) {
                    if (discardDefaultActions) ((JComboBox)item).removeActionListener(this);
                    ((JComboBox)item).addActionListener(listener);
                }
            }
        }
    }

    // ---- interface language and scale ----

    /** Reads a key=text table (a Properties file) from the URL or file and translates the interface. */
    public void loadInterfaceLanguageFile(String location) {
        if (location == null) return;
        try {
            InputStream in;
            try {
                in = new URL(location).openStream();
            } catch (MalformedURLException ex) {
                in = new FileInputStream(location);
            }
            Properties table = new Properties();
            try {
                table.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
            interfaceLanguage = table;
        } catch (IOException ex) {
            ex.printStackTrace();
            return;
        }
        translateContainer(this);
        if (popupMenu != null) translateContainer(popupMenu);
        fillFormattingCombos();
        updateStatusBar();
    }

    public String getTranslatedString(String key) {
        if (key == null) return null;
        return interfaceLanguage.getProperty(key, key);
    }

    /** Replaces the texts of a component tree with their translations; the original texts stay the keys. */
    public void translateContainer(Container container) {
        if (container == null) return;
        if (container instanceof JComponent) {
            JComponent c = (JComponent)container;
            if (c instanceof AbstractButton) ((AbstractButton)c).setText(translated(c, "", ((AbstractButton)c).getText()));
            else if (c instanceof JLabel) ((JLabel)c).setText(translated(c, "", ((JLabel)c).getText()));
            if (c.getToolTipText() != null) c.setToolTipText(translated(c, ".tooltip", c.getToolTipText()));
            if (c.getBorder() instanceof javax.swing.border.TitledBorder) {
                javax.swing.border.TitledBorder border = (javax.swing.border.TitledBorder)c.getBorder();
                border.setTitle(translated(c, ".border", border.getTitle()));
            }
            if (c instanceof JTabbedPane) {
                JTabbedPane tabs = (JTabbedPane)c;
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    if (tabs.getComponentAt(i) instanceof JComponent) tabs.setTitleAt(i, translated((JComponent)tabs.getComponentAt(i), "", tabs.getTitleAt(i)));
                }
            }
        }
        if (container instanceof Dialog) ((Dialog)container).setTitle(getTranslatedString(((Dialog)container).getTitle()));
        if (container instanceof JTextComponent) return;
        Component[] children = container instanceof JMenu ? ((JMenu)container).getMenuComponents() : container.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Container) translateContainer((Container)children[i]);
        }
    }

    String translated(JComponent c, String suffix, String text) {
        String key = (String)c.getClientProperty(KEY_PROPERTY + suffix);
        if (key == null) {
            if (text == null) return null;
            c.putClientProperty(KEY_PROPERTY + suffix, key = text);
        }
        return getTranslatedString(key);
    }

    public void setScaleForUIElements(float scale) {
        scaleForUIElements = scale;
        scaleForUIElementsSet = true;
        applyUIScale(this);
        if (popupMenu != null) applyUIScale(popupMenu);
    }

    public float getScaleForUIElements() {
        return scaleForUIElements * (scaleUIElementsWithContentZoom ? (float)getContentScale() : 1f);
    }

    public boolean isScaleForUIElementsSet() {
        return scaleForUIElementsSet || (scaleUIElementsWithContentZoom && fontRenderingZoom != 0);
    }

    public void setScaleUIElementsWithContentZoom(boolean scale) {
        scaleUIElementsWithContentZoom = scale;
        applyUIScale(this);
    }

    /** Sizes the fonts of menus, toolbars and the status bar by the UI scale; the panes keep their own. */
    void applyUIScale(Component c) {
        if (c == htmlPane || c == previewPane || c == sourcePane || c == null) return;
        if (c instanceof JComponent && c.getFont() != null) {
            JComponent jc = (JComponent)c;
            Font base = (Font)jc.getClientProperty(BASE_FONT_PROPERTY);
            if (base == null) jc.putClientProperty(BASE_FONT_PROPERTY, base = jc.getFont());
            jc.setFont(base.deriveFont(base.getSize2D() * getScaleForUIElements()));
        }
        Component[] children = c instanceof JMenu ? ((JMenu)c).getMenuComponents() : c instanceof Container ? ((Container)c).getComponents() : new Component[0];
        for (int i = 0; i < children.length; i++) applyUIScale(children[i]);
        if (c == this) revalidate();
    }

    // ---- zoom and page layout ----

    double getContentScale() { return 1d + fontRenderingZoom / 100d; }

    public void zoomIn() { setFontRenderingZoom(fontRenderingZoom + 10); }
    public void zoomOut() { setFontRenderingZoom(fontRenderingZoom - 10); }
    public int getFontRenderingZoom() { return fontRenderingZoom; }

    /** The zoom is the increase in percent over the normal size (-50 to 400); it drives the panes' scale. */
    public void setFontRenderingZoom(int relativeIncrease) {
        fontRenderingZoom = Math.max(-50, Math.min(400, relativeIncrease));
        applyZoom();
    }

    void applyZoom() {
        double scale = getContentScale();
        htmlPane.scale = scale;
        if (previewPane != null) previewPane.scale = zoomEverything ? scale : 1d;
        if (sourcePane != null) sourcePane.setFont(new Font("Monospaced", Font.PLAIN, (int)Math.round(13 * (zoomEverything ? scale : 1d))));
        if (scaleUIElementsWithContentZoom) applyUIScale(this);
        for (int i = 0; i < 2; i++) {
            JEditorPane pane = i == 0 ? htmlPane : previewPane;
            if (pane == null) continue;
            pane.revalidate();
            pane.repaint();
        }
        if (showRulers) SwingUtilities.invokeLater(() -> updateRulerMargins((EditorHTMLDocument) htmlPane.getDocument()));
        updateStatusBar();
    }

    /** With the flag on, the zoom applies to the preview and the source pane too, not only the visual pane. */
    public boolean isZoomEverything() { return zoomEverything; }
    public void setZoomEverything(boolean zoom) { zoomEverything = zoom; applyZoom(); }

    public boolean isScaleContentToFitWidthInPageLyoutView() { return scaleContentToFitWidthInPageLayoutView; }

    public void setScaleContentToFitWidthInPageLyoutView(boolean scale) {
        scaleContentToFitWidthInPageLayoutView = scale;
        htmlPane.revalidate();
        htmlPane.repaint();
    }

    public boolean isPageLayoutView() { return htmlPane.getPageLayoutView() != null; }

    /** Shows the visual pane as pages of the print page format (a default one when none is set). */
    public void setPageLayoutView(boolean pageLayout) {
        PageFormat format = null;
        if (pageLayout) {
            format = getDefaultPrintPageFormat();
            if (format == null) format = new PageFormat();
        }
        htmlPane.setPageLayoutView(format);
        applyPageLayoutStyle();
        htmlPane.revalidate();
        htmlPane.repaint();
    }

    StyleSheet pageLayoutStyleSheet;

    /**
     * In page layout the body is drawn as the page: as wide as the printable width at the print
     * scale (CustomBlockView draws the page breaks from that width), white on the grey surround.
     */
    void applyPageLayoutStyle() {
        StyleSheet styles = ((HTMLDocument)htmlPane.getDocument()).getStyleSheet();
        if (pageLayoutStyleSheet != null) styles.removeStyleSheet(pageLayoutStyleSheet);
        PageFormat format = htmlPane.getPageLayoutView();
        // the views take their insets when they are built
        if (format == null) {
            htmlPane.updateUI();
            return;
        }
        pageLayoutStyleSheet = new StyleSheet();
        double scale = 0.7518797;
        pageLayoutStyleSheet.addRule("body { width: " + Math.round(format.getImageableWidth() / scale) + "px; background-color: #ffffff; margin: 20px; "
                + "padding-left: " + Math.round(format.getImageableX() / scale) + "px; padding-right: " + Math.round((format.getWidth() - format.getImageableX() - format.getImageableWidth()) / scale) + "px; "
                + "padding-top: " + Math.round(format.getImageableY() / scale) + "px }");
        styles.addStyleSheet(pageLayoutStyleSheet);
        htmlPane.updateUI();
    }

    public boolean isShowParagraphsEnabled() { return showParagraphs; }

    // ---- Style sheets, defaults, output options, script tags, paste and images ----
    String loadedStyleSheetRules;
    CustomStyleSheet loadedRulesStyleSheet;
    String externalStyleSheetLocation;
    CustomStyleSheet externalStyleSheet;

    /**
     * The rules apply to every document of the editor, above the external style sheet, and are
     * not written out with the content. Rules of later calls are added to the earlier ones.
     */
    public void loadStyleSheetRules(String rules) {
        if (rules == null) return;
        loadedStyleSheetRules = loadedStyleSheetRules == null ? rules : loadedStyleSheetRules + "\n" + rules;
        if (loadedRulesStyleSheet == null) {
            loadedRulesStyleSheet = new CustomStyleSheet();
            loadedRulesStyleSheet.htmlEditor = this;
        }
        runOnEventThread(() -> {
            loadedRulesStyleSheet.addRule(rules);
            updateHostStyleSheets(null);
        });
    }

    public String getLoadedStyleSheetRules() {
        return loadedStyleSheetRules;
    }

    public void loadExternalStyleSheet(String location) {
        setExternalStyleSheetLocation(location);
    }

    /**
     * Imports the style sheet at the location into the given sheet.
     */
    public void loadExternalStyleSheet(StyleSheet styleSheet, String location) {
        URL url = getStyleSheetURL(location);
        if (styleSheet == null || url == null) return;
        styleSheet.importStyleSheet(url);
        updateHostStyleSheets(null);
    }

    public String getExternalStyleSheetLocation() {
        return externalStyleSheetLocation;
    }

    /**
     * The style sheet at the location (absolute, relative to the document base, or a file path)
     * applies to every document of the editor from now on; null removes it.
     */
    public void setExternalStyleSheetLocation(String location) {
        externalStyleSheetLocation = location;
        CustomStyleSheet previous = externalStyleSheet;
        externalStyleSheet = null;
        URL url = getStyleSheetURL(location);
        if (url != null) {
            externalStyleSheet = new CustomStyleSheet();
            externalStyleSheet.htmlEditor = this;
            externalStyleSheet.importStyleSheet(url);
        }
        updateHostStyleSheets(previous);
    }

    URL getStyleSheetURL(String location) {
        if (location == null || location.trim().length() == 0) return null;
        try {
            return new URL(location);
        } catch (MalformedURLException exc) {
        }
        try {
            URL base = getAbsoluteDocumentTranslationURL();
            if (base == null && getInternalJEditorPane() != null && getInternalJEditorPane().getDocument() instanceof HTMLDocument)
                base = ((HTMLDocument) getInternalJEditorPane().getDocument()).getBase();
            if (base != null) return new URL(base, location);
            return new File(location).toURI().toURL();
        } catch (Throwable thr) {
            return null;
        }
    }

    /**
     * Links the editor's style sheets into the documents shown now and lays them out again.
     */
    void updateHostStyleSheets(StyleSheet removed) {
        JEditorPane[] panes = { getInternalJEditorPane(), previewPane };
        for (int i = 0; i < panes.length; i++) {
            if (panes[i] == null || !(panes[i].getDocument() instanceof HTMLDocument)) continue;
            StyleSheet styles = ((HTMLDocument) panes[i].getDocument()).getStyleSheet();
            if (!(styles instanceof CustomStyleSheet)) continue;
            if (removed != null) styles.removeStyleSheet(removed);
            ((CustomStyleSheet) styles).linkHostStyleSheets();
            panes[i].updateUI();
        }
    }

    public void setDefaultInitialFont(String font) {
        defaultInitialFont = font;
    }

    /**
     * Takes a size in points ("12", "12pt"; a "px" value is taken as points too); anything else
     * clears the default size.
     */
    public void setDefaultInitialFontSize(String size) {
        defaultInitialFontSize = -1;
        if (size == null) return;
        String value = size.trim().toLowerCase();
        if (value.endsWith("pt") || value.endsWith("px")) value = value.substring(0, value.length() - 2).trim();
        try {
            defaultInitialFontSize = Math.round(Float.parseFloat(value));
        } catch (NumberFormatException exc) {
        }
    }

    static boolean forcedSpanGeneration = false;
    static boolean forcedFontTagGeneration = false;
    boolean forceCSSOutput = false;
    boolean escapeEntities = false;
    boolean dontConvertCharacters = false;
    boolean disableIndentingAndLineBreaks = false;
    boolean wrapNewLineIntoBR = false;
    boolean singleParagraphSpacing = false;
    boolean msWordStyleTables = false;
    boolean insertSpaceBeforeTableAtStart = false;

    /** Text formatting and presentation attributes are written as CSS style attributes. */
    public void setForceCSSOutput(boolean force) {
        forceCSSOutput = force;
    }

    /** CSS formatting of text is written in span tags (read by AttributeSetTranslator). */
    public void setForcedSpanGeneration(boolean forced) {
        forcedSpanGeneration = forced;
    }

    /** Font family, size and colour of text are written as font tags. */
    public void setForcedFontTagGeneration(boolean forced) {
        forcedFontTagGeneration = forced;
    }

    public static boolean isForcedSpanGeneration() {
        return forcedSpanGeneration;
    }

    public static boolean isForcedFontTagGeneration() {
        return forcedFontTagGeneration;
    }

    /** Characters that have a named HTML entity are written as that entity (&amp;eacute;). */
    public void setEscapeEntities(boolean escape) {
        escapeEntities = escape;
    }

    public boolean isEscapeEntities() {
        return escapeEntities;
    }

    /** Characters outside ASCII are written as they are instead of as character references. */
    public void setDontConvertCharacters(boolean dontConvert) {
        dontConvertCharacters = dontConvert;
    }

    /** The output is written without indentation and without the writer's line breaks. */
    public void setDisableIndentingAndLineBreaks(boolean disable) {
        disableIndentingAndLineBreaks = disable;
    }

    /** Lines of text outside paragraph tags are separated by br tags in the output. */
    public void wrapNewLineIntoBR(boolean wrap) {
        wrapNewLineIntoBR = wrap;
    }

    /** Paragraphs without margins of their own are written with top and bottom margins of 0. */
    public void setSingleParagraphSpacing(boolean single) {
        singleParagraphSpacing = single;
    }

    /** Tables are written the way MS Word writes them: collapsed borders, bordered cells. */
    public void setMSWordStyleTables(boolean msWordStyle) {
        msWordStyleTables = msWordStyle;
    }

    public boolean isMSWordStyleTables() {
        return msWordStyleTables;
    }

    boolean wrapTextInHTMLSourcePane = true;

    /** Long lines in the source pane wrap at its width, or run on with a horizontal scroll bar. */
    public void setWrapTextInHTMLSourcePane(boolean wrap) {
        wrapTextInHTMLSourcePane = wrap;
        if (sourcePane == null) return;
        Document source = sourcePane.getDocument();
        sourcePane.setDocument(new PlainDocument());
        sourcePane.setDocument(source);
    }

    /** A document that starts with a table gets an empty paragraph before it when loaded. */
    public void setInsertSpaceBeforeTableAtStart(boolean insert) {
        insertSpaceBeforeTableAtStart = insert;
    }

    public boolean isInsertSpaceBeforeTableAtStart() {
        return insertSpaceBeforeTableAtStart;
    }

    boolean handlingOfSpecialScriptTags = false;
    String scriptStartToken = "<%";
    String scriptEndToken = "%>";
    int specialScriptDisplay = 0;

    /**
     * Server script statements between the script tokens, and MathML blocks, are kept unchanged
     * behind placeholders while the document is edited.
     */
    public void setHandlingOfSpecialScriptTagsEnabled(boolean enabled) {
        handlingOfSpecialScriptTags = enabled;
    }

    public boolean isHandlingOfSpecialScriptTagsEnabled() {
        return handlingOfSpecialScriptTags;
    }

    public void setScriptTokens(String start, String end) {
        if (start != null && start.length() > 0) scriptStartToken = start;
        if (end != null && end.length() > 0) scriptEndToken = end;
    }

    /** 0 shows a script icon, 1 the statement's source, 2 nothing. */
    public void setSpecialScriptDisplay(int display) {
        specialScriptDisplay = display;
    }

    public int getSpecialScriptDisplay() {
        return specialScriptDisplay;
    }

    /** Paste keeps the HTML formatting. */
    static final int PASTE_HTML = 0;
    /** Paste keeps the HTML structure but drops the style information. */
    static final int PASTE_HTML_WITHOUT_STYLES = 1;
    /** Paste inserts the plain text only. */
    static final int PASTE_PLAIN_TEXT = 2;

    int preferredPasteOperation = PASTE_HTML;
    String replacementFontFamilyOnPaste = null;
    boolean convertMSWordListsOnPaste = false;

    public void setPreferredPasteOperation(int operation) {
        preferredPasteOperation = operation;
    }

    public int getPreferredPasteOperation() {
        return preferredPasteOperation;
    }

    /** Font family that replaces every font family of HTML pasted from MS Word. */
    public void setGlobalReplacementFontFamilyOnPaste(String fontFamily) {
        replacementFontFamilyOnPaste = fontFamily;
    }

    /** Paragraphs of HTML pasted from MS Word that are list items become HTML lists. */
    public void setConvertAutomaticallyMSWordListsOnPaste(boolean convert) {
        convertMSWordListsOnPaste = convert;
    }

    public boolean isConvertAutomaticallyMSWordListsOnPaste() {
        return convertMSWordListsOnPaste;
    }

    boolean loadLocalImagesAlways = false;
    boolean resizeImagesAlwaysKeepAspectRatio = false;
    boolean fastEditForLargeTextFiles = false;
    boolean loadDocumentImagesInASeparateThread = true;

    /** Images on the local file system are loaded also when the document comes from elsewhere. */
    public void setLoadLocalImagesAlways(boolean load) {
        loadLocalImagesAlways = load;
    }

    public boolean isLoadLocalImagesAlways() {
        return loadLocalImagesAlways;
    }

    public void setResizeImagesAlwaysKeepAspectRatio(boolean keep) {
        resizeImagesAlwaysKeepAspectRatio = keep;
    }

    /** Large documents are edited faster by not loading the images of their style sheets. */
    public void setFastEditForLargeTextFiles(boolean fast) {
        fastEditForLargeTextFiles = fast;
    }

    public boolean isDontLoadDocumentImages() {
        return fastEditForLargeTextFiles;
    }

    public void setLoadDocumentImagesInASeparateThread(boolean separateThread) {
        loadDocumentImagesInASeparateThread = separateThread;
    }

    public String defaultInitialFont;
    public String defaultInitialColor;
    public int defaultInitialFontSize = -1;
    public boolean defaultInitialBold;
    public boolean defaultInitialItalic;
    public boolean isBoldSelected;
    public boolean isItalicSelected;

    /**
     * Every document of the editor, the preview's too, gets its own sheet with the editor's style
     * sheets linked in.
     */
    public StyleSheet getNewStyleSheetInstance() {
        CustomStyleSheet styles = new CustomStyleSheet();
        styles.htmlEditor = this;
        styles.linkHostStyleSheets();
        return styles;
    }

    /**
     * Style elements inside the body are moved into the head, where the document reader applies
     * them.
     */
    public String extractBodyStyleSheetDefinitions(String html) {
        if (html == null) return null;
        String lower = html.toLowerCase();
        int body = lower.indexOf("<body");
        int headEnd = lower.indexOf("</head>");
        if (body == -1 || headEnd == -1 || headEnd > body) return html;
        StringBuffer styles = new StringBuffer();
        StringBuffer rest = new StringBuffer(html.substring(0, body));
        int index = body;
        int start;
        while ((start = lower.indexOf("<style", index)) != -1) {
            int end = lower.indexOf("</style>", start);
            if (end == -1) break;
            end += "</style>".length();
            rest.append(html, index, start);
            styles.append(html, start, end);
            index = end;
        }
        if (styles.length() == 0) return html;
        rest.append(html.substring(index));
        rest.insert(headEnd, styles.toString());
        return rest.toString();
    }

    /**
     * The pane the clipboard commands work on: the shown pane, the visual one by default.
     */
    JEditorPane getClipboardPane() {
        JEditorPane pane = getSelectedEditorComponent();
        return pane != null ? pane : getInternalJEditorPane();
    }

    /**
     * Puts the selection on the clipboard as HTML and as plain text.
     */
    void copyToClipboard() {
        JEditorPane pane = getClipboardPane();
        if (pane == null) return;
        if (!(pane.getDocument() instanceof EditorHTMLDocument)) {
            pane.copy();
            return;
        }
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        if (start == end) return;
        try {
            StringWriter html = new StringWriter();
            pane.getEditorKit().write(html, pane.getDocument(), start, end - start);
            HTMLClipboardTransferable transferable = new HTMLClipboardTransferable(html.toString());
            transferable.setPlainTextContent(pane.getDocument().getText(start, end - start));
            getToolkit().getSystemClipboard().setContents(transferable, transferable);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    void cutToClipboard() {
        JEditorPane pane = getClipboardPane();
        if (pane == null) return;
        if (!(pane.getDocument() instanceof EditorHTMLDocument)) {
            pane.cut();
            return;
        }
        copyToClipboard();
        if (pane.isEditable() && pane.getSelectionStart() != pane.getSelectionEnd()) pane.replaceSelection("");
    }

    /**
     * Inserts the clipboard content at the caret: HTML as HTML (cleaned up first when it comes
     * from MS Word), otherwise plain text, as the preferred paste operation allows.
     */
    void pasteFromClipboard() {
        JEditorPane pane = getClipboardPane();
        if (pane == null) return;
        if (!(pane.getDocument() instanceof EditorHTMLDocument)) {
            pane.paste();
            return;
        }
        if (!pane.isEditable()) return;
        try {
            java.awt.datatransfer.Transferable content = getToolkit().getSystemClipboard().getContents(this);
            if (content == null) return;
            // other programs offer HTML under the flavors with a document parameter
            java.awt.datatransfer.DataFlavor[] htmlFlavors = { new java.awt.datatransfer.DataFlavor("text/html;class=java.lang.String"),
                java.awt.datatransfer.DataFlavor.allHtmlFlavor, java.awt.datatransfer.DataFlavor.fragmentHtmlFlavor };
            String html = null;
            for (int i = 0; html == null && preferredPasteOperation != PASTE_PLAIN_TEXT && i < htmlFlavors.length; i++)
                if (content.isDataFlavorSupported(htmlFlavors[i])) html = (String) content.getTransferData(htmlFlavors[i]);
            if (html == null) {
                java.awt.datatransfer.DataFlavor textFlavor = new java.awt.datatransfer.DataFlavor("text/plain;class=java.lang.String");
                if (!content.isDataFlavorSupported(textFlavor)) textFlavor = java.awt.datatransfer.DataFlavor.stringFlavor;
                if (content.isDataFlavorSupported(textFlavor)) pane.replaceSelection((String) content.getTransferData(textFlavor));
                return;
            }
            if (html.indexOf("urn:schemas-microsoft-com:office") != -1 || html.indexOf("class=Mso") != -1 || html.indexOf("mso-") != -1) {
                HTMLCleaner cleaner = new HTMLCleaner();
                cleaner.convertAutomaticallyMSWordLists = convertMSWordListsOnPaste;
                cleaner.replacementFontFamily = replacementFontFamilyOnPaste;
                cleaner.setDiscardStyleInfo(preferredPasteOperation == PASTE_HTML_WITHOUT_STYLES);
                html = cleaner.cleanHTML(html);
            } else if (preferredPasteOperation == PASTE_HTML_WITHOUT_STYLES) {
                html = html.replaceAll("(?i)\\s(style|class)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]*)", "");
            }
            // only the body goes in; a single paragraph joins the one at the caret, without the line breaks written around its text
            html = extractBody(html).replaceAll("<!--(Start|End)Fragment-->", "");
            java.util.regex.Matcher paragraph = java.util.regex.Pattern.compile("(?is)\\s*<p\\b[^>]*>(.*)</p>\\s*").matcher(html);
            if (paragraph.matches() && !BLOCK_MARKUP.matcher(paragraph.group(1)).find())
                html = paragraph.group(1).replaceAll("^\\s*\\n\\s*|\\n\\s*$", "");
            insertContent_(html);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    // ---- Opening files and URLs, DOCX and RTF import ----
    String defaultCharset;
    URL absoluteDocumentTranslationURL;
    obnotia.administration.editors.filechooser.CustomFileChooser openFileChooser;

    /** Loads an HTML or text file, given as a path or a URL, into the editor; relative links resolve against it. */
    public void openLocation(String location) {
        try {
            URL url;
            try {
                url = new URL(location);
            } catch (MalformedURLException notURL) {
                url = new File(location).getAbsoluteFile().toURI().toURL();
            }
            byte[] bytes;
            try (InputStream in = url.openStream()) {
                bytes = in.readAllBytes();
            }
            // a charset the page declares wins over the default one
            String charset = defaultCharset != null ? defaultCharset : "UTF-8";
            String head = new String(bytes, 0, Math.min(bytes.length, 4096), "ISO-8859-1");
            java.util.regex.Matcher declared = java.util.regex.Pattern.compile("(?i)<meta[^>]*charset\\s*=\\s*[\"']?([\\w.:-]+)").matcher(head);
            if (declared.find() && java.nio.charset.Charset.isSupported(declared.group(1)))
                charset = declared.group(1);
            String content = new String(bytes, charset);
            if (content.startsWith("\uFEFF"))
                content = content.substring(1);
            String path = url.getPath().toLowerCase();
            if (path.endsWith(".txt") || path.endsWith(".css") || path.endsWith(".js") || path.endsWith(".java")) {
                StringBuilder html = new StringBuilder("<html><body>");
                for (String line : content.split("\r?\n|\r", -1))
                    html.append("<p>").append(line.isEmpty() ? "&nbsp;" : line.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</p>");
                content = html.append("</body></html>").toString();
            }
            setAbsoluteDocumentTranslationURL(url);
            setContent(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDefaultCharset(String charset) {
        defaultCharset = charset;
    }

    /** Loads an RTF file; its header and footer become the print header and footer. */
    public void openRTFFile(URL url) {
        try (InputStream in = url.openStream()) {
            obnotia.administration.editors.parser.RTFConverter converter = new obnotia.administration.editors.parser.RTFConverter(in);
            if (converter.convertedContent == null)
                return;
            setContent(converter.convertedContent.toString());
            if (converter.getDefaultHeaderString() != null)
                setPrintHeader(converter.getDefaultHeaderString());
            if (converter.getFirstPageHeaderString() != null)
                setPrintFirstPageHeader(converter.getFirstPageHeaderString());
            if (converter.getDefaultFooterString() != null)
                setPrintFooter(converter.getDefaultFooterString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Loads a DOCX file; its default header and footer and its page geometry go to printing. */
    public void openDocxFile(File file) {
        obnotia.administration.editors.parser.xml.HTMLDocxDocument docx = new obnotia.administration.editors.parser.xml.HTMLDocxDocument(file);
        if (docx.getContent().length() == 0)
            return;
        setContent(docx.getContent());
        if (docx.getDefaultHeaderString() != null)
            setPrintHeader(withPrintPlaceholders(docx.getDefaultHeaderString()));
        if (docx.getFirstPageHeaderString() != null)
            setPrintFirstPageHeader(withPrintPlaceholders(docx.getFirstPageHeaderString()));
        if (docx.getDefaultFooterString() != null)
            setPrintFooter(withPrintPlaceholders(docx.getDefaultFooterString()));
        if (docx.pageWidth > 0 && docx.pageHeight > 0) {
            Paper paper = new Paper();
            paper.setSize(docx.pageWidth, docx.pageHeight);
            paper.setImageableArea(docx.pageLeftMargin, docx.pageTopMargin, docx.pageWidth - docx.pageLeftMargin - docx.pageRightMargin, docx.pageHeight - docx.pageTopMargin - docx.pageBottomMargin);
            PageFormat pageFormat = new PageFormat();
            pageFormat.setPaper(paper);
            setDefaultPrintPageFormat(pageFormat);
        }
    }

    public URL getAbsoluteDocumentTranslationURL() {
        return absoluteDocumentTranslationURL;
    }

    /** Sets the URL that relative links and images of the content resolve against. */
    public void setAbsoluteDocumentTranslationURL(URL url) {
        absoluteDocumentTranslationURL = url;
        JEditorPane[] panes = {getInternalJEditorPane(), previewPane};
        for (JEditorPane pane : panes)
            if (pane != null && pane.getDocument() instanceof HTMLDocument)
                ((HTMLDocument)pane.getDocument()).setBase(url);
    }

    /** The URL made relative to the document's location, or unchanged when it cannot be. */
    public String getRelativePath(String location) {
        URL base = absoluteDocumentTranslationURL;
        if (base == null && getInternalJEditorPane() != null && getInternalJEditorPane().getDocument() instanceof HTMLDocument)
            base = ((HTMLDocument)getInternalJEditorPane().getDocument()).getBase();
        try {
            URI baseURI = base.toURI();
            URI target = new URI(location);
            if (!Objects.equals(baseURI.getScheme(), target.getScheme()) || !Objects.equals(baseURI.getAuthority(), target.getAuthority()) || target.getPath() == null || !target.getPath().startsWith("/"))
                return location;
            String[] from = baseURI.getPath().split("/", -1);
            String[] to = target.getPath().split("/", -1);
            int common = 0;
            while (common < from.length - 1 && common < to.length - 1 && from[common].equals(to[common]))
                common++;
            StringBuilder relative = new StringBuilder();
            for (int i = common; i < from.length - 1; i++)
                relative.append("../");
            for (int i = common; i < to.length; i++)
                relative.append(to[i]).append(i < to.length - 1 ? "/" : "");
            return relative.toString();
        } catch (Exception e) {
            return location;
        }
    }

    /** The open command: chooses a file and opens it by its kind (DOCX, RTF, else HTML or text). */
    void openFileCommand() {
        if (isLocalFileBrowsingDisabled())
            return;
        if (openFileChooser == null) {
            openFileChooser = new obnotia.administration.editors.filechooser.CustomFileChooser();
            openFileChooser.htmlPanel = this;
        }
        openFileChooser.setTextFilter();
        if (openFileChooser.showOpenDialog(SwingUtilities.getWindowAncestor(this)) != JFileChooser.APPROVE_OPTION)
            return;
        File file = openFileChooser.getSelectedFile();
        String name = file.getName().toLowerCase();
        try {
            if (name.endsWith(".docx"))
                openDocxFile(file);
            else if (name.endsWith(".rtf"))
                openRTFFile(file.toURI().toURL());
            else
                openLocation(file.getPath());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    // ---- Saving, DOCX/FO/MIME output, e-mail and upload ----
    boolean embedAllImagesInsideTheDocument = false;
    boolean uploadContentAsMultipartFormData = true;
    boolean publishContentUsingWebDAV = false;
    boolean generateUniqueImageFilenames = false;
    String uploadedObjectsTranslationPath;
    long maxFileUploadSize = -1;
    String foContentCache;
    obnotia.administration.editors.filechooser.CustomFileChooser saveFileChooser;

    /** Asks for a file and saves the whole document there as HTML; false when cancelled or failed. */
    public boolean saveFile() {
        File file = chooseSaveFile("html");
        if (file == null)
            return false;
        try {
            writeToLocation(file.getPath(), true);
            return true;
        } catch (Exception e) {
            showSaveError(e);
            return false;
        }
    }

    /**
     * Saves the document, whole or its body only, to a file path or file: URL, or sends it to an
     * http(s) URL: PUT when publishing with WebDAV, else POST.
     */
    public void saveToLocation(String location, boolean entireFile) {
        try {
            writeToLocation(location, entireFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void writeToLocation(String location, boolean entireFile) throws Exception {
        String html = outputHTML(entireFile);
        String charset = outputCharset(html);
        byte[] bytes = html.getBytes(charset);
        String lower = location.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:")) {
            send(new URL(location), publishContentUsingWebDAV ? "PUT" : "POST", "text/html; charset=" + charset, bytes);
        } else {
            File file = lower.startsWith("file:") ? new File(new URL(location).toURI()) : new File(location);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
        }
        resetDocumentEdited();
    }

    /** The HTML to write out: the whole document or its body, with its images inside it when asked. */
    String outputHTML(boolean entireFile) {
        String html = entireFile ? getContent() : getBodyContent();
        return embedAllImagesInsideTheDocument ? embedImages(html) : html;
    }

    /** The charset the HTML declares, else the default charset, else UTF-8. */
    String outputCharset(String html) {
        java.util.regex.Matcher declared = java.util.regex.Pattern.compile("(?i)<meta[^>]*charset\\s*=\\s*[\"']?([\\w.:-]+)").matcher(html);
        if (declared.find() && java.nio.charset.Charset.isSupported(declared.group(1)))
            return declared.group(1);
        return defaultCharset != null && java.nio.charset.Charset.isSupported(defaultCharset) ? defaultCharset : "UTF-8";
    }

    /** Sends the body to the URL; an answer other than 2xx is an IOException. */
    static void send(URL url, String method, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        int code = connection.getResponseCode();
        connection.disconnect();
        if (code < 200 || code > 299)
            throw new IOException(method + " " + url + ": HTTP " + code);
    }

    /** A file chosen in a save dialog, with the extension added when it has none; null when cancelled. */
    File chooseSaveFile(String extension) {
        if (isLocalFileBrowsingDisabled())
            return null;
        if (saveFileChooser == null) {
            saveFileChooser = new obnotia.administration.editors.filechooser.CustomFileChooser();
            saveFileChooser.htmlPanel = this;
        }
        // a document opened from a file is offered under its own name
        if (absoluteDocumentTranslationURL != null && "file".equals(absoluteDocumentTranslationURL.getProtocol())) {
            try {
                File document = new File(absoluteDocumentTranslationURL.toURI());
                String name = document.getName().lastIndexOf('.') > 0 ? document.getName().substring(0, document.getName().lastIndexOf('.')) : document.getName();
                saveFileChooser.setSelectedFile(new File(document.getParentFile(), name + "." + extension));
            } catch (URISyntaxException e) {
            }
        }
        if (extension.equals("html"))
            saveFileChooser.setTextFilter();
        else if (extension.equals("docx"))
            saveFileChooser.setDocxFilter();
        else {
            saveFileChooser.resetFilter();
            saveFileChooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("*." + extension, extension));
        }
        if (saveFileChooser.showSaveDialog(SwingUtilities.getWindowAncestor(this)) != JFileChooser.APPROVE_OPTION)
            return null;
        File file = saveFileChooser.getSelectedFile();
        return saveFileChooser.getExtension(file) == null ? new File(file.getPath() + "." + extension) : file;
    }

    void showSaveError(Exception e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), e.toString(), getTranslatedString("Save"), JOptionPane.ERROR_MESSAGE);
    }

    /** Asks for a file and writes the document there as DOCX; false when cancelled or failed. */
    public boolean saveDocxFile() {
        File file = chooseSaveFile("docx");
        if (file == null)
            return false;
        try {
            writeDocx(file);
            return true;
        } catch (Exception e) {
            showSaveError(e);
            return false;
        }
    }

    public void saveDocxFile(String path) {
        try {
            writeDocx(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void writeDocx(File file) throws IOException {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            new DocxWriter(this).write(out);
        }
    }

    /** Asks for a file and writes the document there as an e-mail message (.eml); false when cancelled or failed. */
    public boolean saveAsEmailMessageFile() {
        File file = chooseSaveFile("eml");
        if (file == null)
            return false;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            writeContentAsMultipartMimeMessageToStream(out);
            return true;
        } catch (Exception e) {
            showSaveError(e);
            return false;
        }
    }

    public void saveAsEmailMessageFile(String path) {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            writeContentAsMultipartMimeMessageToStream(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The document as a multipart/related MIME message, its local images as parts the HTML refers to by cid. */
    public String getContentAsMultipartMimeMessage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeContentAsMultipartMimeMessageToStream(out);
        try {
            return out.toString("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the MIME message of getContentAsMultipartMimeMessage; a failure is thrown unchecked. */
    public void writeContentAsMultipartMimeMessageToStream(OutputStream out) {
        try {
            createMimeMessage(jakarta.mail.Session.getInstance(new Properties())).writeTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (jakarta.mail.MessagingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A message whose body is multipart/related: the HTML first, then each local image (a file or
     * a data: URI) once, as an inline part whose Content-ID the HTML's image sources name. With
     * all images embedded, the HTML carries them as data: URIs instead.
     */
    jakarta.mail.internet.MimeMessage createMimeMessage(jakarta.mail.Session session) throws jakarta.mail.MessagingException {
        final jakarta.mail.internet.MimeMultipart related = new jakarta.mail.internet.MimeMultipart("related");
        final Hashtable contentIds = new Hashtable();
        final Vector images = new Vector();
        String html = getContent();
        if (embedAllImagesInsideTheDocument) {
            html = embedImages(html);
        } else {
            html = replaceImageSources(html, new java.util.function.Function<String, String>() {
                public String apply(String source) {
                    URL url = source.regionMatches(true, 0, "data:", 0, 5) ? null : imageURL(source);
                    if (url != null && !url.getProtocol().equals("file") && !url.getProtocol().equals("jar"))
                        return null;
                    if (contentIds.get(source) == null) {
                        byte[] data = readImage(source);
                        if (data == null)
                            return null;
                        String name = url == null ? "image" + (images.size() + 1) : new File(url.getPath()).getName();
                        contentIds.put(source, "image" + (images.size() + 1) + "." + UUID.randomUUID() + "@htmleditor");
                        images.add(new Object[] { data, imageContentType(data, name), name, contentIds.get(source) });
                    }
                    return "cid:" + contentIds.get(source);
                }
            });
        }
        jakarta.mail.internet.MimeBodyPart htmlPart = new jakarta.mail.internet.MimeBodyPart();
        htmlPart.setText(html, "UTF-8", "html");
        related.addBodyPart(htmlPart);
        for (int i = 0; i < images.size(); i++) {
            Object[] image = (Object[]) images.get(i);
            jakarta.mail.internet.MimeBodyPart part = new jakarta.mail.internet.MimeBodyPart();
            part.setDataHandler(new jakarta.activation.DataHandler(new jakarta.mail.util.ByteArrayDataSource((byte[]) image[0], (String) image[1])));
            part.setContentID("<" + image[3] + ">");
            part.setDisposition(jakarta.mail.Part.INLINE);
            part.setFileName((String) image[2]);
            related.addBodyPart(part);
        }
        jakarta.mail.internet.MimeMessage message = new jakarta.mail.internet.MimeMessage(session);
        message.setContent(related);
        message.saveChanges();
        return message;
    }

    /** Sends the document as an HTML e-mail (the MIME message above) over SMTP; true when the server accepted it. */
    public boolean sendEntireContentAsEmailMessage(String smtpHost, int port, String from, String to, String subject) {
        try {
            Properties properties = new Properties();
            properties.put("mail.smtp.host", smtpHost);
            properties.put("mail.smtp.port", String.valueOf(port));
            jakarta.mail.internet.MimeMessage message = createMimeMessage(jakarta.mail.Session.getInstance(properties));
            message.setFrom(new jakarta.mail.internet.InternetAddress(from));
            message.setRecipients(jakarta.mail.Message.RecipientType.TO, jakarta.mail.internet.InternetAddress.parse(to.replace(';', ',')));
            message.setSubject(subject, "UTF-8");
            message.setSentDate(new Date());
            jakarta.mail.Transport.send(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Publishes the document, whole or its body only, with its local images: as one
     * multipart/form-data POST (the HTML in part "content", the images in parts "image1", "image2"
     * ...), or with WebDAV as a PUT for each file, the images beside the document or under the
     * translation path. Image sources are rewritten to the translation path plus the uploaded
     * name. Nothing is sent when a file is larger than the maximum upload size.
     */
    public boolean uploadMultipartContent(String location, boolean entireFile) {
        try {
            URL url = new URL(location);
            final String path = uploadedObjectsTranslationPath == null ? "" : uploadedObjectsTranslationPath;
            final Hashtable names = new Hashtable();
            final Vector files = new Vector();
            String html = entireFile ? getContent() : getBodyContent();
            if (embedAllImagesInsideTheDocument) {
                html = embedImages(html);
            } else {
                html = replaceImageSources(html, new java.util.function.Function<String, String>() {
                    public String apply(String source) {
                        URL image = source.regionMatches(true, 0, "data:", 0, 5) ? null : imageURL(source);
                        if (image == null || !image.getProtocol().equals("file"))
                            return null;
                        if (names.get(source) == null) {
                            byte[] data = readImage(source);
                            if (data == null)
                                return null;
                            String name = new File(image.getPath()).getName().replaceAll("[^\\w.-]", "_");
                            if (generateUniqueImageFilenames) {
                                int dot = name.lastIndexOf('.');
                                String unique = "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                                name = dot > 0 ? name.substring(0, dot) + unique + name.substring(dot) : name + unique;
                            }
                            names.put(source, name);
                            files.add(new Object[] { name, data, imageContentType(data, name) });
                        }
                        return path + names.get(source);
                    }
                });
            }
            String charset = outputCharset(html);
            String documentName = new File(url.getPath()).getName();
            files.insertElementAt(new Object[] { documentName.length() > 0 ? documentName : "index.html", html.getBytes(charset), "text/html; charset=" + charset }, 0);
            for (int i = 0; i < files.size(); i++)
                if (maxFileUploadSize >= 0 && ((byte[]) ((Object[]) files.get(i))[1]).length > maxFileUploadSize)
                    return false;
            if (publishContentUsingWebDAV) {
                for (int i = 0; i < files.size(); i++) {
                    Object[] file = (Object[]) files.get(i);
                    send(i == 0 ? url : new URL(url, path + file[0]), "PUT", (String) file[2], (byte[]) file[1]);
                }
            } else if (uploadContentAsMultipartFormData) {
                String boundary = "----HTMLEditorBoundary" + UUID.randomUUID().toString().replace("-", "");
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                for (int i = 0; i < files.size(); i++) {
                    Object[] file = (Object[]) files.get(i);
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + (i == 0 ? "content" : "image" + i) + "\"; filename=\""
                        + file[0] + "\"\r\nContent-Type: " + file[2] + "\r\n\r\n").getBytes("UTF-8"));
                    body.write((byte[]) file[1]);
                    body.write("\r\n".getBytes("UTF-8"));
                }
                body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                send(url, "POST", "multipart/form-data; boundary=" + boundary, body.toByteArray());
            } else {
                send(url, "POST", "text/html; charset=" + charset, html.getBytes(charset));
            }
            resetDocumentEdited();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setUploadContentAsMultipartFormData(boolean multipart) {
        uploadContentAsMultipartFormData = multipart;
    }

    /** Where the server keeps uploaded images, as the image sources are to name it ("images/", "/files/" ...). */
    public void setUploadedObjectsTranslationPath(String path) {
        uploadedObjectsTranslationPath = path == null || path.length() == 0 || path.endsWith("/") ? path : path + "/";
    }

    public void setPublishContentUsingWebDAV(boolean webDAV) {
        publishContentUsingWebDAV = webDAV;
    }

    public void setGenerateUniqueImageFilenames(boolean unique) {
        generateUniqueImageFilenames = unique;
    }

    /** The largest file an upload sends, in bytes or with a KB, MB or GB unit; null or empty for no limit. */
    public void setMaxFileUploadSize(String size) {
        maxFileUploadSize = -1;
        if (size == null || size.trim().length() == 0)
            return;
        String value = size.trim().toUpperCase();
        long unit = 1;
        String[] units = { "KB", "MB", "GB" };
        for (int i = 0; i < units.length; i++) {
            if (value.endsWith(units[i])) {
                unit = 1L << (10 * (i + 1));
                value = value.substring(0, value.length() - 2).trim();
            }
        }
        if (value.endsWith("B"))
            value = value.substring(0, value.length() - 1).trim();
        try {
            maxFileUploadSize = (long) (Double.parseDouble(value) * unit);
        } catch (NumberFormatException e) {
        }
    }

    /** With the flag on, saved, uploaded and mailed HTML carries its images as data: URIs. */
    public void setEmbedAllImagesInsideTheDocument(boolean embed) {
        embedAllImagesInsideTheDocument = embed;
    }

    public boolean isEmbedAllImagesInsideTheDocument() {
        return embedAllImagesInsideTheDocument;
    }

    static final java.util.regex.Pattern IMAGE_SOURCE = java.util.regex.Pattern.compile("(?is)(<img\\b[^>]*?\\ssrc\\s*=\\s*)(\"[^\"]*\"|'[^']*'|[^\\s>]+)");

    /** The HTML with each image source replaced by what the function gives for it; null keeps the source. */
    static String replaceImageSources(String html, java.util.function.Function<String, String> replacement) {
        java.util.regex.Matcher m = IMAGE_SOURCE.matcher(html);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String source = m.group(2);
            if (source.startsWith("\"") || source.startsWith("'"))
                source = source.substring(1, source.length() - 1);
            String replaced = replacement.apply(source.replace("&amp;", "&"));
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(replaced == null ? m.group() : m.group(1) + "\"" + replaced.replace("&", "&amp;").replace("\"", "&quot;") + "\""));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The HTML with every image it can read carried inside it as a data: URI. */
    String embedImages(String html) {
        return replaceImageSources(html, new java.util.function.Function<String, String>() {
            public String apply(String source) {
                byte[] data = source.regionMatches(true, 0, "data:", 0, 5) ? null : readImage(source);
                return data == null ? null : "data:" + imageContentType(data, source) + ";base64," + Base64.getEncoder().encodeToString(data);
            }
        });
    }

    /** The URL a source or link names, resolved against the document's location; null when it names none. */
    URL imageURL(String source) {
        URL base = absoluteDocumentTranslationURL != null ? absoluteDocumentTranslationURL : ((HTMLDocument) htmlPane.getDocument()).getBase();
        try {
            return base != null ? new URL(base, source) : new URL(source);
        } catch (MalformedURLException e) {
            try {
                return new File(source).toURI().toURL();
            } catch (MalformedURLException notFile) {
                return null;
            }
        }
    }

    /** The bytes of an image: decoded from a data: URI or read from its URL; null when they cannot be had. */
    byte[] readImage(String source) {
        if (source == null)
            return null;
        try {
            if (source.regionMatches(true, 0, "data:", 0, 5)) {
                int comma = source.indexOf(',');
                String data = source.substring(comma + 1);
                if (source.substring(0, comma).toLowerCase().endsWith(";base64"))
                    return Base64.getMimeDecoder().decode(data);
                return URLDecoder.decode(data.replace("+", "%2B"), "ISO-8859-1").getBytes("ISO-8859-1");
            }
            try (InputStream in = imageURL(source).openStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The MIME type of image bytes, by their signature, else by the name. */
    static String imageContentType(byte[] data, String name) {
        String start = new String(data, 0, Math.min(data.length, 64), java.nio.charset.StandardCharsets.ISO_8859_1);
        if (start.startsWith("\u0089PNG"))
            return "image/png";
        if (start.startsWith("\u00FF\u00D8"))
            return "image/jpeg";
        if (start.startsWith("GIF8"))
            return "image/gif";
        if (start.startsWith("BM"))
            return "image/bmp";
        if (start.startsWith("II*") || start.startsWith("MM\u0000*"))
            return "image/tiff";
        if (start.contains("<svg") || name.toLowerCase().endsWith(".svg"))
            return "image/svg+xml";
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    /** The document as an XSL-FO document. */
    public String getFOXMLContent() {
        return new FOWriter(this).write();
    }

    /** Makes a new XSL-FO snapshot and gives its length; the portions are cut from that snapshot. */
    public int getFOXMLContentLenght() {
        foContentCache = getFOXMLContent();
        return foContentCache.length();
    }

    public String getFOXMLContentPortion(int offset, int length) {
        if (foContentCache == null)
            foContentCache = getFOXMLContent();
        return portion(foContentCache, offset, length);
    }

    // ---- Printing and PDF export ----
    String printHeader;
    String printFooter;
    String printFirstPageHeader;
    String printPageNumber;
    boolean quickPrint;
    PageFormat defaultPrintPageFormat;
    String externalStyleSheetForPrint;
    boolean scaleContentToFitWidthInPrint;
    boolean directPrint;
    boolean printingHost;
    public boolean printingNow;
    static boolean renderInvisibleContent;
    String pdfExportOutputEncoding = "Cp1252";
    /**
     * The job printing goes to; null for the platform's default job.
     */
    PrinterJob printerJob;

    /**
     * Prints the document: page setup unless quick print, the print dialog unless direct print.
     */
    public void printFile() {
        obnotia.administration.printing.PrintingSystem printingSystem = createPrintingSystem(quickPrint);
        try {
            printingSystem.print(getInternalJEditorPane());
        } finally {
            setRenderInvisibleContent(false);
        }
    }

    /**
     * A printing system for the default page format, carrying the print header, footer,
     * first-page header and page numbers.
     */
    obnotia.administration.printing.PrintingSystem createPrintingSystem(boolean quick) {
        PageFormat pageFormat = getDefaultPrintPageFormat();
        if (pageFormat == null) {
            pageFormat = (printerJob != null ? printerJob : PrinterJob.getPrinterJob()).defaultPage();
        }
        obnotia.administration.printing.PrintingSystem printingSystem = printerJob != null ? new obnotia.administration.printing.PrintingSystem(quick, pageFormat, printerJob) : new obnotia.administration.printing.PrintingSystem(quick, pageFormat);
        if (printingSystem.isPrintCancelled()) {
            return printingSystem;
        }
        if (printFirstPageHeader != null) {
            printingSystem.setFirstPageHeader(withPrintPlaceholders(printFirstPageHeader));
        }
        if (printHeader != null) {
            printingSystem.setHeader(withPrintPlaceholders(printHeader));
        }
        if (printFooter != null) {
            printingSystem.setFooter(withPrintPlaceholders(printFooter));
        }
        if (printPageNumber != null) {
            printingSystem.setGeneratePageNumbers(withPrintPlaceholders(printPageNumber));
        }
        return printingSystem;
    }

    /**
     * A header or footer a host sets may carry the page-number placeholders under the PDF
     * generator's name, as the DOCX parser writes them; printing reads the editor's.
     */
    static String withPrintPlaceholders(String text) {
        return text.replace("@#ObnotiaPDFGenerator-", "@#ObnotiaHTMLEditor-");
    }

    public void setPrintHeader(String header) { printHeader = header; }
    public void setPrintFooter(String footer) { printFooter = footer; }
    public void setPrintFirstPageHeader(String header) { printFirstPageHeader = header; }
    public void setPrintPageNumber(String pageNumber) { printPageNumber = pageNumber; }
    public void setQuickPrint(boolean quick) { quickPrint = quick; }
    public PageFormat getDefaultPrintPageFormat() { return defaultPrintPageFormat; }
    public void setDefaultPrintPageFormat(PageFormat pageFormat) { defaultPrintPageFormat = pageFormat; }
    public String getExternalStyleSheetForPrint() { return externalStyleSheetForPrint; }
    public void setExternalStyleSheetForPrint(String location) { externalStyleSheetForPrint = location; }
    public boolean isScaleContentToFitWidthInPrint() { return scaleContentToFitWidthInPrint; }
    public void setScaleContentToFitWidthInPrint(boolean scale) { scaleContentToFitWidthInPrint = scale; }
    public boolean isDirectPrint() { return directPrint; }
    public void setDirectPrint(boolean direct) { directPrint = direct; }
    public boolean isPrintingHost() { return printingHost; }

    /**
     * Marks an off-screen editor that lays out a document for printing; its views then lay out
     * and paint for print.
     */
    public void setPrintingHost(boolean host) {
        printingHost = host;
        printingNow = host;
    }

    public static boolean isRenderInvisibleContent() { return renderInvisibleContent; }
    public static void setRenderInvisibleContent(boolean render) { renderInvisibleContent = render; }

    /**
     * Asks for a PDF file and writes the document there with the pages of printing.
     */
    public void exportAsPDF() {
        if (isLocalFileBrowsingDisabled()) return;
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("PDF", "pdf"));
        if (chooser.showSaveDialog(SwingUtilities.getWindowAncestor(this)) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        if (!file.getName().toLowerCase().endsWith(".pdf")) {
            file = new File(file.getPath() + ".pdf");
        }
        try {
            exportAsPDF(file);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), e.toString(), "PDF", JOptionPane.ERROR_MESSAGE);
        }
    }

    void exportAsPDF(File file) throws Exception {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            new obnotia.administration.editors.pdfexport.PDFExportSystem(createPrintingSystem(true), pdfExportOutputEncoding).export(getInternalJEditorPane(), out);
        } finally {
            out.close();
            setRenderInvisibleContent(false);
        }
    }

    public void setPDFExportOutputEncoding(String encoding) { pdfExportOutputEncoding = encoding; }

    // ---- Spell checking ----
    private SilentSpell silentSpell;
    private String externalDictionary;
    private String externalDictionaryEncoding;
    private boolean appendExternalDictionary;
    private boolean disableSpellcheckerDialog;

    /**
     * Checks the spelling from now on with the dictionary at this URL (or class-path resource)
     * in place of the bundled English one.
     */
    public void setExternalDictionary(String url) { externalDictionary = url; spellDictionaryChanged(); }
    public void setAppendExternalDictionaryToExistingOne(boolean append) { appendExternalDictionary = append; spellDictionaryChanged(); }
    public void setExternalDictionaryEncoding(String encoding) { externalDictionaryEncoding = encoding; spellDictionaryChanged(); }
    public void switchExternalDictionary(String url) { setExternalDictionary(url); }
    public void loadDefaultDictionary() { externalDictionary = null; spellDictionaryChanged(); }

    /**
     * The dictionary is shared and loaded when next used: drop the loaded one and check again.
     */
    private void spellDictionaryChanged() {
        SilentSpell.resetDictionary();
        if (silentSpell != null) {
            silentSpell.externalDictionary = externalDictionary;
            silentSpell.externalDictionaryEncoding = externalDictionaryEncoding;
            silentSpell.appendExternalDictionary = appendExternalDictionary;
            silentSpell.checkNow();
        }
    }

    /**
     * Marks the misspelled words of the visible part of the visual pane while the user types or
     * scrolls; false removes the marks.
     */
    public void setAsYouTypeSpellcheckingEnabled(boolean enabled) {
        if (enabled && silentSpell == null && !GraphicsEnvironment.isHeadless()) {
            silentSpell = new SilentSpell(getInternalJEditorPane(), this);
            silentSpell.externalDictionary = externalDictionary;
            silentSpell.externalDictionaryEncoding = externalDictionaryEncoding;
            silentSpell.appendExternalDictionary = appendExternalDictionary;
            silentSpell.start();
        }
        else if (!enabled && silentSpell != null) {
            silentSpell.stop();
            silentSpell = null;
        }
    }
    public boolean isAsYouTypeSpellcheckingEnabled() { return silentSpell != null; }
    public void setDisableSpellcheckerDialog(boolean disable) { disableSpellcheckerDialog = disable; }
    public boolean isDisableSpellcheckerDialog() { return disableSpellcheckerDialog; }

    /**
     * A host that checks words with its own checker overrides this; null uses the dictionary.
     */
    public SpellingWordsEvaluatorAndSuggestor getSpellingWordsEvaluatorAndSuggestor() { return null; }
    public void performInternalSpellCheck() { if (silentSpell != null) silentSpell.checkNow(); }
    /** The dialog adds the word to the custom words itself and asks for the recheck; nothing is left to do here. */
    public void setLastAddedWordToDictionary(String word) { }

    /**
     * The spell-check dialog, on the visual pane from its start; it blocks until closed.
     */
    void showSpellcheckDialog() {
        if (disableSpellcheckerDialog) return;
        Window owner = SwingUtilities.getWindowAncestor(this);
        Spellcheck spellcheck = owner instanceof Dialog ? new Spellcheck((Dialog) owner, true)
                : new Spellcheck(owner instanceof Frame ? (Frame) owner : null, true);
        spellcheck.setHTMLEditor(this);
        SilentSpell.loadDictionary(spellcheck, externalDictionary, externalDictionaryEncoding, appendExternalDictionary);
        spellcheck.setTargetTextComponent(getInternalJEditorPane());
        spellcheck.startSpellChecking();
        spellcheck.dispose();
    }

    // ---- Property dialogs, font and colour choosers, file browsing, equation editor, rulers ----
    public ColorChooserDialog colorChooserDialog;
    boolean showRulers = false;
    Ruler horizontalRuler;
    Ruler verticalRuler;
    JComponent rulerGuideLine;
    CaretListener rulerCaretListener;
    boolean localFileBrowsingDisabled = false;
    boolean disableTableBackgrounds = false;
    boolean equationEditorIntegrationEnabled = true;
    obnotia.administration.editors.extensions.BrowsableComponent browsableComponent;
    String remoteBrowseLocation;
    RemoteFileDialog remoteFileDialog;
    obnotia.administration.editors.filechooser.CustomFileChooser customFileChooser;
    Hashtable styleClassSelectors = new Hashtable();

    public boolean isShowRulers() {
        return showRulers;
    }

    /**
     * Shows a horizontal ruler above and a vertical ruler beside the visual pane (as headers of its
     * scroll pane). The horizontal ruler follows the paragraph at the caret.
     */
    public void setShowRulers(boolean show) {
        showRulers = show;
        JEditorPane pane = getInternalJEditorPane();
        if (pane == null) return;
        JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, pane);
        if (show && horizontalRuler == null) {
            horizontalRuler = new Ruler(Ruler.HORIZONTAL, true);
            horizontalRuler.htmlEditor = this;
            verticalRuler = new Ruler(Ruler.VERTICAL, true);
            verticalRuler.htmlEditor = this;
            rulerCaretListener = new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    updateRulerMargins((EditorHTMLDocument) getInternalJEditorPane().getDocument());
                }
            };
        }
        if (horizontalRuler == null) return;
        pane.removeComponentListener(horizontalRuler);
        pane.removeComponentListener(verticalRuler);
        pane.removeCaretListener(rulerCaretListener);
        if (show) {
            horizontalRuler.setPreferredWidth(pane.getWidth());
            verticalRuler.setPreferredHeight(pane.getHeight());
            pane.addComponentListener(horizontalRuler);
            pane.addComponentListener(verticalRuler);
            pane.addCaretListener(rulerCaretListener);
            updateRulerMargins((EditorHTMLDocument) pane.getDocument());
        }
        if (scroll != null) {
            scroll.setColumnHeaderView(show ? horizontalRuler : null);
            scroll.setRowHeaderView(show ? verticalRuler : null);
            scroll.revalidate();
            scroll.repaint();
        }
    }

    /**
     * Sets the horizontal ruler's marks from the paragraph at the caret: the left and right edges
     * of its content, where its first line starts and where the content of the enclosing list
     * starts, scaled like the ruler when zoomed in.
     */
    public void updateRulerMargins(EditorHTMLDocument doc) {
        if (horizontalRuler == null || !showRulers) return;
        JEditorPane pane = getInternalJEditorPane();
        Element paragraph = doc.getParagraphElement(pane.getCaretPosition());
        Object[] found = rulerViewAllocation(pane, paragraph);
        if (found == null) return;
        View view = (View) found[0];
        Rectangle box = (Rectangle) found[1];
        Rectangle firstLine = view.getChildAllocation(0, box).getBounds();
        int left = firstLine.x;
        int right = box.x + box.width;
        if (view instanceof CustomParagraphView) {
            left = box.x + ((CustomParagraphView) view).getLeftInset();
            right -= ((CustomParagraphView) view).getRightInset();
        }
        Element list = rulerListElement(paragraph);
        Object[] listFound = list == null ? null : rulerViewAllocation(pane, list);
        double scale = ((CustomEditorPane) pane).scale > 1 ? ((CustomEditorPane) pane).scale : 1;
        horizontalRuler.setCurrentMark((int) (left * scale));
        horizontalRuler.setCurrentFirstLineMark((int) (firstLine.x * scale));
        horizontalRuler.setCurrentRightMark((int) (right * scale));
        horizontalRuler.setCurrentListPaddingMark(listFound == null ? -100 : (int) (((View) listFound[0]).getChildAllocation(0, (Rectangle) listFound[1]).getBounds().x * scale));
        horizontalRuler.repaint();
    }

    /**
     * The view of the element and its allocation in the pane's unscaled coordinates, or null when
     * it is not laid out or has no children.
     */
    Object[] rulerViewAllocation(JEditorPane pane, Element element) {
        Insets insets = pane.getInsets();
        Shape alloc = new Rectangle(insets.left, insets.top, pane.getWidth() - insets.left - insets.right, pane.getHeight() - insets.top - insets.bottom);
        View view = pane.getUI().getRootView(pane);
        int pos = element.getStartOffset();
        while (view != null && alloc != null && view.getElement() != element) {
            int index = view.getViewIndex(pos, Position.Bias.Forward);
            if (index < 0) return null;
            alloc = view.getChildAllocation(index, alloc);
            view = view.getView(index);
        }
        if (view == null || alloc == null || view.getViewCount() == 0 || view.getChildAllocation(0, alloc) == null) return null;
        return new Object[] {view, alloc.getBounds()};
    }

    Element rulerListElement(Element element) {
        for (Element e = element.getParentElement(); e != null; e = e.getParentElement()) {
            Object name = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (name == HTML.Tag.UL || name == HTML.Tag.OL) return e;
        }
        return null;
    }

    /** The element's CSS length in pixels, from its own attributes or the style sheet; 0 if none. */
    float rulerCSSPixels(Element element, javax.swing.text.html.CSS.Attribute key) {
        Object value = ObnotiaUtilities.getStyleSheetCSSValueForElement(element, key);
        if (value == null) return 0;
        float pixels = ObnotiaUtilities.getNumberFromCSString(value.toString());
        return pixels < 0 ? 0 : pixels;
    }

    /** Draws the guide line over the visual pane at the ruler position x while a mark is dragged. */
    public void moveHorizontalRuler(int x) {
        JEditorPane pane = getInternalJEditorPane();
        Component viewport = pane.getParent() instanceof JViewport ? pane.getParent() : pane;
        if (rulerGuideLine == null) {
            rulerGuideLine = new JComponent() {
                protected void paintComponent(Graphics g) {
                    g.setColor(Color.gray);
                    for (int y = 0; y < getHeight(); y += 6) g.drawLine(0, y, 0, y + 3);
                }
            };
            getLayeredPane().add(rulerGuideLine, JLayeredPane.DRAG_LAYER);
        }
        Point top = SwingUtilities.convertPoint(viewport, 0, 0, getLayeredPane());
        Point at = SwingUtilities.convertPoint(horizontalRuler != null ? (Component) horizontalRuler : pane, x, 0, getLayeredPane());
        rulerGuideLine.setBounds(at.x, top.y, 1, viewport.getHeight());
        rulerGuideLine.setVisible(true);
    }

    public void hideHorizontalRuler() {
        if (rulerGuideLine != null) rulerGuideLine.setVisible(false);
    }

    public void increaseIndent(int dx) {
        changeParagraphCSS(javax.swing.text.html.CSS.Attribute.MARGIN_LEFT, dx, false);
    }

    public void increaseFirstLineIndent(int dx) {
        changeParagraphCSS(javax.swing.text.html.CSS.Attribute.TEXT_INDENT, dx, false);
    }

    public void increasePadding(int dx) {
        changeParagraphCSS(javax.swing.text.html.CSS.Attribute.PADDING_LEFT, dx, true);
    }

    public void increaseRightMargin(int dx) {
        changeParagraphCSS(javax.swing.text.html.CSS.Attribute.MARGIN_RIGHT, dx, false);
    }

    /**
     * Adds dx pixels (never going below 0) to the CSS length of each paragraph in the selection,
     * or of the list around it when onList is set. An implied paragraph becomes a P so that its
     * style is written out.
     */
    void changeParagraphCSS(javax.swing.text.html.CSS.Attribute key, int dx, boolean onList) {
        JEditorPane pane = getInternalJEditorPane();
        EditorHTMLDocument doc = (EditorHTMLDocument) pane.getDocument();
        Vector elements = new Vector();
        int pos = pane.getSelectionStart();
        do {
            Element paragraph = doc.getParagraphElement(pos);
            Element target = onList ? rulerListElement(paragraph) : paragraph;
            if (target != null && !elements.contains(target)) elements.addElement(target);
            pos = paragraph.getEndOffset();
        } while (pos < pane.getSelectionEnd());
        for (int i = 0; i < elements.size(); i++) {
            Element element = (Element) elements.elementAt(i);
            SimpleAttributeSet attrs = new SimpleAttributeSet(element.getAttributes());
            doc.getStyleSheet().addCSSAttribute(attrs, key, Math.max(0, Math.round(rulerCSSPixels(element, key)) + dx) + "px");
            if (attrs.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMPLIED) attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.P);
            replaceElementAttributes(element, attrs);
        }
        updateRulerMargins(doc);
    }

    /**
     * Gives the element exactly the given attributes and refreshes the views over it: the
     * attributes are replaced under the document's write lock, then an empty paragraph attribute
     * change over the element's range notifies the views and the document's listeners.
     */
    void replaceElementAttributes(Element element, AttributeSet attrs) {
        EditorHTMLDocument doc = (EditorHTMLDocument) element.getDocument();
        AttributeSet copy = attrs.copyAttributes();
        doc.lock();
        try {
            MutableAttributeSet old = (MutableAttributeSet) element.getAttributes();
            old.removeAttributes(new Vector(Collections.list(old.getAttributeNames())).elements());
            old.addAttributes(copy);
        } finally {
            doc.unlock();
        }
        doc.setParagraphAttributes(element.getStartOffset(), element.getEndOffset() - element.getStartOffset() - 1, SimpleAttributeSet.EMPTY, false);
    }

    public void setLocalFileBrowsingDisabled(boolean disabled) {
        localFileBrowsingDisabled = disabled;
    }

    public boolean isLocalFileBrowsingDisabled() {
        return localFileBrowsingDisabled;
    }

    /** A chooser of the integrator that the dialogs' Browse buttons open instead of the built-in ones. */
    public void setBrowsableComponent(obnotia.administration.editors.extensions.BrowsableComponent browsable) {
        browsableComponent = browsable;
    }

    /** The URL of a listing page that the dialogs' Browse buttons show in a RemoteFileDialog. */
    public void setRemoteBrowseLocation(String location) {
        remoteBrowseLocation = location;
        remoteFileDialog = null;
    }

    public void setDisableTableBackgrounds(boolean disable) {
        disableTableBackgrounds = disable;
    }

    public boolean isDisableTableBackgrounds() {
        return disableTableBackgrounds;
    }

    JFileChooser getDialogFileChooser() {
        if (localFileBrowsingDisabled) return null;
        if (customFileChooser == null) {
            customFileChooser = new obnotia.administration.editors.filechooser.CustomFileChooser();
            customFileChooser.htmlPanel = this;
        }
        return customFileChooser;
    }

    RemoteFileDialog getDialogRemoteFileDialog() {
        if (remoteBrowseLocation == null) return null;
        if (remoteFileDialog == null) {
            Window window = SwingUtilities.getWindowAncestor(this);
            remoteFileDialog = new RemoteFileDialog(window instanceof Frame ? (Frame) window : null, true);
            remoteFileDialog.htmlPanel = this;
            remoteFileDialog.setBrowseLocation(remoteBrowseLocation);
        }
        return remoteFileDialog;
    }

    /** Class names used by the document's style rules (and the style sheets it links), in order. */
    public Vector getStyleClasses() {
        Vector classes = new Vector();
        styleClassSelectors.clear();
        collectStyleClasses(((HTMLDocument) getInternalJEditorPane().getDocument()).getStyleSheet(), classes);
        return classes;
    }

    void collectStyleClasses(StyleSheet sheet, Vector classes) {
        for (Enumeration names = sheet.getStyleNames(); names.hasMoreElements();) {
            String selector = (String) names.nextElement();
            String last = selector.substring(selector.lastIndexOf(' ') + 1);
            int dot = last.indexOf('.');
            if (dot == -1) continue;
            String name = last.substring(dot + 1).split("[.:\\[]")[0];
            if (name.length() > 0 && !classes.contains(name)) {
                classes.addElement(name);
                styleClassSelectors.put(name, new Object[] {sheet, selector});
            }
        }
        StyleSheet[] linked = sheet.getStyleSheets();
        for (int i = 0; linked != null && i < linked.length; i++) collectStyleClasses(linked[i], classes);
    }

    /** Shows each style class in the font style and colour of its rule. */
    public ListCellRenderer getStyleClassRendererInstance() {
        return new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
                Component c = super.getListCellRendererComponent(list, value, index, selected, focus);
                Object[] rule = value == null ? null : (Object[]) styleClassSelectors.get(value);
                if (rule != null) {
                    StyleSheet sheet = (StyleSheet) rule[0];
                    Style style = sheet.getStyle((String) rule[1]);
                    if (style != null) {
                        Font font = sheet.getFont(style);
                        c.setFont(new Font(font.getFamily(), font.getStyle(), list.getFont().getSize()));
                        if (!selected && style.getAttribute(javax.swing.text.html.CSS.Attribute.COLOR) != null) c.setForeground(sheet.getForeground(style));
                    }
                }
                return c;
            }
        };
    }

    /** Shows the translated text of each item while the items themselves stay the keys. */
    public void createGenericListRenderer(JComboBox combo) {
        combo.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, value instanceof String ? getTranslatedString((String) value) : value, index, selected, focus);
            }
        });
    }

    public String colorToString(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    static final StyleSheet colorParser = new StyleSheet();

    public Color convertStringToColor(String color) {
        return colorParser.stringToColor(color.trim());
    }

    public boolean isEquationEditorIntegrationEnabled() {
        return equationEditorIntegrationEnabled;
    }

    public void setEquationEditorIntegrationEnabled(boolean enabled) {
        equationEditorIntegrationEnabled = enabled;
    }

    Element findEnclosing(Element element, HTML.Tag tag, HTML.Tag orTag) {
        for (Element e = element; e != null; e = e.getParentElement()) {
            Object name = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (name == tag || name == orTag) return e;
        }
        return null;
    }

    /** The leaf of the given kind at the caret, or just before it. */
    Element leafAtCaret(HTML.Tag tag) {
        JEditorPane pane = getInternalJEditorPane();
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        int pos = pane.getSelectionStart();
        Element leaf = doc.getCharacterElement(pos);
        if (leaf.getAttributes().getAttribute(StyleConstants.NameAttribute) != tag && pos > 0) leaf = doc.getCharacterElement(pos - 1);
        return leaf.getAttributes().getAttribute(StyleConstants.NameAttribute) == tag ? leaf : null;
    }

    /** Replaces a form field or picture leaf by one carrying the given attributes, so its view is rebuilt. */
    void replaceLeaf(Element leaf, AttributeSet attrs) {
        HTMLDocument doc = (HTMLDocument) leaf.getDocument();
        int start = leaf.getStartOffset();
        try {
            String text = doc.getText(start, leaf.getEndOffset() - start);
            doc.remove(start, text.length());
            doc.insertString(start, text, attrs.copyAttributes());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    void showDialog(JDialog dialog) {
        translateContainer(dialog);
        dialog.setVisible(true);
    }

    void showFontDialog() {
        JEditorPane pane = getInternalJEditorPane();
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        AttributeSet current = doc.getCharacterElement(start == end && start > 0 ? start - 1 : start).getAttributes();
        Font font = doc.getFont(current);
        SimpleAttributeSet initial = new SimpleAttributeSet();
        StyleConstants.setFontFamily(initial, font.getFamily());
        StyleConstants.setFontSize(initial, font.getSize());
        StyleConstants.setBold(initial, font.isBold());
        StyleConstants.setItalic(initial, font.isItalic());
        StyleConstants.setForeground(initial, doc.getForeground(current));
        Window window = SwingUtilities.getWindowAncestor(this);
        FontChooser chooser = new FontChooser(window instanceof Frame ? (Frame) window : null);
        chooser.htmlPanel = this;
        chooser.initFontProperties(initial);
        showDialog(chooser);
        AttributeSet chosen = chooser.getAttributes();
        chooser.dispose();
        if (chosen == null) return;
        // Only what the user changed is applied, so the text keeps inheriting the rest.
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        Object[] keys = {StyleConstants.FontFamily, StyleConstants.FontSize, StyleConstants.Bold, StyleConstants.Italic, StyleConstants.Foreground};
        for (int i = 0; i < keys.length; i++) {
            if (!chosen.getAttribute(keys[i]).equals(initial.getAttribute(keys[i]))) attrs.addAttribute(keys[i], chosen.getAttribute(keys[i]));
        }
        if (start != end) {
            doc.setCharacterAttributes(start, end - start, attrs, false);
        } else if (pane.getEditorKit() instanceof StyledEditorKit) {
            ((StyledEditorKit) pane.getEditorKit()).getInputAttributes().addAttributes(attrs);
        }
        pane.requestFocus();
    }

    void showTablePropertiesDialog() {
        JEditorPane pane = getInternalJEditorPane();
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        Element table = findEnclosing(doc.getCharacterElement(pane.getCaretPosition()), HTML.Tag.TABLE, null);
        if (table == null) return;
        Element caption = null;
        for (int i = 0; i < table.getElementCount(); i++) {
            if (table.getElement(i).getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.CAPTION) caption = table.getElement(i);
        }
        Window window = SwingUtilities.getWindowAncestor(this);
        TablePropertiesDialog dialog = window instanceof Dialog ? new TablePropertiesDialog((Dialog) window, true) : new TablePropertiesDialog((Frame) window, true);
        dialog.setHtmlPanel(this);
        dialog.initFileDialog(getDialogFileChooser());
        dialog.initRemoteFileDialog(getDialogRemoteFileDialog());
        if (browsableComponent != null) dialog.setCustomImageBrowsable(browsableComponent);
        String captionText = "";
        try {
            if (caption != null) captionText = doc.getText(caption.getStartOffset(), caption.getEndOffset() - caption.getStartOffset()).trim();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        dialog.setCaption(captionText);
        dialog.setCaptionPosition(caption == null ? null : (String) caption.getAttributes().getAttribute(HTML.Attribute.ALIGN));
        dialog.initDialogFields(table.getAttributes());
        showDialog(dialog);
        AttributeSet attrs = dialog.getNewAttributes();
        if (attrs == null) return;
        replaceElementAttributes(table, attrs);
        String position = dialog.getCaptionPosition();
        try {
            if (caption != null) doc.removeElement(caption);
            if (dialog.tableCaption.length() > 0) {
                String text = dialog.tableCaption.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
                doc.insertAfterStart(table, "<caption" + (position == null ? "" : " align=\"" + position + "\"") + ">" + text + "</caption>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showTableCellPropertiesDialog() {
        JEditorPane pane = getInternalJEditorPane();
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        Element cell = findEnclosing(doc.getCharacterElement(pane.getCaretPosition()), HTML.Tag.TD, HTML.Tag.TH);
        if (cell == null) return;
        Window window = SwingUtilities.getWindowAncestor(this);
        TableCellPropertiesDialog dialog = window instanceof Dialog ? new TableCellPropertiesDialog((Dialog) window, true) : new TableCellPropertiesDialog((Frame) window, true);
        dialog.setHtmlPanel(this);
        dialog.initFileDialog(getDialogFileChooser());
        dialog.initRemoteFileDialog(getDialogRemoteFileDialog());
        if (browsableComponent != null) dialog.setCustomImageBrowsable(browsableComponent);
        dialog.isHeaderCell = cell.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.TH;
        dialog.initDialogFields(cell.getAttributes());
        showDialog(dialog);
        AttributeSet attrs = dialog.getNewAttributes();
        if (attrs != null) replaceElementAttributes(cell, attrs);
    }

    /** Names of the document's anchors (A elements with a name), for the hyperlink dialog. */
    Vector getBookmarks(HTMLDocument doc) {
        Vector names = new Vector();
        ElementIterator it = new ElementIterator(doc);
        for (Element e = it.first(); e != null; e = it.next()) {
            Object anchor = e.isLeaf() ? e.getAttributes().getAttribute(HTML.Tag.A) : null;
            Object name = anchor instanceof AttributeSet ? ((AttributeSet) anchor).getAttribute(HTML.Attribute.NAME) : null;
            if (name != null && !names.contains(name)) names.addElement(name);
        }
        return names;
    }

    /**
     * Creates, changes or (blank URL) removes the link on the selection; with no selection, the
     * link around the caret is edited, or a new link is inserted showing its URL.
     */
    void showHyperlinkDialog() {
        JEditorPane pane = getInternalJEditorPane();
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        int start = pane.getSelectionStart();
        int end = pane.getSelectionEnd();
        Element leaf = doc.getCharacterElement(start);
        if (start == end && leaf.getAttributes().getAttribute(HTML.Tag.A) == null && start > 0) leaf = doc.getCharacterElement(start - 1);
        Object link = leaf.getAttributes().getAttribute(HTML.Tag.A);
        if (start == end && link != null) {
            start = leaf.getStartOffset();
            end = leaf.getEndOffset();
            for (Element e = doc.getCharacterElement(start - 1); start > 0 && link.equals(e.getAttributes().getAttribute(HTML.Tag.A)); e = doc.getCharacterElement(start - 1)) start = e.getStartOffset();
            for (Element e = doc.getCharacterElement(end); end < doc.getLength() && link.equals(e.getAttributes().getAttribute(HTML.Tag.A)); e = doc.getCharacterElement(end)) end = e.getEndOffset();
        }
        Window window = SwingUtilities.getWindowAncestor(this);
        HyperlinkPropertiesDialog dialog = window instanceof Dialog ? new HyperlinkPropertiesDialog((Dialog) window, true) : new HyperlinkPropertiesDialog((Frame) window, true);
        dialog.setHtmlPanel(this);
        dialog.initFileDialog(getDialogFileChooser());
        dialog.initRemoteFileDialog(getDialogRemoteFileDialog());
        dialog.setCustomBrowsable(browsableComponent);
        dialog.setBookmarks(getBookmarks(doc));
        dialog.initDialogFields(leaf.getAttributes());
        showDialog(dialog);
        AttributeSet result = dialog.getNewAttributes();
        if (result == null) return;
        Object newLink = result.getAttribute(HTML.Tag.A);
        try {
            if (start == end) {
                if (newLink == null) return;
                SimpleAttributeSet attrs = new SimpleAttributeSet(doc.getCharacterElement(start > 0 ? start - 1 : start).getAttributes());
                attrs.removeAttribute(HTML.Tag.A);
                attrs.addAttribute(HTML.Tag.A, newLink);
                doc.insertString(start, (String) ((AttributeSet) newLink).getAttribute(HTML.Attribute.HREF), attrs);
                return;
            }
            for (int pos = start; pos < end;) {
                Element e = doc.getCharacterElement(pos);
                int runEnd = Math.min(end, e.getEndOffset());
                SimpleAttributeSet attrs = new SimpleAttributeSet(e.getAttributes());
                attrs.removeAttribute(HTML.Tag.A);
                if (newLink != null) attrs.addAttribute(HTML.Tag.A, newLink);
                doc.setCharacterAttributes(pos, runEnd - pos, attrs, true);
                pos = runEnd;
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    void showFormPropertiesDialog() {
        JEditorPane pane = getInternalJEditorPane();
        HTMLDocument doc = (HTMLDocument) pane.getDocument();
        Element form = findEnclosing(doc.getCharacterElement(pane.getCaretPosition()), HTML.Tag.FORM, null);
        if (form == null) return;
        Window window = SwingUtilities.getWindowAncestor(this);
        FormPropertiesDialog dialog = window instanceof Dialog ? new FormPropertiesDialog((Dialog) window, true) : new FormPropertiesDialog((Frame) window, true);
        dialog.htmlPanel = this;
        dialog.initFileDialog(getDialogFileChooser());
        dialog.initDialogFields(form.getAttributes());
        showDialog(dialog);
        AttributeSet attrs = dialog.getNewAttributes();
        if (attrs != null) replaceElementAttributes(form, attrs);
    }

    void showTextFieldPropertiesDialog() {
        Element field = leafAtCaret(HTML.Tag.INPUT);
        if (field == null) return;
        Window window = SwingUtilities.getWindowAncestor(this);
        TextFormFieldPropertiesDialog dialog = window instanceof Dialog ? new TextFormFieldPropertiesDialog((Dialog) window, true) : new TextFormFieldPropertiesDialog((Frame) window, true);
        dialog.htmlPanel = this;
        dialog.initFileDialog(getDialogFileChooser());
        dialog.initDialogFields(field.getAttributes());
        showDialog(dialog);
        AttributeSet attrs = dialog.getNewAttributes();
        if (attrs == null) return;
        setFieldModelText(attrs, (String) attrs.getAttribute(HTML.Attribute.VALUE));
        replaceLeaf(field, attrs);
    }

    void showTextAreaPropertiesDialog() {
        Element area = leafAtCaret(HTML.Tag.TEXTAREA);
        if (area == null) return;
        Window window = SwingUtilities.getWindowAncestor(this);
        TextAreaFormFieldPropertiesDialog dialog = window instanceof Dialog ? new TextAreaFormFieldPropertiesDialog((Dialog) window, true) : new TextAreaFormFieldPropertiesDialog((Frame) window, true);
        dialog.htmlPanel = this;
        dialog.initFileDialog(getDialogFileChooser());
        dialog.initDialogFields(area.getAttributes());
        showDialog(dialog);
        AttributeSet attrs = dialog.getNewAttributes();
        if (attrs == null) return;
        // A text area's initial text is its content, kept in its model, not a value attribute.
        SimpleAttributeSet copy = new SimpleAttributeSet(attrs);
        copy.removeAttribute(HTML.Attribute.VALUE);
        setFieldModelText(copy, (String) attrs.getAttribute(HTML.Attribute.VALUE));
        replaceLeaf(area, copy);
    }

    void setFieldModelText(AttributeSet attrs, String text) {
        Object model = attrs.getAttribute(StyleConstants.ModelAttribute);
        if (!(model instanceof javax.swing.text.Document) || text == null) return;
        javax.swing.text.Document document = (javax.swing.text.Document) model;
        try {
            document.remove(0, document.getLength());
            document.insertString(0, text, null);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the equation editor; on OK an image of the equation, carrying its MathML in
     * mathmlcontent, is inserted at the caret. On such an image it edits that equation.
     */
    void showEquationEditorDialog() {
        JEditorPane pane = getInternalJEditorPane();
        Element image = leafAtCaret(HTML.Tag.IMG);
        if (image != null && image.getAttributes().getAttribute("mathmlcontent") == null) image = null;
        Window window = SwingUtilities.getWindowAncestor(this);
        EquationEditorDialog dialog = window instanceof Dialog ? new EquationEditorDialog((Dialog) window, true, this) : new EquationEditorDialog((Frame) window, true, this);
        if (image != null) dialog.initDialogFields(image.getAttributes());
        showDialog(dialog);
        String imageString = dialog.getImageString();
        if (imageString == null) return;
        if (image != null) {
            try {
                pane.getDocument().remove(image.getStartOffset(), image.getEndOffset() - image.getStartOffset());
                pane.setCaretPosition(image.getStartOffset());
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        dialog.insertIntoHTMLEditor(imageString);
    }

    // ---- The style sheet of every document ----
    /**
     * Style sheet of every document of an editor. The editor's external style sheet and loaded
     * rules are linked into it above the default styles; the views get their attributes in a
     * SequentialAttributeSet that also holds the element's dir, its CSS properties Swing does not parse,
     * the rule for its :before content and, while printing, the print rules.
     */
    public static class CustomStyleSheet extends ExternalCustomStyleSheet {
        public HashMap elementsToSelectors = new HashMap();
        public HashMap elementsToSelectorsWithoutClass = new HashMap();
        public HashMap elementStrings = new HashMap();
        public CustomStyleSheet printStyle;
        HTMLEditor htmlEditor;

        public CustomStyleSheet getStyleSheetInstance() {
            CustomStyleSheet styles = new CustomStyleSheet();
            styles.htmlEditor = htmlEditor;
            return styles;
        }

        /**
         * Other linked sheets go below the editor's own ones.
         */
        public void addStyleSheet(StyleSheet styles) {
            if (htmlEditor == null || styles == htmlEditor.externalStyleSheet || styles == htmlEditor.loadedRulesStyleSheet) {
                super.addStyleSheet(styles);
                return;
            }
            super.addStyleSheet(styles);
            linkHostStyleSheets();
        }

        void linkHostStyleSheets() {
            if (htmlEditor == null) return;
            CustomStyleSheet[] hostSheets = { htmlEditor.externalStyleSheet, htmlEditor.loadedRulesStyleSheet };
            for (int i = 0; i < hostSheets.length; i++) {
                if (hostSheets[i] != null) removeStyleSheet(hostSheets[i]);
            }
            for (int i = 0; i < hostSheets.length; i++) {
                if (hostSheets[i] != null) super.addStyleSheet(hostSheets[i]);
            }
        }

        public AttributeSet getViewAttributes(View view) {
            AttributeSet viewAttributes = super.getViewAttributes(view);
            Vector sets = new Vector();
            Element elem = view.getElement();
            Object tag = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (printStyle != null && htmlEditor != null && htmlEditor.printingNow && tag instanceof HTML.Tag) {
                Style printRule = printStyle.getRule((HTML.Tag) tag, elem);
                if (printRule != null && printRule.getAttributeCount() > 0) sets.addElement(printRule);
            }
            SimpleAttributeSet additional = new SimpleAttributeSet();
            addAdditionalAttributes(elem.getAttributes(), additional);
            Object dir = elem.getAttributes().getAttribute(HTML.Attribute.DIR);
            if (dir != null) additional.addAttribute(HTML.Attribute.DIR, dir);
            Enumeration names = elem.getAttributes().getAttributeNames();
            while (names.hasMoreElements()) {
                Object name = names.nextElement();
                Object value = elem.getAttributes().getAttribute(name);
                if (name instanceof HTML.Tag && value instanceof AttributeSet) {
                    addAdditionalAttributes((AttributeSet) value, additional);
                    addBeforeContent((HTML.Tag) name, (AttributeSet) value, additional);
                }
            }
            // the text that starts a paragraph shows the paragraph's :before content
            Element parent = elem.getParentElement();
            if (elem.isLeaf() && parent != null && parent.getStartOffset() == elem.getStartOffset()
                    && parent.getAttributes().getAttribute(StyleConstants.NameAttribute) instanceof HTML.Tag)
                addBeforeContent((HTML.Tag) parent.getAttributes().getAttribute(StyleConstants.NameAttribute), parent.getAttributes(), additional);
            if (!additional.isEmpty()) sets.addElement(additional);
            sets.addElement(viewAttributes);
            AttributeSet[] attributes = new AttributeSet[sets.size()];
            sets.copyInto(attributes);
            final AttributeSet resolved = viewAttributes;
            // relative values (font-size: 100%) resolve against the parent view as before
            return new SequentialAttributeSet(attributes) {
                public AttributeSet getResolveParent() {
                    return resolved.getResolveParent();
                }
            };
        }

        static void addAdditionalAttributes(AttributeSet from, MutableAttributeSet to) {
            Enumeration names = from.getAttributeNames();
            while (names.hasMoreElements()) {
                Object name = names.nextElement();
                if (isAdditionalProperty(name) && !to.isDefined(name)) to.addAttribute(name, from.getAttribute(name));
            }
        }

        /**
         * The rule of tag:before, .class:before or tag.class:before becomes the
         * "content-before" attribute.
         */
        void addBeforeContent(HTML.Tag tag, AttributeSet attributes, MutableAttributeSet to) {
            Object styleClass = attributes.getAttribute(HTML.Attribute.CLASS);
            String[] selectors = { tag + ":before", styleClass == null ? null : "." + styleClass + ":before",
                    styleClass == null ? null : (tag + "." + styleClass + ":before").toLowerCase() };
            for (int i = selectors.length - 1; i >= 0; i--) {
                Style rule = selectors[i] == null ? null : getStyle(selectors[i]);
                if (rule != null && rule.isDefined("content") && !to.isDefined("content-before")) {
                    to.addAttribute("content-before", rule);
                    return;
                }
            }
        }
    }
}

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

    // ===== region CORE: construction, panes, content in and out, menus, toolbars, commands, zoom, editing state, host glue =====
    public HTMLEditor() { }
    public HTMLEditor(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5) { }
    public static String jvm_version;
    public static boolean jvm_older;
    public static boolean imageAlignmentActive;
    public static Hashtable statementsDecoding;
    public static boolean updatingGlobalFontInfo;
    public static boolean isMac;
    public static JApplet myapplet;
    public boolean isJavaFX;
    public void actionPerformed(ActionEvent a0) { }
    public String getEditorVersion() { return null; }
    public int getEditorState() { return 0; }
    public JEditorPane getInternalJEditorPane() { return null; }
    public JEditorPane getPreviewJEditorPane() { return null; }
    public JEditorPane getSourceJEditorPane() { return null; }
    public JEditorPane getSelectedEditorComponent() { return null; }
    public JToolBar getEditingToolBar() { return null; }
    public JToolBar getFormattingToolBar() { return null; }
    public boolean isMainMenuVisible() { return false; }
    public boolean isSourceEditorVisible() { return false; }
    public boolean isPreviewVisible() { return false; }
    public void setContent(String a0) { }
    public void setContent_(String a0) { }
    public String getContent() { return null; }
    public String getBodyContent() { return null; }
    public String getUnicodeContent() { return null; }
    public String getBodyUnicodeContent() { return null; }
    public String getPlainText() { return null; }
    public String getContentAccessibleForScreenReaders() { return null; }
    public String getBodyContentAccessibleForScreenReaders() { return null; }
    public int getContentLenght() { return 0; }
    public int getBodyContentLenght() { return 0; }
    public String getContentPortion(int a0, int a1) { return null; }
    public String getBodyContentPortion(int a0, int a1) { return null; }
    public int getPlainTextContentLenght() { return 0; }
    public String getPlainTextContentPortion(int a0, int a1) { return null; }
    public void insertContent(String a0) { }
    public void insertContent_(String a0) { }
    public void insertPlainText(String a0) { }
    public void insertImage(String a0) { }
    public void insertLink(String a0) { }
    public void insertImageString(String a0) { }
    public void openContentBuffer() { }
    public void appendContentToContentBuffer(String a0) { }
    public void closeBufferAndInsert() { }
    public void closeBufferAndInsertAtCaretPosition() { }
    public String selectCurrentWord() { return null; }
    public void replaceCurrentWord(String a0) { }
    public boolean checkReadonlySections() { return false; }
    public boolean isDocumentEdited() { return false; }
    public void resetDocumentEdited() { }
    public void setDocumentLenghtLimit(int a0, String a1) { }
    public void setDocumentLenghtLimitIsForPlainText(boolean a0) { }
    public boolean isDocumentLenghtLimitIsForPlainText() { return false; }
    public void resetDocumentLenghtLimit() { }
    public int getDocumentSizeLimit() { return 0; }
    public void setRemovedToolbarItems(String a0) { }
    public void setRemovedMenuItems(String a0) { }
    public void setRemovedMenus(String a0) { }
    public void setRemovedPopupMenuItems(String a0) { }
    public void setDisableToolbarItems(String a0) { }
    public void setEnableToolbarItems(String a0) { }
    public void setToolBarVisible(boolean a0) { }
    public void setFormattingToolbarVisible(boolean a0) { }
    public void setShortcutToolbarVisible(boolean a0) { }
    public void setStatusBarVisible(boolean a0) { }
    public void setPopupMenuVisible(boolean a0) { }
    public void setMainMenuVisible(boolean a0) { }
    public void setFlowToolbarLayout() { }
    public void setSourceEditorVisible(boolean a0) { }
    public void setPreviewVisible(boolean a0) { }
    public void setPreviewModeOnly(boolean a0) { }
    public void setSourceCodeModeOnly(boolean a0) { }
    public void setShowBodyContentOnlyInSource(String a0) { }
    public void setVisualEditorFollowsPreview(boolean a0) { }
    public void setLTROrientation() { }
    public void setRTLOrientation() { }
    public void loadInterfaceLanguageFile(String a0) { }
    public void setScaleForUIElements(float a0) { }
    public void setScaleUIElementsWithContentZoom(boolean a0) { }
    public void setUsePixelsForFontSizeListCombo(boolean a0) { }
    public void setRestrictedFontList(String a0) { }
    public void setRestrictedFontSizesList(String a0) { }
    public void setRestrictedHeadingList(String a0) { }
    public void setBrowsingInPreviewEnabled(boolean a0) { }
    public boolean isBrowsingInPreviewEnabled() { return false; }
    public void zoomIn() { }
    public void zoomOut() { }
    public int getFontRenderingZoom() { return 0; }
    public void setFontRenderingZoom(int a0) { }
    public boolean isZoomEverything() { return false; }
    public void setZoomEverything(boolean a0) { }
    public boolean isScaleContentToFitWidthInPageLyoutView() { return false; }
    public void setScaleContentToFitWidthInPageLyoutView(boolean a0) { }
    public boolean isPageLayoutView() { return false; }
    public void setPageLayoutView(boolean a0) { }
    public boolean isShowParagraphsEnabled() { return false; }
    public String getTranslatedString(String a0) { return null; }
    public void translateContainer(Container a0) { }
    public float getScaleForUIElements() { return 0; }
    public boolean isScaleForUIElementsSet() { return false; }
    public void addDocumentListener(DocumentListener a0) { }
    public void addActionListenerForUIItems(String a0, ActionListener a1, boolean a2) { }
    public boolean isTransferFocusOnShiftTAB() { return false; }
    public void setTransferFocusOnShiftTAB(boolean a0) { }
    public void setAutomaticCapitalization(boolean a0) { }
    public boolean isAutomaticCapitalization() { return false; }
    // ===== end of region CORE =====

    // ===== region DOCUMENT: style sheets, defaults, output options, script tags, paste and images =====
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
        loadedRulesStyleSheet.addRule(rules);
        updateHostStyleSheets(null);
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
        JEditorPane[] panes = { getInternalJEditorPane(), getPreviewJEditorPane() };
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
     * Takes a size in points ("12", "12pt"); anything else clears the default size.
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

    boolean isResizeImagesAlwaysKeepAspectRatio() {
        return resizeImagesAlwaysKeepAspectRatio;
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

    boolean isLoadDocumentImagesInASeparateThread() {
        return loadDocumentImagesInASeparateThread;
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
            java.awt.datatransfer.DataFlavor htmlFlavor = new java.awt.datatransfer.DataFlavor("text/html;class=java.lang.String");
            String html = null;
            if (preferredPasteOperation != PASTE_PLAIN_TEXT && content.isDataFlavorSupported(htmlFlavor))
                html = (String) content.getTransferData(htmlFlavor);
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
            pane.replaceSelection("");
            pane.getEditorKit().read(new StringReader(html), pane.getDocument(), pane.getCaretPosition());
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
    }
    // ===== end of region DOCUMENT =====

    // ===== region FILES-IN: opening files and URLs, DOCX and RTF import =====
    public void openLocation(String a0) { }
    public void setDefaultCharset(String a0) { }
    public void openRTFFile(URL a0) { }
    public void openDocxFile(File a0) { }
    public URL getAbsoluteDocumentTranslationURL() { return null; }
    public void setAbsoluteDocumentTranslationURL(URL a0) { }
    public String getRelativePath(String a0) { return null; }
    void openFileCommand() { }
    // ===== end of region FILES-IN =====

    // ===== region FILES-OUT: saving, DOCX/FO/MIME output, e-mail and upload =====
    public boolean saveFile() { return false; }
    public void saveToLocation(String a0, boolean a1) { }
    public boolean saveDocxFile() { return false; }
    public void saveDocxFile(String a0) { }
    public boolean saveAsEmailMessageFile() { return false; }
    public void saveAsEmailMessageFile(String a0) { }
    public String getContentAsMultipartMimeMessage() { return null; }
    public void writeContentAsMultipartMimeMessageToStream(OutputStream a0) { }
    public boolean sendEntireContentAsEmailMessage(String a0, int a1, String a2, String a3, String a4) { return false; }
    public boolean uploadMultipartContent(String a0, boolean a1) { return false; }
    public void setUploadContentAsMultipartFormData(boolean a0) { }
    public void setUploadedObjectsTranslationPath(String a0) { }
    public void setPublishContentUsingWebDAV(boolean a0) { }
    public void setGenerateUniqueImageFilenames(boolean a0) { }
    public void setMaxFileUploadSize(String a0) { }
    public void setEmbedAllImagesInsideTheDocument(boolean a0) { }
    public boolean isEmbedAllImagesInsideTheDocument() { return false; }
    public String getFOXMLContent() { return null; }
    public int getFOXMLContentLenght() { return 0; }
    public String getFOXMLContentPortion(int a0, int a1) { return null; }
    // ===== end of region FILES-OUT =====

    // ===== region PRINT: printing and PDF export =====
    public void printFile() { }
    public void setPrintHeader(String a0) { }
    public void setPrintFooter(String a0) { }
    public void setPrintFirstPageHeader(String a0) { }
    public void setPrintPageNumber(String a0) { }
    public void setQuickPrint(boolean a0) { }
    public PageFormat getDefaultPrintPageFormat() { return null; }
    public void setDefaultPrintPageFormat(PageFormat a0) { }
    public String getExternalStyleSheetForPrint() { return null; }
    public void setExternalStyleSheetForPrint(String a0) { }
    public boolean isScaleContentToFitWidthInPrint() { return false; }
    public void setScaleContentToFitWidthInPrint(boolean a0) { }
    public boolean isDirectPrint() { return false; }
    public void setDirectPrint(boolean a0) { }
    public boolean isPrintingHost() { return false; }
    public void setPrintingHost(boolean a0) { }
    public boolean printingNow;
    public static boolean isRenderInvisibleContent() { return false; }
    public static void setRenderInvisibleContent(boolean a0) { }
    public void exportAsPDF() { }
    public void setPDFExportOutputEncoding(String a0) { }
    // ===== end of region PRINT =====

    // ===== region SPELL: spell checking =====
    public void setExternalDictionary(String a0) { }
    public void setAppendExternalDictionaryToExistingOne(boolean a0) { }
    public void setExternalDictionaryEncoding(String a0) { }
    public void switchExternalDictionary(String a0) { }
    public void loadDefaultDictionary() { }
    public void setAsYouTypeSpellcheckingEnabled(boolean a0) { }
    public boolean isAsYouTypeSpellcheckingEnabled() { return false; }
    public void setDisableSpellcheckerDialog(boolean a0) { }
    public boolean isDisableSpellcheckerDialog() { return false; }
    public SpellingWordsEvaluatorAndSuggestor getSpellingWordsEvaluatorAndSuggestor() { return null; }
    public void performInternalSpellCheck() { }
    public void setLastAddedWordToDictionary(String a0) { }
    void showSpellcheckDialog() { }
    // ===== end of region SPELL =====

    // ===== region DIALOGS: property dialogs, font and colour choosers, file browsing, equation editor, rulers =====
    public boolean isShowRulers() { return false; }
    public void setShowRulers(boolean a0) { }
    public void updateRulerMargins(EditorHTMLDocument a0) { }
    public void moveHorizontalRuler(int a0) { }
    public void hideHorizontalRuler() { }
    public void increaseIndent(int a0) { }
    public void increaseFirstLineIndent(int a0) { }
    public void increasePadding(int a0) { }
    public void increaseRightMargin(int a0) { }
    public void setLocalFileBrowsingDisabled(boolean a0) { }
    public boolean isLocalFileBrowsingDisabled() { return false; }
    public ColorChooserDialog colorChooserDialog;
    public Vector getStyleClasses() { return null; }
    public ListCellRenderer getStyleClassRendererInstance() { return null; }
    public void createGenericListRenderer(JComboBox a0) { }
    public String colorToString(Color a0) { return null; }
    public Color convertStringToColor(String a0) { return null; }
    public boolean isDisableTableBackgrounds() { return false; }
    public boolean isEquationEditorIntegrationEnabled() { return false; }
    public void setEquationEditorIntegrationEnabled(boolean a0) { }
    void showFontDialog() { }
    void showTablePropertiesDialog() { }
    void showTableCellPropertiesDialog() { }
    void showHyperlinkDialog() { }
    void showFormPropertiesDialog() { }
    void showTextFieldPropertiesDialog() { }
    void showTextAreaPropertiesDialog() { }
    void showEquationEditorDialog() { }
    // ===== end of region DIALOGS =====

    // ===== region DOCUMENT (nested style sheet) =====
    /**
     * Style sheet of every document of an editor. The editor's external style sheet and loaded
     * rules are linked into it above the default styles; the views get their attributes in a
     * SequentialAttributeSet that also holds the element's CSS properties Swing does not parse,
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

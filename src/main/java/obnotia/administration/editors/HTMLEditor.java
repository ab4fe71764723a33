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
    public void loadStyleSheetRules(String a0) { }
    public String getLoadedStyleSheetRules() { return null; }
    public void loadExternalStyleSheet(String a0) { }
    public void loadExternalStyleSheet(StyleSheet a0, String a1) { }
    public String getExternalStyleSheetLocation() { return null; }
    public void setExternalStyleSheetLocation(String a0) { }
    public void setDefaultInitialFont(String a0) { }
    public void setDefaultInitialFontSize(String a0) { }
    public void setForceCSSOutput(boolean a0) { }
    public void setForcedSpanGeneration(boolean a0) { }
    public void setForcedFontTagGeneration(boolean a0) { }
    public static boolean isForcedSpanGeneration() { return false; }
    public static boolean isForcedFontTagGeneration() { return false; }
    public void setEscapeEntities(boolean a0) { }
    public boolean isEscapeEntities() { return false; }
    public void setDontConvertCharacters(boolean a0) { }
    public void setDisableIndentingAndLineBreaks(boolean a0) { }
    public void wrapNewLineIntoBR(boolean a0) { }
    public void setSingleParagraphSpacing(boolean a0) { }
    public void setMSWordStyleTables(boolean a0) { }
    public boolean isMSWordStyleTables() { return false; }
    public void setInsertSpaceBeforeTableAtStart(boolean a0) { }
    public boolean isInsertSpaceBeforeTableAtStart() { return false; }
    public void setHandlingOfSpecialScriptTagsEnabled(boolean a0) { }
    public boolean isHandlingOfSpecialScriptTagsEnabled() { return false; }
    public void setScriptTokens(String a0, String a1) { }
    public void setSpecialScriptDisplay(int a0) { }
    public int getSpecialScriptDisplay() { return 0; }
    public void setPreferredPasteOperation(int a0) { }
    public int getPreferredPasteOperation() { return 0; }
    public void setGlobalReplacementFontFamilyOnPaste(String a0) { }
    public void setConvertAutomaticallyMSWordListsOnPaste(boolean a0) { }
    public boolean isConvertAutomaticallyMSWordListsOnPaste() { return false; }
    public void setLoadLocalImagesAlways(boolean a0) { }
    public boolean isLoadLocalImagesAlways() { return false; }
    public void setResizeImagesAlwaysKeepAspectRatio(boolean a0) { }
    public void setFastEditForLargeTextFiles(boolean a0) { }
    public boolean isDontLoadDocumentImages() { return false; }
    public String defaultInitialFont;
    public String defaultInitialColor;
    public int defaultInitialFontSize;
    public boolean defaultInitialBold;
    public boolean defaultInitialItalic;
    public boolean isBoldSelected;
    public boolean isItalicSelected;
    public StyleSheet getNewStyleSheetInstance() { return null; }
    public String extractBodyStyleSheetDefinitions(String a0) { return null; }
    public void setLoadDocumentImagesInASeparateThread(boolean a0) { }
    void copyToClipboard() { }
    void cutToClipboard() { }
    void pasteFromClipboard() { }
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
     * Sets the horizontal ruler's marks from the paragraph at the caret: its left edge, its first
     * line (left edge plus text-indent), the content edge of the enclosing list and its right edge,
     * scaled like the ruler when zoomed in.
     */
    public void updateRulerMargins(EditorHTMLDocument doc) {
        if (horizontalRuler == null || !showRulers) return;
        JEditorPane pane = getInternalJEditorPane();
        Element paragraph = doc.getParagraphElement(pane.getCaretPosition());
        Rectangle content = rulerContentBox(pane, paragraph);
        if (content == null) return;
        double scale = ((CustomEditorPane) pane).scale > 1 ? ((CustomEditorPane) pane).scale : 1;
        int indent = Math.round(rulerCSSPixels(paragraph, javax.swing.text.html.CSS.Attribute.TEXT_INDENT));
        Element list = rulerListElement(paragraph);
        Rectangle listContent = list == null ? null : rulerContentBox(pane, list);
        horizontalRuler.setCurrentMark((int) (content.x * scale));
        horizontalRuler.setCurrentFirstLineMark((int) ((content.x + indent) * scale));
        horizontalRuler.setCurrentRightMark((int) ((content.x + content.width) * scale));
        horizontalRuler.setCurrentListPaddingMark(listContent == null ? -100 : (int) (listContent.x * scale));
        horizontalRuler.repaint();
    }

    /**
     * The area inside the margins, borders and paddings of the element's view, in the pane's
     * unscaled coordinates: it starts where the view's first child starts and ends at the view's
     * right edge less its right margin and padding. Null when not laid out.
     */
    Rectangle rulerContentBox(JEditorPane pane, Element element) {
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
        if (view == null || alloc == null || view.getViewCount() == 0) return null;
        Shape child = view.getChildAllocation(0, alloc);
        if (child == null) return null;
        Rectangle box = child.getBounds();
        Rectangle outer = alloc.getBounds();
        float right = rulerCSSPixels(element, javax.swing.text.html.CSS.Attribute.MARGIN_RIGHT) + rulerCSSPixels(element, javax.swing.text.html.CSS.Attribute.PADDING_RIGHT);
        box.width = Math.round(outer.x + outer.width - right) - box.x;
        return box;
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
                        if (!selected && style.isDefined(javax.swing.text.html.CSS.Attribute.COLOR)) c.setForeground(sheet.getForeground(style));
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
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attrs, StyleConstants.getFontFamily(chosen));
        StyleConstants.setFontSize(attrs, StyleConstants.getFontSize(chosen));
        StyleConstants.setBold(attrs, StyleConstants.isBold(chosen));
        StyleConstants.setItalic(attrs, StyleConstants.isItalic(chosen));
        StyleConstants.setForeground(attrs, StyleConstants.getForeground(chosen));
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
    // ===== end of region DIALOGS =====

    // ===== region DOCUMENT (nested style sheet) =====
    public static class CustomStyleSheet extends ExternalCustomStyleSheet {
        public HashMap elementsToSelectors;
        public HashMap elementsToSelectorsWithoutClass;
        public HashMap elementStrings;
        public CustomStyleSheet printStyle;
        public CustomStyleSheet getStyleSheetInstance() { return null; }
    }
}

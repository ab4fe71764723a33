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
     * Imported DOCX headers and footers carry the page-number placeholders under the PDF
     * generator's name; printing reads the editor's.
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
    public static class CustomStyleSheet extends ExternalCustomStyleSheet {
        public HashMap elementsToSelectors;
        public HashMap elementsToSelectorsWithoutClass;
        public HashMap elementStrings;
        public CustomStyleSheet printStyle;
        public CustomStyleSheet getStyleSheetInstance() { return null; }
    }
}

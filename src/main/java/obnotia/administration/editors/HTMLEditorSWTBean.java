/*
 * An AWT panel that hosts a single HTMLEditor so the editor can sit inside an SWT window, and
 * passes almost every call straight through to it. The constructor sets a background-erase
 * property and the system look and feel, then adds the editor as the panel's only child. Repaints
 * are pushed onto the Swing event thread, and painting asks the editor's own Swing components to
 * repaint rather than drawing them here. Key events for the SWT side go through an adapter created
 * on first use and kept for the panel's lifetime.
 */
package obnotia.administration.editors;

import javax.swing.text.html.StyleSheet;

import obnotia.administration.editors.extensions.SWTDispatchKeyAdapter;

public class HTMLEditorSWTBean extends java.awt.Panel {
  
  /**
   * Null until the first addKeyToKeyEventMask call creates it, so resetKeyEventMask does nothing
   * before then.
   */
  SWTDispatchKeyAdapter swtDispatchKeyAdapter;  
  
  /**
   * The only child component, assigned in the constructor; every forwarding method below delegates
   * to this instance.
   */
  HTMLEditor htmlEditor = null;

  public HTMLEditorSWTBean() {
  
    try {
      // Asks AWT not to erase the background before painting, which reduces flicker. Both catch
      // blocks swallow any failure so construction always continues.
      try { System.setProperty("sun.awt.noerasebackground", "true");
               } catch (java.lang.NoSuchMethodError error) {}
    } catch (Throwable ex) {}
    // A failure to load the platform look and feel is ignored, and the default one stays in
    // effect.
    try { javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
    } catch (Exception exc) {}  
  
    setLayout(new java.awt.BorderLayout());
    htmlEditor = new HTMLEditor();

    // With BorderLayout, a plain add places the editor in CENTER, so it fills the whole panel.
    add(htmlEditor);
  }

  /**
   * Painting is deferred to the event dispatch thread instead of clearing and painting here; it
   * uses a copy of the Graphics object, which the caller disposes when this method returns.
   */
  public void update(java.awt.Graphics g) {
    final java.awt.Graphics gr = g.create();
    // Paint later on the event dispatch thread
    javax.swing.SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Runs after update has already returned, using the private copy, and disposes that copy
        // when done; each update call schedules one such task.
        paint(gr);
        gr.dispose();
      }
    });
  
  }

  /**
   * Only the menu bar is drawn into g, and only while the main menu is visible. The content pane
   * is asked to repaint its visible rectangle through Swing, which requires the content pane to be
   * a JComponent for the cast to succeed.
   */
  public void paint (java.awt.Graphics g) {
    
    if (getHTMLEditorInstance().isMainMenuVisible()) {
      getHTMLEditorInstance().getJMenuBar().paint(g);
    }
    ((javax.swing.JComponent)getHTMLEditorInstance().getContentPane()).repaint(((javax.swing.JComponent)getHTMLEditorInstance().getContentPane()).getVisibleRect());
  
  }

  public void setContent(String htmlContent) {

      if (htmlEditor != null)
        htmlEditor.setContent(htmlContent);

  }

  public void insertContent(String htmlContent) {

      if (htmlEditor != null)
        htmlEditor.insertContent(htmlContent);

  }
  
  public void insertPlainText(String htmlContent) {

      if (htmlEditor != null)
        htmlEditor.insertPlainText(htmlContent);

  }  

  public void setRemovedToolbarItems(String itemList) {

      if (htmlEditor != null)
        htmlEditor.setRemovedToolbarItems(itemList);

  }

  public void setRemovedMenuItems(String itemList) {

      if (htmlEditor != null)
        htmlEditor.setRemovedMenuItems(itemList);

  }

  public void setRemovedMenus(String itemList) {

      if (htmlEditor != null)
        htmlEditor.setRemovedMenus(itemList);

  }

  public void setStatusBarVisible(boolean visible) {

      if (htmlEditor != null)
        htmlEditor.setStatusBarVisible(visible);

  }

  public void setPopupMenuVisible(boolean visible) {

      if (htmlEditor != null)
        htmlEditor.setPopupMenuVisible(visible);

  }  

  /**
   * Returns an empty string rather than null when there is no editor; getPlainText and
   * getBodyContent follow the same rule.
   */
  public String getContent() {

      if (htmlEditor != null)
        return htmlEditor.getContent();
      else
        return "";

  }

  public String getPlainText() {

      if (htmlEditor != null)
        return htmlEditor.getPlainText();
      else
        return "";

  }

  public void setToolBarVisible(boolean visible) {

      if (htmlEditor != null)
        htmlEditor.setToolBarVisible(visible);

  }

  public String getBodyContent() {

      if (htmlEditor != null)
        return htmlEditor.getBodyContent();
      else
        return "";

  }

  public void insertImage(String imageURL) {
    if (htmlEditor != null)
      htmlEditor.insertImage(imageURL);
  }

  public void insertLink(String linkURL) {
    if (htmlEditor != null)
      htmlEditor.insertLink(linkURL);
  }

  public void setDefaultCharset(String encoding) {
	  
	  if (htmlEditor != null)
		  htmlEditor.setDefaultCharset(encoding);
	  
  }
  
  public void openLocation(String location) {

    if (htmlEditor != null)
      htmlEditor.openLocation(location);

  }  

  /**
   * From here on the methods call the editor without a null check, so they rely on the constructor
   * having assigned it.
   */
  public void setExternalDictionary(String externalDictionary) {

    htmlEditor.setExternalDictionary(externalDictionary);

  }  
  
  public void setPreviewModeOnly(boolean previewModeOnly) {

    htmlEditor.setPreviewModeOnly(previewModeOnly);  

  }

  public void openContentBuffer() {
  
    htmlEditor.openContentBuffer();
      
  }
  
  public void appendContentToContentBuffer(String content) {
  
    htmlEditor.appendContentToContentBuffer(content);
  
  }
  
  public void closeBufferAndInsert() {
  
    htmlEditor.closeBufferAndInsert();
  
  }
  
  /**
   * Returns the editor's value unchanged, and keeps the editor's method name as it stands.
   */
  public int getBodyContentLenght() {
  
    return htmlEditor.getBodyContentLenght();
  
  }
  
  public int getContentLenght() {
  
    return htmlEditor.getContentLenght();
  
  }
  
  /**
   * Offset and length are passed through untouched, so any range checking is left to the editor.
   */
  public String getBodyContentPortion(int offset, int length) {
  
    return htmlEditor.getBodyContentPortion(offset, length);
  
  }
  
  public String getContentPortion(int offset, int length) {
  
    return htmlEditor.getContentPortion(offset, length);
  
  }
  
  public void setSourceEditorVisible(boolean visible) {
  
    htmlEditor.setSourceEditorVisible(visible);

  }
  
  public void setPreviewVisible(boolean visible) {
  
    htmlEditor.setPreviewVisible(visible);

  }
  
  public void setAsYouTypeSpellcheckingEnabled(boolean enabled) {
  
    htmlEditor.setAsYouTypeSpellcheckingEnabled(enabled);

  }
  
  public boolean isDocumentEdited() {
  
    return htmlEditor.isDocumentEdited();
  
  }
  
  public void setPreferredPasteOperation(int preferredPasteOperation) {
  
    htmlEditor.setPreferredPasteOperation(preferredPasteOperation);
  
  }
  
  public int getPreferredPasteOperation() {

    return htmlEditor.getPreferredPasteOperation();

  }  
  
  public void loadExternalStyleSheet(String externalStyleSheetLocation) {
  
    htmlEditor.loadExternalStyleSheet(externalStyleSheetLocation);
  
  }
  
  public String getBodyUnicodeContent() {
  
    return htmlEditor.getBodyUnicodeContent();
  
  }
  
  public void setSourceCodeModeOnly(boolean sourceCodeModeOnly) {
  
    htmlEditor.setSourceCodeModeOnly(sourceCodeModeOnly);
  
  }
  
  public void setShowBodyContentOnlyInSource(String _showBodyContentOnlyInSource) {
  
   htmlEditor.setShowBodyContentOnlyInSource(_showBodyContentOnlyInSource);
  
  }

  public String getExternalStyleSheetLocation() {

    return htmlEditor.getExternalStyleSheetLocation();

  }
  
  public void loadExternalStyleSheet(StyleSheet styleSheet, String styleSheetURL) {
  
    htmlEditor.loadExternalStyleSheet(styleSheet, styleSheetURL);
  
  }
  
  public void setExternalStyleSheetLocation(String externalStyleSheetLocation) {

     htmlEditor.setExternalStyleSheetLocation(externalStyleSheetLocation);

  }
  
  public void loadStyleSheetRules(String styleSheet) {
  
    htmlEditor.loadStyleSheetRules(styleSheet);
  
  }
  
  public void setDefaultInitialFont(String initialFont) {

    htmlEditor.setDefaultInitialFont(initialFont);

   }
  
  public void setDefaultInitialFontSize(String fontSize) {

    htmlEditor.setDefaultInitialFontSize(fontSize);

   }
  
  public String getContentAccessibleForScreenReaders() {
  
    return htmlEditor.getContentAccessibleForScreenReaders();

  }

  public String getBodyContentAccessibleForScreenReaders() {  
  
    return htmlEditor.getBodyContentAccessibleForScreenReaders();
  
  }
  
  
    /**
     * Gives direct access to the wrapped editor; paint reads the menu bar and content pane through
     * it.
     */
    public HTMLEditor getHTMLEditorInstance() {
  	  return htmlEditor;
    }  

    public void start() {
  	  
    }
  
    /**
     * The first call builds the adapter from editorComposite and this panel. Later calls reuse
     * that adapter and ignore the composite they pass, adding one key combination to the mask each
     * time.
     */
    public void addKeyToKeyEventMask(org.eclipse.swt.widgets.Composite editorComposite, int keyCode, boolean shiftDown, boolean altDown, boolean ctrlDown, boolean metaDown, boolean altGraphDown) {
  	  
  	  if (swtDispatchKeyAdapter == null)
  		  swtDispatchKeyAdapter = new SWTDispatchKeyAdapter(editorComposite, this);
  	  
  	  swtDispatchKeyAdapter.addKeyToKeyEventMask(keyCode, shiftDown, altDown, ctrlDown, metaDown, altGraphDown);
  	  
    }  
    
    /**
     * Clears the mask held by the adapter, if one exists, without discarding the adapter.
     */
    public void resetKeyEventMask() {
    
      if (swtDispatchKeyAdapter != null)
        swtDispatchKeyAdapter.resetKeyEventMask(); 
    
    }
    
}

/*
 * Wraps an HTMLEditor in an AWT Container so it can be hosted inside an Oracle Forms VBean, and
 * most public methods simply forward to that editor. The bean listens for mouse, focus, key and
 * document events on the editor's internal pane, and for action events on the UI items it is asked
 * to watch. It turns each of these into a CustomEvent whose text is "name==>description" and sends
 * it to the enclosing VBean or to a lazily built BeanManager, but only once dispatching is enabled
 * and the event passes the name and key masks. Full, body and multipart content strings are cached
 * so Forms can read a length and then fetch chunks of the same text, and every document change
 * clears these caches. Page size, margins and orientation are kept in millimetres and turned into
 * points before they are applied to the editor's default print page format.
 */
package obnotia.administration.editors;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.io.File;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.forms.ui.BeanManager;
import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.CustomListener;
import oracle.forms.ui.VBean;

/**
 * One instance serves as the listener for every event source it registers with, so all of them
 * meet in dispatchOracleFormsEvent.
 */
public class HTMLEditorOracleBean extends Container implements ActionListener, MouseListener, MouseMotionListener, FocusListener, DocumentListener, KeyListener {
	public int getFOXMLContentLenght() {
		return htmlEditor.getFOXMLContentLenght();
	}

	public String getFOXMLContentPortion(int offset, int length) {
		return htmlEditor.getFOXMLContentPortion(offset, length);
	}

	public String getFOXMLContent() {
		return htmlEditor.getFOXMLContent();
	}

	public void setWrapTextInHTMLSourcePane(boolean wrap) {
		htmlEditor.setWrapTextInHTMLSourcePane(wrap);
	}

	public void setMSWordStyleTables(boolean MSWordStyleTables) {
		htmlEditor.setMSWordStyleTables(MSWordStyleTables);
	}

	public boolean isMSWordStyleTables() {
		return htmlEditor.isMSWordStyleTables();
	}

	public void setDisableToolbarItems(String toolbarItemNames) {
		htmlEditor.setDisableToolbarItems(toolbarItemNames);
	}

	public void setEnableToolbarItems(String toolbarItemNames) {
		htmlEditor.setEnableToolbarItems(toolbarItemNames);
	}

	/**
	 * Overrides Component.setEnabled and isEnabled so that they act on the wrapped editor; this
	 * container's own enabled flag is never changed by them.
	 */
	public void setEnabled(boolean enabled) {
		htmlEditor.setEnabled(enabled);
	}

	public boolean isEnabled() {
		return htmlEditor.isEnabled();
	}

	public void setEscapeEntities(boolean escape) {
		htmlEditor.setEscapeEntities(escape);
	}

	public boolean isEscapeEntities() {
		return htmlEditor.isEscapeEntities();
	}

	/**
	 * Once this bean joins a displayable hierarchy, the parent also reports its focus changes
	 * here, so focusGained can pass focus on into the editor when the parent receives it.
	 */
	public void addNotify() {
		super.addNotify();
		getParent().addFocusListener(this);
	}

	/**
	 * Undoes the parent focus registration, then detaches the BeanManager that dispatch may have
	 * created. The inner try lets a failing setHandler still be followed by removeCustomListener.
	 * Clearing bm and listener makes the next dispatch search for the VBean again, and since every
	 * failure is swallowed, super.removeNotify always runs.
	 */
	public void removeNotify() {
		if (getParent() != null) {
			getParent().removeFocusListener(this);
		}
		try {
			if (bm != null && listener != null) {
				try {
					bm.setHandler(null);
				} catch (Throwable thr) {
				}
				;
				bm.removeCustomListener((CustomListener) listener
						.getHandler());
				bm = null;
				listener = null;
			}
		} catch (Throwable thr) {
		}
		super.removeNotify();
	}

	public HTMLEditorOracleBean() {
		try {
			// Heavyweight popups stay visible above heavyweight host components; the system look
			// and feel is applied next, and on failure the current look and feel is kept.
			javax.swing.JPopupMenu.setDefaultLightWeightPopupEnabled(false);
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager
					.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception ex) {
		}

		// With no constraint, add(htmlEditor) below places the editor in CENTER, so it fills this
		// container.
		setLayout(new BorderLayout());

		/**
		 * The main editing panel of the component- the HTML editor itself
		 */
		htmlEditor = new HTMLEditor(true, true, true, true, true, true);
		// Toolbars are made non-floatable so they cannot be dragged out of the bean; any failure
		// here is ignored.
		try {
			htmlEditor.getEditingToolBar().setFloatable(false);
			htmlEditor.getFormattingToolBar().setFloatable(false);
		} catch (Throwable thr) {

		}
		// The document listener only clears the caches and forwards change events, while the input
		// listeners sit on the internal editing pane alone, so input in the other panes is not
		// forwarded through these registrations.
		htmlEditor.addDocumentListener(this);
		htmlEditor.getInternalJEditorPane().addMouseListener(this);
		htmlEditor.getInternalJEditorPane().addFocusListener(this);
		htmlEditor.getInternalJEditorPane().addMouseMotionListener(this);
		htmlEditor.getInternalJEditorPane().addKeyListener(this);

		// Removes the menu bar's "takeFocus" UI action, so the look and feel's menu-activation key
		// no longer pulls focus into the menu bar.
		try {
			if (htmlEditor.getMenuBar() != null)
				javax.swing.SwingUtilities.getUIActionMap(
						htmlEditor.getMenuBar()).remove("takeFocus");
		} catch (Throwable thr) {

		}
		add(htmlEditor);

		// Writes a start-up line with the editor version to standard output.
		System.out.println("Obnotia JSyndrome HTMLEditorOracleBean started -> v. " + htmlEditor.getEditorVersion());
	}

	/**
	 * Off by default. While false, dispatchOracleFormsEvent neither searches for the VBean nor
	 * sends anything, whatever the masks hold.
	 */
	boolean customEventsDispatchingEnabled = false;

	public void setEnableCustomEventDispatching(boolean flag) {
		customEventsDispatchingEnabled = flag;
	}

	public boolean isEnableCustomEventDispatching() {
		return customEventsDispatchingEnabled;
	}

	// take into consideration focus gained focus lost actionEvent mouseMoved mouseDraged mouseClicked
	// keyTyped keyPressed keyReleased
	String customEventsMask = null;

	/**
	 * The mask is tested case-insensitively by whether the event name occurs anywhere inside it:
	 * with "mouseClicked;focusLost", "mouseclicked" passes and "mouseMoved" does not. A null mask
	 * lets every event through, while an empty mask blocks every name.
	 */
	public void setCustomEventDispatchingMask(String eventMask) {
		this.customEventsMask = eventMask;
	}

	public void resetCustomEventDispatchingMask() {
		this.customEventsMask = null;
	}

	/**
	 * Each mouse callback forwards under its own method name, and that name is what the
	 * custom-event mask has to contain.
	 */
	public void mouseReleased(MouseEvent me) {
		dispatchOracleFormsEvent("mouseReleased", me);
	}

	public void mousePressed(MouseEvent me) {
		dispatchOracleFormsEvent("mousePressed", me);
	}

	public void mouseExited(MouseEvent me) {
		dispatchOracleFormsEvent("mouseExited", me);
	}

	public void mouseEntered(MouseEvent me) {
		dispatchOracleFormsEvent("mouseEntered", me);
	}

	public void mouseClicked(MouseEvent me) {
		dispatchOracleFormsEvent("mouseClicked", me);
	}

	public void mouseMoved(MouseEvent me) {
		dispatchOracleFormsEvent("mouseMoved", me);
	}

	public void mouseDragged(MouseEvent me) {
		dispatchOracleFormsEvent("mouseDragged", me);
	}

	/**
	 * Focus coming from the parent (registered in addNotify) is handed on to the editor pane, and
	 * the event is dispatched in both cases.
	 */
	public void focusGained(java.awt.event.FocusEvent fe) {
		if (fe.getSource() == getParent()) {
			requestFocus();
		}
		dispatchOracleFormsEvent("focusGained", fe);
	}

	public void focusLost(java.awt.event.FocusEvent fe) {
		dispatchOracleFormsEvent("focusLost", fe);

	}

	/**
	 * Clears the three cached strings, so the next length or portion call fetches fresh text from
	 * the editor.
	 */
	public void resetBuffers() {
		contentBuffer = null;
		bodyContentBuffer = null;
		multipartContentBuffer = null;
	}

	/**
	 * The cache is cleared at once, but dispatch is queued with invokeLater so the Forms handler
	 * runs after this document notification has returned. If queuing throws, the event is
	 * dispatched inline. The local class carries the event into the Runnable, and the same pattern
	 * is repeated in insertUpdate and changedUpdate.
	 */
	public void removeUpdate(final javax.swing.event.DocumentEvent de) {
		resetBuffers();
		try {
			class DocumentEventDispatch implements Runnable {

				DocumentEvent de;

				DocumentEventDispatch(DocumentEvent de) {
					this.de = de;
				}

				public void run() {
					dispatchOracleFormsEvent("removeUpdate", de);
				}
			}
			javax.swing.SwingUtilities.invokeLater(new DocumentEventDispatch(de));
		} catch (Throwable thr) {
			dispatchOracleFormsEvent("removeUpdate", de);
		}
	}

	public void insertUpdate(final javax.swing.event.DocumentEvent de) {
		resetBuffers();
		try {
			class DocumentEventDispatch implements Runnable {

				DocumentEvent de;

				DocumentEventDispatch(DocumentEvent de) {
					this.de = de;
				}

				public void run() {
					dispatchOracleFormsEvent("insertUpdate", de);
				}
			}
			javax.swing.SwingUtilities.invokeLater(new DocumentEventDispatch(de));
		} catch (Throwable thr) {
			dispatchOracleFormsEvent("insertUpdate", de);
		}

	}

	public void changedUpdate(final javax.swing.event.DocumentEvent de) {
		resetBuffers();
		try {
			class DocumentEventDispatch implements Runnable {

				DocumentEvent de;

				DocumentEventDispatch(DocumentEvent de) {
					this.de = de;
				}

				public void run() {
					dispatchOracleFormsEvent("changedUpdate", de);
				}
			}
			javax.swing.SwingUtilities.invokeLater(new DocumentEventDispatch(de));
		} catch (Throwable thr) {
			dispatchOracleFormsEvent("changedUpdate", de);
		}

	}

	public String selectCurrentWord() {
		if (htmlEditor != null)
			return htmlEditor.selectCurrentWord();
		return null;
	}

	/**
	 * Clears the document by setting its content to an empty string.
	 */
	public void createEmptyDocument() {
		if (htmlEditor != null)
			htmlEditor.setContent("");
	}

	public void setPrintFirstPageHeader(String header) {
		htmlEditor.setPrintFirstPageHeader(header);
	}

	public void setPrintHeader(String header) {
		htmlEditor.setPrintHeader(header);
	}

	public void setPrintFooter(String footer) {
		htmlEditor.setPrintFooter(footer);
	}

	public void setPrintPageNumber(String pageNumber) {
		htmlEditor.setPrintPageNumber(pageNumber);
	}

	public void setZoomEverything(boolean zoom) {
		htmlEditor.setZoomEverything(zoom);
	}

	public boolean isZoomEverything() {
		return htmlEditor.isZoomEverything();
	}

	public int getFontRenderingZoom() {
		return htmlEditor.getFontRenderingZoom();
	}

	public void zoomIn() {
		htmlEditor.zoomIn();
	}

	public void zoomOut() {
		htmlEditor.zoomOut();
	}

	/**
	 * After storing the zoom, the root view of the selected pane is forced to rebuild: a default
	 * change event for its root element from EditorHTMLDocument is replayed over the visible
	 * rectangle. When the preview pane is the one selected, a second root view is refreshed as
	 * well. A failed cast or refresh only prints a stack trace, and the zoom value set on the
	 * first line stays in place.
	 */
	public void setFontRenderingZoom(int relativeIncrease) {
		htmlEditor.setFontRenderingZoom(relativeIncrease);
		javax.swing.JEditorPane pane = htmlEditor.getSelectedEditorComponent();
		javax.swing.plaf.TextUI ui = pane.getUI();
		javax.swing.text.View link = ui.getRootView(pane);

		try {
			link.changedUpdate(
					((EditorHTMLDocument) link.getDocument())
							.getDefautEvent(link.getElement()),
					pane.getVisibleRect(), link.getViewFactory());
			javax.swing.JEditorPane html = htmlEditor.getInternalJEditorPane();
			javax.swing.JEditorPane preview = htmlEditor.getPreviewJEditorPane();

			if (pane == preview && html != null) {
				// refresh the internal editor's root view as well
				link = html.getUI().getRootView(pane);
				link.changedUpdate(
						((EditorHTMLDocument) link.getDocument())
								.getDefautEvent(link.getElement()),
						pane.getVisibleRect(), link.getViewFactory());
			}

		} catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	public void printFile() {
		htmlEditor.printFile();
	}

	public void replaceCurrentWord(String replaceWith) {
		if (htmlEditor != null)
			htmlEditor.replaceCurrentWord(replaceWith);
	}

	/**
	 * Null names are ignored. Otherwise this bean becomes the action listener of the named UI
	 * items, so their actions reach Forms as "actionEvent", and the discard flag is passed to the
	 * editor unchanged.
	 */
	public void setEnableActionEventMaskForUIItems(String uiItemNames,
			boolean discardDefaultActions) {
		if (uiItemNames == null)
			return;
		if (htmlEditor != null)
			htmlEditor.addActionListenerForUIItems(uiItemNames, this,
					discardDefaultActions);
	}

	public void actionPerformed(ActionEvent ae) {
		dispatchOracleFormsEvent("actionEvent", ae);
	}

	/**
	 * Holds entries in the form ";code+shift+alt+ctrl+meta+altgraph;". While the mask is empty,
	 * keys are not filtered. Once it is non-empty, keyTyped and keyReleased are never dispatched,
	 * and keyPressed is dispatched only for listed combinations.
	 */
	String keyEventMask = "";

	public void resetKeyEventMask() {
		keyEventMask = "";
	}

	/**
	 * Builds an old-style InputEvent modifier mask from the flags: Ctrl+Shift gives
	 * CTRL_MASK|SHIFT_MASK = 2|1 = 3. The matching binding is then removed from the internal
	 * pane's keymap only.
	 */
	public void removeRegisteredKeyStrokeFromEditor(int keyCode,
			boolean shiftDown, boolean altDown, boolean ctrlDown,
			boolean metaDown, boolean altGraphDown) {
		if (htmlEditor != null) {
			int keyMask = 0;
			if (shiftDown)
				keyMask = keyMask | (InputEvent.SHIFT_MASK);
			if (altDown)
				keyMask = keyMask | (InputEvent.ALT_MASK);
			if (ctrlDown)
				keyMask = keyMask | (InputEvent.CTRL_MASK);
			if (metaDown)
				keyMask = keyMask | (InputEvent.META_MASK);
			if (altGraphDown)
				keyMask = keyMask | (InputEvent.ALT_GRAPH_MASK);
			KeyStroke ks = KeyStroke.getKeyStroke(keyCode, keyMask);
			if (ks != null) {
				htmlEditor.getInternalJEditorPane().getKeymap()
						.removeKeyStrokeBinding(ks);
			}
		}
	}

	/**
	 * Appends one entry per call. For example, key code 83 with only Ctrl gives
	 * ";83+false+false+true+false+false;". Each entry has its own delimiters, so entries never run
	 * together, and adding a duplicate has no effect on matching.
	 */
	public void addKeyToKeyEventMask(int keyCode, boolean shiftDown,
			boolean altDown, boolean ctrlDown, boolean metaDown,
			boolean altGraphDown) {
		keyEventMask = keyEventMask + ";" + keyCode + "+" + shiftDown + "+"
				+ altDown + "+" + ctrlDown + "+" + metaDown + "+" + altGraphDown
				+ ";";
	}

	/**
	 * keyTyped is suppressed whenever any key mask is set, and is dispatched only while the mask
	 * is empty.
	 */
	public void keyTyped(KeyEvent ke) {
		if (keyEventMask != null && !keyEventMask.equals(""))
			return;
		dispatchOracleFormsEvent("keyTyped", ke);
	}

	/**
	 * Rebuilds the exact entry format from the event's modifiers and looks it up as a substring.
	 * Because the code is bounded by ";" and "+", a key with code 8 yields ";8+..." and cannot
	 * match an entry for code 83. Ctrl+S gives ";83+false+false+true+false+false;", and it is
	 * dispatched only when that text is present in the mask.
	 */
	public void keyPressed(KeyEvent ke) {
		if (keyEventMask != null && !keyEventMask.equals("")){
			String keyEventString = ";" + ke.getKeyCode();
			keyEventString = keyEventString + "+" + (((ke.getModifiers() & InputEvent.SHIFT_MASK)==InputEvent.SHIFT_MASK)+"");
			keyEventString = keyEventString + "+" + (((ke.getModifiers() & InputEvent.ALT_MASK)==InputEvent.ALT_MASK)+"");
			keyEventString = keyEventString + "+" + (((ke.getModifiers() & InputEvent.CTRL_MASK)==InputEvent.CTRL_MASK)+"");
			keyEventString = keyEventString + "+" + (((ke.getModifiers() & InputEvent.META_MASK)==InputEvent.META_MASK)+"");
			keyEventString = keyEventString + "+" + (((ke.getModifiers() & InputEvent.ALT_GRAPH_MASK)==InputEvent.ALT_GRAPH_MASK)+"");
			keyEventString = keyEventString + ";";
			if (keyEventMask.indexOf(keyEventString) == -1){
				return;
			}
		}
		dispatchOracleFormsEvent("keyPressed", ke);
	}

	/**
	 * keyReleased is suppressed whenever any key mask is set, in the same way as keyTyped.
	 */
	public void keyReleased(KeyEvent ke) {
		if (keyEventMask != null && !keyEventMask.equals(""))
			return;
		dispatchOracleFormsEvent("keyReleased", ke);
	}

	/**
	 * listener is found lazily by findListener. bm is created only after a direct dispatch through
	 * listener throws, and from then on every event goes through bm.
	 */
	VBean listener;
	BeanManager bm;

	/**
	 * locates the enclosing VBean and stores it as the listener of this bean
	 */
	void findListener() {
		// Climbs the parent chain until it finds a VBean and stores it. If the top of the
		// hierarchy is reached first, listener stays null and the next enabled dispatch searches
		// again.
		Container parent = getParent();
		try {
			if (parent == null)
				return;

			if (!(parent instanceof VBean)) {
				for (;;) {
					if (parent == null)
						return;
					parent = parent.getParent();
					if (parent instanceof VBean) {
						// found a parent that is a VBean
						listener = (VBean) parent;
						return;
					}
				}
			} else {
				// direct parent of this bean is VBean
				listener = (VBean) parent;
				return;
			}

		} catch (Throwable thr) {
			thr.printStackTrace();
		}

	}

	Applet applet;

	/**
	 * dispatches an event to Oracle Forms as a custom event
	 * 
	 * @param eventName name of the event, matched against the custom event mask
	 * @param event the event whose description is sent
	 */
	public void dispatchOracleFormsEvent(String eventName,
			Object event) {
		// The VBean lookup happens only while dispatching is enabled. Events with no listener,
		// with dispatching off, or with a null event object are dropped. The outer catch swallows
		// everything, so no dispatch failure can reach the Swing callback that triggered it.
		try {
			// find the VBean
			if (listener == null) {
				if (this.customEventsDispatchingEnabled)
					findListener();
			}
			if (listener != null && customEventsDispatchingEnabled
					&& event != null) {
				// The event's toString is capped at 500 characters, so an 800-character MouseEvent
				// description is sent as its first 500 characters after "mouseClicked==>".
				String eventStr = event.toString();
				if (eventStr.length() > 500)
					eventStr = eventStr.substring(0, 500);
				// The masked branch and the unmasked branch below send the same message; only the
				// name filter differs between them.
				if (customEventsMask != null) {
					if (customEventsMask.toLowerCase().indexOf(
							eventName.toLowerCase()) != -1) {
						try {
							if (bm == null)
								listener.dispatchCustomEvent(new CustomEvent(
										this,
										eventName + "==>"
												+ eventStr));
							else
								bm.dispatchCustomEvent(new CustomEvent(this,
										eventName + "==>"
												+ eventStr));
						} catch (Throwable thrr) {
							// Fallback path: a BeanManager is built once with the VBean's handler,
							// which is also registered as its custom listener, and the same event
							// is retried through it. A second failure is dropped silently.
							try {
								if (bm == null) {
									bm = new BeanManager();
									bm.setHandler(listener.getHandler());
									bm.addCustomListener((CustomListener) listener
											.getHandler());
								}
								bm.dispatchCustomEvent(new CustomEvent(this,
										eventName + "==>"
												+ eventStr));
							} catch (Throwable thr) {
							}
						}
					}
				} else {
					try {
						if (bm == null)
							listener.dispatchCustomEvent(new CustomEvent(this,
									eventName + "==>" + eventStr));
						else
							bm.dispatchCustomEvent(new CustomEvent(this,
									eventName + "==>" + eventStr));
					} catch (Throwable thrr) {
						try {
							if (bm == null) {
								bm = new BeanManager();
								bm.setHandler(listener.getHandler());
								bm.addCustomListener((CustomListener) listener
										.getHandler());
							}
							bm.dispatchCustomEvent(new CustomEvent(this,
									eventName + "==>" + eventStr));
						} catch (Throwable thr) {
						}
					}

				}
			}
		} catch (Throwable fe) {
		}
	}

	/**
	 * Null style sheets are ignored here, whereas loadStyleSheetRules further down forwards its
	 * argument without checks.
	 */
	public void setStyleSheetRules(String styleSheet) {
		if (htmlEditor != null && styleSheet != null) {
			htmlEditor.loadStyleSheetRules(styleSheet);
		}
	}

	public void setLTROrientation() {
		htmlEditor.setLTROrientation();
	}

	public void setRTLOrientation() {
		htmlEditor.setRTLOrientation();
	}

	public void setBrowsingInPreviewEnabled(boolean enabled) {
		htmlEditor.setBrowsingInPreviewEnabled(enabled);
	}

	public boolean isBrowsingInPreviewEnabled() {
		return htmlEditor.isBrowsingInPreviewEnabled();
	}

	public void setQuickPrint(boolean quickPrint_) {
		if (htmlEditor != null)
			htmlEditor.setQuickPrint(quickPrint_);
	}

	public void setLocalFileBrowsingDisabled(boolean disabled) {
		htmlEditor.setLocalFileBrowsingDisabled(disabled);
	}

	public boolean isLocalFileBrowsingDisabled() {
		return htmlEditor.isLocalFileBrowsingDisabled();
	}

	public void setInsertSpaceBeforeTableAtStart(boolean insertSpaceBeforeFirstTable_) {
		htmlEditor.setInsertSpaceBeforeTableAtStart(insertSpaceBeforeFirstTable_);
	}

	public boolean isInsertSpaceBeforeTableAtStart() {
		return htmlEditor.isInsertSpaceBeforeTableAtStart();
	}

	public void setEmbedAllImagesInsideTheDocument(boolean embed) {
		htmlEditor.setEmbedAllImagesInsideTheDocument(embed);
	}

	public boolean isEmbedAllImagesInsideTheDocument() {
		return htmlEditor.isEmbedAllImagesInsideTheDocument();
	}

	public void setFastEditForLargeTextFiles(boolean enabled) {
		if (htmlEditor != null)
			htmlEditor.setFastEditForLargeTextFiles(enabled);
	}

	public void setUsePixelsForFontSizeListCombo(
			boolean usePixelsForFontSizeCombo_) {
		if (htmlEditor != null)
			htmlEditor
					.setUsePixelsForFontSizeListCombo(usePixelsForFontSizeCombo_);
	}

	public void setForcedSpanGeneration(boolean cssgen_) {
		if (this.htmlEditor != null) {
			htmlEditor.setForcedSpanGeneration(cssgen_);
		}
	}
	public void setForcedFontTagGeneration(boolean cssgen_) {
		if (this.htmlEditor != null) {
			htmlEditor.setForcedFontTagGeneration(cssgen_);
		}
	}
	/**
	 * The caret and selection methods act on whichever editor component is currently selected, so
	 * the same offset refers to a different text depending on the pane in use.
	 */
	public void setCaretPosition(int position) {
		htmlEditor.getSelectedEditorComponent().setCaretPosition(position);
	}

	public int getCaretPosition() {
		return htmlEditor.getSelectedEditorComponent().getCaretPosition();
	}

	public void setSelection(int start, int end) {
		htmlEditor.getSelectedEditorComponent().select(start, end);
	}

	public int getSelectionStart() {
		return htmlEditor.getSelectedEditorComponent().getSelectionStart();
	}

	public int getSelectionEnd() {
		return htmlEditor.getSelectedEditorComponent().getSelectionEnd();
	}

	public void setContent(String htmlContent) {
		if (htmlEditor != null)
			htmlEditor.setContent(htmlContent);
	}

	public void setContent_(String htmlContent) {
		if (htmlEditor != null)
			htmlEditor.setContent_(htmlContent);
	}

	public void insertContent(String htmlContent) {
		if (htmlEditor != null)
			htmlEditor.insertContent(htmlContent);
	}

	public void insertContent_(String htmlContent) {
		if (htmlEditor != null)
			htmlEditor.insertContent_(htmlContent);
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

	public boolean isCaretPlacedInAReadOnlySection() {
		return htmlEditor.checkReadonlySections();
	}

	public void setDisableIndentingAndLineBreaks(
			boolean _disableIndentingAndLineBreaks) {
		if (htmlEditor != null)
			htmlEditor
					.setDisableIndentingAndLineBreaks(_disableIndentingAndLineBreaks);
	}

	public void setRemovedMenus(String itemList) {
		if (htmlEditor != null)
			htmlEditor.setRemovedMenus(itemList);
	}

	public void setRemovedPopupMenuItems(String itemList) {
		if (htmlEditor != null)
			htmlEditor.setRemovedPopupMenuItems(itemList);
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
	 * getContent and the other getters below fall back to "" or false when no editor exists.
	 */
	public String getContent() {
		if (htmlEditor != null)
			return htmlEditor.getContent();
		return "";
	}

	public String getPlainText() {
		if (htmlEditor != null)
			return htmlEditor.getPlainText();
		return "";
	}

	public void setTransferFocusOnShiftTAB(boolean transfer) {
		htmlEditor.setTransferFocusOnShiftTAB(transfer);
	}

	public boolean isTransferFocusOnShiftTAB() {
		return htmlEditor.isTransferFocusOnShiftTAB();
	}

	/**
	 * The flag is ignored: this always requests focus for the editor. setTransferFocusOutside
	 * likewise ignores its flag and always transfers focus away.
	 */
	public void setTransferFocusInside(boolean transfer) {
		requestFocus();
	}

	public void setTransferFocusOutside(boolean transfer) {
		transferFocus();
	}

	/**
	 * Overrides Component.transferFocus to move focus on from the editor rather than from this
	 * container.
	 */
	public void transferFocus() {
		if (htmlEditor != null)
			htmlEditor.transferFocus();
	}

	/**
	 * Grabs focus for the selected editor component and then forces its caret visible. focusGained
	 * calls this when the parent receives focus.
	 */
	public void requestFocus() {
		if (htmlEditor != null) {
			htmlEditor.getSelectedEditorComponent().grabFocus();
			htmlEditor.getSelectedEditorComponent().getCaret().setVisible(true);
		}
	}

	public boolean isShowRulers() {
		return htmlEditor.isShowRulers();
	}

	public void setShowRulers(boolean show) {
		if (htmlEditor != null)
			htmlEditor.setShowRulers(show);
	}

	public void setForceCSSOutput(boolean force) {
		if (htmlEditor != null)
			htmlEditor.setForceCSSOutput(force);
	}

	public void setToolBarVisible(boolean visible) {
		if (htmlEditor != null)
			htmlEditor.setToolBarVisible(visible);
	}

	public String getBodyContent() {
		if (htmlEditor != null)
			return htmlEditor.getBodyContent();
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

	public void setAutomaticCapitalization(boolean capitalization) {
		if (htmlEditor != null)
			htmlEditor.setAutomaticCapitalization(capitalization);
	}

	public boolean isAutomaticCapitalization() {
		if (htmlEditor != null)
			return htmlEditor.isAutomaticCapitalization();
		return false;
	}

	public void setUploadContentAsMultipartFormData(boolean uploadContentAsMultipartFormData) {
		htmlEditor.setUploadContentAsMultipartFormData(uploadContentAsMultipartFormData);
	}

	public void setUploadedObjectsTranslationPath(String uploadedObjectsTranslationPath) {
		htmlEditor.setUploadedObjectsTranslationPath(uploadedObjectsTranslationPath);
	}

	public boolean uploadMultipartContent(String saveLocation, boolean entireFile) {
		return htmlEditor.uploadMultipartContent(saveLocation, entireFile);
	}

	public void setPublishContentUsingWebDAV(boolean publishContentUsingWebDAV_) {
		htmlEditor.setPublishContentUsingWebDAV(publishContentUsingWebDAV_);
	}

	public void setGenerateUniqueImageFilenames(boolean generateUniqueImageFilenames_) {
		htmlEditor.setGenerateUniqueImageFilenames(generateUniqueImageFilenames_);
	}

	/**
	 * Builds an ACTION_PERFORMED event with the editor as its source and the given command string,
	 * and runs it through the editor's own actionPerformed, as if a menu or toolbar item had fired
	 * it.
	 */
	public void executeHTMLEditorActionCommand(String actionCommand) {
		htmlEditor.actionPerformed(new ActionEvent(htmlEditor,
				ActionEvent.ACTION_PERFORMED, actionCommand));
	}

	/**
	 * Toggles focusability of the visible JComponents on both toolbars, while hidden components
	 * keep their current setting.
	 */
	void setToolbarButtonTestMode(boolean testMode) {
		Component[] comps = htmlEditor.getEditingToolBar().getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JComponent) {
				if (comps[i].isVisible())
					((JComponent) comps[i]).setFocusable(testMode);
			}
		}
		comps = htmlEditor.getFormattingToolBar().getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JComponent) {
				if (comps[i].isVisible())
					((JComponent) comps[i]).setFocusable(testMode);
			}
		}
	}

	public boolean saveFile() {
		return htmlEditor.saveFile();
	}

	public void saveAsEmailMessageFile(String file) {
		htmlEditor.saveAsEmailMessageFile(file);
	}

	public boolean saveAsEmailMessageFile() {
		return htmlEditor.saveAsEmailMessageFile();
	}

	public boolean saveDocxFile() {
		return htmlEditor.saveDocxFile();
	}

	public void saveDocxFile(String file) {
		htmlEditor.saveDocxFile(file);
	}

	public void saveToLocation(String saveLocation, boolean entireFile) {
		htmlEditor.saveToLocation(saveLocation, entireFile);
	}

	public void setGlobalReplacementFontFamilyOnPaste(String replacementFontFamily) {
		htmlEditor.setGlobalReplacementFontFamilyOnPaste(replacementFontFamily);
	}

	public void setConvertAutomaticallyMSWordListsOnPaste(boolean convert) {
		htmlEditor.setConvertAutomaticallyMSWordListsOnPaste(convert);
	}

	public boolean isConvertAutomaticallyMSWordListsOnPaste() {
		return htmlEditor.isConvertAutomaticallyMSWordListsOnPaste();
	}

	public void setLoadLocalImagesAlways(boolean loadImages) {
		htmlEditor.setLoadLocalImagesAlways(loadImages);
	}

	public boolean isLoadLocalImagesAlways() {
		return htmlEditor.isLoadLocalImagesAlways();
	}

	public void setDontConvertCharacters(boolean convert) {
		htmlEditor.setDontConvertCharacters(convert);
	}

	public void exportAsPDF() {
		if (htmlEditor != null)
			htmlEditor.exportAsPDF();
	}

	/**
	 * Unit of the page and margin values. It starts as "mm" and is read only by convertUnits.
	 */
	String measurementUnits = "mm";

	/**
	 * Converts to printer points (1/72 inch). For "mm", 210 gives 210 / 25.4 * 72 ≈ 595.3. Any
	 * unit other than "mm" or "cm" keeps the factor at 1, so the value is multiplied by 72.
	 */
	double convertUnits(double value) {
		double measurementConversion = 1.0;
		if (measurementUnits.equalsIgnoreCase("mm")) {
			measurementConversion = 1.0 / 25.4;
		} else if (measurementUnits.equalsIgnoreCase("cm")) {
			measurementConversion = 2.54;
		}
		return value * measurementConversion * 72;
	}

	/**
	 * Margins are stored in measurement units (millimetres by default) and applied immediately
	 * through synchPageformat.
	 */
	public void setMarginsForStandardPageFormat(int top, int bottom, int left, int right) {
		marginTop = top;
		marginBottom = bottom;
		marginLeft = left;
		marginRight = right;
		synchPageformat();
	}

	// standard page format can be Letter (215.9mm / 279.4mm), A4, A3, A2, A1 or A0
	String standardPageFormat;

	/**
	 * Starts from the editor's default page format, falling back to the printer job's default
	 * page, and takes its paper size unless a standard format has been chosen. With A4 and default
	 * margins, the paper is 595.3 × 841.9 points and the imageable area begins at (56.7, 70.9),
	 * measuring 481.9 × 700.2 points.
	 */
	void synchPageformat() {
		java.awt.print.Paper paper;
		java.awt.print.PageFormat pf = htmlEditor.getDefaultPrintPageFormat();
		if (pf == null) {
			java.awt.print.PrinterJob job = java.awt.print.PrinterJob
					.getPrinterJob();
			pf = job.defaultPage();
		}
		paper = pf.getPaper();
		double printWidth = paper.getWidth();
		double printHeight = paper.getHeight();
		if (pageWidth != -1 && pageHeight != -1) {
			printWidth = convertUnits(pageWidth);
			printHeight = convertUnits(pageHeight);
		}
		paper.setImageableArea(convertUnits(marginLeft),
				convertUnits(marginTop), printWidth - convertUnits(marginLeft)
						- convertUnits(marginRight),
				printHeight - convertUnits(marginTop)
						- convertUnits(marginBottom));

		// Only "LANDSCAPE" (in any case) changes the orientation, and any other value leaves the
		// format's current orientation as it is. The orientation field must not be null at this
		// point.
		paper.setSize(printWidth, printHeight);
		if (orientation.equalsIgnoreCase("LANDSCAPE"))
			pf.setOrientation(PageFormat.LANDSCAPE);
		pf.setPaper(paper);
		htmlEditor.setDefaultPrintPageFormat(pf);
	}

	/**
	 * Default margins in millimetres: 25 at top and bottom, 20 at left and right.
	 */
	double marginTop = 25;
	double marginBottom = 25;

	double marginLeft = 20;
	double marginRight = 20;

	/**
	 * A value of -1 means no standard format has been chosen, so synchPageformat keeps the default
	 * paper's size.
	 */
	double pageWidth = -1;
	double pageHeight = -1;

	String orientation = "PORTRAIT";// or LANDSCAPE

	/**
	 * Names are matched case-insensitively. A null or unrecognised name leaves the previous page
	 * size in place, but the orientation is always stored and the page format is always rebuilt.
	 */
	public void setStandardPageFormat(String standardPageFormat,
			String orientation) {
		if (standardPageFormat != null
				&& standardPageFormat.equalsIgnoreCase("A4")) {
			pageWidth = 210;
			pageHeight = 297;
		} else if (standardPageFormat != null
				&& standardPageFormat.equalsIgnoreCase("Letter")) {
			pageWidth = 215.9;
			pageHeight = 279.4;

		} else if (standardPageFormat != null
				&& standardPageFormat.equalsIgnoreCase("A3")) {
			pageWidth = 297;
			pageHeight = 420;
		} else if (standardPageFormat != null
				&& standardPageFormat.equalsIgnoreCase("A2")) {
			pageWidth = 420;
			pageHeight = 594;
		} else if (standardPageFormat != null
				&& standardPageFormat.equalsIgnoreCase("A1")) {
			pageWidth = 594;
			pageHeight = 841;
		} else if (standardPageFormat != null
				&& standardPageFormat.equalsIgnoreCase("A0")) {
			pageWidth = 841;
			pageHeight = 1189;
		}

		this.orientation = orientation;
		synchPageformat();
	}

	public void setDocumentLenghtLimit(int limit, String warningMessage) {
		htmlEditor.setDocumentLenghtLimit(limit, warningMessage);
	}

	public void setDocumentLenghtLimitIsForPlainText(boolean limitForPlainText) {
		htmlEditor.setDocumentLenghtLimitIsForPlainText(limitForPlainText);
	}

	public void resetDocumentLenghtLimit() {
		htmlEditor.resetDocumentLenghtLimit();
	}

	public boolean isDocumentLenghtLimitIsForPlainText() {
		return htmlEditor.isDocumentLenghtLimitIsForPlainText();
	}

	public int getDocumentSizeLimit() {
		return htmlEditor.getDocumentSizeLimit();
	}

	public void setMaxFileUploadSize(String maxFileUploadSize) {
		htmlEditor.setMaxFileUploadSize(maxFileUploadSize);
	}

	/**
	 * The string must be a URL. A malformed URL, or any failure while opening, is swallowed
	 * without notice, and openDocxFile below treats its string as a local file path with the same
	 * silent handling.
	 */
	public void openRTFFile(String fileURL) {
		try {
			htmlEditor.openRTFFile(new URL(fileURL));
		} catch (Throwable thr) {
		}
	}

	public void openDocxFile(String fileName) {
		try {
			htmlEditor.openDocxFile(new File(fileName));
		} catch (Throwable thr) {
		}
	}

	public void openLocation(String location) {
		if (htmlEditor != null)
			htmlEditor.openLocation(location);
	}

	public void setExternalDictionary(String externalDictionary) {
		htmlEditor.setExternalDictionary(externalDictionary);
	}

	public void setAppendExternalDictionaryToExistingOne(boolean append) {
		htmlEditor.setAppendExternalDictionaryToExistingOne(append);
	}

	public void setExternalDictionaryEncoding(String externalDictionaryEncoding) {
		htmlEditor.setExternalDictionaryEncoding(externalDictionaryEncoding);
	}

	public void setPreviewModeOnly(boolean previewModeOnly) {
		htmlEditor.setPreviewModeOnly(previewModeOnly);
	}

	/**
	 * getBodyContentLenght and getContentLenght delegate to the cached length methods further
	 * down.
	 */
	public int getBodyContentLenght() {
		return getBodyContentLength();
	}

	public int getContentLenght() {
		return getContentLength();
	}

	/**
	 * These buffer calls use the editor's own content buffer, which is separate from the cached
	 * strings held in this class.
	 */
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
	 * The first call fetches and caches the body content. Later calls reuse it until resetBuffers
	 * runs on a document change, so a length and the portions read afterwards describe the same
	 * text.
	 */
	public int getBodyContentLength() {
		if (bodyContentBuffer == null)
			bodyContentBuffer = getBodyContent();
		return bodyContentBuffer.length();
	}

	public int getContentLength() {
		if (contentBuffer == null)
			contentBuffer = getContent();
		return contentBuffer.length();
	}

	public boolean sendEntireContentAsEmailMessage(String mailHost, int port, String from, String to, String subject) {
		return htmlEditor.sendEntireContentAsEmailMessage(mailHost, port, from, to, subject);
	}

	/**
	 * Caches filled on first use by the length and portion getters and cleared by resetBuffers.
	 */
	String contentBuffer = null;
	String bodyContentBuffer = null;
	String multipartContentBuffer = null;
	/**
	 * Created once in the constructor. Some wrappers null-check it and others call it directly.
	 */
	HTMLEditor htmlEditor;

	public int getMultipartMimeMessageContentLength() {
		if (multipartContentBuffer == null)
			multipartContentBuffer = getContentAsMultipartMimeMessage();
		return multipartContentBuffer.length();
	}

	/**
	 * If the chunk runs past the end, the rest of the text is returned: with 1200 characters,
	 * offset 1000 and length 500 yields the final 200. An offset beyond the end, or a negative
	 * one, throws from substring.
	 */
	public String getMultipartMimeMessageContentPortion(int offset, int length) {
		if (multipartContentBuffer == null)
			multipartContentBuffer = getContentAsMultipartMimeMessage();
		if (offset + length > multipartContentBuffer.length())
			return multipartContentBuffer.substring(offset);
		return multipartContentBuffer.substring(offset, offset + length);
	}

	/**
	 * try-with-resources closes the stream whether or not writing succeeds. Any failure, including
	 * being unable to open the file, prints a stack trace and returns false.
	 */
	public boolean writeContentAsMultipartMessageToFile(String fileName) {
		try (java.io.FileOutputStream fos = new java.io.FileOutputStream(fileName)) {
			htmlEditor.writeContentAsMultipartMimeMessageToStream(fos);
			return true;
		} catch (Throwable thr) {
			thr.printStackTrace();
			return false;
		}
	}

	public String getContentAsMultipartMimeMessage() {
		return htmlEditor.getContentAsMultipartMimeMessage();
	}

	public String getBodyContentPortion(int offset, int length) {
		if (bodyContentBuffer == null)
			bodyContentBuffer = getBodyContent();
		if (offset + length > bodyContentBuffer.length())
			return bodyContentBuffer.substring(offset);
		return bodyContentBuffer.substring(offset, offset + length);
	}

	public String getContentPortion(int offset, int length) {
		if (contentBuffer == null)
			contentBuffer = getContent();
		if (offset + length > contentBuffer.length())
			return contentBuffer.substring(offset);
		return contentBuffer.substring(offset, offset + length);
	}

	public void closeBufferAndInsertAtCaretPosition() {
		htmlEditor.closeBufferAndInsertAtCaretPosition();
	}

	/**
	 * Both plain-text length methods ask the editor directly each time, because there is no cache
	 * for plain text.
	 */
	public int getPlainTextContentLength() {
		return htmlEditor.getPlainTextContentLenght();
	}

	public int getPlainTextContentLenght() {
		return htmlEditor.getPlainTextContentLenght();
	}

	public String getPlainTextContentPortion(int offset, int length) {
		return htmlEditor.getPlainTextContentPortion(offset, length);
	}

	public void setSourceEditorVisible(boolean visible) {
		htmlEditor.setSourceEditorVisible(visible);
	}

	public void setPreviewVisible(boolean visible) {
		htmlEditor.setPreviewVisible(visible);
	}

	public void setVisualEditorFollowsPreview(boolean enabled) {
		htmlEditor.setVisualEditorFollowsPreview(enabled);
	}

	public void setMainMenuVisible(boolean visible) {
		htmlEditor.setMainMenuVisible(visible);
	}

	public void setFormattingToolbarVisible(boolean visible) {
		htmlEditor.setFormattingToolbarVisible(visible);
	}

	public void setShortcutToolbarVisible(boolean visible) {
		htmlEditor.setShortcutToolbarVisible(visible);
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

	public String getEditorVersion() {
		return htmlEditor.getEditorVersion();
	}

	/**
	 * Any state other than 0 or 1 is reported as "PAGE_PREVIEW".
	 */
	public String getEditorState() {
		int state = htmlEditor.getEditorState();
		// 0 is the visual editor, 1 the source editor
		if (state == 0)
			return "VISUAL_EDITOR";
		if (state == 1)
			return "SOURCE_EDITOR";
		return "PAGE_PREVIEW";
	}

	public String getExternalStyleSheetLocation() {
		return htmlEditor.getExternalStyleSheetLocation();
	}

	public void loadExternalStyleSheet(javax.swing.text.html.StyleSheet styleSheet,
			String styleSheetURL) {
		htmlEditor.loadExternalStyleSheet(styleSheet, styleSheetURL);
	}

	public void loadInterfaceLanguageFile(String fileURL) {
		htmlEditor.loadInterfaceLanguageFile(fileURL);
	}

	public void setExternalStyleSheetForPrint(String externalStyleSheetLocation) {
		htmlEditor.setExternalStyleSheetForPrint(externalStyleSheetLocation);
	}

	public void setExternalStyleSheetLocation(String externalStyleSheetLocation) {
		htmlEditor.setExternalStyleSheetLocation(externalStyleSheetLocation);
	}

	public void loadStyleSheetRules(String styleSheet) {
		htmlEditor.loadStyleSheetRules(styleSheet);
	}

	public void setResizeImagesAlwaysKeepAspectRatio(boolean resize) {
		htmlEditor.setResizeImagesAlwaysKeepAspectRatio(resize);
	}

	public void setRestrictedHeadingList(String headingList) {
		htmlEditor.setRestrictedHeadingList(headingList);
	}

	public void setRestrictedFontList(String fontList) {
		htmlEditor.setRestrictedFontList(fontList);
	}

	public void setRestrictedFontSizesList(String fontList) {
		htmlEditor.setRestrictedFontSizesList(fontList);
	}

	public void setDisableSpellcheckerDialog(boolean disable) {
		htmlEditor.setDisableSpellcheckerDialog(disable);
	}

	public boolean isDisableSpellcheckerDialog() {
		return htmlEditor.isDisableSpellcheckerDialog();
	}

	public void setDefaultInitialFont(String initialFont) {
		htmlEditor.setDefaultInitialFont(initialFont);
	}

	public void switchExternalDictionary(String externalDictionary) {
		htmlEditor.switchExternalDictionary(externalDictionary);
	}

	public void loadDefaultDictionary() {
		htmlEditor.loadDefaultDictionary();
	}

	public void setPageLayoutView(boolean enabled) {
		htmlEditor.setPageLayoutView(enabled);
	}

	/**
	 * An empty method with no effect.
	 */
	public void start() {}

	public void setDefaultInitialFontSize(String fontSize) {
		htmlEditor.setDefaultInitialFontSize(fontSize);
	}

	/**
	 * Forwards to the editor's wrapNewLineIntoBR.
	 */
	public void setWrapNewLineIntoBR(boolean wrap) {
		htmlEditor.wrapNewLineIntoBR(wrap);
	}

	public void setSingleParagraphSpacing(boolean wrap) {
		htmlEditor.setSingleParagraphSpacing(wrap);
	}

	public String getContentAccessibleForScreenReaders() {
		return htmlEditor.getContentAccessibleForScreenReaders();
	}

	public String getBodyContentAccessibleForScreenReaders() {
		return htmlEditor.getBodyContentAccessibleForScreenReaders();
	}

	public void resetDocumentEdited() {
		htmlEditor.resetDocumentEdited();
	}

	public void setPDFExportOutputEncoding(String encoding) {
		htmlEditor.setPDFExportOutputEncoding(encoding);
	}

	public void setScaleForUIElements(float scale) {
		htmlEditor.setScaleForUIElements(scale);
	}

	public void setScaleUIElementsWithContentZoom(boolean scale) {
		htmlEditor.setScaleUIElementsWithContentZoom(scale);
	}

	public void setScaleContentToFitWidthInPrint(boolean scale) {
		htmlEditor.setScaleContentToFitWidthInPrint(scale);
	}
	public void setScaleContentToFitWidthInPageLyoutView(boolean scale) {
		htmlEditor.setScaleContentToFitWidthInPageLyoutView(scale);
	}

	public void setHandlingOfSpecialScriptTagsEnabled(boolean handling) {
		htmlEditor.setHandlingOfSpecialScriptTagsEnabled(handling);
	}

	public boolean isHandlingOfSpecialScriptTagsEnabled() {
		return htmlEditor.isHandlingOfSpecialScriptTagsEnabled();
	}

	public void setScriptTokens(String start, String end) {
		htmlEditor.setScriptTokens(start, end);
	}

	public void setSpecialScriptDisplay(int display) {
		htmlEditor.setSpecialScriptDisplay(display);
	}

	public boolean isScaleForUIElementsSet() {
		return htmlEditor.isScaleForUIElementsSet();
	}

	public float getScaleForUIElements() {
		return htmlEditor.getScaleForUIElements();
	}

	public boolean isScaleContentToFitWidthInPageLyoutView() {
		return htmlEditor.isScaleContentToFitWidthInPageLyoutView();
	}

	public void setFlowToolbarLayout() {
		htmlEditor.setFlowToolbarLayout();
	}

	/**
	 * Only true has an effect, and false leaves the current toolbar layout unchanged.
	 */
	public void setFlowToolbarLayout(boolean flowLayout) {
		if (flowLayout)
			htmlEditor.setFlowToolbarLayout();
	}

	/**
	 * Returns the wrapped editor object itself, letting callers reach features that this bean does
	 * not wrap.
	 */
	public HTMLEditor getHTMLEditorInstance() {
		return htmlEditor;
	}

}

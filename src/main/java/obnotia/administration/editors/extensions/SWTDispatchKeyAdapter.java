/*
 * Forwards chosen AWT key presses from the HTML editor's Swing panes to an SWT composite as SWT
 * KeyDown events. A constructor registers the adapter on the panes. Callers then list key
 * combinations with addKeyToKeyEventMask. keyPressed encodes each incoming event in the same text
 * form, ignores any event not found in the mask, and sends a match synchronously on the SWT
 * display thread before consuming it. HTMLEditor.eventThreadWaitsFor names the display thread
 * while the listeners run.
 */
package obnotia.administration.editors.extensions;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import obnotia.administration.editors.HTMLEditor;
import obnotia.administration.editors.HTMLEditorSWTBean;

public class SWTDispatchKeyAdapter extends KeyAdapter{
	
	/**
	 * Composite whose KeyDown listeners receive every forwarded event.
	 */
	Composite editorComposite;
	
	/**
	 * The source and preview panes get the listener only if they are visible when this constructor
	 * runs; a pane shown later is not covered.
	 */
	public SWTDispatchKeyAdapter(Composite editorComp, HTMLEditorSWTBean htmlEditorSWTBean){
		editorComposite = editorComp;
		
		htmlEditorSWTBean.getHTMLEditorInstance().getInternalJEditorPane().addKeyListener(this);
		
		if(htmlEditorSWTBean.getHTMLEditorInstance().isSourceEditorVisible()){
			htmlEditorSWTBean.getHTMLEditorInstance().getSourceJEditorPane().addKeyListener(this);
		}
		
		if(htmlEditorSWTBean.getHTMLEditorInstance().isPreviewVisible()){
			htmlEditorSWTBean.getHTMLEditorInstance().getPreviewJEditorPane().addKeyListener(this);
		}
	}
	
	public SWTDispatchKeyAdapter(Composite editorComp, HTMLEditor htmlEditor){
		editorComposite = editorComp;
		
		htmlEditor.getInternalJEditorPane().addKeyListener(this);
		
		if(htmlEditor.isSourceEditorVisible()){
			htmlEditor.getSourceJEditorPane().addKeyListener(this);
		}
		
		if(htmlEditor.isPreviewVisible()){
			htmlEditor.getPreviewJEditorPane().addKeyListener(this);
		}
	}
	
	/**
	 * Appends one entry of the form ";code+shift+alt+ctrl+meta+altGr;", so
	 * (83,false,false,true,false,false) adds ";83+false+false+true+false+false;". Because each
	 * entry has its own leading semicolon, a search for ";83+…" cannot match inside ";183+…".
	 * Adding a duplicate does nothing harmful.
	 */
	public void addKeyToKeyEventMask(int keyCode, boolean shiftDown, boolean altDown, boolean ctrlDown, boolean metaDown, boolean altGraphDown){
		keyEventMask = keyEventMask + ";" + keyCode + "+" + shiftDown + "+" + altDown + "+" + ctrlDown + "+" + metaDown + "+" + altGraphDown + ";";
	}
	
	/**
	 * While the mask is empty, no key is forwarded.
	 */
	String keyEventMask = "";
	
	public void resetKeyEventMask(){
		keyEventMask = "";
	}

	public void keyPressed(KeyEvent ke) {
		if(keyEventMask != null){
		if(!keyEventMask.equals("")){
			// Builds the lookup string in the mask's exact format, so Ctrl+S becomes
			// ";83+false+false+true+false+false;".
			String keyEventString = ";" + ke.getKeyCode();
			
			keyEventString += "+" + ((ke.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK);
			keyEventString += "+" + ((ke.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK);
			keyEventString += "+" + ((ke.getModifiers() & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK);
			keyEventString += "+" + ((ke.getModifiers() & KeyEvent.META_MASK) == KeyEvent.META_MASK);
			keyEventString += "+" + ((ke.getModifiers() & KeyEvent.ALT_GRAPH_MASK) == KeyEvent.ALT_GRAPH_MASK);

			keyEventString += ";";
			// only keys registered in the mask are forwarded to the SWT composite
			if(keyEventMask.indexOf(keyEventString) == -1){
				return;
			}
			
			final Event event = new Event();
            event.type = SWT.KeyDown;
            // The character is the raw key code, and the SWT key code is its lower case: VK_S (83,
            // 'S') gives keyCode 115 ('s').
            event.character = (char) ke.getKeyCode();
            event.keyCode = Character.toLowerCase(event.character);
            // function and navigation keys have an SWT key code and no character
            int swtKeyCode = swtKeyCode(ke.getKeyCode());
            // A non-zero SWT code replaces the character-based key code and clears the character.
            if (swtKeyCode != 0) {
                event.keyCode = swtKeyCode;
                event.character = 0;
            }
            if (ke.isShiftDown()) event.stateMask |= SWT.SHIFT;
            if (ke.isControlDown()) event.stateMask |= SWT.CTRL;
            // AWT meta is sent as SWT.COMMAND.
            if (ke.isMetaDown()) event.stateMask |= SWT.COMMAND;
            if (ke.isAltDown()) event.stateMask |= SWT.ALT;
            if (ke.isAltGraphDown()) event.stateMask |= SWT.ALT_GR;
            
            // syncExec blocks the AWT thread until the SWT display thread has delivered the event.
            // The finally block clears eventThreadWaitsFor even if a listener throws.
            Display.getDefault().syncExec(new Runnable(){
				public void run(){
					HTMLEditor.eventThreadWaitsFor = Thread.currentThread();
					try {
		            editorComposite.notifyListeners(SWT.KeyDown, event);
					} finally {
						HTMLEditor.eventThreadWaitsFor = null;
					}
				}
			});
			
			// Consuming the event stops the Swing pane from also handling a key that was
			// forwarded.
			ke.consume();
			
			return;
		}}
	}

	/** The SWT key code of an AWT function or navigation key, or 0 for any other key. */
	static int swtKeyCode(int awtKeyCode) {
		// The range is split because AWT VK_F13 does not follow VK_F12. Each key maps by its
		// offset from the first key of its range, so VK_F5 gives SWT.F1 + 4.
		if (awtKeyCode >= KeyEvent.VK_F1 && awtKeyCode <= KeyEvent.VK_F12) return SWT.F1 + awtKeyCode - KeyEvent.VK_F1;
		if (awtKeyCode >= KeyEvent.VK_F13 && awtKeyCode <= KeyEvent.VK_F20) return SWT.F13 + awtKeyCode - KeyEvent.VK_F13;
		switch (awtKeyCode) {
		case KeyEvent.VK_UP: return SWT.ARROW_UP;
		case KeyEvent.VK_DOWN: return SWT.ARROW_DOWN;
		case KeyEvent.VK_LEFT: return SWT.ARROW_LEFT;
		case KeyEvent.VK_RIGHT: return SWT.ARROW_RIGHT;
		case KeyEvent.VK_PAGE_UP: return SWT.PAGE_UP;
		case KeyEvent.VK_PAGE_DOWN: return SWT.PAGE_DOWN;
		case KeyEvent.VK_HOME: return SWT.HOME;
		case KeyEvent.VK_END: return SWT.END;
		case KeyEvent.VK_INSERT: return SWT.INSERT;
		// A result of 0 tells keyPressed to keep the character-based key code.
		default: return 0;
		}
	}
}

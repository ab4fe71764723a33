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
	
	Composite editorComposite;
	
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
	
	public void addKeyToKeyEventMask(int keyCode, boolean shiftDown, boolean altDown, boolean ctrlDown, boolean metaDown, boolean altGraphDown){
		keyEventMask = keyEventMask + ";" + keyCode + "+" + shiftDown + "+" + altDown + "+" + ctrlDown + "+" + metaDown + "+" + altGraphDown + ";";
	}
	
	String keyEventMask = "";
	
	public void resetKeyEventMask(){
		keyEventMask = "";
	}

	public void keyPressed(KeyEvent ke) {
		if(keyEventMask != null){
		if(!keyEventMask.equals("")){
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
            event.character = (char) ke.getKeyCode();
            if (ke.isShiftDown()) event.stateMask |= SWT.SHIFT;
            if (ke.isControlDown()) event.stateMask |= SWT.CTRL;
            if (ke.isMetaDown()) event.stateMask |= SWT.COMMAND;
            if (ke.isAltDown()) event.stateMask |= SWT.ALT;
            if (ke.isAltGraphDown()) event.stateMask |= 0x8000;
            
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
			
			ke.consume();
			
			return;
		}}
	}
}

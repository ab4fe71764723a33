/*
 * Hosts a Swing HTMLEditor inside a JavaFX scene through SwingNode. While the wrapper's window is
 * showing, it listens to window events from every AWT window and keeps the most recently activated
 * modal Swing dialog in front. Sizes that JavaFX gives through resize are passed to the editor on
 * the Swing event thread. A second queued task then repaints the editor's menu bar and content
 * pane.
 */
package obnotia.administration.editors;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;

import javafx.embed.swing.SwingNode;
import javafx.scene.Scene;
import javafx.stage.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class HTMLEditorJavaFXWrapper extends SwingNode implements AWTEventListener {
	
	/**
	 * Record the last size passed to setPreferredSize; they are set on the calling thread before
	 * the queued Swing resize runs.
	 */
	int lastWidth = 0, lastHeight = 0;
	HTMLEditor editor;
	
	public HTMLEditorJavaFXWrapper() {
		super();
		
		// This listener receives window events from every window in the application, while the
		// wrapper's window is showing.
		sceneProperty().flatMap(Scene::windowProperty).flatMap(Window::showingProperty).orElse(false).addListener((o, wasShowing, showing) -> {
			// The chained property reads false while the node has no scene or the scene has no
			// window. The listener is therefore added only while the window is shown and removed
			// when it hides.
			if (showing) Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.WINDOW_EVENT_MASK);
			else Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		});
		
		editor = new HTMLEditor();
		editor.isJavaFX = true;
		
		// A placeholder height of Integer.MAX_VALUE is used until JavaFX calls resize with the
		// real allotted size.
		setPreferredSize(1000, Integer.MAX_VALUE);
		
		setContent(editor);
	}
	
	public HTMLEditor getHTMLEditorInstance() {
		return editor;
	}
	
	public void doLayout() {
		editor.doLayout();
		editor.revalidate();
	}
	
	JDialog lastOpenedDialog = null;
	
	@Override
    public void eventDispatched(AWTEvent event) {
		// Keep the last activated modal dialog in front
		if (event.getSource() instanceof JDialog && ((JDialog)event.getSource()).isModal() && event.getID() == WindowEvent.WINDOW_ACTIVATED) {
			// The dialog is remembered and pinned always on top. Each later window event from any
			// window then calls toFront on it again, until it is closed or deactivated.
			lastOpenedDialog = (JDialog)(event.getSource());
			((JDialog)(event.getSource())).toFront();
			((JDialog)(event.getSource())).setAlwaysOnTop(true);
			
		} else if (event.getSource() == lastOpenedDialog && (event.getID() == WindowEvent.WINDOW_CLOSED || event.getID() == WindowEvent.WINDOW_DEACTIVATED)) {
			lastOpenedDialog = null;
			
		}
		
		if (lastOpenedDialog != null) {
			lastOpenedDialog.toFront();
		}
	} 
	
	/**
	 * Returning true lets a JavaFX parent layout call resize with the space it allots to this
	 * node.
	 */
	public boolean isResizable() {
        return true;
    }

    @Override
    public void resize(double width, double height) {
        super.resize(width, height);
        // Doubles are truncated to int, so a width of 812.7 becomes 812.
        setPreferredSize((int) width, (int) height);
    }
	  

    
    Dimension maximumSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    Dimension minimumSize = new Dimension(0, 0);
    
    /** Overrides the preferred size for this editor */
    public void setPreferredSize(int w, int h) {
    	final Dimension d = new Dimension(w, h);
    	
    	try {
    		// Swing components must be changed on the Swing event thread, not on the JavaFX thread
    		// that calls resize. invokeLater returns at once, so the editor's size changes after
    		// this method has returned.
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    	    		editor.setMaximumSize(maximumSize);
    	    		editor.setMinimumSize(minimumSize);
    	    		editor.setPreferredSize(d);
    	    		editor.setSize(d);
    	    		
    				// Repaint the menu bar and the content pane after the size change
    	    		SwingUtilities.invokeLater(new Runnable() {
	    				public void run() {
	    					if (getHTMLEditorInstance().isMainMenuVisible()) {
	    						getHTMLEditorInstance().getJMenuBar().paintImmediately(getHTMLEditorInstance().getJMenuBar().getVisibleRect());
	    					}
	    					((JComponent)(getHTMLEditorInstance().getContentPane())).paintImmediately(((JComponent)(getHTMLEditorInstance().getContentPane())).getVisibleRect());
	    				}});
    			}
    		});
	    } catch (Throwable tr) {
	            // Ignored
	    }
    	
    	lastWidth = w;
    	lastHeight = h;
    }
	
}

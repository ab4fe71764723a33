package obnotia.administration.editors;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This applet displays an HTMLEditor to the user
 */
public class HTMLEditorApplet extends JApplet {
    HTMLEditor htmlEditor;
    
    /** Creates a new instance of HTMLEditorApplet */
    public HTMLEditorApplet() {
        // The look and feel is set and the tree is updated before the editor is built, so the
        // editor gets the system look and feel. If setting it fails, the default look and feel is
        // kept.
        try {
            // Use the system look and feel
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
            // If this fails the default look and feel is kept
        }
        
        getContentPane().setLayout(new BorderLayout());
        
        // The static applet reference is set before the editor is constructed, so the editor can
        // see the applet while it is being built.
        HTMLEditor.myapplet = this;
        htmlEditor = new HTMLEditor();
        getContentPane().add(htmlEditor);
    }
    
    /** Sets the HTML content of the editor */
    public void setContent(String htmlContent) {
        // Each method below checks htmlEditor for null and does nothing, or returns "", when there
        // is no editor.
        if (htmlEditor != null) {
            htmlEditor.setContent(htmlContent);
        }
    }

    /** Inserts HTML content at the cursor's position */
    public void insertContent(String htmlContent) {
        if (htmlEditor != null) {
            htmlEditor.insertContent(htmlContent);
        }
    }    
    
    /** Retrieves the HTML content from the editor */
    public String getContent() {
        if (htmlEditor != null) {
            return htmlEditor.getContent();
        } else {
            return "";
        }
    }

    /** Retrieves the HTML content from the editor as Unicode */
    public String getUnicodeContent() {
        if (htmlEditor != null) {
            return htmlEditor.getUnicodeContent();
        } else {
            return "";
        }
    }

    /** Retrieves the HTML BODY content from the editor */
    public String getBodyContent() {
        if (htmlEditor != null) {
            return htmlEditor.getBodyContent();
        } else {
            return "";
        }
    }
    
    /**
     * Empty: all setup is done in the constructor.
     */
    public void start() {
    }
    
    /** Inserts an image in the editor at the cursor's position */
    public void insertImage(String imageURL) {
        if (htmlEditor != null) {
            htmlEditor.insertImage(imageURL);
        }
    }
    
    /** Inserts a link in the editor */
    public void insertLink(String linkURL) {
        if (htmlEditor != null) {
            htmlEditor.insertLink(linkURL);
        }
    }
    
    /** Sets the default charset used by the editor */
    public void setDefaultCharset(String encoding) {
        if (htmlEditor != null) {
            htmlEditor.setDefaultCharset(encoding);
        }
    }
    
    /** Loads the specified location into the editor */
    public void openLocation(String location) {
        if (htmlEditor != null) {
            htmlEditor.openLocation(location);
        }
    }
    
    private JButton showEditorButton;
    
}

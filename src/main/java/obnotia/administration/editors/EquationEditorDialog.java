/*
 * Hosts an equation editor component, loaded by class name, inside a dialog with OK and Cancel
 * buttons, and hands its content back to the caller. Each constructor builds the panels first and
 * then loads the editor into the central panel. OK stores the editor's content in lastContent and
 * disposes the dialog. Cancel and window closing set the cancel flag and clear lastContent.
 * Afterwards a caller reads getMathMLContent, or getImageString, which writes the editor's image
 * to a temporary PNG and returns an img tag carrying the URL-encoded content. initDialogFields
 * reverses that encoding to reload content from such a tag's attributes.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;

import obnotia.common.PluggableComponent;

public class EquationEditorDialog extends javax.swing.JDialog
{
    /** Creates new form EquationEditorDialog */
    public EquationEditorDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        // initComponents must run before loadEquationEditor, because loading adds the editor to
        // centralPanel and a null panel would end in the catch block that marks the editor as not
        // loaded.
        initComponents();
        loadEquationEditor();
    }

    public EquationEditorDialog(java.awt.Dialog parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        loadEquationEditor();
    }

    public EquationEditorDialog(java.awt.Frame parent, boolean modal, HTMLEditor htmleditor)
    {
        super(parent, modal);
        this.htmlEditor = htmleditor;
        initComponents();
        loadEquationEditor();
    }
    public EquationEditorDialog(java.awt.Dialog parent, boolean modal, HTMLEditor htmleditor)
    {
        super(parent, modal);
        this.htmlEditor = htmleditor;
        initComponents();
        loadEquationEditor();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        centralPanel = new javax.swing.JPanel();
        southPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setTitle("Equation Editor");
        // Closing the window goes through closeDialog, so it counts as a cancel, just like the
        // Cancel button.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
        });

        centralPanel.setLayout(new java.awt.BorderLayout());

        centralPanel.setBorder(new javax.swing.border.TitledBorder("Edit Equation"));
        getContentPane().add(centralPanel, java.awt.BorderLayout.CENTER);

        okButton.setText("Ok");
        okButton.setPreferredSize(new java.awt.Dimension(100, 26));
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        });

        southPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.setPreferredSize(new java.awt.Dimension(100, 26));
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });

        southPanel.add(cancelButton);

        getContentPane().add(southPanel, java.awt.BorderLayout.SOUTH);

        // pack sizes the dialog here, but setVisible(true) resizes it to 700 by 470 (scaled) each
        // time it is shown.
        pack();
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        cancel = true;
        lastContent = null;
        dispose();
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        cancel = false;
        // If the editor failed to load, OK leaves the dialog open, so only Cancel or closing the
        // window can dismiss it.
        if (editorNotLoaded)
        {
            return;
        }
        // The content is copied before dispose so that getMathMLContent can return it after the
        // dialog is gone.
        lastContent = (String) ((PluggableComponent) editorComponent).getContent();
        dispose();
    }

    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt)
    {
        cancel = true;
        lastContent = null;
        setVisible(false);
        dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
    }
    
    public String getImageString()
    {
        // Until a button is pressed, cancel is false, so an image tag is still built from the
        // editor's current state.
        if (cancel)
        {
            return null;
        }
        try
        {

            String content = (String) ((PluggableComponent) (this.editorComponent)).getContent();
            StringBuffer imageTagBuffer = new StringBuffer();
            // saveImage must run first, because it assigns the imageFile that is read on the next
            // line.
            saveImage();

            String imageFileURL = imageFile.toURL().toString();
            // URLEncoder.encode escapes quotes and angle brackets, for example < becomes %3C and a
            // space becomes +, so MathML markup fits inside the double-quoted attribute.
            imageTagBuffer.append("<img src=\"").append(imageFileURL).append("\" mathmlcontent=\"").append(URLEncoder.encode(content)).append("\">");
            return imageTagBuffer.toString();
        }
        catch (Throwable exc)
        {
            // Any failure, such as an unloaded editor or an image that is not a BufferedImage,
            // makes this method return null.
            exc.printStackTrace();
        }
        return null;
    }

    public void saveImage() throws Exception
    {
        //routine for saving the image to temp file
        Image image = ((PluggableComponent) (this.editorComponent)).getImage();
        int width = (short) image.getWidth(null);
        int height = (short) image.getHeight(null);
        // Each call creates a new temporary file, and deleteOnExit removes it when the JVM exits.
        imageFile = File.createTempFile("equation", ".png");
        imageFile.deleteOnExit();
        FileOutputStream output = new FileOutputStream(imageFile);
        BufferedOutputStream out = new BufferedOutputStream(output);
        ImageIO.write((BufferedImage) image, "PNG", out);
        out.close();
    }

    public void saveMathMLFile() throws Exception
    {
        String mathMLString = (String) ((PluggableComponent) editorComponent).getContent();
        mathMLFile = File.createTempFile("equation", ".mml");
        mathMLFile.deleteOnExit();
        FileOutputStream output = new FileOutputStream(mathMLFile);
        BufferedOutputStream out = new BufferedOutputStream(output);
        // getBytes uses the platform default charset.
        out.write(mathMLString.getBytes());
        out.close();
    }

    public void insertIntoHTMLEditor(String imageString)
    {
        if (htmlEditor != null)
        {
            htmlEditor.insertImageString(imageString);
        }
    }

    public void setHTMLEditor(HTMLEditor htmlEditor)
    {
        this.htmlEditor = htmlEditor;
    }

    public void initDialogFields(AttributeSet attribs)
    {
        // The content is decoded the same way getImageString encoded it, so an existing img tag's
        // equation loads back into the editor.
        if (attribs.getAttribute("mathmlcontent") != null)
        {
            ((PluggableComponent) this.editorComponent).setContent(java.net.URLDecoder.decode((String) attribs.getAttribute("mathmlcontent")));
        }
    }

    public void setMathMLContent(String content)
    {
        ((PluggableComponent) this.editorComponent).setContent(content);
    }

    public String getMathMLContent()
    {
        // This is non-null only after OK. It is null before any button is pressed and after Cancel
        // or closing the window.
        return lastContent;
    }

    public void loadEquationEditor()
    {
        try
        {
            // Loading by name means any failure here, whether a missing class, a failed
            // instantiation or a failed cast, is caught below instead of stopping the dialog from
            // being built.
            Class editorClass = Class.forName("obnotia.math.equationeditor.EquationEditor");
            this.editorComponent = (Component) editorClass.newInstance();
            ((PluggableComponent) editorComponent).setMainMenuVisible(false);
            centralPanel.add(editorComponent, BorderLayout.CENTER);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // This flag turns the OK button into a no-op.
            editorNotLoaded = true;
            JOptionPane.showMessageDialog(null,
                    "Unable to load equation editor - " + e.getMessage(),
                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public void setSize(int w, int h)
    {
        // Every requested size is multiplied by hidpiScale, for example 700 by 470 at a scale of
        // 1.5 becomes 1050 by 705.
        super.setSize((int) (w*ObnotiaUtilities.hidpiScale), (int) (h*ObnotiaUtilities.hidpiScale));
    }
    
    @Override
    public void setVisible(boolean b)
    {
        if (b)
        {
            this.setSize(700, 470);
            
            // The centering that follows uses the final bounds. Math.abs offsets a dialog that is
            // wider than its parent to the right, for example parent 800 and dialog 1000 gives x =
            // parent x + 100.
            if (b && htmlEditor != null && htmlEditor.isScaleForUIElementsSet())
            {
                ObnotiaUtilities.propagateCustomScaledDialog(this, htmlEditor.getScaleForUIElements(), htmlEditor);
            }
            // center us
            this.setLocation(
                    (int) (getParent().getLocationOnScreen().x + Math.abs((getParent().getBounds().getWidth() / 2.0) - (getBounds().getWidth() / 2.0))),
                    (int) (getParent().getLocationOnScreen().y + Math.abs((getParent().getBounds().getHeight() / 2.0) - (getBounds().getHeight() / 2.0))));
        }
        // Size and location are set before the dialog is shown, so it appears already placed.
        super.setVisible(b);
        
    }
    
    boolean editorNotLoaded = false;
    File imageFile;
    File mathMLFile;
    AttributeSet attributes;
    /**
     * This is set by Cancel or closing the window, and cleared by OK.
     */
    boolean cancel = false;
    Component editorComponent;
    HTMLEditor htmlEditor;
    String lastContent;
    private javax.swing.JPanel centralPanel;
    private javax.swing.JPanel southPanel;
    private javax.swing.JButton okButton;
    private javax.swing.JButton cancelButton;
}

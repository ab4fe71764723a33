/*
 * Shows a modal, fixed-size dialog for editing an HTML form's name, action, method and encoding
 * type. A caller passes the form's attributes to initDialogFields, shows the dialog, and then
 * calls getNewAttributes. The Ok, Cancel and window-close handlers record in the shared cancel
 * flag how the dialog ended. getNewAttributes turns the field values into an edited copy of the
 * original attributes, or returns null if the dialog was cancelled. setVisible sizes the dialog
 * for the HiDPI scale and centres it on its parent before each show.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * An implementation of the properties dialog displayed
 * when creating or updating a form
 */
public class FormPropertiesDialog extends javax.swing.JDialog {
    
    public FormPropertiesDialog(Frame parent, boolean modal) {
        // The superclass always receives true, so setVisible(true) blocks the calling code until
        // Ok, Cancel or the window's close box hides the dialog; only then is it safe to call
        // getNewAttributes.
        super(parent, true);
        
        initComponents();
    }
    
    public FormPropertiesDialog(Dialog parent, boolean modal) {
        super(parent, true);
        
        initComponents();
    }
    
    /**
     * Builds every component and places it at absolute pixel bounds on a panel with a null layout.
     * Rows run top to bottom: action at y 35, method at 66, encoding at 97, a "Form properties"
     * header at 160, form name at 193, a separator at 250 and the buttons at 270. Moving one row
     * means changing its label and field bounds together.
     */
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        sendResultsLabel = new javax.swing.JLabel();
        layoutSeparator = new javax.swing.JSeparator();
        methodLabel = new javax.swing.JLabel();
        methodComboBox = new JComboBox();
        encodingTextField = new javax.swing.JTextField();
        actionTextField = new javax.swing.JTextField();
        encodingLabel = new javax.swing.JLabel();
        formNameTextField = new javax.swing.JTextField();
        formNameLabel = new javax.swing.JLabel();
        formPropertiesSeparator = new javax.swing.JSeparator();
        formPropertiesLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        buttonsSeparator = new javax.swing.JSeparator();
        actionLabel = new javax.swing.JLabel();
        
        setTitle("Form Properties");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                // Closing the window with its close box is treated like Cancel, so
                // getNewAttributes then returns null.
                closeDialog(evt);
            }
        });
        
        jPanel1.setLayout(null);
        
        sendResultsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sendResultsLabel.setText("Send results to custom script");
        jPanel1.add(sendResultsLabel);
        sendResultsLabel.setBounds(10, 10, 250, 16);
        
        jPanel1.add(layoutSeparator);
        layoutSeparator.setBounds(270, 18, 150, 2);
        
        methodLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        methodLabel.setText("Method:");
        jPanel1.add(methodLabel);
        methodLabel.setBounds(10, 70, 150, 16);
        
        // The box is editable, so any method text can be typed and selected, not only the two
        // listed entries.
        methodComboBox.setEditable(true);
        methodComboBox.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        methodComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "POST", "GET" }));
        methodComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                methodComboBoxActionPerformed(evt);
            }
        });
        
        jPanel1.add(methodComboBox);
        methodComboBox.setBounds(170, 66, 100, 24);
        
        encodingTextField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        jPanel1.add(encodingTextField);
        encodingTextField.setBounds(170, 97, 250, 24);
        
        actionTextField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        jPanel1.add(actionTextField);
        actionTextField.setBounds(170, 35, 250, 24);
        
        encodingLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        encodingLabel.setText("Encoding type:");
        jPanel1.add(encodingLabel);
        encodingLabel.setBounds(10, 100, 150, 16);
        
        formNameTextField.setFont(new java.awt.Font("Dialog", Font.PLAIN, 11));
        jPanel1.add(formNameTextField);
        formNameTextField.setBounds(170, 193, 250, 26);
        
        formNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        formNameLabel.setText("Form name:");
        jPanel1.add(formNameLabel);
        formNameLabel.setBounds(10, 200, 150, 16);
        
        jPanel1.add(formPropertiesSeparator);
        formPropertiesSeparator.setBounds(200, 169, 220, 2);
        
        formPropertiesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        formPropertiesLabel.setText("Form properties");
        jPanel1.add(formPropertiesLabel);
        formPropertiesLabel.setBounds(10, 160, 180, 16);
        
        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        
        jPanel1.add(okButton);
        okButton.setBounds(170, 270, 120, 25);
        
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        
        jPanel1.add(cancelButton);
        cancelButton.setBounds(300, 270, 120, 26);
        
        jPanel1.add(buttonsSeparator);
        buttonsSeparator.setBounds(20, 250, 400, 2);
        
        actionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        actionLabel.setText("Action (Script URL):");
        jPanel1.add(actionLabel);
        actionLabel.setBounds(10, 40, 150, 16);
        
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        
        // The pack result does not last, because setVisible resets the size to 440 by 340 (scaled)
        // each time it runs.
        pack();
    }
    
    private void methodComboBoxActionPerformed(ActionEvent evt) {
    }
    
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
        // Cancel sets the flag after hiding, whereas Ok sets it before; both leave it fixed by the
        // time a modal setVisible(true) returns to the caller.
        cancel = true;
        dispose();
    }
    
    private void okButtonActionPerformed(ActionEvent evt) {
        // Resets the flag, so a dialog that was cancelled once and shown again reports the new Ok.
        cancel = false;
        setVisible(false);
        dispose();
    }
    
    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        cancel = true;
        setVisible(false);
        dispose();
    }
    
    public void setSize(int width, int height) {
        // Scales every requested size by the HiDPI factor; for example, 440 by 340 at a scale of
        // 1.5 becomes 660 by 510, and the int cast truncates any fraction.
        super.setSize((int)(width * ObnotiaUtilities.hidpiScale), (int)(height * ObnotiaUtilities.hidpiScale));
    }
    
    public void setVisible(boolean b) {
        // This runs on hide as well as on show, because the Ok, Cancel and close handlers all call
        // setVisible(false).
        setSize(440, 340);
        
        // Runs before the centering below, so the location is computed from the bounds as they
        // stand after this call.
        if (b && htmlPanel != null && htmlPanel.isScaleForUIElementsSet()) {
            // Apply the custom UI elements scale to this dialog
            ObnotiaUtilities.propagateCustomScaledDialog(this, htmlPanel.getScaleForUIElements(), htmlPanel);
        }
        
        if (b) {
            // Centres the dialog on its parent, which must be showing, because getLocationOnScreen
            // throws otherwise. For example, a parent at x 100 and 800 wide with a dialog 660 wide
            // gives 100 + 400 - 330 = 170.
            setLocation(
                    (int)(getParent().getLocationOnScreen().x + (getParent().getBounds().getWidth() / 2) - (getBounds().getWidth() / 2)),
                    (int)(getParent().getLocationOnScreen().y + (getParent().getBounds().getHeight() / 2) - (getBounds().getHeight() / 2)));
        }
        
        super.setVisible(b);
    }
    
    private javax.swing.JLabel formNameLabel;
    private javax.swing.JSeparator formPropertiesSeparator;
    private javax.swing.JSeparator layoutSeparator;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTextField encodingTextField;
    private javax.swing.JLabel actionLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JTextField formNameTextField;
    private javax.swing.JLabel formPropertiesLabel;
    private javax.swing.JLabel sendResultsLabel;
    private javax.swing.JSeparator buttonsSeparator;
    private javax.swing.JTextField actionTextField;
    private javax.swing.JLabel methodLabel;
    private javax.swing.JLabel encodingLabel;
    private javax.swing.JComboBox methodComboBox;
    private javax.swing.JButton okButton;
    
    /** Whether the dialog was cancelled */
    boolean cancel = false;
    
    HTMLEditor htmlPanel;
    JFileChooser fileChooser;
    AttributeSet attributes;
    
    /**
     * Must be called before getNewAttributes, because attributes is the base copied there. Absent
     * attributes clear the text fields, and an absent method selects GET, the method such a form
     * has.
     */
    public void initDialogFields(AttributeSet attribs) {
        // Kept so getNewAttributes can copy it later; a null argument fails with a
        // NullPointerException on the next line.
        attributes = attribs;
        
        // Form name
        String formName = (String)attribs.getAttribute(HTML.Attribute.NAME);
        // A text field is filled only when the attribute is non-null and the set reports holding
        // that exact name-value pair. Otherwise the field is cleared, so stale text from an
        // earlier use of the dialog never carries over. The String cast throws if the stored value
        // is some other type.
        if (formName != null && attributes.containsAttribute(HTML.Attribute.NAME, formName)) {
            formNameTextField.setText(formName);
        } else {
            formNameTextField.setText("");
        }
        
        // Form action
        String formAction = (String)attribs.getAttribute(HTML.Attribute.ACTION);
        if (formAction != null && attributes.containsAttribute(HTML.Attribute.ACTION, formAction)) {
            actionTextField.setText(formAction);
        } else {
            actionTextField.setText("");
        }
        
        // Form method
        String formMethod = (String)attribs.getAttribute(HTML.Attribute.METHOD);
        if (formMethod != null && attributes.containsAttribute(HTML.Attribute.METHOD, formMethod)) {
            // The value is lowercased before it is selected, so a stored "POST" shows as "post".
            // Because the box is editable, that text is accepted even though it is not one of the
            // listed entries.
            methodComboBox.setSelectedItem(formMethod.toLowerCase());
        } else {
            methodComboBox.setSelectedItem("GET");
        }
        
        // Form encoding type
        String encoding = (String)attribs.getAttribute(HTML.Attribute.ENCTYPE);
        if (encoding != null && attributes.containsAttribute(HTML.Attribute.ENCTYPE, encoding)) {
            encodingTextField.setText(encoding);
        } else {
            encodingTextField.setText("");
        }
    }
    
    /**
     * Returns null when cancelled. Otherwise it returns a copy of the attributes given to
     * initDialogFields, with the edited values added and the cleared ones removed.
     */
    public AttributeSet getNewAttributes() {
        // The cancelled check comes first, so a cancelled edit never builds the copy.
        if (cancel) {
            // The dialog was cancelled so return null
            return null;
        }
        
        // Start from the current set of attributes
        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);
        
        // Save the form method in the new set of attributes
        newAttribs.addAttribute(HTML.Attribute.METHOD, methodComboBox.getSelectedItem());
        
        // Save the form action in the new set of attributes
        if (!actionTextField.getText().equals("")) {
            // Only an exactly empty field counts as cleared. A field holding just spaces is stored
            // as it stands, while an empty field removes the attribute even if the original set
            // had one.
            newAttribs.addAttribute(HTML.Attribute.ACTION, actionTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.ACTION);
        }
        
        // Save the form name in the new set of attributes
        if (!formNameTextField.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.NAME, formNameTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.NAME);
        }
        
        // Save the encoding type in the new set of attributes
        if (!encodingTextField.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.ENCTYPE, encodingTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.ENCTYPE);
        }
        
        // The copy is separate from the set given to initDialogFields, so the edits here leave
        // that original unchanged.
        return newAttribs;
    }
    
    public void initFileDialog(JFileChooser fileCh) {
        fileChooser = fileCh;
    }
}

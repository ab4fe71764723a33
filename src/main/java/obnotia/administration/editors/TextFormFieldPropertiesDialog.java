/*
 * Modal Swing dialog that edits an HTML text-input form element: its type, name, value, size in
 * characters, and style class. A caller assigns htmlPanel, calls initDialogFields with the
 * element's attributes to fill the controls, and then shows the dialog. After it closes, the
 * caller calls getNewAttributes, which returns null if Cancel or the window frame closed it, and
 * otherwise returns a copy of the original attributes updated from the controls. The cancel flag
 * carries the outcome from the event handlers to that call. setSize and setVisible give every
 * display a fixed, HiDPI-scaled size centred over the parent.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

public class TextFormFieldPropertiesDialog
    extends JDialog {
  /**
   * Creates a new text field properties dialog. The dialog is always modal.
   */
  public TextFormFieldPropertiesDialog(Frame parent, boolean modal) {
    super(parent,
          true);
    initComponents();
  }

  /**
   * Creates a new text field properties dialog. The dialog is always modal.
   */
  public TextFormFieldPropertiesDialog(Dialog parent, boolean modal) {
    super(parent,
          true);
    initComponents();
  }

  /**
   * Creates the controls and positions each one with setBounds on a panel that has no layout
   * manager. The size pack computes is overwritten by setVisible's fixed size.
   */
  private void initComponents() {
    this.jPanel1 = new JPanel();
    this.fieldPropertiesLabel = new JLabel();
    this.layoutSeparator = new JSeparator();
    this.fieldTypeLabel = new JLabel();
    this.fieldTypeComboBox = new JComboBox();
    this.fieldSizeTextField = new JTextField();
    this.fieldNameTextField = new JTextField();
    this.fieldSizeLabel = new JLabel();
    this.okButton = new JButton();
    this.cancelButton = new JButton();
    this.buttonsSeparator = new JSeparator();
    this.fieldNameLabel = new JLabel();
    this.fieldValueLabel = new JLabel();
    this.fieldValueTextField = new JTextField();
    this.styleClassLabel = new JLabel();
    this.styleClassComboBox = new JComboBox();
    setTitle("Text Field Properties");
    setResizable(false);
    // A window-frame close is routed through closeDialog and so counts as a cancel.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(
            evt);
      }
    });

    this.jPanel1.setLayout(null);

    this.fieldPropertiesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldPropertiesLabel.setText("Form Field Properties");
    this.jPanel1.add(this.fieldPropertiesLabel);
    this.fieldPropertiesLabel.setBounds(10, 10, 240, 16);

    this.jPanel1.add(this.layoutSeparator);
    this.layoutSeparator.setBounds(270, 20, 150, 1);

    this.fieldTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldTypeLabel.setText("Field type:");
    this.jPanel1.add(this.fieldTypeLabel);
    this.fieldTypeLabel.setBounds(20, 130, 140, 16);

    // The list offers only text and password, but the combo is editable, so any other type can be
    // typed in and is written back unchanged.
    this.fieldTypeComboBox.setEditable(true);
    this.fieldTypeComboBox.setModel(new DefaultComboBoxModel(new String[] {"text",
        "password"}));
    this.fieldTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fieldTypeComboBoxActionPerformed(
            evt);
      }
    });

    this.jPanel1.add(this.fieldTypeComboBox);
    this.fieldTypeComboBox.setBounds(170, 126, 100, 24);

    this.jPanel1.add(this.fieldSizeTextField);
    this.fieldSizeTextField.setBounds(170, 93, 100, 28);

    this.jPanel1.add(this.fieldNameTextField);
    this.fieldNameTextField.setBounds(170, 29, 250, 30);

    this.fieldSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldSizeLabel.setText("Size in characters:");
    this.jPanel1.add(this.fieldSizeLabel);
    this.fieldSizeLabel.setBounds(20, 100, 140, 16);

    this.okButton.setText("OK");
    this.okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(
            evt);
      }
    });

    okButton.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        okButtonMousePressed(
            evt);
      }
    });

    this.jPanel1.add(this.okButton);
    this.okButton.setBounds(170, 210, 120, 26);

    this.cancelButton.setText("Cancel");
    this.cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(
            evt);
      }
    });

    this.jPanel1.add(this.cancelButton);
    this.cancelButton.setBounds(300, 210, 120, 26);

    this.jPanel1.add(this.buttonsSeparator);
    this.buttonsSeparator.setBounds(20, 190, 400, 2);

    this.fieldNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldNameLabel.setText("Field name:");
    this.jPanel1.add(this.fieldNameLabel);
    this.fieldNameLabel.setBounds(20, 40, 140, 16);

    this.fieldValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldValueLabel.setText("Value/label:");
    this.jPanel1.add(this.fieldValueLabel);
    this.fieldValueLabel.setBounds(20, 70, 140, 16);

    this.jPanel1.add(this.fieldValueTextField);
    this.fieldValueTextField.setBounds(170, 63, 250, 28);

    this.styleClassLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.styleClassLabel.setText("Style:");
    this.jPanel1.add(this.styleClassLabel);
    this.styleClassLabel.setBounds(20, 160, 140, 16);

    // The style combo accepts typed class names as well as listed ones. It does not run the
    // previous focus owner's input verifier when it takes focus.
    this.styleClassComboBox.setEditable(true);
    this.styleClassComboBox.setFocusCycleRoot(true);
    this.styleClassComboBox.setVerifyInputWhenFocusTarget(false);
    this.styleClassComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        styleClassComboBoxActionPerformed(
            evt);
      }
    });

    this.jPanel1.add(this.styleClassComboBox);
    this.styleClassComboBox.setBounds(170, 156, 130, 25);

    getContentPane().add(this.jPanel1,
                         BorderLayout.CENTER);

    pack();
  }

  /**
   * These handlers are empty; the type and style combos are read only in getNewAttributes.
   */
  private void styleClassComboBoxActionPerformed(ActionEvent evt) {
  }

  /**
   * Requesting focus on mouse press moves focus away from the control being edited before the OK
   * action runs.
   */
  final void okButtonMousePressed(MouseEvent evt) {
    this.okButton.requestFocus();
  }

  private void fieldTypeComboBoxActionPerformed(ActionEvent evt) {
  }

  /**
   * Cancel sets the flag that makes getNewAttributes return null, then disposes the window.
   */
  private void cancelButtonActionPerformed(ActionEvent evt) {
    setVisible(false);

    cancel = true;

    dispose();
  }

  /**
   * OK clears the flag, so getNewAttributes builds its result from the controls.
   */
  private void okButtonActionPerformed(ActionEvent evt) {
    cancel = false;

    setVisible(
        false);
    dispose();
  }

  /**
   * Closes the dialog.
   * @param evt
   */
  final void closeDialog(WindowEvent evt) {
    cancel = true;
    this.setVisible(
        false);
    this.dispose();
  }

  private JButton okButton;
  private JButton cancelButton;
  private JPanel jPanel1;
  private JTextField fieldNameTextField;
  private JComboBox styleClassComboBox;
  private JTextField fieldSizeTextField;
  private JSeparator buttonsSeparator;
  private JLabel fieldSizeLabel;
  private JLabel fieldTypeLabel;
  private JTextField fieldValueTextField;
  private JComboBox fieldTypeComboBox;
  private JLabel styleClassLabel;
  private JLabel fieldValueLabel;
  private JLabel fieldNameLabel;
  private JLabel fieldPropertiesLabel;
  private JSeparator layoutSeparator;

  /**
   * Scales the requested size by the HiDPI factor.
   */
  @Override
    public void setSize(int width,
                      int height) {
    // Each dimension is multiplied by the scale and truncated. For example, at 1.5 the fixed 440
    // by 290 becomes 660 by 435.
    super.setSize(
        (int) (width * ObnotiaUtilities.hidpiScale),
        (int) (height * ObnotiaUtilities.hidpiScale));

  }

  /**
   * Resizes the dialog and, when showing it, centres it over its parent.
   * @param b whether to show the dialog
   */
  @Override
    public void setVisible(boolean b) {
    // Resetting the size before centring means the centring uses the scaled size. The reset
    // happens on hide as well as show.
    setSize(
        440,
        290);

    // Editor-specific UI scaling is applied only on show, when an editor is attached and its scale
    // is set.
    if ( (b)
        && (this.htmlPanel != null)
        && (this.htmlPanel.isScaleForUIElementsSet())) {

      ObnotiaUtilities.propagateCustomScaledDialog(this,
                                                  this.htmlPanel.getScaleForUIElements(),
                                                  htmlPanel);
    }

    if (b) {
      // Centres over the parent. For example, a parent at y 50 that is 600 tall and a dialog 290
      // tall gives y = 50 + 300 - 145 = 205. The parent must be showing, or getLocationOnScreen
      // throws.
      setLocation( (int) (getParent().getLocationOnScreen().x + getParent().getBounds().getWidth() / 2 - getBounds().getWidth() / 2),
                  (int) (getParent().getLocationOnScreen().y
                         + getParent().getBounds().getHeight() / 2 - getBounds().getHeight() / 2));
    }

    super.setVisible(
        b);
  }

  /**
   * Set when the dialog was closed without confirming.
   */
  boolean cancel = false;

  /**
   * Source of style classes, the class renderer and the UI scale. initDialogFields uses it with no
   * null check, so it must be set beforehand.
   */
  HTMLEditor htmlPanel;

  /**
   * Stores attribs for getNewAttributes and loads each supported attribute into its control. A
   * missing attribute resets its control, so a reused dialog never keeps an earlier element's
   * values.
   */
  public void initDialogFields(AttributeSet attribs) {
    this.attributes = attribs;

    String form_field_name = (String) attribs.getAttribute(HTML.Attribute.NAME);

    // Unlike the attributes below, the name is used whenever getAttribute returns it, with no
    // containsAttribute check.
    if (form_field_name != null) {
      this.fieldNameTextField.setText(
          form_field_name);
    }
    else {
      this.fieldNameTextField.setText(
          "");
    }

    String form_field_value = (String) attribs.getAttribute(HTML.Attribute.VALUE);

    // The value, and likewise the size, is shown only when containsAttribute agrees with
    // getAttribute for that key; otherwise the field is cleared.
    if ( (form_field_value != null)
        && (this.attributes.containsAttribute(HTML.Attribute.VALUE,
                                              form_field_value))) {
      this.fieldValueTextField.setText(
          form_field_value);
    }
    else {
      this.fieldValueTextField.setText(
          "");
    }

    String form_field_size = (String) attribs.getAttribute(HTML.Attribute.SIZE);

    if ( (form_field_size != null)
        && (this.attributes.containsAttribute(HTML.Attribute.SIZE,
                                              form_field_size))) {
      this.fieldSizeTextField.setText(
          form_field_size);
    }
    else {
      this.fieldSizeTextField.setText(
          "");
    }

    String field_type = (String) attribs.getAttribute(HTML.Attribute.TYPE);

    if ( (field_type != null)
        && (this.attributes.containsAttribute(HTML.Attribute.TYPE,
                                              field_type))) {
      // The type is lower-cased to match the listed items. A missing TYPE selects "text", the
      // type such a field has.
      this.fieldTypeComboBox.setSelectedItem(
          field_type.toLowerCase());
    }
    else {
      this.fieldTypeComboBox.setSelectedItem(
          "text");
    }

    // The class list is reloaded from the editor before any selection is made, so the selection
    // matches the current list.
    this.styleClassComboBox.setModel(new javax.swing.DefaultComboBoxModel(this.htmlPanel.getStyleClasses()));

    String style_class = (String) attribs.getAttribute(HTML.Attribute.CLASS);

    if ( (style_class != null)
        && (this.attributes.containsAttribute(HTML.Attribute.CLASS,
                                              style_class))) {
      this.styleClassComboBox.setSelectedItem(
          style_class);
    }
    else {
      // Index -1 clears the selection, which getNewAttributes treats as no class.
      this.styleClassComboBox.setSelectedIndex(-1);
    }

    this.styleClassComboBox.setRenderer(this.htmlPanel.getStyleClassRendererInstance());

    this.okButton.requestFocus();
  }

  /**
   * Returns the edited attributes, or null if the dialog was cancelled.
   */
  public AttributeSet getNewAttributes() {
    // A cancelled dialog yields null, and callers must check for it.
    if (this.cancel) {
      return null;
    }

    // The copy keeps every attribute the dialog does not edit. Name, value and size are written
    // even when empty, so a blank size gives SIZE as an empty string.
    SimpleAttributeSet newAttribs = new SimpleAttributeSet(this.
        attributes);
    // TYPE comes from the combo's current item, which may be a hand-typed value rather than text
    // or password.
    newAttribs.addAttribute(HTML.Attribute.TYPE,
                            this.fieldTypeComboBox.getSelectedItem());
    newAttribs.addAttribute(HTML.Attribute.NAME,
                            this.fieldNameTextField.getText());
    newAttribs.addAttribute(HTML.Attribute.VALUE,
                            this.fieldValueTextField.getText());
    newAttribs.addAttribute(HTML.Attribute.SIZE,
                            this.fieldSizeTextField.getText());

    // A null or empty class removes CLASS instead of storing an empty value.
    if ( (this.styleClassComboBox.getSelectedItem() != null)
        && (!this.styleClassComboBox.getSelectedItem().equals(""))) {
      newAttribs.addAttribute(HTML.Attribute.CLASS,
                              this.styleClassComboBox.getSelectedItem());
    }
    else {
      newAttribs.removeAttribute(HTML.Attribute.CLASS);
    }

    return newAttribs;
  }

  /**
   * Base set from the last initDialogFields call; getNewAttributes copies it, so that call must
   * come first.
   */
  AttributeSet attributes;

  JFileChooser fileChooser;

  public void initFileDialog(JFileChooser fileCh) {
    this.fileChooser = fileCh;
  }
}

/*
 * Modal Swing dialog that edits the attributes of an HTML text-area form element: its name,
 * initial text, column and row counts, and style class. A caller assigns htmlPanel, then calls
 * initDialogFields with the element's current attributes to fill the controls, and then shows the
 * dialog. After the dialog closes, the caller reads getNewAttributes, which returns null if the
 * dialog was cancelled or closed from the window frame. The cancel flag is the state shared
 * between the button and window handlers and getNewAttributes. setSize and setVisible are
 * overridden so that each display uses a fixed, HiDPI-scaled size centred over the parent.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public class TextAreaFormFieldPropertiesDialog
    extends JDialog {
  /**
   * Creates a new text area properties dialog. The dialog is always modal.
   */
  public TextAreaFormFieldPropertiesDialog(Frame parent, boolean modal) {
    super(parent,
          true);
    initComponents();
  }

  public TextAreaFormFieldPropertiesDialog(Dialog parent, boolean modal) {
    super(parent,
          true);
    initComponents();
  }

  /**
   * Builds every control and places it at fixed pixel positions on a panel with no layout manager.
   * The size that pack computes here is replaced each time setVisible calls setSize.
   */
  private void initComponents() {
    this.jPanel1 = new JPanel();
    this.fieldPropertiesLabel = new JLabel();
    this.layoutSeparator = new JSeparator();
    this.fieldLinesLabel = new JLabel();
    this.fieldLinesTextField = new JTextField();
    this.fieldNameTextField = new JTextField();
    this.fieldSizeLabel = new JLabel();
    this.okButton = new JButton();
    this.cancelButton = new JButton();
    this.buttonsSeparator = new JSeparator();
    this.fieldNameLabel = new JLabel();
    this.fieldValueLabel = new JLabel();
    this.fieldSizeTextField = new JTextField();
    this.initialValueScrollPane = new JScrollPane();
    this.fieldValueTextField = new JTextArea();
    this.styleClassLabel = new JLabel();
    this.styleClassComboBox = new JComboBox();
    setTitle("Text Area Properties");
    setResizable(false);
    // Closing from the window frame goes through closeDialog, so getNewAttributes treats it
    // exactly like pressing Cancel.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(
            evt);
      }
    });

    // With a null layout, a child only shows once setBounds gives it a size. The coordinates below
    // are unscaled pixels, laid out for the 440 by 340 size that setVisible requests.
    this.jPanel1.setLayout(null);

    this.fieldPropertiesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldPropertiesLabel.setText("Form Field Properties");
    this.jPanel1.add(this.fieldPropertiesLabel);
    this.fieldPropertiesLabel.setBounds(0, 10, 250, 16);

    this.jPanel1.add(this.layoutSeparator);
    this.layoutSeparator.setBounds(260, 22, 160, 1);

    this.fieldLinesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldLinesLabel.setText("Number of lines:");
    this.jPanel1.add(this.fieldLinesLabel);
    this.fieldLinesLabel.setBounds(10, 180, 130, 16);

    this.fieldLinesTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fieldLinesTextFieldActionPerformed(
            evt);
      }
    });

    this.jPanel1.add(this.fieldLinesTextField);
    this.fieldLinesTextField.setBounds(150, 175, 100, 26);

    this.jPanel1.add(this.fieldNameTextField);
    this.fieldNameTextField.setBounds(150, 33, 270, 30);

    this.fieldSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldSizeLabel.setText("Size in characters:");
    this.jPanel1.add(this.fieldSizeLabel);
    this.fieldSizeLabel.setBounds(10, 150, 130, 16);

    this.okButton.setText("OK");
    this.okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(
            evt);
      }
    });

    this.okButton.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent evt) {
        okButtonMousePressed(
            evt);
      }
    });

    this.jPanel1.add(this.okButton);
    this.okButton.setBounds(160, 260, 120, 26);

    this.cancelButton.setText("Cancel");
    this.cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(
            evt);
      }
    });

    this.jPanel1.add(this.cancelButton);
    this.cancelButton.setBounds(290, 260, 130, 26);

    this.jPanel1.add(this.buttonsSeparator);
    this.buttonsSeparator.setBounds(20, 250, 400, 2);

    this.fieldNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldNameLabel.setText("Field name:");
    this.jPanel1.add(this.fieldNameLabel);
    this.fieldNameLabel.setBounds(10, 40, 130, 16);

    this.fieldValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.fieldValueLabel.setText("Initial Value:");
    this.jPanel1.add(this.fieldValueLabel);
    this.fieldValueLabel.setBounds(10, 70, 130, 16);

    this.fieldSizeTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        fieldSizeTextFieldActionPerformed(
            evt);
      }
    });

    this.jPanel1.add(this.fieldSizeTextField);
    this.fieldSizeTextField.setBounds(150, 143, 100, 28);

    // The text area is the scroll pane's view, so long or multi-line initial text scrolls inside
    // the 270 by 70 area instead of growing past the fields below it.
    this.initialValueScrollPane.setViewportView(this.fieldValueTextField);

    this.jPanel1.add(this.initialValueScrollPane);
    this.initialValueScrollPane.setBounds(150, 70, 270, 70);

    this.styleClassLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    this.styleClassLabel.setText("Style:");
    this.jPanel1.add(this.styleClassLabel);
    this.styleClassLabel.setBounds(10, 210, 130, 16);

    // Being editable, the combo accepts a class name typed by hand as well as one picked from the
    // editor's list. Skipping input verification when it gains focus means the control being left
    // is not verified first.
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
    this.styleClassComboBox.setBounds(150, 206, 130, 25);

    getContentPane().add(this.jPanel1,
                         BorderLayout.CENTER);

    pack();
  }

  /**
   * These handlers do nothing; the combo and text fields are read only when getNewAttributes runs,
   * not on each action.
   */
  private void styleClassComboBoxActionPerformed(ActionEvent evt) {
  }

  private void fieldLinesTextFieldActionPerformed(ActionEvent evt) {
  }

  private void fieldSizeTextFieldActionPerformed(ActionEvent evt) {
  }

  /**
   * Taking focus on mouse press moves focus off whichever control was being edited before the
   * button's action event fires.
   */
  final void okButtonMousePressed(MouseEvent evt) {
    this.okButton.requestFocus();

  }

  /**
   * Cancel marks the result as cancelled so getNewAttributes returns null, and dispose releases
   * the dialog's native window resources.
   */
  private void cancelButtonActionPerformed(ActionEvent evt) {
    setVisible(false);

    cancel = true;

    dispose();
  }

  /**
   * OK clears cancel, so getNewAttributes builds an attribute set from the controls instead of
   * returning null.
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
  private JTextField fieldLinesTextField;
  private JTextField fieldSizeTextField;
  private JSeparator buttonsSeparator;
  private JTextArea fieldValueTextField;
  private JLabel fieldSizeLabel;
  private JLabel fieldLinesLabel;
  private JScrollPane initialValueScrollPane;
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
    // The cast truncates toward zero. For example, with a scale of 1.25 the fixed 440 by 340
    // becomes 550 by 425.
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
    // The size is reset on both show and hide, and before centring, so the centring below measures
    // the scaled size rather than the packed one.
    setSize(
        440,
        340);

    // Custom UI scaling is applied only when showing, and only if an editor is attached and
    // reports that its scale is set. Otherwise only the HiDPI size applies.
    if ( (b)
        && (this.htmlPanel != null)
        && (this.htmlPanel.isScaleForUIElementsSet())) {

      ObnotiaUtilities.propagateCustomScaledDialog(this,
                                                  this.htmlPanel.getScaleForUIElements(),
                                                  htmlPanel);
    }

    if (b) {
      // Centres over the parent. For a parent at x 100 that is 800 wide and a dialog 440 wide, x
      // is 100 + 400 - 220 = 280. getLocationOnScreen throws if the parent is not showing on
      // screen.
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
   * Editor that supplies the style class list, the class renderer and the UI scale.
   * initDialogFields dereferences it with no null check, so it must be assigned before that call.
   */
  HTMLEditor htmlPanel;

  /**
   * Keeps attribs as the base for getNewAttributes and copies each known attribute into its
   * control. A control is cleared when its attribute is absent, so a reused dialog never shows a
   * previous element's values.
   */
  public void initDialogFields(AttributeSet attribs) {
    this.attributes = attribs;

    String formFieldName = (String) attribs.getAttribute(HTML.Attribute.NAME);

    // A value is used only when getAttribute returns it and containsAttribute confirms it under
    // the same key; otherwise the field is set to the empty string.
    if ( (formFieldName != null)
        && (this.attributes.containsAttribute(HTML.Attribute.NAME,
                                              formFieldName))) {
      this.fieldNameTextField.setText(
          formFieldName);
    }
    else {
      this.fieldNameTextField.setText(
          "");
    }

    // The initial text is read from the element's Document model rather than from a string
    // attribute, taking the document's whole content from offset 0 to its length.
    Document formFieldValue = (Document) attribs.getAttribute(
        StyleConstants.ModelAttribute);

    if ( (formFieldValue != null)
        && (this.attributes.containsAttribute(StyleConstants.ModelAttribute,
        formFieldValue))) {

      // If reading the model text throws, the exception is ignored and the text area keeps
      // whatever text it already had.
      try {
        this.fieldValueTextField.setText(
            formFieldValue.getText(0,
                                   formFieldValue.getLength()));
      }
      catch (Exception exc) {

      }
    }
    else {
      this.fieldValueTextField.setText(
          "");
    }

    String formFieldSize = (String) attribs.getAttribute(HTML.Attribute.COLS);

    if ( (formFieldSize != null)
        && (this.attributes.containsAttribute(HTML.Attribute.COLS,
                                              formFieldSize))) {
      this.fieldSizeTextField.setText(
          formFieldSize);
    }
    else {
      this.fieldSizeTextField.setText(
          "");
    }

    String formFieldLines = (String) attribs.getAttribute(HTML.Attribute.ROWS);

    if ( (formFieldLines != null)
        && (this.attributes.containsAttribute(HTML.Attribute.ROWS,
                                              formFieldLines))) {
      this.fieldLinesTextField.setText(
          formFieldLines);
    }
    else {
      this.fieldLinesTextField.setText(
          "");
    }

    // The class list is rebuilt from the editor on every call, before any selection is made, so
    // the selection below is matched against the current list.
    this.styleClassComboBox.setModel(new javax.swing.DefaultComboBoxModel(this.htmlPanel.getStyleClasses()));

    String styleClass = (String) attribs.getAttribute(HTML.Attribute.CLASS);

    if ( (styleClass != null)
        && (this.attributes.containsAttribute(HTML.Attribute.CLASS,
                                              styleClass))) {
      this.styleClassComboBox.setSelectedItem(
          styleClass);
    }
    else {
      // Index -1 leaves nothing selected, and getNewAttributes then treats that as no class.
      this.styleClassComboBox.setSelectedIndex(-1);
    }

    this.styleClassComboBox.setRenderer(this.htmlPanel.getStyleClassRendererInstance());

    this.okButton.requestFocus();
  }

  /**
   * Returns the edited attributes, or null if the dialog was cancelled.
   */
  public AttributeSet getNewAttributes() {
    // Only the cancel flag decides the result. Calling this before the dialog is shown still
    // builds a set from the current controls.
    if (this.cancel) {
      return null;
    }

    // Copying the original set keeps every key the dialog does not edit, including the Document
    // model. The four text values are written even when empty, so a blank size field gives COLS as
    // an empty string.
    SimpleAttributeSet newAttribs = new SimpleAttributeSet(this.
        attributes);
    newAttribs.addAttribute(HTML.Attribute.NAME,
                            this.fieldNameTextField.getText());
    // The edited initial text is stored under VALUE; the model attribute copied from the original
    // set is left as it was.
    newAttribs.addAttribute(HTML.Attribute.VALUE,
                            this.fieldValueTextField.getText());
    newAttribs.addAttribute(HTML.Attribute.COLS,
                            this.fieldSizeTextField.getText());
    newAttribs.addAttribute(HTML.Attribute.ROWS,
                            this.fieldLinesTextField.getText());

    // A null or empty class removes CLASS from the copy rather than writing an empty value.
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
   * Attribute set passed to the last initDialogFields call. getNewAttributes copies it, so
   * initDialogFields must have run first.
   */
  AttributeSet attributes;

  JFileChooser fileChooser;

  public void initFileDialog(JFileChooser fileCh) {
    this.fileChooser = fileCh;
  }
}

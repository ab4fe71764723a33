/*
 * Edits the attributes of one HTML table in a modal Swing dialog: alignment, width and height in
 * pixels or percents, cell padding and spacing, border thickness and colour, background colour and
 * picture, style class and caption position. A caller first hands over an HTMLEditor with
 * setHtmlPanel. It can also hand over a file chooser, remote file dialog or custom browsable. It
 * then loads the controls from the table's AttributeSet with initDialogFields, shows the dialog,
 * and after it closes asks getNewAttributes for an edited copy of that set, or null when the
 * dialog was cancelled. The two calls share the saved attributes field and the cancel flag, and
 * each colour choice lives in a preview label's text and opacity. Every path that reads htmlPanel
 * dereferences it directly, so setHtmlPanel has to come before initDialogFields, the colour
 * buttons and getNewAttributes.
 */
package obnotia.administration.editors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

import obnotia.administration.editors.extensions.BrowsableComponent;

public class TablePropertiesDialog extends javax.swing.JDialog {
  /**
   * Creates new form TablePropertiesDialog
   */
  public TablePropertiesDialog(java.awt.Frame parent, boolean modal) {
    // The modal argument is ignored and true is always passed, so setVisible(true) blocks the
    // caller until OK, Cancel or the window close ends the dialog; the caller relies on this to
    // read getNewAttributes right afterwards.
    super(parent, true);
    initComponents();
    // The picture field starts grey like the dialog because the checkbox starts unchecked;
    // backgroundPictureCheckBoxStateChanged turns it white when the box is checked.
    backgroundPictureTextField.setBackground(getBackground());
    selectBorderColorButton.setEnabled(true);
    // The border preview label must be opaque for its background colour to show as a swatch;
    // "Automatic" and initDialogFields switch this off to mean that no colour is set.
    borderColorPreviewLabel.setOpaque(true);
    // One shared NumericTextFieldKeyListener instance is attached to all five size fields; it is
    // already built here because instance field initializers run before the rest of the
    // constructor body.
    borderThicknessTextField.addKeyListener(numericListener);
    specifyHeightTextField.addKeyListener(numericListener);
    cellSpacingTextField.addKeyListener(numericListener);
    specifyWidthTextField.addKeyListener(numericListener);
    cellPaddingTextField.addKeyListener(numericListener);
    // A null preferred size makes the text area measure itself from its content, so the scroll
    // pane around it can scroll long captions.
    tableCaptionTextArea.setPreferredSize(null);
  }    
  /**
   * Does the same setup as the Frame constructor for a Dialog owner; any change to one constructor
   * has to be copied to the other.
   */
  public TablePropertiesDialog(java.awt.Dialog parent, boolean modal) {
    super(parent, true);
    initComponents();
    backgroundPictureTextField.setBackground(getBackground());
    selectBorderColorButton.setEnabled(true);
    borderColorPreviewLabel.setOpaque(true);
    borderThicknessTextField.addKeyListener(numericListener);
    specifyHeightTextField.addKeyListener(numericListener);
    cellSpacingTextField.addKeyListener(numericListener);
    specifyWidthTextField.addKeyListener(numericListener);
    cellPaddingTextField.addKeyListener(numericListener);
    tableCaptionTextArea.setPreferredSize(null);
  }    
  /**
   * Created during field initialization, before either constructor body adds it to the text
   * fields, so it is never null there.
   */
  NumericTextFieldKeyListener numericListener = new NumericTextFieldKeyListener();
  /**
   * When set, this takes priority over fileChooser and remoteFileDialog in the Browse handler, and
   * its URL is stored without passing through getRelativePath.
   */
  BrowsableComponent imageBrowsable;
  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
  private void initComponents() {
    widthRadioButtonGroup = new javax.swing.ButtonGroup();
    heightRadioButtonGroup = new javax.swing.ButtonGroup();
    captionPositionButtonGroup = new javax.swing.ButtonGroup();
    jPanel1 = new javax.swing.JPanel();
    layoutLabel = new javax.swing.JLabel();
    layoutSeparator = new javax.swing.JSeparator();
    alignmentLabel = new javax.swing.JLabel();
    alignmentCombo = new javax.swing.JComboBox<String>();
    borderColorLabel = new javax.swing.JLabel();
    borderThicknessTextField = new javax.swing.JTextField();
    backgroundLabel = new javax.swing.JLabel();
    backgroundSeparator = new javax.swing.JSeparator();
    specifyWidthTextField = new javax.swing.JTextField();
    widthLabel = new javax.swing.JLabel();
    heightLabel = new javax.swing.JLabel();
    specifyHeightTextField = new javax.swing.JTextField();
    widthPixelsRadioBtn = new javax.swing.JRadioButton();
    widthPercentsRadioBtn = new javax.swing.JRadioButton();
    heightPercentsRadioBtn = new javax.swing.JRadioButton();
    heightPixelsRadioBtn = new javax.swing.JRadioButton();
    backgroundPictureCheckBox = new javax.swing.JCheckBox();
    cellPaddingTextField = new javax.swing.JTextField();
    cellPaddingLabel = new javax.swing.JLabel();
    cellSpacingTextField = new javax.swing.JTextField();
    cellSpacingLabel = new javax.swing.JLabel();
    bordersSeparator = new javax.swing.JSeparator();
    bordersLabel = new javax.swing.JLabel();
    borderThicknessLabel = new javax.swing.JLabel();
    selectBorderColorButton = new javax.swing.JButton();
    borderColorPreviewLabel = new javax.swing.JLabel();
    backgroundPictureTextField = new javax.swing.JTextField();
    browseBackgroundPictureButton = new javax.swing.JButton();
    backgroundColorLabel = new javax.swing.JLabel();
    backgroundColorPreviewLabel = new javax.swing.JLabel();
    selectBackgroundColorButton = new javax.swing.JButton();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    jSeparator1 = new javax.swing.JSeparator();
    backgroundColorAutomatic = new javax.swing.JButton();
    styleClassLabel = new javax.swing.JLabel();
    styleClassComboBox = new JComboBox<>();
    borderColorAutomatic = new javax.swing.JButton();
    captionLabel = new javax.swing.JLabel();
    tableCaptionScrollPane = new javax.swing.JScrollPane();
    tableCaptionTextArea = new javax.swing.JTextArea();
    captionPositionTop = new javax.swing.JRadioButton();
    captionPositionBottom = new javax.swing.JRadioButton();
    captionPositionLabel = new javax.swing.JLabel();

    setTitle("Table Properties");
    setResizable(false);
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    // With a null layout every control below is placed by an absolute setBounds call, so moving a
    // control means editing its bounds; setVisible later fixes the window size explicitly.
    jPanel1.setLayout(null);

    layoutLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    layoutLabel.setText("Layout");
    jPanel1.add(layoutLabel);
    layoutLabel.setBounds(10, 10, 128, 16);
    jPanel1.add(layoutSeparator);
    layoutSeparator.setBounds(150, 21, 320, 2);

    alignmentLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    alignmentLabel.setText("Alignment:");
    jPanel1.add(alignmentLabel);
    alignmentLabel.setBounds(10, 40, 140, 16);

    // Editable, so the selected item can be typed text outside the list; getNewAttributes writes
    // whatever is selected as ALIGN unless it equals "default".
    alignmentCombo.setEditable(true);
    // "default" is the entry for no alignment: initDialogFields selects it when ALIGN is absent,
    // and getNewAttributes removes ALIGN when it is chosen.
    alignmentCombo.setModel(new DefaultComboBoxModel<>(new String[] {"default", "left", "right", "center", "justify"}));
    jPanel1.add(alignmentCombo);
    alignmentCombo.setBounds(160, 38, 100, 22);

    borderColorLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    borderColorLabel.setText("Color:");
    jPanel1.add(borderColorLabel);
    borderColorLabel.setBounds(20, 180, 110, 16);

    borderThicknessTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        borderThicknessTextFieldActionPerformed(evt);
      }
    });
    jPanel1.add(borderThicknessTextField);
    borderThicknessTextField.setBounds(200, 147, 28, 24);

    backgroundLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    backgroundLabel.setText("Background");
    jPanel1.add(backgroundLabel);
    backgroundLabel.setBounds(10, 210, 120, 16);
    jPanel1.add(backgroundSeparator);
    backgroundSeparator.setBounds(142, 222, 328, 2);
    jPanel1.add(specifyWidthTextField);
    specifyWidthTextField.setBounds(270, 48, 70, 24);

    widthLabel.setText("Width:");
    jPanel1.add(widthLabel);
    widthLabel.setBounds(270, 30, 70, 16);

    heightLabel.setText("Height:");
    jPanel1.add(heightLabel);
    heightLabel.setBounds(270, 80, 70, 16);
    jPanel1.add(specifyHeightTextField);
    specifyHeightTextField.setBounds(270, 100, 70, 24);

    // Pixels is the initial unit for width; initDialogFields resets the unit for each table from a
    // trailing "%" on the stored value.
    widthPixelsRadioBtn.setSelected(true);
    widthPixelsRadioBtn.setText("In pixels");
    widthRadioButtonGroup.add(widthPixelsRadioBtn);
    jPanel1.add(widthPixelsRadioBtn);
    widthPixelsRadioBtn.setBounds(340, 30, 150, 24);

    widthPercentsRadioBtn.setText("In percents");
    widthRadioButtonGroup.add(widthPercentsRadioBtn);
    jPanel1.add(widthPercentsRadioBtn);
    widthPercentsRadioBtn.setBounds(340, 50, 150, 24);

    heightPercentsRadioBtn.setText("In percents");
    heightRadioButtonGroup.add(heightPercentsRadioBtn);
    jPanel1.add(heightPercentsRadioBtn);
    heightPercentsRadioBtn.setBounds(340, 100, 150, 24);

    // Height likewise starts in pixels, and initDialogFields switches to percents only for a value
    // that ends in "%".
    heightPixelsRadioBtn.setSelected(true);
    heightPixelsRadioBtn.setText("In pixels");
    heightRadioButtonGroup.add(heightPixelsRadioBtn);
    jPanel1.add(heightPixelsRadioBtn);
    heightPixelsRadioBtn.setBounds(340, 80, 150, 24);

    backgroundPictureCheckBox.setText("Use background picture");
    // A ChangeListener also fires on rollover and press, not just on selection; the handler simply
    // re-reads isSelected, so the extra calls change nothing.
    backgroundPictureCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
      public void stateChanged(javax.swing.event.ChangeEvent evt) {
        backgroundPictureCheckBoxStateChanged(evt);
      }
    });
    jPanel1.add(backgroundPictureCheckBox);
    backgroundPictureCheckBox.setBounds(30, 270, 308, 24);

    cellPaddingTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cellPaddingTextFieldActionPerformed(evt);
      }
    });
    jPanel1.add(cellPaddingTextField);
    cellPaddingTextField.setBounds(160, 70, 60, 22);

    cellPaddingLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    cellPaddingLabel.setText("Cell padding:");
    jPanel1.add(cellPaddingLabel);
    cellPaddingLabel.setBounds(10, 70, 140, 16);

    cellSpacingTextField.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cellSpacingTextFieldActionPerformed(evt);
      }
    });
    jPanel1.add(cellSpacingTextField);
    cellSpacingTextField.setBounds(160, 100, 60, 22);

    cellSpacingLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    cellSpacingLabel.setText("Cell spacing:");
    jPanel1.add(cellSpacingLabel);
    cellSpacingLabel.setBounds(10, 100, 140, 16);
    jPanel1.add(bordersSeparator);
    bordersSeparator.setBounds(144, 142, 324, 2);

    bordersLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    bordersLabel.setText("Borders");
    jPanel1.add(bordersLabel);
    bordersLabel.setBounds(10, 130, 120, 16);

    borderThicknessLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    borderThicknessLabel.setText("Border thickness:");
    jPanel1.add(borderThicknessLabel);
    borderThicknessLabel.setBounds(10, 150, 180, 16);

    selectBorderColorButton.setText("Select..");
    selectBorderColorButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        selectBorderColorButtonActionPerformed(evt);
      }
    });
    jPanel1.add(selectBorderColorButton);
    selectBorderColorButton.setBounds(220, 180, 120, 26);

    borderColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jPanel1.add(borderColorPreviewLabel);
    borderColorPreviewLabel.setBounds(140, 180, 60, 20);
    jPanel1.add(backgroundPictureTextField);
    backgroundPictureTextField.setBounds(30, 300, 308, 24);

    browseBackgroundPictureButton.setText("Browse..");
    browseBackgroundPictureButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        browseBackgroundPictureButtonActionPerformed(evt);
      }
    });
    jPanel1.add(browseBackgroundPictureButton);
    browseBackgroundPictureButton.setBounds(350, 298, 120, 26);

    backgroundColorLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    backgroundColorLabel.setText("Color:");
    jPanel1.add(backgroundColorLabel);
    backgroundColorLabel.setBounds(10, 240, 100, 16);

    backgroundColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    // This placeholder text is replaced in initDialogFields; getNewAttributes reads the label's
    // text back as the colour, so initDialogFields must run before it.
    backgroundColorPreviewLabel.setText("jLabel1");
    backgroundColorPreviewLabel.setOpaque(true);
    jPanel1.add(backgroundColorPreviewLabel);
    backgroundColorPreviewLabel.setBounds(120, 240, 70, 16);

    selectBackgroundColorButton.setText("Select..");
    selectBackgroundColorButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        selectBackgroundColorButtonActionPerformed(evt);
      }
    });
    jPanel1.add(selectBackgroundColorButton);
    selectBackgroundColorButton.setBounds(220, 240, 120, 26);

    okButton.setText("Ok");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });
    // Pressing OK takes the focus before the action fires on release, so the field or editable
    // combo being edited loses focus before the values are read.
    okButton.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mousePressed(java.awt.event.MouseEvent evt) {
        okButtonMousePressed(evt);
      }
      public void mouseReleased(java.awt.event.MouseEvent evt) {
        okButtonMouseReleased(evt);
      }
    });
    jPanel1.add(okButton);
    okButton.setBounds(224, 482, 120, 26);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });
    jPanel1.add(cancelButton);
    cancelButton.setBounds(354, 482, 120, 26);
    jPanel1.add(jSeparator1);
    jSeparator1.setBounds(24, 472, 449, 2);

    backgroundColorAutomatic.setText("Automatic");
    backgroundColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        backgroundColorAutomaticActionPerformed(evt);
      }
    });
    jPanel1.add(backgroundColorAutomatic);
    backgroundColorAutomatic.setBounds(350, 240, 120, 26);

    styleClassLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    styleClassLabel.setText("Style:");
    jPanel1.add(styleClassLabel);
    styleClassLabel.setBounds(18, 336, 156, 22);

    styleClassComboBox.setEditable(true);
    styleClassComboBox.setFocusCycleRoot(true);
    styleClassComboBox.setVerifyInputWhenFocusTarget(false);
    styleClassComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        styleClassComboBoxActionPerformed(evt);
      }
    });
    jPanel1.add(styleClassComboBox);
    styleClassComboBox.setBounds(192, 336, 278, 24);

    borderColorAutomatic.setText("Automatic");
    borderColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        borderColorAutomaticActionPerformed(evt);
      }
    });
    jPanel1.add(borderColorAutomatic);
    borderColorAutomatic.setBounds(350, 180, 120, 26);

    captionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    captionLabel.setText("Table caption:");
    jPanel1.add(captionLabel);
    captionLabel.setBounds(26, 410, 146, 24);

    tableCaptionTextArea.setToolTipText("null");
    tableCaptionScrollPane.setViewportView(tableCaptionTextArea);

    jPanel1.add(tableCaptionScrollPane);
    tableCaptionScrollPane.setBounds(192, 404, 282, 60);

    // Top is the initial caption position, which setCaptionPosition keeps for a null or "top"
    // value.
    captionPositionTop.setSelected(true);
    captionPositionTop.setText("Top");
    captionPositionButtonGroup.add(captionPositionTop);
    jPanel1.add(captionPositionTop);
    captionPositionTop.setBounds(226, 372, 116, 24);

    captionPositionBottom.setText("Bottom");
    captionPositionButtonGroup.add(captionPositionBottom);
    jPanel1.add(captionPositionBottom);
    captionPositionBottom.setBounds(352, 372, 120, 24);

    captionPositionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    captionPositionLabel.setText("Caption position:");
    jPanel1.add(captionPositionLabel);
    captionPositionLabel.setBounds(26, 372, 146, 26);

    getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

    pack();
  }// </editor-fold>//GEN-END:initComponents

  private void styleClassComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_styleClassComboBoxActionPerformed
  }//GEN-LAST:event_styleClassComboBoxActionPerformed

  private void cellPaddingTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cellPaddingTextFieldActionPerformed
  }//GEN-LAST:event_cellPaddingTextFieldActionPerformed

  private void cellSpacingTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cellSpacingTextFieldActionPerformed
  }//GEN-LAST:event_cellSpacingTextFieldActionPerformed

  private void borderColorAutomaticActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_borderColorAutomaticActionPerformed
    // Clearing both the swatch text and the thickness makes getNewAttributes take its no-colour,
    // no-thickness path: it removes the HTML border and every CSS border width, colour and style
    // entry.
    borderColorPreviewLabel.setText("");
    borderColorPreviewLabel.setBackground(getBackground());
    borderColorPreviewLabel.setOpaque(false);
    borderThicknessTextField.setText("");
  }//GEN-LAST:event_borderColorAutomaticActionPerformed

  private void borderThicknessTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_borderThicknessTextFieldActionPerformed
  }//GEN-LAST:event_borderThicknessTextFieldActionPerformed

  final void okButtonMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_okButtonMouseReleased
  }//GEN-LAST:event_okButtonMouseReleased

  final void okButtonMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_okButtonMousePressed
    // Moving focus here on press makes any open edit in another field finish before
    // okButtonActionPerformed runs.
    okButton.requestFocus();
  }//GEN-LAST:event_okButtonMousePressed

  private void backgroundColorAutomaticActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_backgroundColorAutomaticActionPerformed
    // An empty text and a transparent label are how "no background colour" is held;
    // getNewAttributes then removes BGCOLOR, CSS background-color and CSS background, and the
    // select handler passes null as the starting colour.
    backgroundColorPreviewLabel.setText("");
    backgroundColorPreviewLabel.setOpaque(false);
  }//GEN-LAST:event_backgroundColorAutomaticActionPerformed
  public void setCustomImageBrowsable(BrowsableComponent browsable) {
    // Only enables Browse; initDialogFields later re-sets the button from
    // htmlPanel.isDisableTableBackgrounds, so its decision wins when it runs after this.
    this.imageBrowsable = browsable;
    this.browseBackgroundPictureButton.setEnabled(true);
  }
  private void browseBackgroundPictureButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_browseBackgroundPictureButtonActionPerformed
    // Only the first non-null source is used, in this order: the custom browsable, then the file
    // chooser, then the remote file dialog; with none of them set, clicking does nothing.
    if(imageBrowsable != null) {
      imageBrowsable.show();
      // A cancelled browse returns at once and leaves both the picture field and the checkbox
      // untouched.
      if(imageBrowsable.isActionCancelled()) return;
      try {
        backgroundPictureTextField.setText(imageBrowsable.getResultingURL());
      }catch(Exception e) { e.printStackTrace();}
      // doClick toggles the box, so it is called only when the box is unchecked; the toggle fires
      // the change listener, which enables and whitens the picture field.
      if(!backgroundPictureCheckBox.isSelected()) backgroundPictureCheckBox.doClick();
      return;
    }else if(fileChooser != null) {
      fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
      // Only a CustomFileChooser gets setImageFilter; a plain JFileChooser opens with whatever
      // filter it already has.
      if(fileChooser instanceof obnotia.administration.editors.filechooser.CustomFileChooser) {
        ((obnotia.administration.editors.filechooser.CustomFileChooser)fileChooser).setImageFilter();
      }
      final int returnVal = fileChooser.showOpenDialog(this);
      if(returnVal == JFileChooser.APPROVE_OPTION) {
        try {
          // The chosen file is turned into a URL string and passed through
          // htmlPanel.getRelativePath; any exception is printed and the field keeps its old text,
          // though the checkbox is still checked on the next line.
          backgroundPictureTextField.setText(htmlPanel.getRelativePath(fileChooser.getSelectedFile().toURL().toString()));
        }catch (Exception e) { e.printStackTrace();}
        if(!backgroundPictureCheckBox.isSelected()) backgroundPictureCheckBox.doClick();
      }
    }else if(remoteFileDialog != null) {
      try{
        // The selection is read right after setVisible returns; a null result means nothing was
        // chosen, and the field and checkbox stay as they were.
        remoteFileDialog.setVisible(true);
        String imageURL = remoteFileDialog.getSelectedFile();
        if(imageURL != null) {
          backgroundPictureTextField.setText(htmlPanel.getRelativePath(imageURL));
          if(!backgroundPictureCheckBox.isSelected()) backgroundPictureCheckBox.doClick();
        }
      }catch(Exception e){e.printStackTrace();}
    }
  }//GEN-LAST:event_browseBackgroundPictureButtonActionPerformed
  private void backgroundPictureCheckBoxStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_backgroundPictureCheckBoxStateChanged
    // Unchecking keeps the typed path in the field; getNewAttributes also checks the box, so a
    // path in a disabled field is not written.
    if(backgroundPictureCheckBox.isSelected()) {
      backgroundPictureTextField.setEnabled(true);
      backgroundPictureTextField.setBackground(java.awt.Color.white);
    }else{
      backgroundPictureTextField.setEnabled(false);
      backgroundPictureTextField.setBackground(getBackground());
    }
  }//GEN-LAST:event_backgroundPictureCheckBoxStateChanged
  private void selectBackgroundColorButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectBackgroundColorButtonActionPerformed
    // The colour chooser is created once and kept on htmlPanel, so later calls from this or any
    // other code using that field reuse it; it is owned by this dialog's first window ancestor,
    // cast to Frame when it is one and otherwise to Dialog.
    if(htmlPanel.colorChooserDialog == null) {
      if(SwingUtilities.windowForComponent(this) instanceof java.awt.Frame) {
        htmlPanel.colorChooserDialog = new ColorChooserDialog((java.awt.Frame) SwingUtilities.windowForComponent(this), true,  htmlPanel.getTranslatedString("Choose Foreground Color"));
      }else{
        htmlPanel.colorChooserDialog = new ColorChooserDialog((java.awt.Dialog) SwingUtilities.windowForComponent(this), true, htmlPanel.getTranslatedString("Choose Foreground Color"));
      }
    }    
    // The title given at creation is overwritten here on every use, so the shared dialog always
    // shows the title for the colour being chosen.
    htmlPanel.colorChooserDialog.setTitle(htmlPanel.getTranslatedString("Choose Background Color"));
    // Transparency means no colour is set, so the chooser opens with null rather than the label's
    // leftover background.
    if(backgroundColorPreviewLabel.isOpaque()) {
      htmlPanel.colorChooserDialog.setSelectedColor(backgroundColorPreviewLabel.getBackground());
    }else {
      htmlPanel.colorChooserDialog.setSelectedColor(null);
    }
    htmlPanel.translateContainer(htmlPanel.colorChooserDialog);
    htmlPanel.colorChooserDialog.setVisible(true);
    // The swatch changes only when the chooser reports OK with a non-null colour; its text becomes
    // htmlPanel.colorToString, which getNewAttributes later trims and writes.
    if(htmlPanel.colorChooserDialog.getActionResult() == ColorChooserDialog.OK_BUTTON) {
      final java.awt.Color newColor = htmlPanel.colorChooserDialog.getSelectedColor();
      if(newColor == null) return;
      backgroundColorPreviewLabel.setBackground(newColor);
      backgroundColorPreviewLabel.setOpaque(true);
      backgroundColorPreviewLabel.setText(htmlPanel.colorToString(newColor));
    }
  }//GEN-LAST:event_selectBackgroundColorButtonActionPerformed
  private void selectBorderColorButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectBorderColorButtonActionPerformed
    if(htmlPanel.colorChooserDialog == null) {
      if(SwingUtilities.windowForComponent(this) instanceof java.awt.Frame) {
        htmlPanel.colorChooserDialog = new ColorChooserDialog((java.awt.Frame) SwingUtilities.windowForComponent(this), true,  htmlPanel.getTranslatedString("Choose Foreground Color"));
      }else{
        htmlPanel.colorChooserDialog = new ColorChooserDialog((java.awt.Dialog) SwingUtilities.windowForComponent(this), true, htmlPanel.getTranslatedString("Choose Foreground Color"));
      }
    }    
    htmlPanel.colorChooserDialog.setTitle(htmlPanel.getTranslatedString("Choose Border Color"));
    // As with the background, a transparent swatch means no border colour and opens the chooser
    // with null.
    if(borderColorPreviewLabel.isOpaque()) {
      htmlPanel.colorChooserDialog.setSelectedColor(borderColorPreviewLabel.getBackground());
    }else {
      htmlPanel.colorChooserDialog.setSelectedColor(null);
    }
    htmlPanel.translateContainer(htmlPanel.colorChooserDialog);
    htmlPanel.colorChooserDialog.setVisible(true);
    if(htmlPanel.colorChooserDialog.getActionResult() == ColorChooserDialog.OK_BUTTON) {
      final java.awt.Color newColor = htmlPanel.colorChooserDialog.getSelectedColor();
      if(newColor == null) return;
      borderColorPreviewLabel.setBackground(newColor);
      borderColorPreviewLabel.setOpaque(true);
      borderColorPreviewLabel.setText(htmlPanel.colorToString(newColor));
      // A border colour alone would give a colour without a width, so an empty thickness is filled
      // with "1"; a typed value, even "0", is kept.
      if(borderThicknessTextField.getText().trim().equals("")) {
        borderThicknessTextField.setText("1");
      }
    }
  }//GEN-LAST:event_selectBorderColorButtonActionPerformed
  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    // Setting cancel makes getNewAttributes return null for this session.
    setVisible(false);
    cancel = true;
    this.dispose();
  }//GEN-LAST:event_cancelButtonActionPerformed
  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    // Clearing cancel lets getNewAttributes build the edited set; it is set before hiding so the
    // flag is ready when the blocked caller resumes.
    cancel = false;
    setVisible(false);
    this.dispose();
  }//GEN-LAST:event_okButtonActionPerformed
  /** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    // Closing the window counts as Cancel, so getNewAttributes returns null afterwards.
    cancel = true;
    setVisible(false);
    this.dispose();
  }//GEN-LAST:event_closeDialog
  public void setSize(int width, int height) {
    // Every size passes through the HiDPI factor; for example, with ObnotiaUtilities.hidpiScale at
    // 1.5, setSize(520, 560) gives 780 by 840, so callers must pass unscaled sizes or the factor
    // is applied twice.
    super.setSize((int)(width * ObnotiaUtilities.hidpiScale), (int)(height * ObnotiaUtilities.hidpiScale));
  }
  public void setVisible(boolean visible) {
    if(visible) {
      // The size is fixed on each show, before any custom UI scaling and before centring, which
      // needs the final width and height.
      setSize(520, 560);
      // The extra per-editor scaling applies only when an HTMLEditor is set and reports a UI
      // scale.
      if(htmlPanel != null && htmlPanel.isScaleForUIElementsSet()) {
        ObnotiaUtilities.propagateCustomScaledDialog(this, htmlPanel.getScaleForUIElements(), htmlPanel);
      }
    }
    // Centres the dialog on its parent: x is the parent's screen x plus half its width minus half
    // the dialog's width, for example 100 + 800/2 - 520/2 = 240; getLocationOnScreen needs the
    // parent to be showing on screen.
    if(visible) setLocation((int)(this.getParent().getLocationOnScreen().x + this.getParent().getBounds().getWidth()/2.0 - this.getBounds().getWidth()/2.0), (int)(this.getParent().getLocationOnScreen().y + this.getParent().getBounds().getHeight()/2.0 - this.getBounds().getHeight()/2.0));
    super.setVisible(visible);
  }
  // Variables declaration - do not modify//GEN-BEGIN:variables
  boolean cancel = false;
  private javax.swing.JComboBox alignmentCombo;
  private javax.swing.JLabel alignmentLabel;
  private javax.swing.JLabel backgroundColorLabel;
  private javax.swing.JLabel backgroundColorPreviewLabel;
  private javax.swing.JTextField backgroundPictureTextField;
  private javax.swing.JCheckBox backgroundPictureCheckBox;
  private javax.swing.JSeparator backgroundSeparator;
  private javax.swing.JSeparator bordersSeparator;
  private javax.swing.JTextField borderThicknessTextField;
  private javax.swing.JTextField cellPaddingTextField;
  private javax.swing.JTextField cellSpacingTextField;
  private javax.swing.JTextField specifyHeightTextField;
  private javax.swing.JTextField specifyWidthTextField;
  private javax.swing.JButton browseBackgroundPictureButton;
  private javax.swing.JButton borderColorAutomatic;
  private javax.swing.JLabel borderColorLabel;
  private javax.swing.JLabel borderColorPreviewLabel;
  private javax.swing.JLabel borderThicknessLabel;
  private javax.swing.JButton cancelButton;
  private javax.swing.JButton backgroundColorAutomatic;
  private javax.swing.JLabel cellSpacingLabel;
  private javax.swing.JLabel cellPaddingLabel;
  private javax.swing.JLabel styleClassLabel;
  private javax.swing.JComboBox styleClassComboBox;
  private javax.swing.JLabel heightLabel;
  private javax.swing.JLabel widthLabel;
  private javax.swing.JLabel layoutLabel;
  private javax.swing.JLabel bordersLabel;
  private javax.swing.JLabel backgroundLabel;
  private javax.swing.JButton okButton;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JSeparator jSeparator1;
  private javax.swing.JSeparator layoutSeparator;
  private javax.swing.JButton selectBackgroundColorButton;
  private javax.swing.JButton selectBorderColorButton;
  private javax.swing.JRadioButton widthPercentsRadioBtn;
  private javax.swing.JRadioButton widthPixelsRadioBtn;
  private javax.swing.JRadioButton heightPixelsRadioBtn;
  private javax.swing.JRadioButton heightPercentsRadioBtn;
  private javax.swing.ButtonGroup widthRadioButtonGroup;
  private javax.swing.ButtonGroup heightRadioButtonGroup;
  private javax.swing.ButtonGroup captionPositionButtonGroup;
  // End of variables declaration//GEN-END:variables
  HTMLEditor htmlPanel;
  /**
   * The third Browse source, used only when neither imageBrowsable nor fileChooser is set.
   */
  RemoteFileDialog remoteFileDialog;
  /**
   * The second Browse source; initFileDialog sets it, and initRemoteFileDialog reads it to decide
   * whether Browse stays enabled.
   */
  JFileChooser fileChooser;
  private javax.swing.JLabel captionLabel;
  private javax.swing.JScrollPane tableCaptionScrollPane;
  private javax.swing.JTextArea tableCaptionTextArea;
  private javax.swing.JRadioButton captionPositionTop;
  private javax.swing.JRadioButton captionPositionBottom;
  private javax.swing.JLabel captionPositionLabel;
  /**
   * @param caption the tableCaption to set
   */
  public void setCaption(String caption) {
    // The preferred size is cleared again so the text area re-measures for the new caption rather
    // than keeping an older size.
    this.tableCaptionTextArea.setPreferredSize(null);
    this.tableCaptionTextArea.setText(caption);
  }
  /**
   * Null means the table has no explicit caption position. getNewAttributes keeps it null while
   * Top stays selected, so a table that never had one does not gain one: from null, choosing
   * Bottom gives "bottom"; from "bottom", choosing Top gives "top"; from null with Top, it stays
   * null.
   */
  String captionPosition =null;
  /**
   * @param captionPosition the captionPosition to set
   */
  public void setCaptionPosition(String captionPosition) {
    // A value that is neither "top" nor "bottom", ignoring case, leaves the radio buttons as they
    // were but is still stored unchanged below.
    if(captionPosition == null) {
      this.captionPositionTop.setSelected(true);
    }else if(captionPosition.equalsIgnoreCase("bottom")) {
      this.captionPositionBottom.setSelected(true);
    }else if(captionPosition.equalsIgnoreCase("top")) {
      this.captionPositionTop.setSelected(true);
    }
    this.captionPosition = captionPosition;
  }

  /**
   * @return the captionPosition
   */
  public String getCaptionPosition() {
    // Holds the setter's value until getNewAttributes runs without being cancelled, which rewrites
    // it from the radio buttons; read it after that call.
    return captionPosition;
  }
  public void initDialogFields(AttributeSet attribs) {
    // The incoming set is saved so getNewAttributes can start from a copy of it; any attribute
    // this dialog does not edit is carried over unchanged.
    attributes = attribs;
    { //background picture
    // The HTML background attribute is tried first; CSS background-image is used only when it is
    // absent.
    String backgroundPic = (String)attribs.getAttribute(javax.swing.text.html.HTML.Attribute.BACKGROUND);
    if(backgroundPic == null && attribs.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_IMAGE) != null) {
      backgroundPic = attribs.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_IMAGE).toString();
    }
    if((backgroundPic != null) && attributes.containsAttribute(javax.swing.text.html.HTML.Attribute.BACKGROUND, backgroundPic)) {
      backgroundPictureTextField.setText(backgroundPic);
      // The checkbox is toggled with doClick only when its state differs, so its change listener
      // leaves the picture field enabled or disabled to match.
      if(!backgroundPictureCheckBox.isSelected()) backgroundPictureCheckBox.doClick();
    }else{
      backgroundPictureTextField.setText("");
      if(backgroundPictureCheckBox.isSelected()) backgroundPictureCheckBox.doClick();
    }
    }
    { //background color
    // The HTML bgcolor is preferred, and the CSS background-color is the fallback, turned into a
    // string.
    String bgColor = (String)attribs.getAttribute(javax.swing.text.html.HTML.Attribute.BGCOLOR);
    if(bgColor == null && attribs.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR) != null) {
      bgColor = attribs.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR).toString();
    }
    // The value is shown when it is held under HTML bgcolor or when a CSS background-color is
    // present in the saved set.
    if((bgColor != null) && (
        (attributes.containsAttribute(javax.swing.text.html.HTML.Attribute.BGCOLOR, bgColor)) || 
        (attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR) != null && attributes.containsAttribute(
        javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR, attribs.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR))
        )
        )) 
    {
      try {
        backgroundColorPreviewLabel.setText(bgColor);
        // If convertStringToColor throws, the exception is printed and the label keeps the new
        // text with its previous background and opacity.
        backgroundColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(bgColor));
        backgroundColorPreviewLabel.setOpaque(true);
      }catch(Exception e) { e.printStackTrace();}
    }else{
      backgroundColorPreviewLabel.setText("");
      backgroundColorPreviewLabel.setOpaque(false);
    }
    }
    { //Border color
    // The border colour is read only from CSS border-color, which is where getNewAttributes writes
    // it.
    Object borderColor = attribs.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_COLOR);
    if((borderColor != null) && attributes.containsAttribute(javax.swing.text.html.CSS.Attribute.BORDER_COLOR, borderColor)) 
    {
      try {
        borderColorPreviewLabel.setText(borderColor.toString());
        borderColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(borderColor.toString()));
        borderColorPreviewLabel.setOpaque(true);
      }catch(Exception e) { e.printStackTrace();}
    }else{
      borderColorPreviewLabel.setText("");
      borderColorPreviewLabel.setOpaque(false);
    }
    }
    { //Alignment
    // The stored alignment is lowercased before selection; the combo is editable, so a value
    // outside the list is still shown as typed text.
    String align = (String)attribs.getAttribute(javax.swing.text.html.HTML.Attribute.ALIGN);
    if(align != null && attributes.containsAttribute(javax.swing.text.html.HTML.Attribute.ALIGN, align)) {
      alignmentCombo.setSelectedItem(align.toLowerCase());
    } else {
      alignmentCombo.setSelectedItem("default");
    }
    }
    { //border
    // The HTML border attribute is copied as it is, with no containsAttribute check, and an absent
    // one clears the field.
    String border = (String)attribs.getAttribute(javax.swing.text.html.HTML.Attribute.BORDER);
    if(border != null) {
      borderThicknessTextField.setText(border);
    }else{
      borderThicknessTextField.setText("");
    }
    // A border of "0" is what getNewAttributes writes when a colour and a non-zero thickness are
    // set, with the real width in CSS; for example border "0" with a CSS width of "3px" reloads as
    // thickness 3.
    if(border != null && border.equals("0")) {
      Object altBorder = null;
      if((altBorder = attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_TOP_WIDTH)) != null) {
        // The number from ObnotiaUtilities.getNumberFromCSString is cast to int, so a fractional
        // width is truncated, not rounded.
        borderThicknessTextField.setText(""+(int)ObnotiaUtilities.getNumberFromCSString(altBorder.toString()));
      }else if(attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH) != null) {
        if(attributes.containsAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH, attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH))) {
          borderThicknessTextField.setText(""+(int)ObnotiaUtilities.getNumberFromCSString(attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH).toString())+"");
        }else{
          borderThicknessTextField.setText("");
        }
      }
    }
    }
    { //width
    // Width comes from the HTML attribute first and from CSS width only when that is missing.
    String width = (String)attribs.getAttribute(javax.swing.text.html.HTML.Attribute.WIDTH);
    if(width == null && attribs.getAttribute(javax.swing.text.html.CSS.Attribute.WIDTH) != null) {
      width = attribs.getAttribute(javax.swing.text.html.CSS.Attribute.WIDTH).toString();
    }
    // An empty or unconfirmed width clears the field and falls back to pixels.
    if((width!=null) && !width.equals("") 
        && (attributes.containsAttribute(javax.swing.text.html.HTML.Attribute.WIDTH, width) || 
        (attributes.getAttribute(javax.swing.text.html.CSS.Attribute.WIDTH) != null && 
        attributes.containsAttribute(javax.swing.text.html.CSS.Attribute.WIDTH, attributes.getAttribute(javax.swing.text.html.CSS.Attribute.WIDTH))))
        )
    {
      specifyWidthTextField.setText(width);
      // The unit comes from a trailing "%": "50%" selects percents and stays "50%" in the field,
      // and getNewAttributes does not add a second "%" because it checks endsWith first.
      if(width.endsWith("%")) {
        widthPercentsRadioBtn.setSelected(true);
      }else{
        widthPixelsRadioBtn.setSelected(true);
      }
    }else{
      specifyWidthTextField.setText("");
      widthPixelsRadioBtn.setSelected(true);
    }
    }
    { //height
    // Height follows the same HTML-first, CSS-fallback lookup as width.
    String height = (String)attribs.getAttribute(javax.swing.text.html.HTML.Attribute.HEIGHT);
    if(height == null && attribs.getAttribute(javax.swing.text.html.CSS.Attribute.HEIGHT) != null) {
      height = attribs.getAttribute(javax.swing.text.html.CSS.Attribute.HEIGHT).toString();
    }
    if((height!=null) && !height.equals("") 
        && (attributes.containsAttribute(javax.swing.text.html.HTML.Attribute.HEIGHT, height) || 
        (attributes.getAttribute(javax.swing.text.html.CSS.Attribute.HEIGHT) != null && 
        attributes.containsAttribute(javax.swing.text.html.CSS.Attribute.HEIGHT, attributes.getAttribute(javax.swing.text.html.CSS.Attribute.HEIGHT))))
        )
    {
      specifyHeightTextField.setText(height);
      if(height.endsWith("%")) {
        heightPercentsRadioBtn.setSelected(true);
      }else{
        heightPixelsRadioBtn.setSelected(true);
      }
    }else{
      specifyHeightTextField.setText(height);
      heightPixelsRadioBtn.setSelected(true);
    }
    }
    { //cellspacing
    // Cell spacing is taken only from the HTML attribute, and only when the saved set confirms
    // that exact value.
    String cellspace = (String)attribs.getAttribute(javax.swing.text.html.HTML.Attribute.CELLSPACING);
    if(cellspace != null && attributes.containsAttribute(javax.swing.text.html.HTML.Attribute.CELLSPACING, cellspace)) {
      cellSpacingTextField.setText(cellspace);
    }else{
      cellSpacingTextField.setText("");
    }
    }
    { //cellpadding
    // Cell padding follows the same HTML-only, confirmed-value rule as cell spacing.
    String cellpad = (String)attribs.getAttribute(javax.swing.text.html.HTML.Attribute.CELLPADDING);
    if(cellpad != null && attributes.containsAttribute(javax.swing.text.html.HTML.Attribute.CELLPADDING, cellpad)) {
      cellPaddingTextField.setText(cellpad);
    }else{
      cellPaddingTextField.setText("");
    }
    }
    { //style
    // The class list is rebuilt from htmlPanel for every table, so classes added to the document
    // since the last use appear.
    styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));
    String styleClass = (String)attribs.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
    if(styleClass != null && attributes.containsAttribute(javax.swing.text.html.HTML.Attribute.CLASS, styleClass)) {
      styleClassComboBox.setSelectedItem(styleClass);
    }else{
      // Index -1 leaves nothing selected, so getSelectedItem is null and getNewAttributes removes
      // CLASS unless the user picks or types one.
      styleClassComboBox.setSelectedIndex(-1);
    }
    styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());
    }
    okButton.requestFocus();
    // Runs last, so it overrides the Browse button state set earlier by setCustomImageBrowsable,
    // initFileDialog or initRemoteFileDialog; the checkbox's selection is not changed, only
    // whether it can be clicked.
    if(htmlPanel.isDisableTableBackgrounds()) {
      backgroundPictureCheckBox.setEnabled(false);
      browseBackgroundPictureButton.setEnabled(false);
    }else{
      backgroundPictureCheckBox.setEnabled(true);
      browseBackgroundPictureButton.setEnabled(true);
    }
  }
  String tableCaption = "";
  public AttributeSet getNewAttributes() {
    // Only the cancel flag is checked; it starts false, so a call before the dialog has closed
    // returns a set built from the current controls.
    if(cancel) return null;
    // Copies the set saved by initDialogFields, so that method must have run; each section below
    // then adds or removes only its own keys.
    SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);
    // The trimmed caption is kept in tableCaption for the caller; the caption is not written into
    // the returned set.
    this.tableCaption = tableCaptionTextArea.getText().trim();
    if(!alignmentCombo.getSelectedItem().equals("default")) {
      newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.ALIGN, alignmentCombo.getSelectedItem());
    }else{
      newAttribs.removeAttribute(javax.swing.text.html.HTML.Attribute.ALIGN);
    }
    if(!specifyWidthTextField.getText().equals("")) {
      String table_width = specifyWidthTextField.getText();
      // The "%" is added only in percent mode and only when missing: "50" becomes "50%", while
      // "50%" typed in pixel mode is written as "50%" unchanged.
      if(widthPercentsRadioBtn.isSelected() && !table_width.endsWith("%")) {
        table_width = table_width+"%";
      }
      newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.WIDTH, table_width);
    }else{
      newAttribs.removeAttribute(javax.swing.text.html.HTML.Attribute.WIDTH);
    }
    if(!specifyHeightTextField.getText().equals("")) {
      String table_height = specifyHeightTextField.getText();
      if(heightPercentsRadioBtn.isSelected() && !table_height.endsWith("%")) {
        table_height = table_height+"%";
      }
      newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.HEIGHT, table_height);
    }else{
      newAttribs.removeAttribute(javax.swing.text.html.HTML.Attribute.HEIGHT);
    }
    { //background color
      String bgcolor = backgroundColorPreviewLabel.getText();
      // A text of exactly 8 characters loses its first two and keeps the last six; any other
      // length is written as it is, and an empty text removes all three background keys.
      if(bgcolor.length() == 8) bgcolor = bgcolor.substring(2);
      if(!bgcolor.equals("")) {
        newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.BGCOLOR, bgcolor);
        // The CSS background-color is overwritten only when the copied set already holds one,
        // keeping it the same as bgcolor without adding CSS to a table that had none.
        if(newAttribs.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR) != null) newAttribs.addAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR, bgcolor);
      }else{
        newAttribs.removeAttribute(javax.swing.text.html.HTML.Attribute.BGCOLOR); 
        newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR);
        newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND);
      }
    }
    { //border color
      String bordercolor = borderColorPreviewLabel.getText();
      // Border colour text is trimmed the same way as the background, then a leading "#" is
      // dropped; for example "#AABBCC" becomes "AABBCC" and is written back below as "#AABBCC".
      if(bordercolor.length() == 8) bordercolor = bordercolor.substring(2);
      if(bordercolor.startsWith("#")) bordercolor = bordercolor.substring(1);
      // The HTML border attribute holds the thickness only when no colour is chosen; the plain
      // String key "border" removed here is a different key from HTML.Attribute.BORDER.
      if(!borderThicknessTextField.getText().equals("") && bordercolor.equals("")) {
        newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.BORDER, borderThicknessTextField.getText());
        newAttribs.removeAttribute("border");
      }else{
        newAttribs.removeAttribute(javax.swing.text.html.HTML.Attribute.BORDER);
      }
      // With a colour, the border is written in CSS as colour plus solid style; a thickness of "3"
      // gives HTML border "0" and CSS border-width "3px", while an empty or "0" thickness gives
      // "1px" and no HTML border.
      if(!bordercolor.equals("")) {
        ((javax.swing.text.html.HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, javax.swing.text.html.CSS.Attribute.BORDER_COLOR, "#"+bordercolor);
        ((javax.swing.text.html.HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, javax.swing.text.html.CSS.Attribute.BORDER_STYLE, "solid");
        if(!borderThicknessTextField.getText().equals("") && !borderThicknessTextField.getText().equals("0")) {
          newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.BORDER, "0");
          ((javax.swing.text.html.HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, javax.swing.text.html.CSS.Attribute.BORDER_WIDTH, borderThicknessTextField.getText()+"px");
        }else{
          ((javax.swing.text.html.HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, javax.swing.text.html.CSS.Attribute.BORDER_WIDTH, "1px");
        }
      }else{
        // Without a colour every CSS border width, side width, colour and style entry is dropped,
        // so a thickness alone survives only as the HTML border attribute set above.
        newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_COLOR);
        newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH);
        newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_LEFT_WIDTH);
        newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_RIGHT_WIDTH);
        newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_TOP_WIDTH);
        newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM_WIDTH);
        newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_STYLE);
      }
    }
    { //cellpadding
      // Padding and spacing are written exactly as typed and removed when empty.
      if(!cellPaddingTextField.getText().equals("")) {
        newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.CELLPADDING, cellPaddingTextField.getText()); 
      }else{
        newAttribs.removeAttribute(javax.swing.text.html.HTML.Attribute.CELLPADDING);
      }
    }
    { //cellspacing
      if(!cellSpacingTextField.getText().equals("")) {
        newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.CELLSPACING, cellSpacingTextField.getText());
      }else{
        newAttribs.removeAttribute(javax.swing.text.html.HTML.Attribute.CELLSPACING);
      }
    }
    { //background picture
      // The picture is written only when the path is non-empty and the checkbox is checked; a
      // disabled but still-checked box still writes it.
      if(!backgroundPictureTextField.getText().equals("") && backgroundPictureCheckBox.isSelected()) {
        newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.BACKGROUND, backgroundPictureTextField.getText());
      }else{
        newAttribs.removeAttribute(javax.swing.text.html.HTML.Attribute.BACKGROUND);
      }
    }
    { //style class
      // An editable combo may return typed text here; null, as after setSelectedIndex(-1), removes
      // CLASS.
      if(styleClassComboBox.getSelectedItem() != null) {
        newAttribs.addAttribute(javax.swing.text.html.HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
      }else{  
        newAttribs.removeAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
      }
    }
    { //CAPTION
    // The caption position is updated only on this non-cancelled path, since a cancelled call
    // returns before reaching it.
    if(this.captionPositionBottom.isSelected()) {
      captionPosition="bottom";
    }else if(this.captionPositionTop.isSelected() && captionPosition==null) {
      captionPosition = null;
    }else if(this.captionPositionTop.isSelected() && captionPosition!= null) {
      captionPosition = "top";
    } 
    }
    return newAttribs;
  }
  public void initFileDialog(JFileChooser fileCh) {
    // A null chooser disables Browse; otherwise the button is enabled unless htmlPanel disables
    // table backgrounds, which needs htmlPanel to be set first.
    if(fileCh == null) {
      browseBackgroundPictureButton.setEnabled(false);
    }else{
      browseBackgroundPictureButton.setEnabled(true);
      if(htmlPanel.isDisableTableBackgrounds()) {
        browseBackgroundPictureButton.setEnabled(false);
      }else{
        browseBackgroundPictureButton.setEnabled(true);
      }
    }
    // Stored after the button is updated; initRemoteFileDialog reads this field, so call this
    // method before it.
    this.fileChooser = fileCh;
  }
  public void initRemoteFileDialog(RemoteFileDialog remoteFD) {
    // Browse stays enabled while either source exists; unlike initFileDialog this does not consult
    // isDisableTableBackgrounds, but initDialogFields re-applies that setting when it runs
    // afterwards.
    if(remoteFD == null && fileChooser== null) {
      browseBackgroundPictureButton.setEnabled(false);
    }else{
      browseBackgroundPictureButton.setEnabled(true);
    }
    this.remoteFileDialog = remoteFD;
  }
  public void setHtmlPanel(HTMLEditor html_Panel) {
    // Saved first because initDialogFields, the colour buttons, the Browse paths and
    // getNewAttributes all use htmlPanel; the editor also installs its list renderer on the
    // alignment combo.
    this.htmlPanel = html_Panel;
    htmlPanel.createGenericListRenderer(alignmentCombo);
  }
  /**
   * Set by initDialogFields and copied by getNewAttributes; it is null until the first
   * initDialogFields call.
   */
  AttributeSet attributes;
}

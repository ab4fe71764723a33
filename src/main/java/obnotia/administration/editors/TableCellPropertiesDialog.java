/*
 * Modal Swing dialog that edits the HTML attributes of one table cell: alignment, size, spans,
 * border colour and width, background colour or picture, style class, and whether the cell is a
 * header. A caller first gives it the editor with setHtmlPanel, optionally wires picture sources
 * with initFileDialog, initRemoteFileDialog or setCustomImageBrowsable, then loads the cell with
 * initDialogFields and shows it with setVisible(true). After the dialog closes, getNewAttributes
 * returns a copy of the loaded attribute set with every edited key added or removed, or null when
 * the user cancelled. Between those calls the widgets themselves hold the edited state: the text
 * of the two colour preview labels is the value written back, and a preview label's opacity marks
 * whether it currently shows a colour.
 */
package obnotia.administration.editors;

import java.awt.Color;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.extensions.BrowsableComponent;
import obnotia.administration.editors.filechooser.CustomFileChooser;

/**
 * Holds both the widgets and the per-session state (the loaded attributes, the cancel flag and the
 * header flag), so one instance can be reused for several cells. initDialogFields reloads every
 * widget on each call. The header state is copied from the isHeaderCell field into the checkbox
 * rather than read from the attributes, so a caller sets that field before calling
 * initDialogFields.
 */
public class TableCellPropertiesDialog extends JDialog {
    
    /** Creates new form TableCellPropertiesDialog */
    public TableCellPropertiesDialog(java.awt.Frame parent , boolean modal) {
        // The dialog is always created modal, so the caller's setVisible(true) blocks until OK,
        // Cancel or the window close hides it, and the caller can call getNewAttributes straight
        // afterwards.
        super(parent, true) ;
        
        // initComponents must run first because every following line touches a widget it creates.
        initComponents();
        // The picture field starts disabled and is painted with the dialog's own background so it
        // looks inactive; the checkbox listener later switches it between white and this colour.
        backgroundPictureTextField.setBackground(getBackground());
        selectBorderColorButton.setEnabled(true);
        // Opacity is what makes the label's background paint as a colour swatch, and the colour
        // handlers also read it as the marker that a border colour is set.
        borderColorPreviewLabel.setOpaque(true);
        // The same listener instance is shared by the two span fields and the two size fields; the
        // border width field does not get it, and its text is parsed by
        // ObnotiaUtilities.getNumberFromCSString instead.
        colsSpannedTextField.addKeyListener(numericListener);
        rowsSpannedTextField.addKeyListener(numericListener);        
        specifyWidthTextField.addKeyListener(numericListener);
        specifyHeightTextField.addKeyListener(numericListener);          
    }
    
    /**
     * Same setup as the Frame constructor, for a dialog that is owned by another dialog; any
     * change to one constructor has to be repeated in the other.
     */
    public TableCellPropertiesDialog(java.awt.Dialog parent , boolean modal) {
        super(parent, true) ;
        
        initComponents();
        backgroundPictureTextField.setBackground(getBackground());
        selectBorderColorButton.setEnabled(true);
        borderColorPreviewLabel.setOpaque(true);
        colsSpannedTextField.addKeyListener(numericListener);
        rowsSpannedTextField.addKeyListener(numericListener);        
        specifyWidthTextField.addKeyListener(numericListener);
        specifyHeightTextField.addKeyListener(numericListener);          
    }   
    
    /**
     * Field initialisers run after the super call and before the rest of the constructor body, so
     * this listener already exists when either constructor attaches it.
     */
    NumericTextFieldKeyListener numericListener = new NumericTextFieldKeyListener();

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Each group makes its pixels and percents radio buttons mutually exclusive, so exactly
        // one unit is selected for width and one for height.
        widthRadioBtnGroup = new javax.swing.ButtonGroup();
        heightRadioBtnGroup = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        layoutLabel = new javax.swing.JLabel();
        layoutSeparator = new javax.swing.JSeparator();
        verticalAlignmentLabel = new javax.swing.JLabel();
        verticalAlignmentCombo = new javax.swing.JComboBox();
        borderColorLabel = new javax.swing.JLabel();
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
        rowsSpannedTextField = new javax.swing.JTextField();
        rowsSpannedLabel = new javax.swing.JLabel();
        colsSpannedTextField = new javax.swing.JTextField();
        colsSpannedLabel = new javax.swing.JLabel();
        bordersSeparator = new javax.swing.JSeparator();
        bordersLabel = new javax.swing.JLabel();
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
        horizontalAlignmentLabel = new javax.swing.JLabel();
        horizontalAlignmentCombo = new javax.swing.JComboBox();
        backgroundColorAutomatic = new javax.swing.JButton();
        styleClassLabel = new javax.swing.JLabel();
        styleClassComboBox = new javax.swing.JComboBox();
        borderColorAutomatic = new javax.swing.JButton();
        borderWidthTextField = new javax.swing.JTextField();
        borderWidthLabel = new javax.swing.JLabel();
        headerCheckBox = new javax.swing.JCheckBox();
        
        setTitle("Table Cell Properties");
        setResizable(false);
        // Closing from the title bar is routed to closeDialog, which sets the cancel flag, so
        // getNewAttributes treats it exactly like the Cancel button.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        // With a null layout nothing is positioned automatically: every component added below
        // needs its own setBounds call or it stays at zero size and is not visible.
        jPanel1.setLayout(null);
        
        layoutLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        layoutLabel.setText("Layout");
        jPanel1.add(layoutLabel);
        layoutLabel.setBounds(10, 10, 120, 16);
        
        jPanel1.add(layoutSeparator);
        layoutSeparator.setBounds(140, 18, 320, 2);
        
        verticalAlignmentLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        verticalAlignmentLabel.setText("Vertical alignment:");
        jPanel1.add(verticalAlignmentLabel);
        verticalAlignmentLabel.setBounds(10, 70, 160, 16);
        
        // The combo is editable, so getSelectedItem can return typed text that is not in the list;
        // getNewAttributes writes any value other than "default" into VALIGN unchanged.
        verticalAlignmentCombo.setEditable(true);
        // "default" is the entry that means no VALIGN attribute: initDialogFields selects it when
        // none is set and getNewAttributes removes the attribute when it is chosen.
        verticalAlignmentCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "default", "top", "middle", "baseline", "bottom" }));
        jPanel1.add(verticalAlignmentCombo);
        verticalAlignmentCombo.setBounds(180, 70, 100, 22);
        
        borderColorLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        borderColorLabel.setText("Color:");
        jPanel1.add(borderColorLabel);
        borderColorLabel.setBounds(50, 190, 90, 16);
        
        backgroundLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        backgroundLabel.setText("Background");
        jPanel1.add(backgroundLabel);
        backgroundLabel.setBounds(10, 250, 110, 16);
        
        jPanel1.add(backgroundSeparator);
        backgroundSeparator.setBounds(130, 260, 340, 2);
        
        jPanel1.add(specifyWidthTextField);
        specifyWidthTextField.setBounds(290, 48, 60, 24);
        
        widthLabel.setText("Width:");
        jPanel1.add(widthLabel);
        widthLabel.setBounds(290, 30, 70, 16);
        
        heightLabel.setText("Height:");
        jPanel1.add(heightLabel);
        heightLabel.setBounds(290, 80, 70, 16);
        
        jPanel1.add(specifyHeightTextField);
        specifyHeightTextField.setBounds(290, 100, 60, 24);
        
        // Pixels is the starting unit; initDialogFields re-selects the unit for each cell from
        // whether the stored width ends with "%".
        widthPixelsRadioBtn.setSelected(true);
        widthPixelsRadioBtn.setText("In pixels");
        widthRadioBtnGroup.add(widthPixelsRadioBtn);
        jPanel1.add(widthPixelsRadioBtn);
        widthPixelsRadioBtn.setBounds(360, 30, 130, 24);
        
        widthPercentsRadioBtn.setText("In percents");
        widthRadioBtnGroup.add(widthPercentsRadioBtn);
        jPanel1.add(widthPercentsRadioBtn);
        widthPercentsRadioBtn.setBounds(360, 50, 130, 24);
        
        heightPercentsRadioBtn.setText("In percents");
        heightRadioBtnGroup.add(heightPercentsRadioBtn);
        jPanel1.add(heightPercentsRadioBtn);
        heightPercentsRadioBtn.setBounds(360, 100, 130, 24);
        
        heightPixelsRadioBtn.setSelected(true);
        heightPixelsRadioBtn.setText("In pixels");
        heightRadioBtnGroup.add(heightPixelsRadioBtn);
        jPanel1.add(heightPixelsRadioBtn);
        heightPixelsRadioBtn.setBounds(360, 80, 130, 24);
        
        backgroundPictureCheckBox.setText("Use background picture");
        // A ChangeListener on a checkbox also fires for rollover and press changes, not only for
        // ticking; the handler just reads isSelected, so extra calls leave the field in the same
        // state.
        backgroundPictureCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                backgroundPictureCheckBoxStateChanged(evt);
            }
        });
        
        jPanel1.add(backgroundPictureCheckBox);
        backgroundPictureCheckBox.setBounds(10, 310, 300, 24);
        
        jPanel1.add(rowsSpannedTextField);
        rowsSpannedTextField.setBounds(180, 98, 70, 24);
        
        rowsSpannedLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        rowsSpannedLabel.setText("Rows spanned:");
        jPanel1.add(rowsSpannedLabel);
        rowsSpannedLabel.setBounds(10, 100, 160, 16);
        
        jPanel1.add(colsSpannedTextField);
        colsSpannedTextField.setBounds(180, 130, 70, 24);
        
        colsSpannedLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        colsSpannedLabel.setText("Cols spanned:");
        jPanel1.add(colsSpannedLabel);
        colsSpannedLabel.setBounds(10, 130, 160, 16);
        
        jPanel1.add(bordersSeparator);
        bordersSeparator.setBounds(130, 170, 340, 2);
        
        bordersLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        bordersLabel.setText("Borders");
        jPanel1.add(bordersLabel);
        bordersLabel.setBounds(10, 160, 110, 16);
        
        selectBorderColorButton.setText("Select..");
        selectBorderColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectBorderColorButtonActionPerformed(evt);
            }
        });
        
        jPanel1.add(selectBorderColorButton);
        selectBorderColorButton.setBounds(230, 190, 110, 26);
        
        borderColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jPanel1.add(borderColorPreviewLabel);
        borderColorPreviewLabel.setBounds(150, 190, 50, 20);
        
        // Disabled at start to match the unticked picture checkbox.
        backgroundPictureTextField.setEnabled(false);
        jPanel1.add(backgroundPictureTextField);
        backgroundPictureTextField.setBounds(10, 338, 280, 24);
        
        browseBackgroundPictureButton.setText("Browse..");
        browseBackgroundPictureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseBackgroundPictureButtonActionPerformed(evt);
            }
        });
        
        jPanel1.add(browseBackgroundPictureButton);
        browseBackgroundPictureButton.setBounds(300, 340, 120, 26);
        
        backgroundColorLabel.setText("Color:");
        jPanel1.add(backgroundColorLabel);
        backgroundColorLabel.setBounds(10, 280, 120, 16);
        
        backgroundColorPreviewLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        backgroundColorPreviewLabel.setOpaque(true);
        jPanel1.add(backgroundColorPreviewLabel);
        backgroundColorPreviewLabel.setBounds(150, 280, 70, 20);
        
        selectBackgroundColorButton.setText("Select..");
        selectBackgroundColorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectBackgroundColorButtonActionPerformed(evt);
            }
        });
        
        jPanel1.add(selectBackgroundColorButton);
        selectBackgroundColorButton.setBounds(230, 280, 110, 26);
        
        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        
        // Moves focus to OK as soon as the mouse is pressed, before the action event runs, so the
        // field that had focus gets its focus-lost handling before the dialog closes and the
        // values are read.
        okButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                okButtonMousePressed(evt);
            }
        });
        
        jPanel1.add(okButton);
        okButton.setBounds(230, 430, 110, 26);
        
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        
        jPanel1.add(cancelButton);
        cancelButton.setBounds(350, 430, 120, 26);
        
        jPanel1.add(jSeparator1);
        jSeparator1.setBounds(10, 420, 460, 2);
        
        horizontalAlignmentLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        horizontalAlignmentLabel.setText("Horizontal alignment:");
        jPanel1.add(horizontalAlignmentLabel);
        horizontalAlignmentLabel.setBounds(10, 40, 160, 16);
        
        horizontalAlignmentCombo.setEditable(true);
        // As with vertical alignment, "default" stands for no ALIGN attribute and typed values are
        // passed through unchanged.
        horizontalAlignmentCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "default", "left", "right", "center", "justify" }));
        jPanel1.add(horizontalAlignmentCombo);
        horizontalAlignmentCombo.setBounds(180, 38, 100, 22);
        
        // Automatic empties the background preview text, which getNewAttributes reads as no
        // background colour.
        backgroundColorAutomatic.setLabel("Automatic");
        backgroundColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                backgroundColorAutomaticActionPerformed(evt);
            }
        });
        
        jPanel1.add(backgroundColorAutomatic);
        backgroundColorAutomatic.setBounds(350, 280, 120, 26);
        
        styleClassLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        styleClassLabel.setText("Style:");
        jPanel1.add(styleClassLabel);
        styleClassLabel.setBounds(10, 380, 90, 16);
        
        styleClassComboBox.setEditable(true);
        // Focusing this combo does not run the input verifier of the component that is losing
        // focus.
        styleClassComboBox.setVerifyInputWhenFocusTarget(false);
        styleClassComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                styleClassComboBoxActionPerformed(evt);
            }
        });
        
        jPanel1.add(styleClassComboBox);
        styleClassComboBox.setBounds(110, 378, 200, 22);
        
        // Automatic empties the border preview text and the width text, which getNewAttributes
        // reads as no border colour.
        borderColorAutomatic.setLabel("Automatic");
        borderColorAutomatic.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                borderColorAutomaticActionPerformed(evt);
            }
        });
        
        jPanel1.add(borderColorAutomatic);
        borderColorAutomatic.setBounds(350, 190, 120, 26);
        
        jPanel1.add(borderWidthTextField);
        borderWidthTextField.setBounds(150, 218, 36, 22);
        
        borderWidthLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        borderWidthLabel.setText("Border width:");
        jPanel1.add(borderWidthLabel);
        borderWidthLabel.setBounds(20, 220, 120, 16);
        
        headerCheckBox.setText("Header cell");
        headerCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                headerCheckBoxStateChanged(evt);
            }
        });
        
        jPanel1.add(headerCheckBox);
        headerCheckBox.setBounds(286, 136, 180, 24);
        
        // pack computes a size here, but setVisible forces a fixed size on every show, which
        // replaces it.
        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
        
        pack();
    }
    
    /**
     * Mirrors the checkbox into isHeaderCell, which getNewAttributes reads to choose between the
     * TH and TD tag. When initDialogFields sets the checkbox, this fires and writes back the same
     * value.
     */
    private void headerCheckBoxStateChanged(javax.swing.event.ChangeEvent evt) {
        isHeaderCell = headerCheckBox.isSelected();
    }
    
    private void styleClassComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
    }
    
    /**
     * Set by the border Automatic button and reset to false by initDialogFields for each new cell.
     */
    boolean automaticBorderColor = false;
    
    /**
     * Emptying the preview text is what getNewAttributes acts on, since it treats empty text as no
     * border colour and removes BORDER_COLOR. Making the label non-opaque means the next colour
     * chooser opens with no preselected colour, and emptying the width field means that the next
     * colour pick refills it with 1.
     */
    private void borderColorAutomaticActionPerformed(java.awt.event.ActionEvent evt) {
        automaticBorderColor = true;
        borderColorPreviewLabel.setText("");
        borderColorPreviewLabel.setOpaque(false);
        borderWidthTextField.setText("");
    }
    
    /**
     * Package-private and final; it only requests focus, as set up on the OK button's mouse
     * listener.
     */
    final void okButtonMousePressed(java.awt.event.MouseEvent evt) {
        okButton.requestFocus();
    }
    
    /**
     * Set by the background Automatic button and reset to false by initDialogFields for each new
     * cell.
     */
    boolean automaticBackgroundColor = false;
    /**
     * Optional custom picture picker; when it is set, the browse handler uses it and ignores the
     * file chooser and the remote file dialog.
     */
    BrowsableComponent imageBrowsable;
    
    /**
     * Empty preview text makes getNewAttributes remove BGCOLOR along with the CSS background-color
     * and background keys. The label stays opaque, so the colour chooser is afterwards seeded with
     * the dialog's own background colour.
     */
    private void backgroundColorAutomaticActionPerformed(java.awt.event.ActionEvent evt) {
        automaticBackgroundColor = true;
        backgroundColorPreviewLabel.setText("");
        backgroundColorPreviewLabel.setBackground(getBackground());
    }
    
    
    /**
     * Enables Browse so the custom picker can be used; initDialogFields can still disable the
     * button again when the editor has table backgrounds turned off.
     */
    public void setCustomImageBrowsable(BrowsableComponent browsable) {        
        imageBrowsable = browsable;
        browseBackgroundPictureButton.setEnabled(true);
    }    
    
    /**
     * Picks a background picture from one source, tried in this order: the custom browsable, then
     * the JFileChooser, then the remote file dialog; only the first non-null source is used. A
     * successful pick puts the path into the text field and ticks the picture checkbox, so the new
     * path is written out by getNewAttributes.
     */
    private void browseBackgroundPictureButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (imageBrowsable != null) {
          imageBrowsable.show();
          // Cancellation is checked right after show(); a cancelled pick returns here and leaves
          // the text field and checkbox unchanged.
          if (imageBrowsable.isActionCancelled()) {
              return;
          }
          
          try {
              backgroundPictureTextField.setText(imageBrowsable.getResultingURL());
          } catch (Exception e) {
              e.printStackTrace();
          } 
          if (! backgroundPictureCheckBox.isSelected()) {
              // doClick acts like a user click and runs the checkbox's change listener, which
              // enables and whitens the text field. It is only called when the box is unticked, so
              // it never unticks it.
              backgroundPictureCheckBox.doClick();
          }
          return;
        }
        
        if (fileChooser != null) {
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            // Only the project's own chooser gets an image-only filter; a plain JFileChooser is
            // shown without one.
            if (fileChooser instanceof CustomFileChooser) {
                ((CustomFileChooser)fileChooser).setImageFilter();
            }
            
            // showOpenDialog is modal and only APPROVE_OPTION counts as a choice; cancel or error
            // leaves the fields unchanged.
            int returnVal = fileChooser.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                try {
                    // The chosen file is turned into a URL string and passed through
                    // htmlPanel.getRelativePath before being stored. If this throws, only the
                    // stack trace is printed and the checkbox below is still ticked with the
                    // previous text.
                    backgroundPictureTextField.setText(htmlPanel.getRelativePath(fileChooser.getSelectedFile().toURL().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (! backgroundPictureCheckBox.isSelected()) {
                        backgroundPictureCheckBox.doClick();
                }                
            }                        
        } else if (remoteFileDialog != null) {
            try {
                remoteFileDialog.setVisible(true);
                String imageURL = remoteFileDialog.getSelectedFile();
                
                if (imageURL != null) {
                     backgroundPictureTextField.setText(htmlPanel.getRelativePath(imageURL));
                     if (! backgroundPictureCheckBox.isSelected()) {
                         backgroundPictureCheckBox.doClick();
                     }
                 }   
            } catch (Exception e) {
                e.printStackTrace();
            }
          
        }    
    }
    
    /**
     * Only the checkbox state decides whether the path field is editable. getNewAttributes also
     * needs the box ticked before it writes BACKGROUND, so unticking keeps the typed path but
     * drops the attribute.
     */
    private void backgroundPictureCheckBoxStateChanged(javax.swing.event.ChangeEvent evt) {
        if (backgroundPictureCheckBox.isSelected()) {
            backgroundPictureTextField.setEnabled(true);
            backgroundPictureTextField.setBackground(java.awt.Color.white);
        } else {
            backgroundPictureTextField.setEnabled(false);
            backgroundPictureTextField.setBackground(getBackground());
        }
    }
    
    
    /**
     * The colour chooser is one dialog shared through htmlPanel.colorChooserDialog and created
     * lazily on first use. Its owner is whatever SwingUtilities.windowForComponent(this) returns,
     * cast to Frame or otherwise to Dialog. Requires setHtmlPanel to have been called.
     */
    private void selectBackgroundColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (htmlPanel.colorChooserDialog == null) {
            if (SwingUtilities.windowForComponent(this) instanceof java.awt.Frame) {
                htmlPanel.colorChooserDialog = new ColorChooserDialog((java.awt.Frame)SwingUtilities.windowForComponent(this), true, htmlPanel.getTranslatedString("Choose Foreground Color"));
            } else {
                htmlPanel.colorChooserDialog = new ColorChooserDialog((java.awt.Dialog)SwingUtilities.windowForComponent(this), true, htmlPanel.getTranslatedString("Choose Foreground Color"));
            }
        }
        
        // The title is set again before every show because the shared chooser keeps whatever title
        // the last caller gave it, including the one it was created with.
        htmlPanel.colorChooserDialog.setTitle(htmlPanel.getTranslatedString("Choose Background Color"));
        
        // An opaque preview means a colour is shown, so it becomes the starting selection;
        // otherwise the chooser starts with no colour.
        if (backgroundColorPreviewLabel.isOpaque()) {
            htmlPanel.colorChooserDialog.setSelectedColor(backgroundColorPreviewLabel.getBackground());
        } else {
            htmlPanel.colorChooserDialog.setSelectedColor(null);
        }

        // Translation runs on every show, after the title is set, so the shared chooser's texts
        // follow the editor's current strings.
        htmlPanel.translateContainer(htmlPanel.colorChooserDialog);
        htmlPanel.colorChooserDialog.setVisible(true);
        
        // Only OK with a non-null colour changes anything. The preview text becomes colorToString
        // of the colour, and that text is what getNewAttributes writes as BGCOLOR.
        if (htmlPanel.colorChooserDialog.getActionResult() == ColorChooserDialog.OK_BUTTON) {
            Color newColor = htmlPanel.colorChooserDialog.getSelectedColor();
            if (newColor != null) {
                backgroundColorPreviewLabel.setBackground(newColor);
                backgroundColorPreviewLabel.setOpaque(true);
                backgroundColorPreviewLabel.setText(htmlPanel.colorToString(newColor));
            }
        }        
        
    }
    
    /**
     * Same flow as the background colour handler, but for the border swatch; a null colour returns
     * early, and a pick also gives an empty width field a default.
     */
    private void selectBorderColorButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (htmlPanel.colorChooserDialog == null) {
            if (SwingUtilities.windowForComponent(this) instanceof java.awt.Frame) {
                htmlPanel.colorChooserDialog = new ColorChooserDialog((java.awt.Frame)SwingUtilities.windowForComponent(this), true, htmlPanel.getTranslatedString("Choose Foreground Color"));
            } else {
                htmlPanel.colorChooserDialog = new ColorChooserDialog((java.awt.Dialog)SwingUtilities.windowForComponent(this), true, htmlPanel.getTranslatedString("Choose Foreground Color"));
            }
        }
        
        htmlPanel.colorChooserDialog.setTitle(htmlPanel.getTranslatedString("Choose Border Color"));
        
        if (borderColorPreviewLabel.isOpaque()) {
            htmlPanel.colorChooserDialog.setSelectedColor(borderColorPreviewLabel.getBackground());
        } else {
            htmlPanel.colorChooserDialog.setSelectedColor(null);
        }           
        
        htmlPanel.translateContainer(htmlPanel.colorChooserDialog); 
        htmlPanel.colorChooserDialog.setVisible(true);
        
        if (htmlPanel.colorChooserDialog.getActionResult() == ColorChooserDialog.OK_BUTTON) {
            Color newColor = htmlPanel.colorChooserDialog.getSelectedColor();
            if (newColor == null)  {
                return;
            }
            
            borderColorPreviewLabel.setBackground(newColor);
            borderColorPreviewLabel.setOpaque(true);
            borderColorPreviewLabel.setText(htmlPanel.colorToString(newColor));            
            
            // Gives a newly chosen border a visible width: if the width field is blank or only
            // spaces, it becomes "1"; an existing value such as "3" is kept.
            if (borderWidthTextField.getText().trim().equals(""))  {
                 borderWidthTextField.setText("1");
            }            
            
        }

    }
    
    /**
     * Sets the cancel flag, so getNewAttributes returns null for this session.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        cancel = true;
        dispose();
    }
    
    
    /**
     * Clears the cancel flag explicitly, so a reused dialog that was cancelled earlier still
     * returns attributes after OK.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        cancel = false;
        setVisible(false);
        dispose();
    }
    
    /**
     * Handles the title-bar close and behaves like Cancel.
     */
    final void closeDialog(java.awt.event.WindowEvent evt) {
        cancel = true;
        setVisible(false);
        dispose();
    }
    
    
    /**
     * Every requested size is scaled by ObnotiaUtilities.hidpiScale and truncated to int; with a
     * scale of 1.5, the 510x520 requested in setVisible becomes 765x780.
     */
    public void setSize(int width, int height) {
        super.setSize((int)(width * ObnotiaUtilities.hidpiScale), (int)(height * ObnotiaUtilities.hidpiScale));
    }   
    
    public void setVisible(boolean visible) {
        if (visible) {
            // The size is forced on every show and replaces what pack computed; the setSize
            // override above applies the hidpi scale to it.
            setSize(510,520);
            // Extra per-editor UI scaling is applied only when an editor is attached and has a
            // scale configured.
            if (htmlPanel != null && htmlPanel.isScaleForUIElementsSet()) {
                ObnotiaUtilities.propagateCustomScaledDialog(this, htmlPanel.getScaleForUIElements(), htmlPanel);
            }         
            // Centres the dialog on its parent: x = parent's screen x + parent width / 2 - dialog
            // width / 2, and the same for y. For a parent at x 100 and 1000 wide with a 765-wide
            // dialog, x = 100 + 500 - 382.5 = 217.5, cast to 217. getLocationOnScreen needs the
            // parent to be showing on screen.
            setLocation((int)(getParent().getLocationOnScreen().x+(getParent().getBounds().getWidth()/2)-(getBounds().getWidth()/2)),(int)(getParent().getLocationOnScreen().y+(getParent().getBounds().getHeight()/2)-(getBounds().getHeight()/2)));
            
        }
        
        // For this modal dialog, showing blocks here until a handler hides it.
        super.setVisible(visible);
    }
    
    /**
     * Read by getNewAttributes; OK sets it false, Cancel and the window close set it true.
     */
    boolean cancel = false;
    /**
     * The owning editor; it must be set with setHtmlPanel before initDialogFields, the colour
     * buttons, getNewAttributes or initFileDialog with a non-null chooser, all of which call into
     * it.
     */
    HTMLEditor htmlPanel;
    
    /**
     * Remote picture source, used by the browse handler only when there is neither a custom
     * browsable nor a file chooser.
     */
    RemoteFileDialog remoteFileDialog;
    /**
     * Chooses TH or TD in getNewAttributes; it is copied into the checkbox by initDialogFields and
     * kept in step by the checkbox listener.
     */
    boolean isHeaderCell = false;
    
    /**
     * Loads every widget from the given cell attributes and keeps the set so getNewAttributes can
     * copy it. Each value read is displayed only when containsAttribute also confirms that key and
     * value pair; otherwise the widget is reset to its empty or default state, so nothing from the
     * previous cell remains. It also looks up the table cell element at the editor's caret, so the
     * caret must be inside the cell being edited.
     */
    public void initDialogFields(AttributeSet attribs) {
        automaticBackgroundColor = false;
        automaticBorderColor = false;
        attributes = attribs;
        
        String backgroundPic = (String)attribs.getAttribute(HTML.Attribute.BACKGROUND);
        // When there is no picture the box is unticked through doClick, which also disables and
        // greys the path field again.
        if (backgroundPic != null && attributes.containsAttribute(HTML.Attribute.BACKGROUND, backgroundPic)) {
            backgroundPictureTextField.setText(backgroundPic);
            if (! backgroundPictureCheckBox.isSelected()) {
                backgroundPictureCheckBox.doClick();
            }
        } else {
             backgroundPictureTextField.setText("");
             if (backgroundPictureCheckBox.isSelected()) {
                  backgroundPictureCheckBox.doClick();
             }
        }
        
        // The HTML BGCOLOR attribute takes priority. The CSS background-color value is used only
        // when there is no BGCOLOR at all, in which case its toString form becomes both the
        // preview text and the swatch. Because the preview text is written back by
        // getNewAttributes, an untouched dialog keeps the stored colour text.
        String bgColor = (String)(attribs.getAttribute(HTML.Attribute.BGCOLOR));
        if (bgColor != null && attributes.containsAttribute(HTML.Attribute.BGCOLOR, bgColor)) {
            try {
                backgroundColorPreviewLabel.setText(bgColor);
                backgroundColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(bgColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        } else {
             if (bgColor == null && attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR) != null && attributes.containsAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR, attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR) )) {
                 try {
                    bgColor = attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR).toString();
                    backgroundColorPreviewLabel.setText(bgColor);
                    backgroundColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(bgColor));
                 } catch (Exception e) {
                    e.printStackTrace();
                 }
             } else {
                 // No colour from either source: empty text means no background colour in
                 // getNewAttributes.
                 backgroundColorPreviewLabel.setText("");
                 backgroundColorPreviewLabel.setBackground(getBackground());
             }
        }
        
        // ObnotiaUtilities.getBorderColor is given both the cell element at the caret and the
        // attributes, and returns either a Color or another object whose string form is parsed as
        // a colour.
        Object borderColor = ObnotiaUtilities.getBorderColor(((EditorHTMLDocument) htmlPanel.getInternalJEditorPane().getDocument()).getTableCellElement(htmlPanel.getInternalJEditorPane().getCaretPosition()), attribs);
        
        if (borderColor != null) {
            try {
                if (borderColor instanceof Color) {
                    // A fully transparent colour is treated as no border colour: empty text and a
                    // non-opaque swatch.
                    if ( ((Color)borderColor).getAlpha() != 0) {
                        borderColorPreviewLabel.setText(htmlPanel.colorToString((Color)borderColor));
                        borderColorPreviewLabel.setBackground( ((Color)borderColor));
                        borderColorPreviewLabel.setOpaque(true);                   
                    } else {
                        borderColorPreviewLabel.setText("");
                        borderColorPreviewLabel.setOpaque(false);                    
                    }
                } else {
                    // A non-Color value is shown by its string form and parsed for the swatch; a
                    // parsing failure is printed and leaves the label partly updated.
                    borderColorPreviewLabel.setText(borderColor.toString());
                    borderColorPreviewLabel.setBackground(htmlPanel.convertStringToColor(borderColor.toString()));
                    borderColorPreviewLabel.setOpaque(true);                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            borderColorPreviewLabel.setText(""); 
            borderColorPreviewLabel.setOpaque(false);
        }
        
        // The value is lowercased to match the combo entries, so a stored "CENTER" selects
        // "center"; an unknown value still appears because the combo is editable.
        String align = (String)attribs.getAttribute(HTML.Attribute.ALIGN);
        if (align != null && attributes.containsAttribute(HTML.Attribute.ALIGN, align)) {
            horizontalAlignmentCombo.setSelectedItem(align.toLowerCase());
        } else {
            horizontalAlignmentCombo.setSelectedItem("default");
        }
        
        
        String valign = (String)attribs.getAttribute(HTML.Attribute.VALIGN);
        if (valign != null && attributes.containsAttribute(HTML.Attribute.VALIGN, valign)) {
            verticalAlignmentCombo.setSelectedItem(valign.toLowerCase());
        } else {
            verticalAlignmentCombo.setSelectedItem("default");
        }
        
        // An empty WIDTH counts as absent. A trailing "%" selects the percent unit and the text
        // keeps it, so "50%" shows as "50%" and getNewAttributes does not add a second "%".
        String width = (String)attribs.getAttribute(HTML.Attribute.WIDTH);
        if (width != null && (! width.equals("")) && attributes.containsAttribute(HTML.Attribute.WIDTH, width)) {
            specifyWidthTextField.setText(width);
            if (width.endsWith("%")) {
                widthPercentsRadioBtn.setSelected(true);
            } else {
                widthPixelsRadioBtn.setSelected(true);
            }
        } else {
            specifyWidthTextField.setText("");
            widthPixelsRadioBtn.setSelected(true);
        } 
        
        // Height follows the same rules as width, including the "%" check and the reset to pixels
        // when absent.
        String height = (String)attribs.getAttribute(HTML.Attribute.HEIGHT);
        if (height != null && (! height.equals("")) && attributes.containsAttribute(HTML.Attribute.HEIGHT, height)) {
            specifyHeightTextField.setText(height);
            if (height.endsWith("%")) {
                heightPercentsRadioBtn.setSelected(true);
            } else {
                heightPixelsRadioBtn.setSelected(true);
            }
        } else {
            specifyHeightTextField.setText("");
            heightPixelsRadioBtn.setSelected(true);
        } 
        
        // Span values are copied verbatim into the text fields and written back verbatim.
        String rowSpan = (String)attribs.getAttribute(HTML.Attribute.ROWSPAN);
        if (rowSpan != null && attributes.containsAttribute(HTML.Attribute.ROWSPAN, rowSpan)) {
            rowsSpannedTextField.setText(rowSpan);
        } else {
            rowsSpannedTextField.setText("");
        }
        
        String colSpan = (String)attribs.getAttribute(HTML.Attribute.COLSPAN);
        if (colSpan != null && attributes.containsAttribute(HTML.Attribute.COLSPAN, colSpan)) {
            colsSpannedTextField.setText(colSpan);
        } else {
            colsSpannedTextField.setText("");
        }
        
        // The class list is rebuilt from htmlPanel.getStyleClasses on every call, so it follows
        // the editor's current styles. An index of -1 leaves nothing selected, which makes
        // getNewAttributes remove CLASS.
        styleClassComboBox.setModel(new DefaultComboBoxModel(htmlPanel.getStyleClasses()));
        String styleClass = (String)attribs.getAttribute(HTML.Attribute.CLASS);
        if (styleClass != null && attributes.containsAttribute(HTML.Attribute.CLASS, styleClass)) {
            styleClassComboBox.setSelectedItem(styleClass);
        } else {
            styleClassComboBox.setSelectedIndex(-1);
        }        
        styleClassComboBox.setRenderer(htmlPanel.getStyleClassRendererInstance());

        // Border width is read from three sources in order: when all four per-side CSS widths
        // exist, the bottom one is shown; otherwise the CSS border-width shorthand; otherwise the
        // thickness that ObnotiaUtilities derives from the CSS border shorthand and the cell
        // element. The number is cast to int, so a parsed 2.5 shows as 2.
        if (attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM_WIDTH) != null && attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_TOP_WIDTH) != null && attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_LEFT_WIDTH) != null && attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_RIGHT_WIDTH) != null) {
            if (attributes.containsAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM_WIDTH, attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM_WIDTH) )) {            
                borderWidthTextField.setText(""+ ((int)ObnotiaUtilities.getNumberFromCSString( attributes.getAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM_WIDTH).toString() )) +"" );
            } else {
                borderWidthTextField.setText("");
            }
        } else if (attributes.getAttribute( javax.swing.text.html.CSS.Attribute.BORDER_WIDTH ) != null ) {
            if (attributes.containsAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH, attributes.getAttribute( javax.swing.text.html.CSS.Attribute.BORDER_WIDTH) )) {
                borderWidthTextField.setText(""+((int)ObnotiaUtilities.getNumberFromCSString( attributes.getAttribute( javax.swing.text.html.CSS.Attribute.BORDER_WIDTH).toString() ))+"");
            } else {
                borderWidthTextField.setText("");
            }
        } else {
            // The thickness helper is called twice, once to test for a positive value and once to
            // fill the field; zero or less leaves the field empty.
            if (ObnotiaUtilities.getBorderThicknessValue(attribs, CSS.Attribute.BORDER, ((EditorHTMLDocument) htmlPanel.getInternalJEditorPane().getDocument()).getTableCellElement(htmlPanel.getInternalJEditorPane().getCaretPosition())) > 0) {
                borderWidthTextField.setText(""+ObnotiaUtilities.getBorderThicknessValue(attribs, CSS.Attribute.BORDER, ((EditorHTMLDocument) htmlPanel.getInternalJEditorPane().getDocument()).getTableCellElement(htmlPanel.getInternalJEditorPane().getCaretPosition()))+"");
            } else {
                borderWidthTextField.setText("");
            }
        }
        
        // Asks for focus on OK when the fields are loaded.
        okButton.requestFocus();
        
        // When the editor disables table backgrounds, this overrides the enabling done by
        // initFileDialog, initRemoteFileDialog or setCustomImageBrowsable, so no picture can be
        // chosen for this cell.
        if (htmlPanel.isDisableTableBackgrounds()) {
             backgroundPictureCheckBox.setEnabled(false);
             browseBackgroundPictureButton.setEnabled(false);
        } else {
             backgroundPictureCheckBox.setEnabled(true);
             browseBackgroundPictureButton.setEnabled(true);        
        }
        
        // Copies the externally set header flag into the checkbox; the checkbox's change listener
        // then writes the same value back.
        if (isHeaderCell) {
            headerCheckBox.setSelected(true);
        } else {
            headerCheckBox.setSelected(false);
        }     
    }    
    
    /**
     * The attributes of the cell as loaded; getNewAttributes starts from a copy of this, so keys
     * the dialog does not edit are carried over.
     */
    AttributeSet attributes;
    
    /**
     * Returns null after Cancel or a window close. Otherwise it copies the loaded attributes and,
     * for each widget, adds the edited value or removes the key when the widget is empty or on
     * "default". It needs initDialogFields to have run for this cell and setHtmlPanel for the
     * border part, which writes through the document's style sheet.
     */
    public AttributeSet getNewAttributes() {
        if (cancel)  {
            return null;
        }
        
        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);
        
        // "default" removes ALIGN; any other item, typed or listed, is stored as it is.
        if (! horizontalAlignmentCombo.getSelectedItem().equals("default")) {
            newAttribs.addAttribute(HTML.Attribute.ALIGN, horizontalAlignmentCombo.getSelectedItem());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.ALIGN);
        }
        
        if (! verticalAlignmentCombo.getSelectedItem().equals("default")) {
            newAttribs.addAttribute(HTML.Attribute.VALIGN, verticalAlignmentCombo.getSelectedItem());
        } else {
            
            newAttribs.removeAttribute(HTML.Attribute.VALIGN);
        }   
        
        // With the percent unit a missing "%" is appended, so "50" becomes "50%". With the pixel
        // unit the text is stored unchanged, so a typed "50%" keeps its "%". An empty field
        // removes WIDTH.
        if (! specifyWidthTextField.getText().equals("")) {
            String table_width = specifyWidthTextField.getText();
            if (widthPercentsRadioBtn.isSelected()) {
                if (! table_width.endsWith("%")) {
                    table_width = table_width + "%";
                }
            }
            newAttribs.addAttribute(HTML.Attribute.WIDTH, table_width);
        } else {
            newAttribs.removeAttribute(HTML.Attribute.WIDTH);
        }
        
        // Height uses the same unit handling as width.
        if (! specifyHeightTextField.getText().equals("")) {
            String table_height = specifyHeightTextField.getText();
            if (heightPercentsRadioBtn.isSelected()) {
                if (! table_height.endsWith("%")) {
                    table_height = table_height + "%";
                }
            }
            newAttribs.addAttribute(HTML.Attribute.HEIGHT, table_height);
        } else {
            newAttribs.removeAttribute(HTML.Attribute.HEIGHT);
        }        
        
        // The preview label's text, not its swatch colour, is the source of the written value;
        // empty text means no background colour.
        String bgcolor = backgroundColorPreviewLabel.getText();
        
        // eight-character colour values lose their first two characters
        if (bgcolor.length() == 8) {
            bgcolor = bgcolor.substring(2);
        }
        
        if (! bgcolor.equals("")) {
            newAttribs.addAttribute(HTML.Attribute.BGCOLOR, bgcolor);
            // CSS background-color is updated only when the cell already had it, so a cell
            // coloured only through BGCOLOR does not gain a CSS value.
            if (newAttribs.getAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR) != null) {
                newAttribs.addAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR, bgcolor);
            }
        } else {
            // With no colour, the HTML attribute and both CSS background keys are removed, so no
            // other stored background colour remains.
            newAttribs.removeAttribute(HTML.Attribute.BGCOLOR);
            newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND_COLOR);
            newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BACKGROUND);
        }
        
        // After the eight-character trim a leading "#" is stripped, and it is added back when the
        // colour is written, so "#123456" and "123456" both end up as "#123456".
        String bordercolor =  borderColorPreviewLabel.getText();
        // eight-character colour values lose their first two characters
        if (bordercolor.length() == 8) {
            bordercolor = bordercolor.substring(2);
        }
        if (bordercolor.startsWith("#")) {
            bordercolor = bordercolor.substring(1);
        }
        // The width is parsed from the field text once and drives the two width branches below.
        int borderWidth = (int)ObnotiaUtilities.getNumberFromCSString(borderWidthTextField.getText());
        
        // Before the new colour is written, every border key (per-side widths, the shorthand, the
        // style and the per-side border shorthands) is removed, so no earlier value is left to
        // override the new colour. Colour, a "solid" style and the width then go through the style
        // sheet's addCSSAttribute, which converts each string into its CSS value.
        if (! bordercolor.equals("")) {
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH);
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_LEFT_WIDTH); 
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_RIGHT_WIDTH);
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_TOP_WIDTH);
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM_WIDTH);           
           
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_STYLE);
           
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER);           
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_TOP);
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM);
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_LEFT);
           newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_RIGHT);
           
           ((HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, javax.swing.text.html.CSS.Attribute.BORDER_COLOR, "#"+bordercolor);
           ((HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, javax.swing.text.html.CSS.Attribute.BORDER_STYLE, "solid");   
           
           // A width of 0 or more is written as a bare number, for example "1". A negative width
           // removes all width keys and also the style and shorthand just set, leaving only the
           // colour.
           if (borderWidth >= 0) {            
               ((HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, javax.swing.text.html.CSS.Attribute.BORDER_WIDTH, "" + borderWidth + "");   
           } else if (borderWidth < 0) {
               newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH);
               newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_LEFT_WIDTH); 
               newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_RIGHT_WIDTH);
               newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_TOP_WIDTH);
               newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM_WIDTH);           
           
               newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_STYLE);
               newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER);           
               
           }    
           
        } else {
            // Without a border colour the colour key is removed. A width of 0 or more clears every
            // other border key and writes only that width; a negative width removes the width,
            // style and shorthand keys.
            newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_COLOR);
            
                if (borderWidth >= 0) {                    
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH);
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_LEFT_WIDTH); 
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_RIGHT_WIDTH);
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_TOP_WIDTH);
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM_WIDTH);           

                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_STYLE);
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER);
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_TOP);
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM);
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_LEFT);
                    newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_RIGHT);

                    ((HTMLDocument)htmlPanel.getInternalJEditorPane().getDocument()).getStyleSheet().addCSSAttribute(newAttribs, javax.swing.text.html.CSS.Attribute.BORDER_WIDTH, "" + borderWidth + "");   
                } else if (borderWidth < 0) {
                   newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_WIDTH);
                   newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_LEFT_WIDTH); 
                   newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_RIGHT_WIDTH);
                   newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_TOP_WIDTH);
                   newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_BOTTOM_WIDTH);           

                   newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER_STYLE);
                   newAttribs.removeAttribute(javax.swing.text.html.CSS.Attribute.BORDER);           
                }         
        }
        
        
        // Spans are written verbatim when the field is not empty and removed when it is.
        if (! colsSpannedTextField.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.COLSPAN, colsSpannedTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.COLSPAN);
        }
        
        if (! rowsSpannedTextField.getText().equals("")) {
            newAttribs.addAttribute(HTML.Attribute.ROWSPAN, rowsSpannedTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.ROWSPAN);
        }            
        
        // Both a non-empty path and a ticked checkbox are needed; unticking drops BACKGROUND even
        // though the path text remains.
        if (! backgroundPictureTextField.getText().equals("") && backgroundPictureCheckBox.isSelected()) {
            newAttribs.addAttribute(HTML.Attribute.BACKGROUND, backgroundPictureTextField.getText());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.BACKGROUND);
        }
        
        // A null selection (as set by initDialogFields when there is no class) or blank text
        // removes CLASS; otherwise the selected String is stored.
        if (styleClassComboBox.getSelectedItem() != null && ! ((String)styleClassComboBox.getSelectedItem()).trim().equals("") ) {
            newAttribs.addAttribute(HTML.Attribute.CLASS, styleClassComboBox.getSelectedItem());
        } else {
            newAttribs.removeAttribute(HTML.Attribute.CLASS);
        }
        
        // NameAttribute carries the tag, so ticking Header cell produces TH and unticking produces
        // TD for the element the caller updates.
        if (isHeaderCell) {
            newAttribs.addAttribute(javax.swing.text.StyleConstants.NameAttribute, javax.swing.text.html.HTML.Tag.TH);             
        } else {
            newAttribs.addAttribute(javax.swing.text.StyleConstants.NameAttribute, javax.swing.text.html.HTML.Tag.TD);             
        }
        
        return newAttribs;
    }
    
    /**
     * Local picture chooser, used by the browse handler only when no custom browsable is set.
     */
    JFileChooser fileChooser;
    
    /**
     * A null chooser disables Browse; a non-null one enables it unless the editor disables table
     * backgrounds, which requires htmlPanel to be set. initRemoteFileDialog reads fileChooser, so
     * this is called first if its enable check is to see the chooser.
     */
    public void initFileDialog(JFileChooser fileCh) {
        if (fileCh == null) {
            browseBackgroundPictureButton.setEnabled(false);
        } else {
            browseBackgroundPictureButton.setEnabled(true);
            if (htmlPanel.isDisableTableBackgrounds()) {
                browseBackgroundPictureButton.setEnabled(false);
            } else {
                browseBackgroundPictureButton.setEnabled(true);
            }
       }
        
        fileChooser = fileCh;
    }
    
    /**
     * Browse stays enabled when either the remote dialog or an earlier file chooser exists. The
     * table-background setting is not checked here; initDialogFields applies it later.
     */
    public void initRemoteFileDialog(RemoteFileDialog remoteFD) {
        if (remoteFD == null && fileChooser == null) {
            browseBackgroundPictureButton.setEnabled(false);
        } else {
            browseBackgroundPictureButton.setEnabled(true);
        }
        
        remoteFileDialog = remoteFD;
    }
    
    /**
     * Has to be called before initDialogFields and before any button that uses the editor; it also
     * installs the editor's list renderer on both alignment combos.
     */
    public void setHtmlPanel(HTMLEditor html_Panel) {
        htmlPanel = html_Panel;
        htmlPanel.createGenericListRenderer(horizontalAlignmentCombo);
        htmlPanel.createGenericListRenderer(verticalAlignmentCombo);
    }    
    
    /**
     * Widget fields, all created and placed by initComponents and read or set by the handlers,
     * initDialogFields and getNewAttributes.
     */
    private javax.swing.JTextField borderWidthTextField;
    private javax.swing.JTextField colsSpannedTextField;
    private javax.swing.JComboBox horizontalAlignmentCombo;
    private javax.swing.JButton browseBackgroundPictureButton;
    private javax.swing.JButton borderColorAutomatic;
    private javax.swing.JLabel backgroundColorLabel;
    private javax.swing.JSeparator bordersSeparator;
    private javax.swing.JRadioButton heightPixelsRadioBtn;
    private javax.swing.JSeparator backgroundSeparator;
    private javax.swing.JSeparator layoutSeparator;
    private javax.swing.JLabel backgroundLabel;
    private javax.swing.JButton selectBackgroundColorButton;
    private javax.swing.JTextField specifyHeightTextField;
    private javax.swing.JLabel layoutLabel;
    private javax.swing.JLabel horizontalAlignmentLabel;
    private javax.swing.JLabel widthLabel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTextField backgroundPictureTextField;
    private javax.swing.JLabel colsSpannedLabel;
    private javax.swing.JCheckBox headerCheckBox;
    private javax.swing.JRadioButton widthPercentsRadioBtn;
    private javax.swing.JLabel borderWidthLabel;
    private javax.swing.JComboBox styleClassComboBox;
    private javax.swing.JLabel styleClassLabel;
    private javax.swing.JComboBox verticalAlignmentCombo;
    private javax.swing.JTextField specifyWidthTextField;
    private javax.swing.ButtonGroup widthRadioBtnGroup;
    private javax.swing.JLabel borderColorLabel;
    private javax.swing.JLabel verticalAlignmentLabel;
    private javax.swing.JRadioButton widthPixelsRadioBtn;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton selectBorderColorButton;
    private javax.swing.JLabel heightLabel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel rowsSpannedLabel;
    private javax.swing.JLabel bordersLabel;
    private javax.swing.JCheckBox backgroundPictureCheckBox;
    private javax.swing.JLabel borderColorPreviewLabel;
    private javax.swing.ButtonGroup heightRadioBtnGroup;
    private javax.swing.JLabel backgroundColorPreviewLabel;
    private javax.swing.JRadioButton heightPercentsRadioBtn;
    private javax.swing.JButton backgroundColorAutomatic;
    private javax.swing.JTextField rowsSpannedTextField;
    private javax.swing.JButton okButton;
    
}

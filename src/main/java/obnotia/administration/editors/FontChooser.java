/*
 * Runs a Swing dialog where the user picks a font family, size, bold and italic style and a
 * foreground color, shown live on a preview label. The preview label's font and foreground hold
 * the current choice: each list, checkbox and color listener rebuilds that font or color from the
 * preview's other values. The static helpers build a modal dialog and preset it from a text
 * attribute set with initFontProperties. They then show it, which blocks until OK, Cancel or
 * closing hides it, read the result and dispose the dialog. The shared cancel flag decides whether
 * getSelectedFont and getAttributes return a result or null.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * The dialog uses absolute positioning: every control gets fixed bounds inside one panel, and the
 * dialog's own size passes through the HiDPI-scaling setSize override below.
 */
public class FontChooser extends JDialog {
    public FontChooser(Frame parent) {
        // The default dialog is modal, so showing it blocks the caller, and it starts with a plain
        // 10-point TimesRoman preview.
        this(parent, new Font("TimesRoman", Font.PLAIN, 10),true);
    }

    /**
     * Wires each control into the layout and attaches listeners; the initial font is only applied
     * to the preview label, and the lists and checkboxes start with nothing selected.
     */
    public FontChooser(Frame parent, Font initial, boolean modal) {
        super(parent, modal);
        setTitle("Font Chooser");
        getContentPane().setLayout( null );
        // The constructor's own size request is scaled too, for example to 600 by 450 when the
        // scale is 1.5.
        setSize(400, 300);
        setVisible(false);
        JPanel1.setLayout(null);
        getContentPane().add(JPanel1);
        JPanel1.setBounds(8, 8, 392, 290);
        BoldCheck.setText("Bold");
        JPanel1.add(BoldCheck); 
        BoldCheck.setBounds(280, 52, 82, 21);
        ItalicCheck.setText("Italic");
        JPanel1.add(ItalicCheck); 
        ItalicCheck.setFont(new Font("Dialog", Font.ITALIC, 11));
        ItalicCheck.setBounds(280, 32, 64, 20);
        
        JPanel1.add(colorPreviewLabelText); 
        colorPreviewLabelText.setBounds(280, 72, 100, 17);
        colorPreviewLabelText.setFont(new Font("Dialog", Font.PLAIN, 11));

        JPanel1.add(colorPreviewLabel); 
        colorPreviewLabel.setBounds(280, 95, 15, 15);
        colorPreviewLabel.setOpaque(true);

        JPanel1.add(ColorButton);
        ColorButton.setBounds(305,92, 75, 20);

        Preview.setHorizontalTextPosition(SwingConstants.CENTER);
        Preview.setHorizontalAlignment(SwingConstants.CENTER);
        Preview.setText("AaBbYyGgLlJj");
        // The preview label's font is the single store of the chosen family, size and style that
        // the listeners read and rewrite.
        Preview.setFont(initial);
        Preview.setBorder(etchedBorder1);
        JPanel1.add(Preview);
        Preview.setOpaque(true);
        Preview.setForeground(Color.black);
        Preview.setBackground(Color.white);
        Preview.setBounds(10, 140, 370, 100);
        JLabel2.setText("Font Name:");
        JPanel1.add(JLabel2);
        JLabel2.setForeground(Color.black);
        JLabel2.setFont(new Font("Dialog", Font.PLAIN, 11));
        JLabel2.setBounds(10, 10, 102, 17);
        JLabel3.setText("Size:");
        JPanel1.add(JLabel3); 
        JLabel3.setForeground(Color.black);
        JLabel3.setFont(new Font("Dialog", Font.PLAIN, 11));
        JLabel3.setBounds(220, 10, 52, 19);
        JLabel4.setText("Style:");
        JPanel1.add(JLabel4);
        JLabel4.setForeground(Color.black);
        JLabel4.setFont(new Font("Dialog", Font.PLAIN, 11));
        JLabel4.setBounds(280, 10, 52, 19);
        JPanel1.add(JScrollPane1);
        JScrollPane1.setBounds(10, 32, 200, 82);
        // The list holds the platform's installed font family names, so initFontProperties can
        // only highlight families that exist on this machine.
        Fonts = new JList<>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        Fonts.setBorder(bevelBorder2);
        JScrollPane1.getViewport().add(Fonts);
        Fonts.setBounds(0, 0, 95, 79);
        JPanel1.add(JScrollPane2);
        JScrollPane2.setBounds(220, 32, 51, 82);
        // Size entries are strings, so selection lookups and parsing must use the string form,
        // such as "14".
        Sizes = new JList<>(dfSizes);
        Sizes.setBorder(bevelBorder1);
        JScrollPane2.getViewport().add(Sizes);
        Sizes.setBounds(0, 0, 48, 79);
        OkButton.setText("Ok");
        ColorButton.setText("Select Color");

        CancelButton.setText("Cancel");

        JPanel1.add(OkButton);
        JPanel1.add(CancelButton);

        OkButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        OkButton.setBounds(210, 250, 80, 25);
        ColorButton.setFont(new Font("Dialog", Font.PLAIN, 11));

        CancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
        CancelButton.setBounds(300, 250, 80, 25);

        titledBorder1.setTitleFont(new Font("Dialog", Font.PLAIN, 11));
        titledBorder1.setTitle("Font Chooser");
        titledBorder1.setTitleColor(Color.black);

        // One listener instance serves both lists and dispatches by event source.
        SymListSelection lSymListSelection = new SymListSelection();
        Fonts.addListSelectionListener(lSymListSelection);
        Sizes.addListSelectionListener(lSymListSelection);
        SymItem lSymItem = new SymItem();
        BoldCheck.addItemListener(lSymItem);
        ItalicCheck.addItemListener(lSymItem);

        SymAction lSymAction = new SymAction();
        OkButton.addActionListener(lSymAction);
        ColorButton.addActionListener(lSymAction);
        CancelButton.addActionListener(lSymAction);
        // Closing the window through its frame counts as a cancel, so the static helpers then
        // return null.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent event) {
                cancel = true;
            }
        });

        JPanel1.add(jSeparator1);
        jSeparator1.setBounds(60, 130, 320, 2);
        JPanel1.add(previewLabel);
        previewLabel.setBounds(10, 120, 50, 20);
    } // end constructor

    public FontChooser() {
        this((Frame)null);
    } // end constructor

    public FontChooser(String sTitle) {
        this();
        setTitle(sTitle);
    } // end constructor
    
    /**
     * The cast truncates, so a 400 by 300 request at scale 1.5 becomes 600 by 450, and fractional
     * products drop their remainder.
     */
    public void setSize(int width, int height){
      // Every size request, including the one from the constructor, is multiplied by the HiDPI
      // scale.
      super.setSize((int)(width * ObnotiaUtilities.hidpiScale),(int)(height * ObnotiaUtilities.hidpiScale));
    }
    
    //editor whose custom UI scale is applied to the dialog when shown
    HTMLEditor htmlPanel=null;
    public void setVisible(boolean visible){
      // The custom UI scale is only applied on show, and only when an editor has been attached and
      // reports a scale; it runs before centering so the position uses the dialog's final bounds.
      if (visible && htmlPanel != null && htmlPanel.isScaleForUIElementsSet()){
        ObnotiaUtilities.propagateCustomScaledDialog(this, htmlPanel.getScaleForUIElements(), htmlPanel);
      }
      //center the dialog over its parent
      if (visible==true){
        // Places the dialog's center on the parent's center: with a parent at x 100 and width 800
        // and a dialog 400 wide, x is 100 + 400 - 200 = 300.
        setLocation(
          (int)((getParent().getBounds().getX()+(getParent().getBounds().getWidth()/2.0))-getBounds().getWidth()/2.0),
          (int)((getParent().getBounds().getY()+(getParent().getBounds().getHeight()/2.0))-getBounds().getHeight()/2.0)
        );
      }
      // For a modal dialog, showing it does not return until the dialog is hidden, which is what
      // lets the static helpers read the result on the next line.
      super.setVisible(visible);
    }

    public static void main(String args[]) {//test
     new FontChooser().setVisible(true);
    }

    /**
     * The size has to be read before the native peer exists, because the frame insets are only
     * known once super.addNotify has created it.
     */
    public void addNotify(){
      // Record the size of the window prior to calling parents addNotify.
      Dimension size = getSize();

      super.addNotify();

      // The flag makes the inset adjustment happen once, so a later addNotify does not grow the
      // window again.
      if (frameSizeAdjusted)
        return;
      frameSizeAdjusted = true;

      // Adjust size of frame according to the insets
      Insets insets = getInsets();
      // The recorded size is already scaled, so this bypasses the scaling setSize override above.
      super.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
    }
    boolean frameSizeAdjusted = false;

    JPanel JPanel1 = new JPanel();
    JCheckBox BoldCheck = new JCheckBox();
    JCheckBox ItalicCheck = new JCheckBox();
    JLabel Preview = new JLabel();
    JLabel JLabel2 = new JLabel();
    JLabel JLabel3 = new JLabel();
    JLabel JLabel4 = new JLabel();
    JScrollPane JScrollPane1 = new JScrollPane();

    /**
     * Created in the constructor from the installed families, not at field initialization.
     */
    JList Fonts;
    JScrollPane JScrollPane2 = new JScrollPane();

    JList Sizes;
    JButton OkButton = new JButton();
    JButton CancelButton = new JButton();
    JButton ColorButton = new JButton();

    TitledBorder titledBorder1 = 
        new TitledBorder(BorderFactory.createEtchedBorder(), ""); 

    BevelBorder bevelBorder1 = new BevelBorder(BevelBorder.RAISED);
    BevelBorder bevelBorder2 = new BevelBorder(BevelBorder.RAISED);
    BevelBorder bevelBorder3 = new BevelBorder(BevelBorder.RAISED);
    CompoundBorder compoundBorder1 = new CompoundBorder();
    EtchedBorder etchedBorder1 = new EtchedBorder();
    JSeparator jSeparator1 = new JSeparator();
    JLabel previewLabel = new JLabel("Preview");
    JLabel colorPreviewLabel = new JLabel("");
    JLabel colorPreviewLabelText = new JLabel("Foreground Color:");

    /**
     * Routes list selection events by source to the family or size handler.
     */
    class SymListSelection implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent event) {
            Object object = event.getSource();
            if (object == Fonts)
                Fonts_valueChanged(event);
            else if (object == Sizes)
                Sizes_valueChanged(event);
        }
    }

    void Fonts_valueChanged(ListSelectionEvent event) {
        Fonts_valueChanged_Interaction1(event);
    }

    /**
     * Keeps the current style and size and swaps only the family; any exception is swallowed and
     * the preview is left as it was.
     */
    void Fonts_valueChanged_Interaction1(ListSelectionEvent event) {
        try {
            //set font name in the preview

            Preview.setFont(new Font((String)Fonts.getSelectedValue(),
                                     Preview.getFont().getStyle(),
                                     Preview.getFont().getSize()));

            Preview.repaint();
        }
        catch (Exception e) {}
    }

    void Sizes_valueChanged(ListSelectionEvent event) {
        Sizes_valueChanged_Interaction1(event);
    }

    /**
     * Parses the selected size string, so selecting "18" keeps family and style and sets size 18;
     * a failed parse or an empty selection leaves the preview unchanged.
     */
    void Sizes_valueChanged_Interaction1(ListSelectionEvent event) {
        try {
            //set font size in the preview
            Preview.setFont(new Font(Preview.getFont().getName(),
                                     Preview.getFont().getStyle(),
                                     Integer.parseInt( (String)Sizes.
                                         getSelectedValue())));
            Preview.repaint();

        }
        catch (Exception e) {}
    }

    class SymItem implements ItemListener {
        public void itemStateChanged(ItemEvent event) {
            Object object = event.getSource();
            if (object == BoldCheck)
                BoldCheck_itemStateChanged(event);
            else if (object == ItalicCheck)
                ItalicCheck_itemStateChanged(event);
        }
    }

    void BoldCheck_itemStateChanged(ItemEvent event) {
        BoldCheck_itemStateChanged_Interaction1(event);
    }

    /**
     * Style is rebuilt from both checkboxes, not from the toggled one alone, so either handler
     * gives the same result for the same checkbox states.
     */
    void BoldCheck_itemStateChanged_Interaction1(ItemEvent event) {
        try {
            int style = Font.PLAIN;
            // Font.BOLD + Font.ITALIC gives 3, the combined style; the four branches cover every
            // pair of checkbox states.
            if (ItalicCheck.isSelected() && BoldCheck.isSelected()) {
                style = Font.BOLD + Font.ITALIC;
            }
            else if (ItalicCheck.isSelected() == false &&
                     BoldCheck.isSelected() == true) {
                style = Font.BOLD;
            }
            else if (ItalicCheck.isSelected() == false &&
                     BoldCheck.isSelected() == false) {
                style = Font.PLAIN;
            }
            else if (ItalicCheck.isSelected() == true &&
                     BoldCheck.isSelected() == false) {
                style = Font.ITALIC;
            }

            Preview.setFont(new Font(Preview.getFont().getName(), style,
                                     Preview.getFont().getSize()));
            Preview.repaint();
        }
        catch (Exception e) {}
    }

    void ItalicCheck_itemStateChanged(ItemEvent event) {
        ItalicCheck_itemStateChanged_Interaction1(event);
    }

    /**
     * Same computation as the bold handler: with Italic checked and Bold clear the style is
     * Font.ITALIC, with both checked it is bold italic.
     */
    void ItalicCheck_itemStateChanged_Interaction1(ItemEvent event) {
        try {
            int style = Font.PLAIN;
            if (ItalicCheck.isSelected() && BoldCheck.isSelected()) {
                style = Font.BOLD + Font.ITALIC;
            }
            else if (ItalicCheck.isSelected() == false &&
                     BoldCheck.isSelected() == true) {
                style = Font.BOLD;
            }
            else if (ItalicCheck.isSelected() == false &&
                     BoldCheck.isSelected() == false) {
                style = Font.PLAIN;
            }
            else if (ItalicCheck.isSelected() == true &&
                     BoldCheck.isSelected() == false) {
                style = Font.ITALIC;
            }
            Preview.setFont(new Font(Preview.getFont().getName(), style,
                                     Preview.getFont().getSize()));
            Preview.repaint();
        }
        catch (Exception e) {}
    }

    /**
     * Each button is tested separately by identity, so only the handler of the button that fired
     * runs.
     */
    class SymAction implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Object object = event.getSource();
            if (object == OkButton)
                OkButton_actionPerformed(event);
            if (object == CancelButton)
                CancelButton_actionPerformed(event);
            if (object == ColorButton)
                ColorButton_actionPerformed(event);
        }
    }

    void OkButton_actionPerformed(ActionEvent event) {
        OkButton_actionPerformed_Interaction1(event);
    }

    /**
     * Clearing the flag before hiding matters, since hiding releases the blocked caller, which
     * reads cancel immediately.
     */
    void OkButton_actionPerformed_Interaction1(ActionEvent event) {
        try {
            cancel = false;
            setVisible(false);
        }
        catch (Exception e) {}
    }

    void CancelButton_actionPerformed(ActionEvent event) {
        cancel = true;
        setVisible(false);
    } // end CancelButton_actionPerformed

    /**
     * The swatch label's background doubles as the stored color, so the chooser opens on the
     * current foreground.
     */
    void ColorButton_actionPerformed(ActionEvent event) {

        Color newColor = JColorChooser.showDialog(
                                                  this,
                                                  "Choose Foreground Color",
                                                  colorPreviewLabel.getBackground());

        // A null result means the color chooser was dismissed, so the existing color is kept.
        if (newColor == null) {
            return;
        }
        else {
            // set a new foreground color
        	colorPreviewLabel.setBackground(newColor);
        	// The preview's foreground is the value getAttributes later writes back as the text
        	// color.
        	Preview.setForeground(newColor);
        }
    }

    /**
     * Set by the Cancel button and by closing the window, so that nothing is returned.
     */
    boolean cancel = false;
    /**
     * The attribute set passed to initFontProperties; getAttributes copies it as the base of its
     * result and returns null while it is null.
     */
    AttributeSet attributes;
    /**
     * Initializes the dialog controls from the given attributes
     * @param attribs attribute set
     */
    public void initFontProperties(AttributeSet attribs) {
        // The set is stored even when null, which makes getAttributes return null for that session
        // while getSelectedFont still returns the preview font.
        attributes = attribs;
        if (attribs == null){
      	  return;
        }
        
        //get font
        String fontFamily = StyleConstants.getFontFamily(attribs);
        int fontSize = StyleConstants.getFontSize(attribs);
        Color foreground = StyleConstants.getForeground(attribs);
        
        int style = Font.PLAIN;
        boolean bold = StyleConstants.isBold(attribs);
        boolean italic = StyleConstants.isItalic(attribs);
        if (bold && italic)
            style = Font.BOLD + Font.ITALIC;
        else if (bold)
            style = Font.BOLD;
        else if (italic)
            style = Font.ITALIC;
        // The preview is set first; the selection and checkbox changes below fire listeners that
        // rebuild the font from the preview, and because they select matching values the font
        // stays the same.
        Preview.setFont(new Font(fontFamily, style, fontSize));
        Preview.setForeground(foreground);
        colorPreviewLabel.setBackground(foreground);
        Fonts.setSelectedValue(fontFamily, true);
        // A size with no entry in the list, such as 15, matches no string, so no size entry is
        // highlighted, while the preview keeps size 15.
        Sizes.setSelectedValue( String.valueOf( fontSize), true);
        // Setting Bold first briefly computes a style from the old Italic state; setting Italic
        // next recomputes from both, so the final style matches the attributes.
        BoldCheck.setSelected(bold);
        ItalicCheck.setSelected(italic);
    }

    /**
     * Shows the dialog and returns the selected font, or null if cancelled
     * @param attribs attribute set
     */
    public static Font getSelectedFont(Component target,
                                       AttributeSet attribs) {

        // create and run
        FontChooser fontChooser =
            new FontChooser( (Frame) SwingUtilities.getAncestorOfClass(Frame.class, target));



        // The dialog must be preset before it is shown, because showing blocks until the user
        // finishes.
        fontChooser.initFontProperties(attribs);
        fontChooser.setVisible(true);
        // Read before dispose, while the preview label still holds the chosen font.
        Font selectedFont = fontChooser.getSelectedFont();
        fontChooser.dispose();
        return selectedFont;

    }

    /**
     * Shows the dialog and returns the new attributes, or null if cancelled
     * @param attribs attribute set
     */
    public static AttributeSet getNewAttributes(Component target,
                                                AttributeSet attribs) {


      // create and run
      FontChooser fontChooser = new FontChooser((Frame)SwingUtilities.getAncestorOfClass(Frame.class, target));
      // Same create, preset, show, read, dispose sequence as getSelectedFont, but the result is an
      // attribute set.
      fontChooser.initFontProperties(attribs);
      fontChooser.setVisible(true);
      AttributeSet attrib = fontChooser.getAttributes();
      fontChooser.dispose();
      return attrib;
    }

    /**
     * returns attributes selected
     */
    public AttributeSet getAttributes() {

        // Cancel wins over everything, so no partial edits leak out after Cancel or closing the
        // window.
        if (cancel)
            return null;

        if (attributes == null)
            return null;

        // Starts from a copy of the original attributes so that keys this dialog does not edit
        // carry over, then overwrites family, size, color, italic and bold.
        SimpleAttributeSet newAttribs = new SimpleAttributeSet(attributes);

        Font font = Preview.getFont();
        Color color = Preview.getForeground();
        StyleConstants.setFontFamily(newAttribs, font.getFamily());
        StyleConstants.setFontSize(newAttribs, font.getSize());
        StyleConstants.setForeground(newAttribs, color);

        StyleConstants.setItalic(newAttribs, font.isItalic());
        StyleConstants.setBold(newAttribs, font.isBold());

        // The full Font object is also stored under the key "InternalFont" alongside the separate
        // StyleConstants entries.
        newAttribs.addAttribute("InternalFont", font);
        return newAttribs;
    }

    /**
     * Returns selected font
     */
    public Font getSelectedFont() {
        // Unlike getAttributes, this only checks cancel, so it returns the preview font even when
        // no attributes were given.
        if (cancel)
            return null;
        return Preview.getFont();
    }

    /**
     * Offered point sizes, stored as strings to match the list's display and the lookups in
     * initFontProperties.
     */
    private static String[] dfSizes = {"8", "9", "10", "11",
                                      "12", "13", "14", "16",
                                      "18", "20", "24", "28",
                                      "32", "36", "48", "72"};

}

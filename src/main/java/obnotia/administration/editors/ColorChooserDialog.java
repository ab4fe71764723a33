package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

/**
 * Modal colour picker shared by the property dialogs: a JColorChooser with Ok and Cancel. The
 * selection may be null, meaning no colour; it stays null until the user picks one.
 */
public class ColorChooserDialog extends javax.swing.JDialog {
    public static final int OK_BUTTON = 0;
    public static final int CANCEL_BUTTON = 1;

    JColorChooser colorChooser = new JColorChooser();
    JButton okButton = new JButton("Ok");
    JButton cancelButton = new JButton("Cancel");
    Color selectedColor;
    int actionResult = CANCEL_BUTTON;

    public ColorChooserDialog(Frame owner, boolean modal, String title) {
        super(owner, title, modal);
        initComponents();
    }

    public ColorChooserDialog(Dialog owner, boolean modal, String title) {
        super(owner, title, modal);
        initComponents();
    }

    private void initComponents() {
        // Every change of the chooser's selection updates selectedColor. Cancel does not undo it,
        // so callers check getActionResult.
        colorChooser.getSelectionModel().addChangeListener(e -> selectedColor = colorChooser.getColor());
        okButton.addActionListener(e -> {
            actionResult = OK_BUTTON;
            setVisible(false);
        });
        cancelButton.addActionListener(e -> setVisible(false));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(colorChooser, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter confirms as Ok.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    public void setSelectedColor(Color color) {
        // A null colour leaves the chooser on its previous colour, but the selection still becomes
        // null.
        if (color != null) colorChooser.setColor(color);
        selectedColor = color;
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    /** OK_BUTTON or CANCEL_BUTTON for the last showing; closing the window counts as cancel. */
    public int getActionResult() {
        return actionResult;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // Reset on every showing, so only an Ok click during this showing gives OK_BUTTON.
            // Closing the window or Cancel leaves CANCEL_BUTTON.
            actionResult = CANCEL_BUTTON;
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }
}

package obnotia.administration.editors;

import java.awt.event.KeyEvent;

/**
 * Lets only digits (and control keys such as backspace) be typed into a text field.
 */
public class NumericTextFieldKeyListener extends java.awt.event.KeyAdapter {
    public NumericTextFieldKeyListener() {
    }

    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (!Character.isDigit(c) && !Character.isISOControl(c)) e.consume();
    }
}

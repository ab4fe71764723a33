package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * IFRAME placeholder: a framed box of the frame's width and height (300 x 150 by default)
 * showing its source. The closing tag of an unknown iframe tag shows nothing.
 */
public class IFrameView extends ComponentView {

    public IFrameView(Element elem) {
        super(elem);
    }

    static int getSize(AttributeSet a, HTML.Attribute key, int deflt) {
        Object value = a.getAttribute(key);
        if (value != null) {
            float px = ObnotiaUtilities.getNumberFromCSString(value.toString());
            if (px > 0) {
                return (int) px;
            }
        }
        return deflt;
    }

    protected Component createComponent() {
        AttributeSet a = getElement().getAttributes();
        if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
            return null;
        }
        Object src = a.getAttribute(HTML.Attribute.SRC);
        JLabel label = new JLabel((src == null) ? "iframe" : src.toString(), SwingConstants.CENTER);
        label.setBorder(BorderFactory.createLineBorder(Color.gray));
        label.setOpaque(true);
        label.setBackground(Color.white);
        Dimension size = new Dimension(getSize(a, HTML.Attribute.WIDTH, 300), getSize(a, HTML.Attribute.HEIGHT, 150));
        label.setPreferredSize(size);
        label.setMinimumSize(size);
        label.setMaximumSize(size);
        return label;
    }
}

package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;

/**
 * A registered empty custom XML tag, shown as a small framed label with the tag's name.
 */
public class CustomEmptyXMLTagView extends ComponentView {

    public CustomEmptyXMLTagView(Element elem) {
        super(elem);
    }

    protected Component createComponent() {
        // An element named note shows as "<note/>".
        JLabel label = new JLabel("<" + getElement().getName() + "/>");
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
                BorderFactory.createEmptyBorder(0, 2, 0, 2)));
        label.setForeground(Color.darkGray);
        label.setSize(label.getPreferredSize());
        return label;
    }
}

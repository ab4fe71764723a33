package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * A FORM, laid out as a CSS block box.
 */
public class CustomFormView extends CustomBlockView {

    public CustomFormView(Element elem, int axis) {
        super(elem, axis);
    }
}

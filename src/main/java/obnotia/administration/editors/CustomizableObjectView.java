package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * An OBJECT marked use_custom_object_rendering="true".
 */
public class CustomizableObjectView extends CustomObjectView {

    public CustomizableObjectView(Element elem) {
        super(elem);
    }
}

package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * OBJECT or APPLET: shows the component its classid names.
 */
public class CustomObjectView extends javax.swing.text.html.ObjectView {

    /**
     * Nothing is overridden, so ObjectView's behaviour applies unchanged.
     */
    public CustomObjectView(Element elem) {
        super(elem);
    }
}

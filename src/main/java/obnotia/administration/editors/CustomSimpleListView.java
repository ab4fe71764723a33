package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * Plain list, used on old runtimes.
 */
public class CustomSimpleListView extends javax.swing.text.html.ListView {

    /**
     * Nothing is overridden, so ListView's own layout and markers apply.
     */
    public CustomSimpleListView(Element elem) {
        super(elem);
    }
}

package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * Fallback view for elements no other view takes: it takes no space and paints nothing.
 */
public class EmptyView extends CustomUnknownTagView {

    /**
     * Adds nothing to CustomUnknownTagView; the class only gives the fallback view its own type.
     */
    public EmptyView(Element elem) {
        super(elem);
    }
}

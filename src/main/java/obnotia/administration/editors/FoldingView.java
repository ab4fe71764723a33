package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * A block marked textfolding="true", laid out as a CSS block box.
 */
public class FoldingView extends CustomBlockView {

    /**
     * Layout and painting come from CustomBlockView; this class adds only the type.
     */
    public FoldingView(Element elem, int axis) {
        super(elem, axis);
    }
}

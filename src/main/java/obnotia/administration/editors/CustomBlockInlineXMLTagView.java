package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * A registered custom XML tag whose rendering mode is inline (or not given).
 */
public class CustomBlockInlineXMLTagView extends CustomBlockXMLTagView {

    /**
     * Adds nothing to CustomBlockXMLTagView; only its type tells the two modes apart.
     */
    public CustomBlockInlineXMLTagView(Element elem, int axis) {
        super(elem, axis);
    }
}

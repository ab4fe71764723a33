package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * A registered custom XML tag shown as a block. When the tag reaches the view only as a start or
 * end marker without content of its own, it takes no space.
 */
public class CustomBlockXMLTagView extends CustomBlockView {

    public CustomBlockXMLTagView(Element elem, int axis) {
        super(elem, axis);
    }

    public float getPreferredSpan(int axis) {
        // A leaf element is a bare start or end marker, so it takes no space on either axis.
        return getElement().isLeaf() ? 0 : super.getPreferredSpan(axis);
    }

    public float getMinimumSpan(int axis) {
        return getElement().isLeaf() ? 0 : super.getMinimumSpan(axis);
    }

    public float getMaximumSpan(int axis) {
        // All three spans are 0 for a leaf, so the box layout cannot stretch it.
        return getElement().isLeaf() ? 0 : super.getMaximumSpan(axis);
    }
}

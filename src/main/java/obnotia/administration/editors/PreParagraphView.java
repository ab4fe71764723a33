/*
 * Lays out a preformatted paragraph whose lines are not broken to fit the available width, and
 * which can still stretch horizontally but never shrink below its preferred size.
 */
package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * Preformatted paragraph (white-space: pre): its lines are never wrapped.
 */
public class PreParagraphView extends CustomParagraphView {

    public PreParagraphView(Element elem) {
        super(elem);
    }

    public float getMinimumSpan(int axis) {
        return getPreferredSpan(axis);
    }

    public int getResizeWeight(int axis) {
        return (axis == X_AXIS) ? 1 : super.getResizeWeight(axis);
    }

    protected void layout(int width, int height) {
        // Laying out against almost unlimited width means rows are never broken at the real width;
        // the given width is ignored.
        super.layout(Integer.MAX_VALUE - 1, height);
    }
}

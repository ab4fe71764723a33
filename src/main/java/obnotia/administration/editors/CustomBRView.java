package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * Line break (BR): always forces a break of the row.
 */
public class CustomBRView extends javax.swing.text.html.InlineView {

    public CustomBRView(Element elem) {
        super(elem);
    }

    /**
     * A forced weight on the x axis ends the row at the break, however much room is left.
     */
    public int getBreakWeight(int axis, float pos, float len) {
        if (axis == X_AXIS) {
            return ForcedBreakWeight;
        }
        return super.getBreakWeight(axis, pos, len);
    }
}

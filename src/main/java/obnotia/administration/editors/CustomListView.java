package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

/**
 * List (UL, OL) view that can also paint the marker of a single item on its own, as printing
 * does for the items that fit on a page.
 */
public class CustomListView extends javax.swing.text.html.ListView {

    public CustomListView(Element elem) {
        super(elem);
    }

    /**
     * The insets (margin, border, padding) are taken in CSS pixels, as the paragraphs and the
     * block boxes take theirs.
     */
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        AttributeSet a = getAttributes();
        Element e = getElement();
        // Negative margins and paddings count as zero, and borders are added as given. The sum is
        // cast to short, so a total above 32767 wraps around.
        setInsets((short) (Math.max(0, ObnotiaUtilities.getTopMargin(this)) + ObnotiaUtilities.getCellTopBorderSize(a, e) + Math.max(0, ObnotiaUtilities.getTopPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getLeftMargin(this)) + ObnotiaUtilities.getCellLeftBorderSize(a, e) + Math.max(0, ObnotiaUtilities.getLeftPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getBottomMargin(this)) + ObnotiaUtilities.getCellBottomBorderSize(a, e) + Math.max(0, ObnotiaUtilities.getBottomPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getRightMargin(this)) + ObnotiaUtilities.getCellRightBorderSize(a, e) + Math.max(0, ObnotiaUtilities.getRightPadding(this))));
    }

    /**
     * Paints only the bullet or number of the item with the given index, whose allocation is
     * given.
     */
    public void paintOnlyBulletsForChild(Graphics g, Rectangle alloc, int index) {
        // The style sheet's list painter draws the marker for the item at index. alloc must be the
        // item's own area, not the whole list's.
        getStyleSheet().getListPainter(getAttributes()).paint(g, alloc.x, alloc.y, alloc.width, alloc.height, this, index);
    }
}

package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;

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
     * Paints only the bullet or number of the item with the given index, whose allocation is
     * given.
     */
    public void paintOnlyBulletsForChild(Graphics g, Rectangle alloc, int index) {
        getStyleSheet().getListPainter(getAttributes()).paint(g, alloc.x, alloc.y, alloc.width, alloc.height, this, index);
    }
}

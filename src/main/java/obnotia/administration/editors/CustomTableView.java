package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Companion of a table view, appended to it on old runtimes. It keeps the table view it belongs
 * to, takes no space and paints nothing.
 */
public class CustomTableView extends BoxView {

    View attachedView;

    public CustomTableView(Element elem, View attachedView, boolean attach) {
        // The attach flag is not stored. Only the attached view is kept, for getAttachedView.
        super(elem, View.Y_AXIS);
        this.attachedView = attachedView;
    }

    public View getAttachedView() {
        return attachedView;
    }

    /**
     * No child views are loaded, so this view stays empty.
     */
    protected void loadChildren(ViewFactory f) {
    }

    /**
     * Zero spans on both axes, so the companion adds no size to its parent.
     */
    public float getPreferredSpan(int axis) {
        return 0;
    }

    public float getMinimumSpan(int axis) {
        return 0;
    }

    public float getMaximumSpan(int axis) {
        return 0;
    }

    public void paint(Graphics g, Shape allocation) {
    }
}

package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Leaf for tags that are not shown (head tags, comments, unknown tags): it takes no space and
 * paints nothing.
 */
public class CustomUnknownTagView extends View {

    public CustomUnknownTagView(Element elem) {
        super(elem);
    }

    public float getPreferredSpan(int axis) {
        return 0;
    }

    public void paint(Graphics g, Shape allocation) {
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) {
        Rectangle r = a.getBounds();
        // A position at or past the end maps to the right edge, any other to the left edge. The
        // rectangle is always zero wide.
        if (pos >= getEndOffset()) {
            r.x += r.width;
        }
        r.width = 0;
        return r;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        // Every point maps to the start offset with forward bias. bias must have at least one
        // slot.
        bias[0] = Position.Bias.Forward;
        return getStartOffset();
    }
}

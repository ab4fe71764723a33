/*
 * Draws an HTML horizontal rule in a Swing text view. The constructor and each attribute change
 * read alignment, shading, thickness and colour into fields, from the style sheet's view
 * attributes and the element's HTML attributes. Paint fits the rule into its allocation minus the
 * CSS margins, applies the width and alignment, and draws either a filled bar or a two-tone bevel.
 * Layout asks for a forced break on the x axis and reports a height built from size, the fixed
 * gaps and the vertical margins.
 */
package obnotia.administration.editors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Horizontal rule (HR): a line across its row, on a row of its own. It follows the HTML size,
 * noshade, width and align attributes and the CSS width, margins and colour.
 */
public class HRuleView extends View {

    /**
     * Gap in pixels above the rule, added both to the paint y and to the preferred height.
     */
    static final int SPACE_ABOVE = 3;
    static final int SPACE_BELOW = 3;

    AttributeSet attr;
    int size;
    boolean noshade;
    int alignment;
    Color color;

    public HRuleView(Element elem) {
        super(elem);
        setPropertiesFromAttributes();
    }

    void setPropertiesFromAttributes() {
        attr = ((HTMLDocument) getDocument()).getStyleSheet().getViewAttributes(this);
        AttributeSet e = getElement().getAttributes();
        // Center is used when no alignment is set.
        alignment = StyleConstants.ALIGN_CENTER;
        if (attr.getAttribute(StyleConstants.Alignment) != null) {
            alignment = StyleConstants.getAlignment(attr);
        }
        noshade = e.getAttribute(HTML.Attribute.NOSHADE) != null;
        // Thickness defaults to 2; Math.max keeps it at least 1 (" 0 " gives 1), and a non-number
        // leaves 2 through the empty catch.
        size = 2;
        try {
            if (e.getAttribute(HTML.Attribute.SIZE) != null) {
                size = Math.max(1, Integer.parseInt(e.getAttribute(HTML.Attribute.SIZE).toString().trim()));
            }
        } catch (NumberFormatException nfe) {
        }
        color = null;
        // A CSS background-color wins over the HTML color; any colour found switches painting to a
        // filled bar.
        Object c = attr.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
        if (c == null && e.isDefined(HTML.Attribute.COLOR)) {
            c = e.getAttribute(HTML.Attribute.COLOR);
        }
        if (c != null) {
            color = ((HTMLDocument) getDocument()).getStyleSheet().stringToColor(c.toString());
        }
    }

    public AttributeSet getAttributes() {
        return attr;
    }

    public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
        super.changedUpdate(changes, a, f);
        // Re-reads the fields after the parent update so changed attributes show at the next
        // paint.
        setPropertiesFromAttributes();
    }

    int margin(int side) {
        int m;
        switch (side) {
            case TOP: m = ObnotiaUtilities.getTopMargin(this); break;
            case BOTTOM: m = ObnotiaUtilities.getBottomMargin(this); break;
            case LEFT: m = ObnotiaUtilities.getLeftMargin(this); break;
            default: m = ObnotiaUtilities.getRightMargin(this);
        }
        // Negative margins count as 0.
        return Math.max(0, m);
    }

    public void paint(Graphics g, Shape a) {
        Rectangle alloc = a.getBounds();
        int width = alloc.width - margin(LEFT) - margin(RIGHT);
        Object w = attr.getAttribute(CSS.Attribute.WIDTH);
        if (w == null && getElement().getAttributes().isDefined(HTML.Attribute.WIDTH)) {
            w = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
        }
        if (w != null) {
            String s = w.toString().trim();
            try {
                // A percent takes that share of the width left after margins: allocation 500 with
                // 10 on each side leaves 480, so "50%" gives 240. Other lengths are capped to that
                // width and kept non-negative; an unparseable value keeps the full width.
                width = s.endsWith("%") ? (int) (width * Float.parseFloat(s.substring(0, s.length() - 1)) / 100)
                        : Math.min(width, Math.max(0, (int) ObnotiaUtilities.getNumberFromCSString(s)));
            } catch (NumberFormatException nfe) {
            }
        }
        int x;
        switch (alignment) {
            case StyleConstants.ALIGN_RIGHT:
                x = alloc.x + alloc.width - width - margin(RIGHT);
                break;
            case StyleConstants.ALIGN_LEFT:
                x = alloc.x + margin(LEFT);
                break;
            default:
                // Centering uses the whole allocation width, so margins do not shift it.
                x = alloc.x + (alloc.width - width) / 2;
        }
        int y = alloc.y + SPACE_ABOVE + margin(TOP);
        if (noshade || color != null) {
            g.setColor(color != null ? color : Color.gray);
            g.fillRect(x, y, width, size);
        } else {
            // Bevel: light grey on the right and bottom edges, dark grey on the top and left.
            g.setColor(Color.lightGray);
            g.drawLine(x + width - 1, y, x + width - 1, y + size - 1);
            g.drawLine(x, y + size - 1, x + width - 1, y + size - 1);
            g.setColor(Color.darkGray);
            g.drawLine(x, y, x + width - 1, y);
            g.drawLine(x, y, x, y + size - 1);
        }
    }

    public float getPreferredSpan(int axis) {
        if (axis == X_AXIS) {
            // Width 1, stretched by resize weight 1 across the row.
            return 1;
        }
        // Size 2 with no margins gives 2 + 3 + 3 = 8.
        return size + SPACE_ABOVE + SPACE_BELOW + margin(TOP) + margin(BOTTOM);
    }

    public int getResizeWeight(int axis) {
        return (axis == X_AXIS) ? 1 : 0;
    }

    public int getBreakWeight(int axis, float pos, float len) {
        // A forced break on x puts the rule on a row of its own; breakView returning null keeps it
        // whole.
        return (axis == X_AXIS) ? ForcedBreakWeight : BadBreakWeight;
    }

    public View breakView(int axis, int offset, float pos, float len) {
        return null;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) {
        Rectangle r = a.getBounds();
        // A zero-width caret box, at the right edge for the end offset and at the left otherwise.
        if (pos >= getEndOffset()) {
            r.x += r.width;
        }
        r.width = 0;
        return r;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        Rectangle alloc = a.getBounds();
        // A click in the left half maps to the start offset with forward bias, and one in the
        // right half to the end offset with backward bias.
        if (x < alloc.x + alloc.width / 2) {
            bias[0] = Position.Bias.Forward;
            return getStartOffset();
        }
        bias[0] = Position.Bias.Backward;
        return getEndOffset();
    }
}

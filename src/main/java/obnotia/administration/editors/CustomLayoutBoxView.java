package obnotia.administration.editors;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * A CSS block box. Its allocation is the border box: the insets hold the border and the padding,
 * and the margins of child boxes are placed by this view when it lays them out (adjacent vertical
 * margins collapse to the larger one). The background is painted with CustomBoxPainter and the
 * borders with ObnotiaUtilities.paintViewBorder.
 */
public class CustomLayoutBoxView extends BlockView {

    /**
     * Natural height of the box (content, padding and border), from the last requirements.
     */
    float totalYSpan;

    /**
     * Y spans and offsets of the children from the last layout (the layout's own arrays).
     */
    int[] spans_Y;
    int[] offsets_Y;

    /**
     * Set on a change of the element, so that cached view attributes are fetched again.
     */
    boolean forceChange;

    /**
     * Rebuilt when the attribute set changes, and dropped on property or element changes.
     */
    CustomBoxPainter boxPainter;

    /**
     * Null until isViewNotVisible first computes it; it is cleared together with the painter.
     */
    Boolean notVisible;

    public CustomLayoutBoxView(Element elem, int axis) {
        super(elem, axis);
    }

    /**
     * Takes the CSS properties as BlockView does, then keeps only the border and the padding as
     * insets; the margins lie outside the box.
     */
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // The caches are cleared so that the next query computes them from the new properties.
        notVisible = null;
        boxPainter = null;
        AttributeSet a = getAttributes();
        // Replaces the insets BlockView set, leaving out the margins. For example, a border of 1
        // and a padding of 4 give an inset of 5 on that side.
        setInsets((short) (ObnotiaUtilities.getCellTopBorderSize(a, getElement()) + getTopPadding()),
                (short) (ObnotiaUtilities.getCellLeftBorderSize(a, getElement()) + getLeftPadding()),
                (short) (ObnotiaUtilities.getCellBottomBorderSize(a, getElement()) + getBottomPadding()),
                (short) (ObnotiaUtilities.getCellRightBorderSize(a, getElement()) + getRightPadding()));
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        // The flag is set and the caches cleared before super, which may ask for them again.
        forceChange = true;
        notVisible = null;
        boxPainter = null;
        super.changedUpdate(e, a, f);
    }

    // ---- CSS values ----------------------------------------------------

    /**
     * The value of a CSS property from the view attributes, under its CSS key or its name.
     */
    Object getCSSValue(Object key, String name) {
        AttributeSet a = getAttributes();
        // Look-up order: the CSS key, then the name in the view attributes, then the name in the
        // element's own attributes.
        Object value = (key == null) ? null : a.getAttribute(key);
        if (value == null) {
            value = a.getAttribute(name);
        }
        if (value == null && getElement().getAttributes().isDefined(name)) {
            value = getElement().getAttributes().getAttribute(name);
        }
        return value;
    }

    /**
     * Pixels of a CSS length: px, pt and plain numbers, em (this view's font), rem (the root
     * font) and percentages of percentBase when it is positive. -1 for anything else.
     */
    float resolveLength(Object value, float percentBase) {
        if (value == null) {
            return -1;
        }
        String s = value.toString().trim().toLowerCase();
        float px = ObnotiaUtilities.getNumberFromCSString(s);
        // Plain pixel values are tried first; percentages and em are tried only when that gives
        // -1.
        if (px != -1) {
            return px;
        }
        try {
            if (s.endsWith("%")) {
                if (percentBase <= 0) {
                    return -1;
                }
                // "50%" of a base of 600 gives 300. Without a positive base the result is -1.
                return percentBase * Float.parseFloat(s.substring(0, s.length() - 1).trim()) / 100f;
            }
            if (s.endsWith("em")) {
                float em = ObnotiaUtilities.convertEmValue(s);
                if (em == -1) {
                    return -1;
                }
                AttributeSet fontAttributes = getAttributes();
                // rem takes the font of the first view under the root view rather than this view's
                // font.
                if (s.endsWith("rem") && getContainer() instanceof JEditorPane) {
                    JEditorPane pane = (JEditorPane) getContainer();
                    fontAttributes = pane.getUI().getRootView(pane).getView(0).getAttributes();
                }
                Font font = getStyleSheet().getFont(fontAttributes);
                // A factor of 1.5 with a 12-point font gives 18.
                return font.getSize2D() * em;
            }
        } catch (NumberFormatException nfe) {
        }
        return -1;
    }

    /**
     * Content width of the parent box, the base of percentages (0 before the first layout).
     */
    float getParentWidth() {
        View parent = getParent();
        if (parent instanceof BoxView) {
            return ((BoxView) parent).getWidth();
        }
        // -1 without a BoxView parent, which makes resolveLength reject percentages.
        return -1;
    }

    /**
     * CSS width in pixels; -1 when unset or a percentage (the parent lays percentages out).
     */
    public float getWidthCSSValue() {
        float span = ObnotiaUtilities.getStyleSheetCSSWidthForView(getStyleSheet(), this);
        if (span != -1) {
            return span;
        }
        // A base of -1 makes a percentage width give -1 here.
        return resolveLength(getCSSValue(CSS.Attribute.WIDTH, "width"), -1);
    }

    /**
     * CSS height in pixels, -1 when unset. It also brings totalYSpan up to date, since the
     * block's height getters ask for the CSS height before they use totalYSpan.
     */
    public float getHeightCSSValue() {
        updateTotalYSpan();
        float span = ObnotiaUtilities.getStyleSheetCSSHeightForView(getStyleSheet(), this);
        if (span != -1) {
            return span;
        }
        Object value = getCSSValue(CSS.Attribute.HEIGHT, "height");
        if (value == null) {
            // Falls back to the value kept as written under AlternativeCSSAttribute.HEIGHT, for
            // example an em height.
            value = getAttributes().getAttribute(AlternativeCSSAttribute.HEIGHT);
        }
        return resolveLength(value, -1);
    }

    public float getMaxWidthCSSValue() {
        // max-width and min-width are read by name only, with percentages of the parent's width.
        return resolveLength(getCSSValue(null, "max-width"), getParentWidth());
    }

    public float getMinWidthCSSValue() {
        return resolveLength(getCSSValue(null, "min-width"), getParentWidth());
    }

    public float getMinHeightCSSValue() {
        // min-height takes no percentages, since the base is -1.
        return resolveLength(getCSSValue(null, "min-height"), -1);
    }

    public int getLeftPadding() {
        // Negative paddings count as 0.
        return Math.max(0, ObnotiaUtilities.getLeftPadding(this));
    }

    public int getRightPadding() {
        return Math.max(0, ObnotiaUtilities.getRightPadding(this));
    }

    public int getTopPadding() {
        return Math.max(0, ObnotiaUtilities.getTopPadding(this));
    }

    public int getBottomPadding() {
        return Math.max(0, ObnotiaUtilities.getBottomPadding(this));
    }

    public int getLeftMargin() {
        return Math.max(0, ObnotiaUtilities.getLeftMargin(this));
    }

    public int getRightMargin() {
        return Math.max(0, ObnotiaUtilities.getRightMargin(this));
    }

    public int getTopMargin() {
        return Math.max(0, ObnotiaUtilities.getTopMargin(this));
    }

    public int getBottomMargin() {
        return Math.max(0, ObnotiaUtilities.getBottomMargin(this));
    }

    public int getLeftRightBorderInset() {
        AttributeSet a = getAttributes();
        return ObnotiaUtilities.getCellLeftBorderSize(a, getElement()) + ObnotiaUtilities.getCellRightBorderSize(a, getElement());
    }

    public int getTopBottomBorderInset() {
        AttributeSet a = getAttributes();
        return ObnotiaUtilities.getCellTopBorderSize(a, getElement()) + ObnotiaUtilities.getCellBottomBorderSize(a, getElement());
    }

    String getStringValue(String name) {
        Object value = getCSSValue(CSS.getAttribute(name), name);
        return (value == null) ? "" : value.toString().trim().toLowerCase();
    }

    public boolean isAbsolutePositioning() {
        return getStringValue("position").equals("absolute");
    }

    public boolean isOverflowHidden() {
        return getStringValue("overflow").equals("hidden");
    }

    public boolean isViewNotVisible() {
        if (notVisible == null) {
            // Cached until the properties or the element change.
            notVisible = Boolean.valueOf(ObnotiaUtilities.isViewNotVisible(this, getStyleSheet()));
        }
        return notVisible.booleanValue();
    }

    /**
     * Summed preferred span of the children floated left or right.
     */
    public float getFloatingChildrenSpan(int axis) {
        float span = 0;
        for (int i = 0; i < getViewCount(); i++) {
            View v = getView(i);
            if (ObnotiaUtilities.isFloatLeftView(v, getStyleSheet()) || ObnotiaUtilities.isFloatRightView(v, getStyleSheet())) {
                // Floats are summed, not compared: two left floats of 100 and 150 give 250.
                span += v.getPreferredSpan(axis);
            }
        }
        return span;
    }

    /**
     * Applies a CSS rotate(angle) transform of the element around the centre of the allocation.
     * The caller restores the transform after painting.
     */
    void checkTransformation(Graphics g, Rectangle alloc) {
        try {
            String transform = getStringValue("transform");
            // Only rotate(...) in degrees is applied, with "deg" or no unit. Other transforms,
            // other units and unparsable angles are ignored.
            if (transform.startsWith("rotate(") && transform.endsWith(")")) {
                String angle = transform.substring(7, transform.length() - 1).trim();
                if (angle.endsWith("deg")) {
                    angle = angle.substring(0, angle.length() - 3);
                }
                ((Graphics2D) g).rotate(Math.toRadians(Double.parseDouble(angle)),
                        alloc.x + alloc.width / 2, alloc.y + alloc.height / 2);
            }
        } catch (NumberFormatException nfe) {
        }
    }

    // ---- layout --------------------------------------------------------

    /**
     * Furthest extent of the children from..to-1 as laid out, with the top and bottom insets.
     * Before the first layout the children's preferred spans are stacked instead.
     */
    int getMaxSpan(int from, int to, int[] spans, int[] offsets) {
        int max = 0;
        // The laid-out arrays are used only when they cover every index below to.
        if (spans == null || offsets == null || spans.length < to || offsets.length < to) {
            for (int i = from; i < to; i++) {
                max += (int) getView(i).getPreferredSpan(Y_AXIS);
            }
        } else {
            for (int i = from; i < to; i++) {
                // alignShift is taken off so that a cell's alignment shift does not count in its
                // natural extent.
                max = Math.max(max, offsets[i] + spans[i] - alignShift);
            }
        }
        return max + getTopInset() + getBottomInset();
    }

    public int getSpan(int axis, int childIndex) {
        return super.getSpan(axis, childIndex);
    }

    void updateTotalYSpan() {
        if (getParent() != null) {
            // Only the side effect is needed: computing the requirements sets totalYSpan. Nothing
            // is done without a parent.
            super.getPreferredSpan(Y_AXIS);
        }
    }

    /**
     * Margins of child boxes; other views hold their margins in their own insets.
     */
    static int[] getChildMargins(View v) {
        // Table cells and hidden boxes give no margins.
        if (v instanceof CustomLayoutBoxView && !(v instanceof CustomTableCelView) && !((CustomLayoutBoxView) v).isViewNotVisible()) {
            CustomLayoutBoxView b = (CustomLayoutBoxView) v;
            return new int[]{b.getTopMargin(), b.getLeftMargin(), b.getBottomMargin(), b.getRightMargin()};
        }
        return new int[4];
    }

    /**
     * Vertical space before each child (the collapsed margins), with the space after the last
     * child in the extra last entry. A hidden child box is passed over.
     */
    int[] getVerticalMargins() {
        int n = getViewCount();
        int[] gaps = new int[n + 1];
        int previousBottom = 0;
        for (int i = 0; i < n; i++) {
            // A hidden box keeps a gap of 0 and leaves previousBottom alone, so the margins on
            // either side collapse across it.
            if (getView(i) instanceof CustomLayoutBoxView && ((CustomLayoutBoxView) getView(i)).isViewNotVisible()) {
                continue;
            }
            int[] m = getChildMargins(getView(i));
            // A bottom margin of 20 above a top margin of 10 gives a gap of 20, not 30. The first
            // child's top margin is kept whole.
            gaps[i] = (i == 0) ? m[0] : Math.max(previousBottom, m[0]);
            previousBottom = m[2];
        }
        // The last visible child's bottom margin, or 0 without children.
        gaps[n] = previousBottom;
        return gaps;
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        if (axis != Y_AXIS) {
            return super.calculateMajorAxisRequirements(axis, r);
        }
        if (r == null) {
            r = new SizeRequirements();
        }
        float min = 0, pref = 0, max = 0;
        for (int i = 0; i < getViewCount(); i++) {
            View v = getView(i);
            min += v.getMinimumSpan(axis);
            pref += v.getPreferredSpan(axis);
            max += v.getMaximumSpan(axis);
        }
        int margins = 0;
        for (int gap : getVerticalMargins()) {
            margins += gap;
        }
        r.alignment = 0.5f;
        // The height is the children's spans plus all the gaps; the insets are not included.
        r.minimum = (int) min + margins;
        r.preferred = (int) pref + margins;
        // The long sum keeps a child's Integer.MAX_VALUE maximum from overflowing.
        r.maximum = (int) Math.min((long) max + margins, Integer.MAX_VALUE);
        // The natural height adds the border and padding insets to the preferred content height.
        totalYSpan = r.preferred + getTopInset() + getBottomInset();
        return r;
    }

    /**
     * Children are stacked at their preferred heights between their margins; space left over
     * goes to child boxes that may grow (the body), never to paragraphs.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        if (axis != Y_AXIS) {
            super.layoutMajorAxis(targetSpan, axis, offsets, spans);
            return;
        }
        int n = getViewCount();
        int[] gaps = getVerticalMargins();
        int used = gaps[n];
        boolean[] grows = new boolean[n];
        int growing = 0;
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            spans[i] = (int) v.getPreferredSpan(axis);
            used += spans[i] + gaps[i];
            // Only boxes whose maximum exceeds their preferred height may grow.
            grows[i] = v instanceof CustomLayoutBoxView && v.getMaximumSpan(axis) > spans[i];
            growing += grows[i] ? 1 : 0;
        }
        int extra = targetSpan - used;
        int y = 0;
        for (int i = 0; i < n; i++) {
            if (extra > 0 && grows[i]) {
                // The extra space is shared in order, and the last box gets the remainder: 10 over
                // three boxes gives 3, 3 and 4.
                int add = extra / growing--;
                spans[i] += add;
                extra -= add;
            }
            y += gaps[i];
            offsets[i] = y;
            y += spans[i];
        }
        // Only a table cell moves its content. For example, 40 pixels left over move everything
        // down 40 for bottom and 20 for middle. This is 0 when growing boxes took the space.
        alignShift = (extra > 0 && this instanceof CustomTableCelView) ? (int) (extra * getCellAlignment()) : 0;
        for (int i = 0; i < n; i++) {
            offsets[i] += alignShift;
        }
        // These are the layout's own arrays, not copies, so the next layout changes them.
        offsets_Y = offsets;
        spans_Y = spans;
    }

    /** How far a cell's content was moved down by its vertical alignment. */
    int alignShift;

    /**
     * Vertical alignment of a cell's content: the valign of the cell or its row, else the CSS
     * vertical-align; the middle when none is given.
     */
    float getCellAlignment() {
        Object valign = getElement().getAttributes().isDefined(HTML.Attribute.VALIGN) ? getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN) : null;
        // The parent element is taken as the row.
        AttributeSet row = getElement().getParentElement().getAttributes();
        if (valign == null && row.isDefined(HTML.Attribute.VALIGN)) {
            valign = row.getAttribute(HTML.Attribute.VALIGN);
        }
        if (valign == null) {
            valign = getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        }
        String v = (valign == null) ? "middle" : valign.toString().trim().toLowerCase();
        // Any other value, such as "baseline", counts as middle.
        return v.equals("top") ? 0f : v.equals("bottom") ? 1f : 0.5f;
    }

    /**
     * As BlockView, within the child's horizontal margins; a child with both margins "auto"
     * (kept by the style sheet under their names) is centred.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        if (axis != X_AXIS) {
            super.layoutMinorAxis(targetSpan, axis, offsets, spans);
            return;
        }
        for (int i = 0; i < getViewCount(); i++) {
            View v = getView(i);
            int[] m = getChildMargins(v);
            // The room within the child's left and right margins, never negative.
            int available = Math.max(0, targetSpan - m[1] - m[3]);
            int min = (int) v.getMinimumSpan(axis);
            int max;
            Object width = v.getAttributes().getAttribute(CSS.Attribute.WIDTH);
            String s = (width == null) ? "" : width.toString().trim();
            if (s.endsWith("%")) {
                try {
                    // A percentage is taken of that room and never goes below the child's minimum:
                    // 50% of 400 gives 200.
                    min = Math.max((int) (available * Float.parseFloat(s.substring(0, s.length() - 1)) / 100f), min);
                } catch (NumberFormatException nfe) {
                }
                max = min;
            } else {
                max = (int) v.getMaximumSpan(axis);
            }
            if (max < available) {
                float align = v.getAlignment(axis);
                // Both margins must be "auto" as kept by name; a missing value reads as "null" and
                // does not match.
                if (v instanceof CustomLayoutBoxView && "auto".equals(String.valueOf(((CustomLayoutBoxView) v).getCSSValue(null, "margin-left")).trim())
                        && "auto".equals(String.valueOf(((CustomLayoutBoxView) v).getCSSValue(null, "margin-right")).trim())) {
                    align = 0.5f;
                }
                // With 500 available, a width of 300 and align 0.5, the child starts 100 after its
                // left margin.
                offsets[i] = m[1] + (int) ((available - max) * align);
                spans[i] = max;
            } else {
                offsets[i] = m[1];
                // A child wider than the room fills it, or keeps its minimum when that is larger.
                spans[i] = Math.max(min, available);
            }
        }
    }

    // ---- painting ------------------------------------------------------

    /**
     * Paints the CSS box (shadow, background, rounded corners, borders), then the children.
     */
    public void paint(Graphics g, Shape allocation) {
        Rectangle a = allocation.getBounds();
        // Saved before the rotation and restored after the children, so the rotation covers only
        // this box and its content.
        AffineTransform saveAT = ((Graphics2D) g).getTransform();
        checkTransformation(g, a);
        AttributeSet attr = getAttributes();
        // The painter is rebuilt only when the attribute set no longer equals the one it was built
        // for.
        if (boxPainter == null || !boxPainter.attr.equals(attr)) {
            boxPainter = new CustomBoxPainter(attr, getStyleSheet(), this);
        }
        boxPainter.paint(g, a.x, a.y, a.width, a.height, this);
        ObnotiaUtilities.paintViewBorder(this, a, g);
        paintChildren(g, a);
        ((Graphics2D) g).setTransform(saveAT);
    }

    /**
     * Paints the children that meet the clip, as BoxView does.
     */
    void paintChildren(Graphics g, Rectangle a) {
        Rectangle clip = g.getClipBounds();
        // Child offsets are relative to the content area inside the insets.
        int x = a.x + getLeftInset();
        int y = a.y + getTopInset();
        for (int i = 0; i < getViewCount(); i++) {
            Rectangle child = new Rectangle(x + getOffset(X_AXIS, i), y + getOffset(Y_AXIS, i),
                    getSpan(X_AXIS, i), getSpan(Y_AXIS, i));
            // A child whose edge only touches the clip is still painted.
            if (clip == null || (child.x + child.width >= clip.x && child.y + child.height >= clip.y
                    && clip.x + clip.width >= child.x && clip.y + clip.height >= child.y)) {
                paintChild(g, child, i);
            }
        }
    }
}

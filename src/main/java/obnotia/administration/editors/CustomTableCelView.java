/*
 * Sizes and paints one HTML table cell in the editor as a vertical box of child views. Style
 * attributes are cached in getAttributes and rebuilt only when the cell's element attributes or
 * those of its table (two element levels up) change; the insets, paint and the break-word span
 * checks all read that cache. paint draws the background and border through a cached
 * CustomBoxPainter, then the children, a dashed guide outline, the CSS borders and, for cells in
 * the document's selection, a translucent highlight. The span methods take the X extent from a CSS
 * width when word-wrap is break-word, and the layout helpers shift children vertically for valign.
 */
package obnotia.administration.editors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Lays out along Y_AXIS (see the constructor), so the major axis is height and the minor axis is
 * width.
 */
public class CustomTableCelView extends CustomLayoutBoxView {

    /**
     * View attributes last resolved from the style sheet; getAttributes rebuilds them when the
     * snapshots below no longer match.
     */
    AttributeSet attr;

    /**
     * Style sheet fetched lazily on the first getAttributes call and kept afterwards.
     */
    StyleSheet sheet;

    /**
     * Copy of the cell element's attributes taken when attr was last rebuilt; being a copy, later
     * edits to the live set show up as a difference.
     */
    AttributeSet oldElementAttributes;

    /**
     * Copy of the grandparent element's attributes taken at the same moment, so table-level style
     * changes also invalidate attr.
     */
    AttributeSet oldTableElementAttributes;

    /**
     * calculateMinorAxisRequirements subtracts this and getRightInset from a CSS width, so the
     * left margin is deducted there while the right margin is not.
     */
    public short getLeftInset() {
        // The left inset includes the left margin; every inset holds the padding and the border.
        // The sum is truncated to short.
        return (short) (getLeftPadding() + getLeftMargin() + ObnotiaUtilities.getCellLeftBorderSize(getAttributes(), getElement()));
    }

    public short getRightInset() {
        return (short) (getRightPadding() + ObnotiaUtilities.getCellRightBorderSize(getAttributes(), getElement()));
    }

    public short getTopInset() {
        return (short) (getTopPadding() + ObnotiaUtilities.getCellTopBorderSize(getAttributes(), getElement()));
    }

    public short getBottomInset() {
        return (short) (getBottomPadding() + ObnotiaUtilities.getCellBottomBorderSize(getAttributes(), getElement()));
    }

    public void layout(int width, int height) {
        super.layout(width, height);

    }

    /**
     * Returns the cached view attributes. It rebuilds them when forceChange is set, on first use,
     * or when either snapshot differs from the live attributes.
     */
    public AttributeSet getAttributes() {

        if (sheet == null) {
            sheet = getStyleSheet();
        }
        // recompute view attributes when the cell or table element attributes changed
        if (forceChange || attr == null ||
                !oldElementAttributes.equals(getElement().getAttributes()) ||
                !oldTableElementAttributes
                        .equals(getElement().getParentElement().getParentElement().getAttributes())) {

            // On the first call attr == null short-circuits before the equals calls reach the
            // still-null snapshots; attr and both snapshots are then set together, so later calls
            // can compare them.
            attr = sheet.getViewAttributes(this);
            oldElementAttributes = getElement().getAttributes().copyAttributes();
            oldTableElementAttributes = getElement().getParentElement().getParentElement()
                    .getAttributes().copyAttributes();
        }
        // forceChange is cleared on every call, whether or not a rebuild happened, so one request
        // forces exactly one rebuild.
        forceChange = false;
        return attr;
    }

    /**
     * Per-view switch for the dashed guide outline. The outline is drawn only when this is true
     * and the editor pane does not suppress it.
     */
    boolean paintInvisibleCells = true;

    /**
     * Reused rectangle holding the latest allocation; paint updates its fields in place instead of
     * allocating a new one each time.
     */
    Rectangle myRect;

    /**
     * Painter for the background and border. It is kept across paints and replaced when its
     * attributes no longer equal getAttributes().
     */
    CustomBoxPainter boxPainter;

    /**
     * Layers are painted in a fixed order: box, children, guide outline, CSS borders, selection
     * tint. Each later layer draws over the earlier ones.
     */
    public void paint(Graphics g, Shape allocation) {

        if (!isVisible()) {
            return;
        }

        // The clip and transform saved here are put back as the last two steps, so changes that
        // checkTransformation and the painting below make to g are undone for the caller.
        Shape origClip = g.getClip();

        // The allocation must be a Rectangle; any other Shape makes this cast throw.
        Rectangle area = (Rectangle) allocation;
        AffineTransform saveAT = (AffineTransform) ((Graphics2D) g).getTransform().clone();

        checkTransformation(g, area);

        // paint background and border if not already painted

        if (myRect == null) {
            myRect = new Rectangle(area.x, area.y, area.width, area.height);
        } else {
            myRect.x = area.x;
            myRect.y = area.y;
            myRect.width = area.width;
            myRect.height = area.height;
        }
        int borderThickness = 0;
        boolean borderCollapse = false;
        // The table view is taken as two view levels up. Collapse mode is on when either its
        // element attributes or its view attributes give border-collapse: collapse.
        AttributeSet tableAttributes = getParent().getParent().getElement().getAttributes();
        AttributeSet tableViewAttributes = getParent().getParent().getAttributes();
        if ((tableAttributes.getAttribute("border-collapse") != null &&
                tableAttributes.getAttribute("border-collapse").toString()
                        .equals("collapse")) ||
                (tableViewAttributes.getAttribute("border-collapse") != null &&
                        tableViewAttributes.getAttribute("border-collapse").toString()
                                .equals("collapse"))) {
            borderThickness = ObnotiaUtilities.getCellBottomBorderSize(getAttributes(), getElement());
            borderCollapse = true;
        } else {
            // In separate mode the background and border sit inside the margins: left and top
            // shift the origin, and width and height lose both margins of their axis.
            area = new Rectangle(area.x + getLeftMargin(), area.y + getTopMargin(),
                    area.width - getLeftMargin() - getRightMargin(), area.height - getTopMargin() - getBottomMargin());
        }

        // A new painter is built only when the style changed, so repeated paints of an unchanged
        // cell reuse one painter.
        if (boxPainter == null || !boxPainter.attr.equals(getAttributes())) {
            boxPainter = new CustomBoxPainter(getAttributes(), getStyleSheet(), this);
        }
        if (borderCollapse) {
            boxPainter.paint(g, area.x, area.y, area.width, area.height, this);
        } else {
            boxPainter.paint(g, area.x, area.y, area.width, area.height, this);
        }
        int count = getViewCount();

        // Children get the full allocation, not the margin-adjusted area, so child layout
        // offsets stay in the cell's own coordinates. A child that fails to paint is reported and
        // the others are still painted.
        for (int i = 0; i < count; i++) {
            try {
                View childView = getView(i);
                childView.paint(g, getChildAllocation(i, allocation));
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
        }

        // The cast assumes any container is a CustomEditorPane. With no container, the outline is
        // still drawn.
        if ((getContainer() == null || !((CustomEditorPane) getContainer()).isDontPaintInvisibleCells()) &&
                paintInvisibleCells) {
            g.setColor(java.awt.Color.lightGray);
            Stroke old = ((Graphics2D) g).getStroke();
            ((Graphics2D) g).setStroke(invisibleStroke);
            // width - 1 and height - 1 keep the one-pixel dashed line inside the area, because
            // drawRect covers width + 1 by height + 1 pixels.
            g.drawRect(area.x, area.y, area.width - 1, area.height - 1);
            ((Graphics2D) g).setStroke(old);
        }

        // Border errors are printed and painting continues, so the selection tint and the restore
        // of transform and clip still run.
        try {
            if (borderCollapse) {
                // In collapse mode the border rectangle grows up and left by the cell's left and
                // top border sizes, while its right and bottom edges stay put. For example, area
                // (10, 20, 100, 50) with left border 2 and top border 3 gives (8, 17, 102, 53).
                Rectangle newArea =
                        new Rectangle(area.x - ObnotiaUtilities.getCellLeftBorderSize(getAttributes(), getElement()),
                                area.y - ObnotiaUtilities.getCellTopBorderSize(getAttributes(), getElement()),
                                area.width + ObnotiaUtilities.getCellLeftBorderSize(getAttributes(), getElement()),
                                area.height + ObnotiaUtilities.getCellTopBorderSize(getAttributes(), getElement()));
                ObnotiaUtilities.paintViewBorder(this, newArea, g);

            } else {
                ObnotiaUtilities.paintViewBorder(this, area, g);
            }
        } catch (Throwable thr) {
            thr.printStackTrace();
        }

        // paint selection highlight of the current cell
        if (((EditorHTMLDocument) getDocument()).selectedCells.contains(getElement())) {
            // The fill comes after the children and borders, so the translucent color tints them.
            // The document must be an EditorHTMLDocument for the check above.
            g.setColor(selectionColor);
            g.fillRect(area.x, area.y, area.width, area.height);
            g.setPaintMode();
        }
        // restore old transform
        ((Graphics2D) g).setTransform(saveAT);
        g.setClip(origClip);
    }

    /**
     * A single-entry dash array repeats: 2 pixels drawn, then 2 pixels skipped.
     */
    static float dashed_dash[] = {2};

    /**
     * One-pixel dashed stroke for the guide outline, shared by every cell view.
     */
    static BasicStroke invisibleStroke =
            new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dashed_dash, 0);

    // highlighting cell
    static int red = SystemColor.textHighlight.getRed();

    static int green = SystemColor.textHighlight.getGreen();

    static int blue = SystemColor.textHighlight.getBlue();

    /**
     * The system text highlight color with alpha 125 of 255, about half transparent.
     */
    static Color selectionColor = new Color(red, green, blue, 125);

    public CustomTableCelView(Element elem) {
        // Y_AXIS stacks the child views vertically.
        super(elem, View.Y_AXIS);
    }

    /**
     * After the base layout, shifts every child down when together they fill less than targetSpan.
     * used is the lowest child bottom, the largest offset + span.
     */
    protected void layoutMajorAxis_old(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        // vertical align
        if (offsets != null && offsets.length != 0) {

            int used = 0;
            int D = spans.length;
            for (int i = 0; i < D; i++) {
                if ((offsets[i] + spans[i]) > used) {
                    used = (offsets[i] + spans[i]);
                }
            }
            int adjust = 0;
            if (used < targetSpan) { //  Provide alignment by adjusting y_axis offsets.
                // No alignment means align vertically center.
                String valign = (String) getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
                // Lookup order is the cell's HTML valign, then its row's, then the CSS
                // vertical-align in this view's attributes; the first value found wins.
                if (valign == null) {
                    AttributeSet rowAttr = getElement().getParentElement().getAttributes();
                    valign = (String) rowAttr.getAttribute(HTML.Attribute.VALIGN);
                    if (valign == null) {
                        Object valign_ = getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
                        if (valign_ != null)
                            valign = valign_.toString();
                    }
                }

                // Example: targetSpan 100 and used 60 give adjust 20 for middle or no value, and
                // 40 for bottom. top only resets the first offset to 0, and any other value leaves
                // the offsets as laid out.
                if ((valign == null) || (valign.equals("middle"))) {
                    adjust = (targetSpan - used) / 2;
                } else if (valign.equals("bottom")) {
                    adjust = (targetSpan - used);
                } else if (valign.equals("top")) {
                    adjust = 0;
                    offsets[0] = 0;
                }
            }
            if (adjust > 0) {
                for (int i = 0; i < D; i++) {
                    offsets[i] = offsets[i] + adjust;
                }
            }
        }
    }

    /**
     * Same alignment as layoutMajorAxis_old, but used also counts the vertical margins between
     * stacked children. A change of target height since the last call triggers a height preference
     * change.
     */
    protected void layoutMajorAxis1(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMajorAxis(targetSpan, axis, offsets, spans);
        // vertical align
        if (offsets != null && offsets.length != 0) {

            int used = 0;
            int D = spans.length;
            for (int i = 0; i < D; i++) {
                if ((offsets[i] + spans[i]) > used) {
                    used = (offsets[i] + spans[i]);
                }
                // Margins are counted from the second child on, for each adjacent pair in which
                // neither view floats left or right, judged on both view and element attributes.
                if (i > 0) {
                    View view = getView(i);
                    AttributeSet viewAttributes = view.getAttributes();
                    AttributeSet viewElementAttributes = view.getElement().getAttributes();
                    View pview = getView(i - 1);
                    AttributeSet pviewAttributes = pview.getAttributes();
                    AttributeSet pviewElementAttributes = pview.getElement().getAttributes();

                    // collapse vertical margins between adjacent non-floating views
                    if (i > 0 && !(ObnotiaUtilities.isFloatLeftView(viewAttributes, getStyleSheet()) ||
                            ObnotiaUtilities.isFloatLeftView(viewElementAttributes, getStyleSheet()) ||
                            ObnotiaUtilities.isFloatRightView(viewAttributes, getStyleSheet()) ||
                            ObnotiaUtilities.isFloatRightView(viewElementAttributes, getStyleSheet()) ||
                            ObnotiaUtilities.isFloatLeftView(pviewAttributes, getStyleSheet()) ||
                            ObnotiaUtilities.isFloatLeftView(pviewElementAttributes, getStyleSheet()) ||
                            ObnotiaUtilities.isFloatRightView(pviewAttributes, getStyleSheet()) ||
                            ObnotiaUtilities.isFloatRightView(pviewElementAttributes, getStyleSheet()))) {
                        // Only CustomBlockView and CustomParagraphView supply margins; any other
                        // child counts as 0.
                        int tm = 0;
                        int pbm = 0;
                        int bm = 0;
                        if (view instanceof CustomBlockView) {
                            tm = ((CustomBlockView) view).getTopMargin();
                            bm = ((CustomBlockView) view).getBottomMargin();
                        } else if (view instanceof CustomParagraphView) {
                            tm = ((CustomParagraphView) view).getTopMargin();
                            bm = ((CustomParagraphView) view).getBottomMargin();
                        }
                        if (i > 0 && getView(i - 1) instanceof CustomBlockView) {
                            pbm = ((CustomBlockView) getView(i - 1)).getBottomMargin();
                        } else if (i > 0 && getView(i - 1) instanceof CustomParagraphView) {
                            pbm = ((CustomParagraphView) getView(i - 1)).getBottomMargin();
                        }

                        // Adjacent margins collapse to the larger one: a previous bottom margin of
                        // 10 and a current top margin of 6 add 10, not 16.
                        if (pbm >= tm) {
                            if (i > 0) {
                                used += pbm;
                            }
                        } else if (i > 0) {
                            {
                                used += tm;
                            }
                        }
                        // The last child's bottom margin is added once, and only when that last
                        // pair is counted, so a single child adds no margins.
                        if (i == D - 1) {
                            used += bm;
                        }
                    }

                }

            }
            int adjust = 0;
            if (used < targetSpan) { //  Provide alignment by adjusting y_axis offsets.
                // No alignment means align vertically center.
                String valign = (String) getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
                if (valign == null) {
                    AttributeSet rowAttr = getElement().getParentElement().getAttributes();
                    valign = (String) rowAttr.getAttribute(HTML.Attribute.VALIGN);
                    if (valign == null) {
                        Object valign_ = getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
                        if (valign_ != null)
                            valign = valign_.toString();
                    }
                }

                if ((valign == null) || (valign.equals("middle"))) {
                    adjust = (targetSpan - used) / 2;
                } else if (valign.equals("bottom")) {
                    adjust = (targetSpan - used);
                } else if (valign.equals("top")) {
                    adjust = 0;
                    offsets[0] = 0;
                }
            }
            if (adjust > 0) {
                for (int i = 0; i < D; i++) {
                    offsets[i] = offsets[i] + adjust;
                }
            }
            // A target height that differs from the one seen last time asks for this view's height
            // to be recomputed; -1 means there was no earlier call.
            if (targetSpanY != -1 && targetSpanY != targetSpan) {
                safeHeightPreferenceChanged();
            }
            targetSpanY = targetSpan;

        }
    }

    /**
     * The major axis is Y here, so lifting the maximum to Integer.MAX_VALUE lets the cell's height
     * grow without bound.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        // axis == 0 width
        // axis == 1 height
        SizeRequirements req = super.calculateMajorAxisRequirements(axis, r);

        req.maximum = Integer.MAX_VALUE;
        // workaround for JVM 1.3.x where maximumSpan < minimumSpan
        if (axis == Y_AXIS && HTMLEditor.jvm_version.startsWith("1.3")) {
            // On 1.3 JVMs the minimum height becomes the sum of the children's minimum heights.
            int minSpan = 0;
            for (int i = 0; i < getViewCount(); i++) {
                minSpan = (int) (minSpan + getView(i).getMinimumSpan(axis));
            }
            req.minimum = minSpan;
        }
        return req;
    }

    /**
     * Target height from the last layoutMajorAxis1 call; -1 until the first one.
     */
    int targetSpanY = -1;

    private void safeHeightPreferenceChanged() {
        // A null child marks the change as coming from this view itself; only the height flag is
        // set.
        preferenceChanged(null, false, true);
    }

    private void safeWidthPreferenceChanged() {
        preferenceChanged(null, true, false);
    }


    /**
     * The public span queries delegate to their underscore variants.
     */
    public float getMaximumSpan(int axis) {
        return getMaximumSpan_(axis);
    }


    public float getMaximumSpan_(int axis) {

        // with word-wrap: break-word the width is taken from the CSS width
        if (
                axis == X_AXIS &&
                        ((((getElement().getAttributes().getAttribute("word-wrap") != null) &&
                                (getElement().getAttributes().getAttribute("word-wrap").equals("break-word")))
                                && getElement().getAttributes().isDefined("word-wrap") &&
                                getElement().getAttributes().containsAttribute("word-wrap", getElement().getAttributes().getAttribute("word-wrap")))
                                || (getAttributes().getAttribute("word-wrap") != null &&
                                getAttributes().getAttribute("word-wrap").equals("break-word"))))

        {

            // Break-word applies when the element itself defines word-wrap: break-word or the
            // resolved view attributes carry it. The span is then the CSS width plus left and
            // right padding: for example, width 200 with padding 5 and 5 gives 210.
            float width = getWidthCSSValue();
            // A width of -1 skips to the normal span below.
            if (width != -1) {
                float span = width + getLeftPadding() + getRightPadding();

                if (span != -1) {
                    return span;
                }
            }
        }

        float max_span = super.getMaximumSpan(axis);
        // WORKAROUND FOR JAVA 1.3.x bug
        if (axis == Y_AXIS && HTMLEditor.jvm_version.startsWith("1.3")) {

            // On 1.3 JVMs the maximum is raised to at least the minimum.
            float min_span = getMinimumSpan(axis);

            if (max_span < min_span) {
                max_span = min_span;
            }
        }

        return max_span;
    }


    public float getPreferredSpan(int axis) {
        return getPreferredSpan_(axis);
    }

    public float getPreferredSpan_(int axis) {

        if (
                axis == X_AXIS &&
                        ((((getElement().getAttributes().getAttribute("word-wrap") != null) &&
                                (getElement().getAttributes().getAttribute("word-wrap").equals("break-word")))
                                && getElement().getAttributes().isDefined("word-wrap") &&
                                getElement().getAttributes().containsAttribute("word-wrap", getElement().getAttributes().getAttribute("word-wrap")))
                                || (getAttributes().getAttribute("word-wrap") != null &&
                                getAttributes().getAttribute("word-wrap").equals("break-word"))))

        {
            // Same break-word rule as getMaximumSpan_, so the preferred and maximum widths agree
            // when a CSS width is given.
            float width = getWidthCSSValue();
            if (width != -1) {
                float span = width + getLeftPadding() + getRightPadding();

                if (span != -1) {
                    return span;
                }
            }
        }
        float prefSpan = super.getPreferredSpan(axis);

        // WORKAROUND FOR JAVA 1.3.x bug
        if (axis == Y_AXIS && HTMLEditor.jvm_version.startsWith("1.3")) {

            float min_span = getMinimumSpan(axis);

            if (prefSpan < min_span) {
                prefSpan = min_span;
            }
        }

        // For Y the height comes from getMaxSpan over all children, using the stored Y spans and
        // offsets, plus both vertical margins. prefSpan is therefore returned only for X.
        if (axis == Y_AXIS) {
            return getMaxSpan(0, getViewCount(), spans_Y, offsets_Y) + getTopMargin() + getBottomMargin();
        }

        return prefSpan;
    }

    public float getMinimumSpan(int axis) {
        return getMinimumSpan_(axis);
    }

    public float getMinimumSpan_(int axis) {
        if ((axis == X_AXIS) && ((((getElement().getAttributes().getAttribute("word-wrap") != null) &&
                (getElement().getAttributes().getAttribute("word-wrap").equals("break-word")))
                && getElement().getAttributes().isDefined("word-wrap") &&
                getElement().getAttributes().containsAttribute("word-wrap", getElement().getAttributes().getAttribute("word-wrap")))
                || (getAttributes().getAttribute("word-wrap") != null &&
                getAttributes().getAttribute("word-wrap").equals("break-word"))))

        {
            // With break-word the minimum width is the inherited one, the same result as the plain
            // case below.
            return(super.getMinimumSpan(X_AXIS));
        }

        // On 1.3 JVMs the minimum height is the children's minimum heights added up, matching
        // calculateMajorAxisRequirements.
        if ((axis == Y_AXIS) && HTMLEditor.jvm_version.startsWith("1.3")) {
            float minSpan = 0;
            for (int i = 0; i < getViewCount(); i++) {
                minSpan = minSpan + (getView(i).getMinimumSpan(axis));
            }
            return minSpan;
        }
        if (axis == Y_AXIS) {
            return super.getMinimumSpan(axis);
        }
        return super.getMinimumSpan(axis);
    }


    /**
     * Width requirements: the minimum is capped by the widest child minimum, and a CSS width fixes
     * the preferred and maximum widths.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        SizeRequirements result = super.calculateMinorAxisRequirements(axis, r);
        int min = 0;
        int count = getViewCount();

        // largest minimum span of the children
        for (int i = 0; i < count; i++) {
            View v = getView(i);
            min = Math.max((int) v.getMinimumSpan(axis), min);
        }

        // Lowers the inherited minimum to the widest child minimum when that is smaller; it is
        // never raised here.
        result.minimum = Math.min(result.minimum, min);

        // a CSS width in pixels is one screen pixel each, as for the block boxes
        float width = ObnotiaUtilities.getStyleSheetCSSWidthForView(getStyleSheet(), this);
        if (axis == X_AXIS && width != -1) {
            // The insets are taken off the CSS width, but the result never goes below the widest
            // child minimum. For example, width 150 with insets 10 and 6 gives 134, or 140 when a
            // child needs 140. Preferred and maximum are set to the same value.
            result.preferred = result.maximum = Math.max((int) width - getLeftInset() - getRightInset(), min);
        }

        return result;
    }

}

package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.FlowView;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Paragraph whose rows are Rows. Images floated left or right (CSS float or align) are put at
 * the start or end of their row, and the rows below them are narrowed for as long as the image
 * reaches down, so that the text flows beside it. The paragraph is at least as tall as its
 * floats. The CSS box (background, rounded corners, shadow, borders) is painted inside the
 * margins with CustomBoxPainter.
 */
public class CustomParagraphView extends javax.swing.text.html.ParagraphView {

    /** The paragraph holds an IMG element. */
    boolean containsImages;
    /** A row of the paragraph holds a floated image. */
    boolean containsAlignedImages;
    /** Allocation of the last paint. */
    Rectangle myAllocation;

    int justification;
    int tabBase;
    CustomBoxPainter boxPainter;

    public CustomParagraphView(Element elem) {
        super(elem);
        // Only the exact default strategy class is replaced. A FlowStrategy subclass set by the
        // superclass is kept.
        if (strategy.getClass() == FlowView.FlowStrategy.class) {
            strategy = new FloatFlowStrategy();
        }
    }

    /**
     * Flows the rows as usual and puts the floated images of each row at its ends.
     */
    static class FloatFlowStrategy extends FlowView.FlowStrategy {
        public void layout(FlowView fv) {
            ((CustomParagraphView) fv).containsAlignedImages = false;
            super.layout(fv);
        }

        protected int layoutRow(FlowView fv, int rowIndex, int pos) {
            int end = super.layoutRow(fv, rowIndex, pos);
            // Rows are searched for images only when the paragraph holds an IMG element.
            if (((CustomParagraphView) fv).containsImages) {
                ((Row) fv.getView(rowIndex)).findImageChildView();
            }
            return end;
        }
    }

    protected View createRow() {
        Row row = new Row(getElement());
        // The row starts with the current layout span. layout and layoutMinorAxis replace it
        // later.
        row.parentSpan = layoutSpan;
        return row;
    }

    protected void setJustification(int j) {
        justification = j;
        super.setJustification(j);
    }

    public int getJustification() {
        return justification;
    }

    /**
     * The insets (margin, border, padding) and the first line indent are taken in CSS pixels, one
     * screen pixel each, as the block boxes and the rulers take them (the style sheet's own box
     * painter would make a CSS pixel 1.3 screen pixels).
     */
    protected void setPropertiesFromAttributes() {
        super.setPropertiesFromAttributes();
        // Dropped so that the next paint builds a painter from the new attributes.
        boxPainter = null;
        AttributeSet a = getAttributes();
        if (a == null) {
            return;
        }
        Element e = getElement();
        setInsets((short) (getTopMargin() + ObnotiaUtilities.getCellTopBorderSize(a, e) + Math.max(0, ObnotiaUtilities.getTopPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getLeftMargin(this)) + ObnotiaUtilities.getCellLeftBorderSize(a, e) + Math.max(0, ObnotiaUtilities.getLeftPadding(this))),
                (short) (getBottomMargin() + ObnotiaUtilities.getCellBottomBorderSize(a, e) + Math.max(0, ObnotiaUtilities.getBottomPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getRightMargin(this)) + ObnotiaUtilities.getCellRightBorderSize(a, e) + Math.max(0, ObnotiaUtilities.getRightPadding(this))));
        float indent = ObnotiaUtilities.getLength(a.getAttribute(CSS.Attribute.TEXT_INDENT), this);
        // A length of -1 leaves the first line indent set by the superclass.
        if (indent != -1) {
            firstLineIndent = (int) indent;
        }
    }

    /**
     * A CSS width in pixels sets the width as in ParagraphView, one screen pixel each as the insets.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMinorAxisRequirements(axis, r);
        float width = ObnotiaUtilities.getStyleSheetCSSWidthForView(getStyleSheet(), this);
        if (axis == X_AXIS && width != -1) {
            // The CSS width includes the insets. With width 300 and insets 10 and 20, min,
            // preferred and max are all 270.
            r.minimum = r.preferred = r.maximum = (int) width - getLeftInset() - getRightInset();
        }
        return r;
    }

    boolean checkContainsImages() {
        Element e = getElement();
        for (int i = 0; i < e.getElementCount(); i++) {
            if (ObnotiaUtilities.matchNameAttribute(e.getElement(i), HTML.Tag.IMG)) {
                return true;
            }
        }
        return false;
    }

    protected void loadChildren(ViewFactory f) {
        // Set before the superclass builds rows, since layoutRow and getFloats read it.
        containsImages = checkContainsImages();
        super.loadChildren(f);
    }

    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        // As in loadChildren, recomputed before the superclass reflows the rows.
        containsImages = checkContainsImages();
        super.insertUpdate(e, a, f);
    }

    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        containsImages = checkContainsImages();
        super.removeUpdate(e, a, f);
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        containsImages = checkContainsImages();
        super.changedUpdate(e, a, f);
    }

    public int getTopMargin() {
        // A negative CSS margin counts as zero.
        return Math.max(0, ObnotiaUtilities.getTopMargin(this));
    }

    public int getBottomMargin() {
        return Math.max(0, ObnotiaUtilities.getBottomMargin(this));
    }

    public short getLeftInset() {
        return super.getLeftInset();
    }

    public short getRightInset() {
        return super.getRightInset();
    }

    public int getSpan(int axis, int childIndex) {
        return super.getSpan(axis, childIndex);
    }

    public int getOffset(int axis, int childIndex) {
        return super.getOffset(axis, childIndex);
    }

    /**
     * -1 when v is not a direct child.
     */
    int indexOfView(View v) {
        for (int i = 0; i < getViewCount(); i++) {
            if (getView(i) == v) {
                return i;
            }
        }
        return -1;
    }

    public boolean isVisible() {
        return super.isVisible() && !ObnotiaUtilities.isViewNotVisible(this, getStyleSheet());
    }

    // ---- floats and indents --------------------------------------------

    /**
     * Widths of the left and right floats of the rows above the given row that still reach down
     * to it, and the bottom of the lowest float of those rows.
     */
    int[] getFloats(int index) {
        // floats[0] is the left width, floats[1] the right width, floats[2] the lowest float
        // bottom from the paragraph top. Without an IMG all three stay 0.
        int[] floats = new int[3];
        if (!containsImages) {
            return floats;
        }
        // tops[r] is the top of row r. Rows 20 and 30 high give tops 0, 20, 50.
        int n = Math.min(index, getViewCount());
        int[] tops = new int[n + 1];
        for (int r = 0; r < n; r++) {
            tops[r + 1] = tops[r] + (int) getView(r).getPreferredSpan(Y_AXIS);
        }
        int top = tops[n];
        for (int r = 0; r < n; r++) {
            if (!(getView(r) instanceof Row)) {
                continue;
            }
            Row row = (Row) getView(r);
            int rowTop = tops[r];
            for (int i = 0; i < row.getViewCount(); i++) {
                View v = row.getView(i);
                boolean left = row.isLeftAlignedView(v);
                if (left || row.isRightAlignedView(v)) {
                    containsAlignedImages = true;
                    int bottom = rowTop + (int) v.getPreferredSpan(Y_AXIS);
                    // The lowest bottom counts every float above, even one ending before the given
                    // row.
                    floats[2] = Math.max(floats[2], bottom);
                    // Only floats reaching below the row's top narrow it. Widths of floats on the
                    // same side add up.
                    if (bottom > top) {
                        floats[left ? 0 : 1] += (int) v.getPreferredSpan(X_AXIS);
                    }
                }
            }
        }
        return floats;
    }

    /**
     * Indent of the first line: the row's own text indent, else the paragraph's.
     */
    int getTextIndent(int index) {
        // Only row 0 gets an indent. With no rows, or a first view that is not a Row, it is 0.
        if (index != 0 || getViewCount() == 0 || !(getView(0) instanceof Row)) {
            return 0;
        }
        int indent = ((Row) getView(0)).getTextIndent();
        // A negative indent counts as 0.
        return Math.max(0, indent > 0 ? indent : firstLineIndent);
    }

    public int getFlowStart(int index) {
        // The start moves right by the left floats reaching this row and, for row 0, by the
        // indent.
        return tabBase + getFloats(index)[0] + getTextIndent(index);
    }

    public int getFlowSpan(int index) {
        // An unbounded span is passed on as is. Subtracting floats from it would give a finite
        // width.
        if (layoutSpan == Integer.MAX_VALUE) {
            return layoutSpan;
        }
        int[] floats = getFloats(index);
        // Span 500, left float 120, right float 80, no indent gives 300. The result is never
        // negative.
        return Math.max(0, layoutSpan - floats[0] - floats[1] - getTextIndent(index));
    }

    /**
     * Tab stops are measured from the paragraph's left edge, as in the flow.
     */
    public float nextTabStop(float x, int tabOffset) {
        // The superclass works from tabBase as origin, so x is shifted in and the stop shifted
        // back.
        return super.nextTabStop(x - tabBase, tabOffset) + tabBase;
    }

    protected void layout(int width, int height) {
        // Rows get the new width before the superclass lays them out.
        for (int i = 0; i < getViewCount(); i++) {
            if (getView(i) instanceof Row) {
                ((Row) getView(i)).parentSpan = width;
            }
        }
        super.layout(width, height);
    }

    /**
     * The paragraph reaches down to the bottom of its lowest float.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMajorAxisRequirements(axis, r);
        if (axis == Y_AXIS && containsImages) {
            // Passing the row count covers every row, so [2] is the lowest float of the paragraph.
            int bottom = getFloats(getViewCount())[2];
            r.minimum = Math.max(r.minimum, bottom);
            r.preferred = Math.max(r.preferred, bottom);
            r.maximum = Math.max(r.maximum, bottom);
        }
        return r;
    }

    /**
     * Places each row within the space its floats and indent leave, aligned by the row; a row
     * holding a right float spans to the right edge.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
        if (axis != X_AXIS) {
            return;
        }
        for (int i = 0; i < getViewCount(); i++) {
            View v = getView(i);
            int[] floats = getFloats(i);
            int start = floats[0] + getTextIndent(i);
            int available = Math.max(0, targetSpan - start - floats[1]);
            int min = (int) v.getMinimumSpan(axis);
            // Caps the float maximum before the cast to int.
            int max = (int) Math.min(v.getMaximumSpan(axis), Integer.MAX_VALUE);
            if (max < available) {
                // A row narrower than the space is moved by its alignment. Space 300, row 200 and
                // alignment 0.5 give start plus 50.
                offsets[i] = start + (int) ((available - max) * v.getAlignment(axis));
                spans[i] = max;
            } else {
                offsets[i] = start;
                // A row never gets less than its minimum, even when that runs past a right float.
                spans[i] = Math.max(min, available);
            }
            if (v instanceof Row) {
                ((Row) v).parentSpan = targetSpan - offsets[i];
            }
        }
    }

    // ---- painting ------------------------------------------------------

    public void paint(Graphics g, Shape a) {
        Rectangle r = a.getBounds();
        myAllocation = new Rectangle(r);
        // Set before the visibility check, so hidden paragraphs also update the tab origin.
        tabBase = r.x + getLeftInset();
        if (!isVisible()) {
            return;
        }
        int left = Math.max(0, ObnotiaUtilities.getLeftMargin(this));
        int right = Math.max(0, ObnotiaUtilities.getRightMargin(this));
        Rectangle box = new Rectangle(r.x + left, r.y + getTopMargin(),
                r.width - left - right, r.height - getTopMargin() - getBottomMargin());
        // Rebuilt when the attributes differ from those the painter was made with.
        if (boxPainter == null || !boxPainter.attr.equals(getAttributes())) {
            boxPainter = new CustomBoxPainter(getAttributes(), getStyleSheet(), this);
        }
        boxPainter.paint(g, box.x, box.y, box.width, box.height, this);
        ObnotiaUtilities.paintViewBorder(this, box, g);

        // floats reach below their rows, so with floats every row is painted
        Rectangle clip = g.getClipBounds();
        int x = r.x + getLeftInset();
        int y = r.y + getTopInset();
        for (int i = 0; i < getViewCount(); i++) {
            Rectangle child = new Rectangle(x + getOffset(X_AXIS, i), y + getOffset(Y_AXIS, i),
                    getSpan(X_AXIS, i), getSpan(Y_AXIS, i));
            if (clip == null || containsAlignedImages || child.intersects(clip)
                    || (child.height == 0 && child.y >= clip.y && child.y <= clip.y + clip.height)) {
                paintChild(g, child, i);
            }
        }
    }
}

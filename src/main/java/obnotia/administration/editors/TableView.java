package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The editor's table. It builds its own rows (TR) and cells (TD, TH as CustomTableCelView) and
 * lays the cells out on a grid of columns, with colspan and rowspan, cell spacing (cellspacing
 * or border-spacing, none when borders collapse) and the table's CSS or HTML width. Its insets
 * hold the margins, border and padding; the box inside the margins is painted with
 * CustomBoxPainter and ObnotiaUtilities.paintViewBorder.
 */
public class TableView extends javax.swing.text.TableView implements ViewFactory {

    /** Cells draw a dashed outline in the editor (not in the preview). */
    boolean paintInvisibleCells;
    AttributeSet attr;
    int cellSpacing;
    CustomBoxPainter boxPainter;

    public TableView(Element elem) {
        this(elem, true);
    }

    public TableView(Element elem, boolean paintInvisibleCells) {
        super(elem);
        this.paintInvisibleCells = paintInvisibleCells;
    }

    // ---- views ---------------------------------------------------------

    public ViewFactory getViewFactory() {
        return this;
    }

    public View create(Element elem) {
        Object o = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (o == HTML.Tag.TR) {
            return createTableRow(elem);
        }
        if (o == HTML.Tag.TD || o == HTML.Tag.TH) {
            CustomTableCelView cell = new CustomTableCelView(elem);
            cell.paintInvisibleCells = paintInvisibleCells;
            return cell;
        }
        View p = getParent();
        if (p != null && p.getViewFactory() != null) {
            return p.getViewFactory().create(elem);
        }
        return null;
    }

    protected javax.swing.text.TableView.TableRow createTableRow(Element elem) {
        return new TableRow(elem);
    }

    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.insertUpdate(e, a, this);
    }

    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.removeUpdate(e, a, this);
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        setPropertiesFromAttributes();
        super.changedUpdate(e, a, this);
    }

    // ---- attributes ----------------------------------------------------

    StyleSheet getStyleSheet() {
        return ((HTMLDocument) getDocument()).getStyleSheet();
    }

    public AttributeSet getAttributes() {
        if (attr == null) {
            attr = getStyleSheet().getViewAttributes(this);
        }
        return attr;
    }

    public void setParent(View parent) {
        super.setParent(parent);
        if (parent != null) {
            setPropertiesFromAttributes();
        }
    }

    void setPropertiesFromAttributes() {
        attr = getStyleSheet().getViewAttributes(this);
        boxPainter = null;
        Element e = getElement();
        setInsets((short) (Math.max(0, ObnotiaUtilities.getTopMargin(this)) + ObnotiaUtilities.getCellTopBorderSize(attr, e) + Math.max(0, ObnotiaUtilities.getTopPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getLeftMargin(this)) + ObnotiaUtilities.getCellLeftBorderSize(attr, e) + Math.max(0, ObnotiaUtilities.getLeftPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getBottomMargin(this)) + ObnotiaUtilities.getCellBottomBorderSize(attr, e) + Math.max(0, ObnotiaUtilities.getBottomPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getRightMargin(this)) + ObnotiaUtilities.getCellRightBorderSize(attr, e) + Math.max(0, ObnotiaUtilities.getRightPadding(this))));
        cellSpacing = 2;
        Object spacing = e.getAttributes().getAttribute(HTML.Attribute.CELLSPACING);
        if (spacing == null) {
            spacing = attr.getAttribute(CSS.getAttribute("border-spacing"));
        }
        if (spacing != null) {
            cellSpacing = Math.max(0, (int) ObnotiaUtilities.getNumberFromCSString(spacing.toString()));
        }
        if ("collapse".equals(getValue("border-collapse"))) {
            cellSpacing = 0;
        }
    }

    String getValue(String name) {
        Object value = getAttributes().getAttribute(name);
        if (value == null) {
            value = getElement().getAttributes().getAttribute(name);
        }
        return (value == null) ? null : value.toString().trim().toLowerCase();
    }

    // ---- layout --------------------------------------------------------

    /**
     * Columns share the width left by the cell spacing, which also comes before each column.
     */
    protected void layoutColumns(int targetSpan, int[] offsets, int[] spans, SizeRequirements[] reqs) {
        int n = reqs.length;
        super.layoutColumns(Math.max(0, targetSpan - (n + 1) * cellSpacing), offsets, spans, reqs);
        for (int i = 0; i < n; i++) {
            offsets[i] += (i + 1) * cellSpacing;
        }
    }

    /**
     * The sum of the columns and the spacing; a table without a CSS or HTML width does not
     * grow beyond its preferred width, one with a pixel width keeps it.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMinorAxisRequirements(axis, r);
        int columns = 0;
        for (int i = 0; i < getViewCount(); i++) {
            if (getView(i) instanceof javax.swing.text.TableView.TableRow) {
                columns = Math.max(columns, ((TableRow) getView(i)).getColumnsCount());
            }
        }
        int spacing = (columns + 1) * cellSpacing;
        r.minimum += spacing;
        r.preferred += spacing;
        Object width = getAttributes().getAttribute(CSS.Attribute.WIDTH);
        if (width == null) {
            width = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
        }
        String w = (width == null) ? "" : width.toString().trim();
        float px = w.endsWith("%") ? -1 : ObnotiaUtilities.getNumberFromCSString(w);
        if (px > 0) {
            px -= getLeftInset() + getRightInset();
            r.preferred = Math.max(r.minimum, (int) px);
            r.maximum = r.preferred;
        } else if (w.endsWith("%")) {
            r.maximum = Integer.MAX_VALUE;
        } else {
            r.maximum = r.preferred;
        }
        String align = (String) getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
        if ("center".equalsIgnoreCase(align) || ("auto".equals(getValue("margin-left")) && "auto".equals(getValue("margin-right")))) {
            r.alignment = 0.5f;
        } else if ("right".equalsIgnoreCase(align)) {
            r.alignment = 1f;
        }
        return r;
    }

    /**
     * Heights of the children: rows as tall as their single-row cells, the last row of a
     * rowspan made tall enough for the spanning cell.
     */
    int[] getRowHeights() {
        int n = getViewCount();
        int[] heights = new int[n];
        for (int i = 0; i < n; i++) {
            heights[i] = (int) getView(i).getPreferredSpan(Y_AXIS);
        }
        for (int i = 0; i < n; i++) {
            View row = getView(i);
            if (!(row instanceof TableRow)) {
                continue;
            }
            for (int c = 0; c < row.getViewCount(); c++) {
                View cell = row.getView(c);
                int last = Math.min(n, i + getRowSpan(cell)) - 1;
                if (last > i) {
                    int spanned = (last - i) * cellSpacing;
                    for (int j = i; j <= last; j++) {
                        spanned += heights[j];
                    }
                    int needed = (int) cell.getPreferredSpan(Y_AXIS);
                    if (needed > spanned) {
                        heights[last] += needed - spanned;
                    }
                }
            }
        }
        return heights;
    }

    static int getRowSpan(View cell) {
        Object s = cell.getElement().getAttributes().getAttribute(HTML.Attribute.ROWSPAN);
        try {
            return (s == null) ? 1 : Math.max(1, Integer.parseInt(s.toString().trim()));
        } catch (NumberFormatException nfe) {
            return 1;
        }
    }

    static int getColSpan(View cell) {
        Object s = cell.getElement().getAttributes().getAttribute(HTML.Attribute.COLSPAN);
        try {
            return (s == null) ? 1 : Math.max(1, Integer.parseInt(s.toString().trim()));
        } catch (NumberFormatException nfe) {
            return 1;
        }
    }

    int getSpacingBefore(int index) {
        return (getView(index) instanceof TableRow) ? cellSpacing : 0;
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        if (r == null) {
            r = new SizeRequirements();
        }
        long total = 0;
        int[] heights = getRowHeights();
        for (int i = 0; i < heights.length; i++) {
            total += heights[i] + getSpacingBefore(i);
        }
        if (heights.length > 0) {
            total += cellSpacing;
        }
        r.minimum = r.preferred = r.maximum = (int) Math.min(total, Integer.MAX_VALUE);
        r.alignment = 0.5f;
        return r;
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int[] heights = getRowHeights();
        int y = 0;
        for (int i = 0; i < heights.length; i++) {
            y += getSpacingBefore(i);
            offsets[i] = y;
            spans[i] = heights[i];
            y += heights[i];
        }
        for (int i = 0; i < getViewCount(); i++) {
            if (getView(i) instanceof TableRow) {
                ((TableRow) getView(i)).layoutChanged(Y_AXIS);
            }
        }
    }

    int getChildSpan(int axis, int index) {
        return getSpan(axis, index);
    }

    // ---- painting ------------------------------------------------------

    /**
     * The table's box: the allocation without the margins and a caption.
     */
    public Rectangle getCorrectPaintAllocation(Rectangle a) {
        int top = Math.max(0, ObnotiaUtilities.getTopMargin(this));
        int left = Math.max(0, ObnotiaUtilities.getLeftMargin(this));
        int bottom = Math.max(0, ObnotiaUtilities.getBottomMargin(this));
        int right = Math.max(0, ObnotiaUtilities.getRightMargin(this));
        Rectangle box = new Rectangle(a.x + left, a.y + top, a.width - left - right, a.height - top - bottom);
        for (int i = 0; i < getViewCount(); i++) {
            if (!(getView(i) instanceof TableRow)) {
                int h = getSpan(Y_AXIS, i);
                if (getOffset(Y_AXIS, i) == 0) {
                    box.y += h;
                }
                box.height -= h;
            }
        }
        return box;
    }

    public void paint(Graphics g, Shape allocation) {
        Rectangle a = allocation.getBounds();
        Rectangle box = getCorrectPaintAllocation(a);
        if (boxPainter == null || !boxPainter.attr.equals(getAttributes())) {
            boxPainter = new CustomBoxPainter(getAttributes(), getStyleSheet(), this);
        }
        boxPainter.paint(g, box.x, box.y, box.width, box.height, this);
        ObnotiaUtilities.paintViewBorder(this, box, g);
        Rectangle clip = g.getClipBounds();
        for (int i = 0; i < getViewCount(); i++) {
            Rectangle child = new Rectangle(a.x + getLeftInset() + getOffset(X_AXIS, i), a.y + getTopInset() + getOffset(Y_AXIS, i),
                    getSpan(X_AXIS, i), getSpan(Y_AXIS, i));
            // rows are painted whenever they are near the clip, since rowspan cells reach below
            if (clip == null || (child.y <= clip.y + clip.height && child.x <= clip.x + clip.width)) {
                paintChild(g, child, i);
            }
        }
    }

    /**
     * A table row. Its height comes from the cells that span one row; a cell spanning several
     * rows reaches over them and the spacing between them.
     */
    class TableRow extends javax.swing.text.TableView.TableRow {
        AttributeSet rowAttr;
        CustomBoxPainter rowPainter;

        TableRow(Element elem) {
            super(elem);
        }

        public AttributeSet getAttributes() {
            if (rowAttr == null) {
                rowAttr = getStyleSheet().getViewAttributes(this);
            }
            return rowAttr;
        }

        public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
            rowAttr = null;
            rowPainter = null;
            super.changedUpdate(e, a, f);
        }

        int getColumnsCount() {
            int columns = 0;
            for (int i = 0; i < getViewCount(); i++) {
                columns += getColSpan(getView(i));
            }
            return columns;
        }

        protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
            if (r == null) {
                r = new SizeRequirements();
            }
            int pref = 0;
            for (int i = 0; i < getViewCount(); i++) {
                View cell = getView(i);
                if (axis != Y_AXIS || getRowSpan(cell) == 1) {
                    pref = Math.max(pref, (int) cell.getPreferredSpan(axis));
                }
            }
            r.minimum = r.preferred = pref;
            r.maximum = Integer.MAX_VALUE;
            r.alignment = 0.5f;
            return r;
        }

        /**
         * A cell spanning several columns also covers the spacing between them.
         */
        protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            super.layoutMajorAxis(targetSpan, axis, offsets, spans);
            for (int c = 0; c < getViewCount(); c++) {
                spans[c] += (getColSpan(getView(c)) - 1) * cellSpacing;
            }
        }

        protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            TableView table = TableView.this;
            int index = -1;
            for (int i = 0; i < table.getViewCount(); i++) {
                if (table.getView(i) == this) {
                    index = i;
                }
            }
            for (int c = 0; c < getViewCount(); c++) {
                offsets[c] = 0;
                spans[c] = targetSpan;
                int last = Math.min(table.getViewCount(), index + getRowSpan(getView(c))) - 1;
                for (int j = index + 1; j <= last && index >= 0; j++) {
                    spans[c] += table.cellSpacing + table.getChildSpan(Y_AXIS, j);
                }
            }
        }

        public void paint(Graphics g, Shape allocation) {
            Rectangle a = allocation.getBounds();
            if (rowPainter == null || !rowPainter.attr.equals(getAttributes())) {
                rowPainter = new CustomBoxPainter(getAttributes(), getStyleSheet(), this);
            }
            rowPainter.paint(g, a.x, a.y, a.width, a.height, this);
            for (int i = 0; i < getViewCount(); i++) {
                Rectangle cell = new Rectangle(a.x + getOffset(X_AXIS, i), a.y + getOffset(Y_AXIS, i),
                        getSpan(X_AXIS, i), getSpan(Y_AXIS, i));
                paintChild(g, cell, i);
            }
        }
    }
}

/*
 * Lays out and paints an HTML table in the editor on a column grid of its own. The table acts as
 * its own view factory, so TR elements become inner TableRow views and TD/TH elements become
 * CustomTableCelView cells. updateColumns assigns each cell its first column,
 * calculateColumnRequirements sizes the columns, and layoutColumns turns them into offsets that
 * each row reads when placing its cells. Heights flow the other way: getRowHeights sizes the rows,
 * and each row stretches its rowspan cells over the heights the table laid out. The gridValid flag
 * and the column arrays are shared with the rows, which clear the flag when their cells or
 * attributes change.
 */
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
    /**
     * View attributes from the style sheet, read lazily by getAttributes and reread in
     * setPropertiesFromAttributes.
     */
    AttributeSet attr;
    /**
     * Gap in pixels before each column and row and after the last one; 2 unless cellspacing or
     * border-spacing is given, and 0 when borders collapse.
     */
    int cellSpacing;
    /**
     * Rebuilt in paint whenever it is null or its attributes differ from the current ones.
     */
    CustomBoxPainter boxPainter;

    public TableView(Element elem) {
        this(elem, true);
    }

    /**
     * The flag is handed to every TD/TH cell built in create.
     */
    public TableView(Element elem, boolean paintInvisibleCells) {
        super(elem);
        this.paintInvisibleCells = paintInvisibleCells;
    }

    // ---- views ---------------------------------------------------------

    public ViewFactory getViewFactory() {
        // Returning this makes rows and cells inside the table be built by create here rather than
        // by the document's factory.
        return this;
    }

    /**
     * TR gives a TableRow and TD/TH give a cell; any other child is built by the parent's factory,
     * and the result is null when the parent has none.
     */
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
        // Passes this instead of f, so views for inserted elements come from create.
        super.insertUpdate(e, a, this);
    }

    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        super.removeUpdate(e, a, this);
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        // The grid and the attributes, insets and spacing are reset before super relays out, so
        // that relayout already uses the new values.
        gridValid = false;
        setPropertiesFromAttributes();
        super.changedUpdate(e, a, this);
    }

    // ---- attributes ----------------------------------------------------

    StyleSheet getStyleSheet() {
        // Requires the view's document to be an HTMLDocument; any other document makes this cast
        // fail.
        return ((HTMLDocument) getDocument()).getStyleSheet();
    }

    public AttributeSet getAttributes() {
        // Computed on first use; setPropertiesFromAttributes replaces it later.
        if (attr == null) {
            attr = getStyleSheet().getViewAttributes(this);
        }
        return attr;
    }

    public void setParent(View parent) {
        super.setParent(parent);
        // Attributes, insets and spacing are read once the view is attached; detaching with a null
        // parent reads nothing.
        if (parent != null) {
            setPropertiesFromAttributes();
        }
    }

    void setPropertiesFromAttributes() {
        attr = getStyleSheet().getViewAttributes(this);
        boxPainter = null;
        Element e = getElement();
        // Each inset is margin plus border plus padding, with negative margins and paddings
        // counted as 0; a top margin of 4, border of 1 and padding of 2 give a top inset of 7. The
        // short cast wraps sums above 32767.
        setInsets((short) (Math.max(0, ObnotiaUtilities.getTopMargin(this)) + ObnotiaUtilities.getCellTopBorderSize(attr, e) + Math.max(0, ObnotiaUtilities.getTopPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getLeftMargin(this)) + ObnotiaUtilities.getCellLeftBorderSize(attr, e) + Math.max(0, ObnotiaUtilities.getLeftPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getBottomMargin(this)) + ObnotiaUtilities.getCellBottomBorderSize(attr, e) + Math.max(0, ObnotiaUtilities.getBottomPadding(this))),
                (short) (Math.max(0, ObnotiaUtilities.getRightMargin(this)) + ObnotiaUtilities.getCellRightBorderSize(attr, e) + Math.max(0, ObnotiaUtilities.getRightPadding(this))));
        cellSpacing = 2;
        // The element's cellspacing attribute wins over CSS border-spacing; a negative result
        // becomes 0.
        Object spacing = getElementValue(HTML.Attribute.CELLSPACING);
        if (spacing == null) {
            spacing = attr.getAttribute(CSS.getAttribute("border-spacing"));
        }
        if (spacing != null) {
            cellSpacing = Math.max(0, (int) ObnotiaUtilities.getNumberFromCSString(spacing.toString()));
        }
        // Collapsed borders override both the default and any given spacing.
        if ("collapse".equals(getValue("border-collapse"))) {
            cellSpacing = 0;
        }
    }

    /**
     * An attribute the table element itself defines (element attributes resolve through the
     * enclosing elements).
     */
    Object getElementValue(Object key) {
        // isDefined looks only at the element's own set, so a value found only on an ancestor
        // gives null.
        AttributeSet a = getElement().getAttributes();
        return a.isDefined(key) ? a.getAttribute(key) : null;
    }

    /**
     * CSS view attributes come first, then the element's own attributes; a value of " Auto " comes
     * back as "auto", and null means neither defines it.
     */
    String getValue(String name) {
        Object value = getAttributes().getAttribute(name);
        if (value == null) {
            value = getElementValue(name);
        }
        return (value == null) ? null : value.toString().trim().toLowerCase();
    }

    // ---- grid ----------------------------------------------------------

    boolean gridValid;
    /**
     * These arrays are indexed by column and are reallocated by updateColumns whenever gridValid
     * is false.
     */
    SizeRequirements[] columnRequirements = new SizeRequirements[0];
    int[] columnOffsets = new int[0];
    int[] columnSpans = new int[0];
    /** The cell that gives each column its CSS width (pixels or percent of the table's), or null. */
    CustomLayoutBoxView[] columnWidthCells = new CustomLayoutBoxView[0];
    SizeRequirements totalRequirements = new SizeRequirements();

    public void replace(int offset, int length, View[] views) {
        // Adding or removing rows changes the column layout, so the grid must be rebuilt.
        super.replace(offset, length, views);
        gridValid = false;
    }

    /**
     * Gives each cell its first column: the first one of its row not taken by a cell spanning
     * from the left or from a row above.
     */
    void updateColumns() {
        if (gridValid) {
            return;
        }
        // One bit set per grid row marks the columns already occupied, including those taken by
        // rowspan cells from rows above.
        java.util.List<java.util.BitSet> taken = new java.util.ArrayList<java.util.BitSet>();
        int columns = 0;
        int r = 0;
        for (int i = 0; i < getViewCount(); i++) {
            if (!(getView(i) instanceof TableRow)) {
                continue;
            }
            TableRow row = (TableRow) getView(i);
            row.columns = new int[row.getViewCount()];
            int col = 0;
            for (int c = 0; c < row.getViewCount(); c++) {
                // If cell A in row 0 has rowspan 2 at column 0, then the first cell of row 1 skips
                // column 0 and lands in column 1.
                while (getTaken(taken, r).get(col)) {
                    col++;
                }
                row.columns[c] = col;
                int rowSpan = getRowSpan(row.getView(c)), colSpan = getColSpan(row.getView(c));
                for (int j = r; j < r + rowSpan; j++) {
                    // Marks colSpan columns in every row the cell covers; rows past the last
                    // TableRow still get bits, but no row reads them.
                    getTaken(taken, j).set(col, col + colSpan);
                }
                col += colSpan;
            }
            // length() is the highest set bit plus one, so the column count is the rightmost
            // occupied column plus one, taken over all rows.
            columns = Math.max(columns, getTaken(taken, r).length());
            r++;
        }
        // Fresh arrays drop the old requirements and width cells, so they hold nothing until
        // calculateColumnRequirements runs.
        columnRequirements = new SizeRequirements[columns];
        for (int i = 0; i < columns; i++) {
            columnRequirements[i] = new SizeRequirements();
        }
        columnOffsets = new int[columns];
        columnSpans = new int[columns];
        columnWidthCells = new CustomLayoutBoxView[columns];
        gridValid = true;
    }

    /**
     * Appends empty bit sets until the row exists, so callers may index past the current end.
     */
    static java.util.BitSet getTaken(java.util.List<java.util.BitSet> taken, int row) {
        while (taken.size() <= row) {
            taken.add(new java.util.BitSet());
        }
        return taken.get(row);
    }

    /**
     * Column requirements from the cells spanning one column, then widened where a cell
     * spanning several columns needs more than they give.
     */
    void calculateColumnRequirements(int axis) {
        // Reset on every call so the requirements reflect only the current cells.
        for (SizeRequirements req : columnRequirements) {
            req.minimum = 0;
            req.preferred = 0;
            req.maximum = Integer.MAX_VALUE;
        }
        // Pass 0 sizes columns from single-column cells; pass 1 then widens them only for what
        // spanning cells need beyond that.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < getViewCount(); i++) {
                if (!(getView(i) instanceof TableRow)) {
                    continue;
                }
                TableRow row = (TableRow) getView(i);
                for (int c = 0; c < row.getViewCount(); c++) {
                    View cell = row.getView(c);
                    int col = row.columns[c];
                    // The span is clipped to the columns that exist.
                    int n = Math.min(getColSpan(cell), columnRequirements.length - col);
                    if (n == 1 && pass == 0) {
                        SizeRequirements req = columnRequirements[col];
                        req.minimum = Math.max(req.minimum, (int) cell.getMinimumSpan(axis));
                        req.preferred = Math.max(req.preferred, (int) cell.getPreferredSpan(axis));
                        // A later row's cell with a CSS width replaces an earlier one as the
                        // column's width cell.
                        if (cell instanceof CustomLayoutBoxView && cell.getAttributes().getAttribute(CSS.Attribute.WIDTH) != null) {
                            columnWidthCells[col] = (CustomLayoutBoxView) cell;
                        }
                    } else if (n > 1 && pass == 1) {
                        int min = 0, pref = 0, spacing = (n - 1) * cellSpacing;
                        for (int j = col; j < col + n; j++) {
                            min += columnRequirements[j].minimum;
                            pref += columnRequirements[j].preferred;
                        }
                        // A cell over 3 columns whose minimum is 110, with spacing 2, has 4 pixels
                        // of inner spacing; if the columns' minimums sum to 100, addMin is 6, or 2
                        // per column.
                        int addMin = Math.max(0, (int) cell.getMinimumSpan(axis) - spacing - min);
                        int addPref = Math.max(0, (int) cell.getPreferredSpan(axis) - spacing - pref);
                        for (int j = col; j < col + n; j++) {
                            // the last column takes the remainder of the division
                            boolean last = j == col + n - 1;
                            // With addMin 7 over 3 columns, the columns get 2, 2 and 3.
                            columnRequirements[j].minimum += addMin / n + (last ? addMin % n : 0);
                            // Keeps preferred from dropping below the minimum just raised.
                            columnRequirements[j].preferred = Math.max(columnRequirements[j].preferred + addPref / n + (last ? addPref % n : 0), columnRequirements[j].minimum);
                        }
                    }
                }
            }
        }
        for (SizeRequirements req : columnRequirements) {
            // Ensures every column's preferred width is at least its minimum.
            req.preferred = Math.max(req.preferred, req.minimum);
        }
    }

    // ---- layout --------------------------------------------------------

    /**
     * Columns share the width left by the cell spacing, which also comes before each column. A
     * column whose cell gives a width keeps that width (at least its minimum).
     */
    protected void layoutColumns(int targetSpan, int[] offsets, int[] spans, SizeRequirements[] reqs) {
        int n = reqs.length;
        for (int i = 0; i < n; i++) {
            CustomLayoutBoxView cell = columnWidthCells[i];
            // Only columns with a width cell are fixed; for the others width is -1 and they stay
            // flexible.
            float width = (cell == null) ? -1 : cell.resolveLength(cell.getAttributes().getAttribute(CSS.Attribute.WIDTH), targetSpan);
            if (width > 0) {
                // Raising maximum to the same value keeps calculateTiledPositions from stretching
                // the column beyond its given width. This change persists in reqs until the next
                // call to calculateColumnRequirements.
                reqs[i].preferred = reqs[i].maximum = Math.max(reqs[i].minimum, (int) width);
            }
        }
        // With a target of 300, 3 columns and spacing 2, the columns share 292 pixels. Each offset
        // is then shifted by 2, 4 and 6, so every column starts after its own gap.
        SizeRequirements.calculateTiledPositions(Math.max(0, targetSpan - (n + 1) * cellSpacing), null, reqs, offsets, spans);
        for (int i = 0; i < n; i++) {
            offsets[i] += (i + 1) * cellSpacing;
        }
    }

    /**
     * Rows get the whole width and lay their cells out on the columns; a caption is aligned.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        // Column data must exist before it is read; the requirements come from
        // calculateMinorAxisRequirements.
        updateColumns();
        layoutColumns(targetSpan, columnOffsets, columnSpans, columnRequirements);
        for (int i = 0; i < getViewCount(); i++) {
            View v = getView(i);
            if (v instanceof TableRow) {
                ((TableRow) v).layoutChanged(X_AXIS);
                offsets[i] = 0;
                spans[i] = targetSpan;
            } else {
                // A non-row child such as a caption is clipped to the target width, kept at least
                // at its minimum (also capped at the target), and placed by its alignment: with a
                // target of 400, a maximum of 300 and an alignment of 0.5, its offset is 50.
                int max = (int) Math.min(v.getMaximumSpan(axis), targetSpan);
                spans[i] = Math.max(max, Math.min((int) v.getMinimumSpan(axis), targetSpan));
                offsets[i] = (int) ((targetSpan - spans[i]) * v.getAlignment(axis));
            }
        }
    }

    /**
     * The sum of the columns and the spacing; a table without a CSS or HTML width does not
     * grow beyond its preferred width, one with a pixel width keeps it.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
        if (r == null) {
            r = new SizeRequirements();
        }
        updateColumns();
        calculateColumnRequirements(axis);
        // Long sums keep many wide columns from overflowing before the result is capped at
        // Integer.MAX_VALUE.
        long min = 0, pref = 0;
        for (SizeRequirements req : columnRequirements) {
            min += req.minimum;
            pref += req.preferred;
        }
        // n columns have n + 1 gaps; 3 columns with spacing 2 add 8.
        int spacing = (columnRequirements.length + 1) * cellSpacing;
        r.minimum = (int) Math.min(min + spacing, Integer.MAX_VALUE);
        r.preferred = (int) Math.min(pref + spacing, Integer.MAX_VALUE);
        r.alignment = 0;
        Object width = getAttributes().getAttribute(CSS.Attribute.WIDTH);
        if (width == null) {
            width = getElementValue(HTML.Attribute.WIDTH);
        }
        String w = (width == null) ? "" : width.toString().trim();
        // A percent width is not read as pixels, so only a positive pixel width takes the first
        // branch.
        float px = w.endsWith("%") ? -1 : ObnotiaUtilities.getNumberFromCSString(w);
        if (px > 0) {
            // The requirement covers the area inside the insets: width 500 with insets of 10 on
            // each side gives 480, but never less than the minimum.
            px -= getLeftInset() + getRightInset();
            r.preferred = Math.max(r.minimum, (int) px);
            r.maximum = r.preferred;
        } else if (w.endsWith("%")) {
            // Only a percent width lets the table stretch without limit.
            r.maximum = Integer.MAX_VALUE;
        } else {
            r.maximum = r.preferred;
        }
        Object align = getElementValue(HTML.Attribute.ALIGN);
        // String.valueOf turns a missing align into "null", which matches neither value; both
        // margins set to auto also center the table.
        if ("center".equalsIgnoreCase(String.valueOf(align)) || ("auto".equals(getValue("margin-left")) && "auto".equals(getValue("margin-right")))) {
            r.alignment = 0.5f;
        } else if ("right".equalsIgnoreCase(String.valueOf(align))) {
            r.alignment = 1f;
        }
        // Each row reuses these totals as its own width requirement, so every row asks for exactly
        // the table's width.
        totalRequirements = new SizeRequirements(r.minimum, r.preferred, r.maximum, 0);
        return r;
    }

    /**
     * Heights of the children: rows as tall as their single-row cells, the last row of a
     * rowspan made tall enough for the spanning cell.
     */
    int[] getRowHeights() {
        // Indexed by child, including non-row children such as a caption.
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
                // The last row the cell covers, clipped to the table's last child.
                int last = Math.min(n, i + getRowSpan(cell)) - 1;
                if (last > i) {
                    // Rows of 30 and 30 with spacing 2 give 62; a cell that needs 80 adds 18 to
                    // the last row, making it 48.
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

    static int getSpanAttribute(View cell, HTML.Attribute key) {
        AttributeSet a = cell.getElement().getAttributes();
        try {
            // A missing, non-numeric or below-1 value gives 1, so rowspan="0" and "abc" both count
            // as 1.
            return a.isDefined(key) ? Math.max(1, Integer.parseInt(a.getAttribute(key).toString().trim())) : 1;
        } catch (NumberFormatException nfe) {
            return 1;
        }
    }

    static int getRowSpan(View cell) {
        return getSpanAttribute(cell, HTML.Attribute.ROWSPAN);
    }

    static int getColSpan(View cell) {
        return getSpanAttribute(cell, HTML.Attribute.COLSPAN);
    }

    int getSpacingBefore(int index) {
        // Only rows get spacing before them; a caption sits flush.
        return (getView(index) instanceof TableRow) ? cellSpacing : 0;
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        if (r == null) {
            r = new SizeRequirements();
        }
        long total = 0;
        int[] heights = getRowHeights();
        for (int i = 0; i < heights.length; i++) {
            // Rows of 20 and 30 with spacing 2 give 2 + 20 + 2 + 30, plus 2 after the last row,
            // for 56.
            total += heights[i] + getSpacingBefore(i);
        }
        if (heights.length > 0) {
            total += cellSpacing;
        }
        // Equal minimum, preferred and maximum mean the table never stretches vertically.
        r.minimum = r.preferred = r.maximum = (int) Math.min(total, Integer.MAX_VALUE);
        r.alignment = 0.5f;
        return r;
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int[] heights = getRowHeights();
        int y = 0;
        for (int i = 0; i < heights.length; i++) {
            // Offsets include the spacing before each row, so the rows' rowspan stretching can add
            // it back in.
            y += getSpacingBefore(i);
            offsets[i] = y;
            spans[i] = heights[i];
            y += heights[i];
        }
        for (int i = 0; i < getViewCount(); i++) {
            // Rows redo their vertical layout after the table, because rowspan cells read the
            // spans just set here.
            if (getView(i) instanceof TableRow) {
                ((TableRow) getView(i)).layoutChanged(Y_AXIS);
            }
        }
    }

    int getChildSpan(int axis, int index) {
        // Lets TableRow read the height the table laid out for child index.
        return getSpan(axis, index);
    }

    // ---- painting ------------------------------------------------------

    /**
     * The table's box: the allocation without the margins and a caption.
     */
    public Rectangle getCorrectPaintAllocation(Rectangle a) {
        // Negative margins count as 0, as they do in the insets.
        int top = Math.max(0, ObnotiaUtilities.getTopMargin(this));
        int left = Math.max(0, ObnotiaUtilities.getLeftMargin(this));
        int bottom = Math.max(0, ObnotiaUtilities.getBottomMargin(this));
        int right = Math.max(0, ObnotiaUtilities.getRightMargin(this));
        Rectangle box = new Rectangle(a.x + left, a.y + top, a.width - left - right, a.height - top - bottom);
        for (int i = 0; i < getViewCount(); i++) {
            // A non-row child such as a caption is left out of the box; at offset 0 it is above
            // the rows, so with height 20 the box moves down by 20 and loses 20 in height.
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
        // The painter is rebuilt when it does not exist yet or the attributes have changed since
        // the last paint.
        if (boxPainter == null || !boxPainter.attr.equals(getAttributes())) {
            boxPainter = new CustomBoxPainter(getAttributes(), getStyleSheet(), this);
        }
        boxPainter.paint(g, box.x, box.y, box.width, box.height, this);
        ObnotiaUtilities.paintViewBorder(this, box, g);
        Rectangle clip = g.getClipBounds();
        for (int i = 0; i < getViewCount(); i++) {
            // Child positions are relative to the inside of the insets.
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
        /**
         * Cached view attributes, cleared when the row changes.
         */
        AttributeSet rowAttr;
        CustomBoxPainter rowPainter;
        /** First column of each cell. */
        int[] columns = new int[0];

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
            // A change to a row invalidates the table's shared grid, not just this row.
            gridValid = false;
            rowAttr = null;
            rowPainter = null;
            super.changedUpdate(e, a, f);
        }

        public void replace(int offset, int length, View[] views) {
            super.replace(offset, length, views);
            // Adding or removing cells shifts the columns of later cells, so the table's grid must
            // be rebuilt.
            gridValid = false;
        }

        protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
            // A row's width requirement copies the table's totals; before the table computes them
            // they are all 0.
            return new SizeRequirements(totalRequirements.minimum, totalRequirements.preferred, totalRequirements.maximum, 0);
        }

        protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
            if (r == null) {
                r = new SizeRequirements();
            }
            int pref = 0;
            for (int i = 0; i < getViewCount(); i++) {
                View cell = getView(i);
                // On the Y axis, cells spanning several rows are skipped; their height is added to
                // a row by the table's getRowHeights.
                if (axis != Y_AXIS || getRowSpan(cell) == 1) {
                    pref = Math.max(pref, (int) cell.getPreferredSpan(axis));
                }
            }
            r.minimum = r.preferred = pref;
            // An unlimited maximum lets the table give the row more height than its cells need.
            r.maximum = Integer.MAX_VALUE;
            r.alignment = 0.5f;
            return r;
        }

        /**
         * A cell spanning several columns also covers the spacing between them.
         */
        protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            updateColumns();
            for (int c = 0; c < getViewCount(); c++) {
                // The column is clipped to the last one; with no columns, col is -1 and the cell
                // gets offset and span 0.
                int col = Math.min(columns[c], columnSpans.length - 1);
                int last = Math.min(col + getColSpan(getView(c)), columnSpans.length) - 1;
                offsets[c] = (col < 0) ? 0 : columnOffsets[col];
                // Columns at offsets 2 and 54 with spans of 50 and 40 give a colspan-2 cell the
                // span 54 + 40 - 2 = 92, which is 50 + 2 + 40.
                spans[c] = (col < 0) ? 0 : columnOffsets[last] + columnSpans[last] - offsets[c];
            }
        }

        protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            TableView table = TableView.this;
            int index = -1;
            // Finds this row's index among the table's children; if it is not found, index stays
            // -1 and no cell is stretched.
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
                    // A cell 30 high with rowspan 2, next row 40 and spacing 2 gets 72. This
                    // depends on the table's vertical layout having run first, as it does before
                    // it calls layoutChanged.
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
                // Cells are painted without a clip test, so rowspan cells reaching below the row
                // are still drawn.
                paintChild(g, cell, i);
            }
        }
    }
}

package obnotia.administration.editors;

import java.awt.Color;
import java.awt.print.PageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Walks the body of the editor's document block by block (paragraphs, lists, tables) and, inside
 * each paragraph, run by run, handing what it meets to the writer of an output format.
 */
abstract class DocumentWalker {
    final HTMLEditor editor;
    final HTMLDocument doc;
    final StyleSheet sheet;
    final PageFormat page;
    /** True while the cells of a header row (th) are written; their text is bold. */
    boolean headerCell;

    DocumentWalker(HTMLEditor editor) {
        this.editor = editor;
        doc = (HTMLDocument) editor.getInternalJEditorPane().getDocument();
        sheet = doc.getStyleSheet();
        page = editor.getDefaultPrintPageFormat() != null ? editor.getDefaultPrintPageFormat() : new PageFormat();
    }

    /** Character formatting of a run; colours are RRGGBB, the size is in points (0 when not set). */
    static class RunStyle {
        boolean bold, italic, underline, strike, link;
        String color, background, family;
        float size;
        /** 1 superscript, -1 subscript */
        int verticalAlign;
    }

    /** A paragraph; heading is 1 to 6 for h1 to h6, else 0. Its runs come from inlines(paragraph). */
    abstract void paragraph(Element paragraph, int heading, boolean pre);

    abstract void list(Element list, int level);

    abstract void text(String text, RunStyle style);

    abstract void lineBreak();

    abstract void image(AttributeSet attributes);

    abstract void startLink(String href);

    abstract void endLink();

    abstract void startTable(Element table, int columns);

    abstract void startRow(Element row);

    abstract void cell(Element cell, int column, int colspan, int rowspan);

    /** A grid place that a cell of a row above covers with its rowspan. */
    abstract void coveredCell(int colspan);

    abstract void endRow();

    abstract void endTable();

    void walkBody() {
        ((AbstractDocument) doc).readLock();
        try {
            Element body = HTMLEditor.findBody(doc);
            blocks(body != null ? body : doc.getDefaultRootElement(), 0);
        } finally {
            ((AbstractDocument) doc).readUnlock();
        }
    }

    void blocks(Element parent, int listLevel) {
        for (int i = 0; i < parent.getElementCount(); i++)
            block(parent.getElement(i), listLevel);
    }

    void block(Element e, int listLevel) {
        Object tag = tag(e);
        if (e.isLeaf() || e.getElementCount() == 0 || tag == HTML.Tag.HEAD || tag == HTML.Tag.TITLE || tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE)
            return;
        if (tag == HTML.Tag.TABLE)
            table(e);
        else if (tag == HTML.Tag.UL || tag == HTML.Tag.OL || tag == HTML.Tag.DIR || tag == HTML.Tag.MENU)
            list(e, listLevel);
        else if (e.getElement(0).isLeaf())
            paragraph(e, heading(e), isPre(e));
        else
            blocks(e, listLevel);
    }

    static Object tag(Element e) {
        return e.getAttributes().getAttribute(StyleConstants.NameAttribute);
    }

    static int heading(Element e) {
        Object tag = tag(e);
        HTML.Tag[] headings = { HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5, HTML.Tag.H6 };
        for (int i = 0; i < headings.length; i++)
            if (tag == headings[i])
                return i + 1;
        return 0;
    }

    static boolean isPre(Element e) {
        Object space = e.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
        return tag(e) == HTML.Tag.PRE || (e.getParentElement() != null && tag(e.getParentElement()) == HTML.Tag.PRE) || (space != null && space.toString().equals("pre"));
    }

    static boolean hasLineBreak(Element paragraph) {
        for (int i = 0; i < paragraph.getElementCount(); i++)
            if (tag(paragraph.getElement(i)) == HTML.Tag.BR)
                return true;
        return false;
    }

    /** The runs of a paragraph: text, line breaks and images, links around them. */
    void inlines(Element paragraph) {
        String openLink = null;
        for (int i = 0; i < paragraph.getElementCount(); i++) {
            Element leaf = paragraph.getElement(i);
            AttributeSet a = leaf.getAttributes();
            String href = href(a);
            if (href == null ? openLink != null : !href.equals(openLink)) {
                if (openLink != null)
                    endLink();
                if (href != null)
                    startLink(href);
                openLink = href;
            }
            Object tag = tag(leaf);
            if (tag == HTML.Tag.BR)
                lineBreak();
            else if (tag == HTML.Tag.IMG)
                image(a);
            else if (tag == HTML.Tag.CONTENT) {
                String text;
                try {
                    text = doc.getText(leaf.getStartOffset(), leaf.getEndOffset() - leaf.getStartOffset());
                } catch (BadLocationException e) {
                    continue;
                }
                if (text.endsWith("\n"))
                    text = text.substring(0, text.length() - 1);
                String[] lines = text.split("\n", -1);
                for (int j = 0; j < lines.length; j++) {
                    if (j > 0)
                        lineBreak();
                    if (lines[j].length() > 0)
                        text(lines[j], runStyle(a, href != null));
                }
            }
        }
        if (openLink != null)
            endLink();
    }

    /** An attribute defined on the element itself, not one of its ancestors. */
    static Object local(AttributeSet a, Object key) {
        return a.isDefined(key) ? a.getAttribute(key) : null;
    }

    static String href(AttributeSet a) {
        Object link = a.getAttribute(HTML.Tag.A);
        return link instanceof AttributeSet ? (String) ((AttributeSet) link).getAttribute(HTML.Attribute.HREF) : null;
    }

    RunStyle runStyle(AttributeSet a, boolean link) {
        RunStyle style = new RunStyle();
        java.awt.Font font = sheet.getFont(a);
        style.bold = font.isBold() || headerCell;
        style.italic = font.isItalic();
        Object decoration = a.getAttribute(CSS.Attribute.TEXT_DECORATION);
        style.underline = decoration != null && decoration.toString().contains("underline");
        style.strike = decoration != null && decoration.toString().contains("line-through");
        style.link = link;
        if (a.getAttribute(CSS.Attribute.COLOR) != null)
            style.color = hex(sheet.getForeground(a));
        if (a.isDefined(CSS.Attribute.BACKGROUND_COLOR))
            style.background = hex(sheet.getBackground(a));
        Object size = a.getAttribute(CSS.Attribute.FONT_SIZE);
        if (size != null)
            style.size = fontSize(size.toString(), a);
        Object family = a.getAttribute(CSS.Attribute.FONT_FAMILY);
        if (family != null)
            style.family = family.toString().split(",")[0].replace("\"", "").replace("'", "").trim();
        Object vertical = a.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
        if (vertical != null)
            style.verticalAlign = vertical.toString().startsWith("sup") ? 1 : vertical.toString().equals("sub") ? -1 : 0;
        return style;
    }

    /** A CSS font size in points: pt and px sizes, HTML sizes 1 to 7, others as the editor shows them. */
    float fontSize(String value, AttributeSet a) {
        String v = value.trim().toLowerCase();
        try {
            if (v.matches("[+-]?\\d+"))
                return sheet.getPointSize(v);
            if (!Float.isNaN(points(v)) && !v.endsWith("em") && !v.endsWith("%"))
                return points(v);
        } catch (NumberFormatException e) {
        }
        return sheet.getFont(a).getSize2D();
    }

    /** A CSS length in points, NaN when it has no absolute unit. */
    static float points(Object value) {
        if (value == null)
            return Float.NaN;
        String v = value.toString().trim().toLowerCase();
        String[] units = { "pt", "px", "in", "cm", "mm", "pc" };
        float[] factors = { 1f, 0.75f, 72f, 72f / 2.54f, 72f / 25.4f, 12f };
        for (int i = 0; i < units.length; i++) {
            if (v.endsWith(units[i])) {
                try {
                    return Float.parseFloat(v.substring(0, v.length() - 2).trim()) * factors[i];
                } catch (NumberFormatException e) {
                    return Float.NaN;
                }
            }
        }
        return Float.NaN;
    }

    static String hex(Color color) {
        return color == null ? null : String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
    }

    /** The paragraph's alignment, its own or that of the blocks around it: left, center, right, justify or null. */
    static String alignment(Element e) {
        Object align = null;
        for (Element p = e; align == null && p != null; p = p.getParentElement()) {
            AttributeSet a = p.getAttributes();
            if (a.isDefined(CSS.Attribute.TEXT_ALIGN))
                align = a.getAttribute(CSS.Attribute.TEXT_ALIGN);
            else if (a.isDefined(HTML.Attribute.ALIGN) && tag(p) != HTML.Tag.TABLE)
                align = a.getAttribute(HTML.Attribute.ALIGN);
            else if (tag(p) == HTML.Tag.CENTER)
                align = "center";
        }
        return align == null ? null : align.toString().toLowerCase();
    }

    /** The colour of a bgcolor attribute or a background-color style defined on the element. */
    String background(Element e) {
        AttributeSet a = e.getAttributes();
        if (a.isDefined(CSS.Attribute.BACKGROUND_COLOR))
            return hex(sheet.getBackground(a));
        if (a.isDefined(HTML.Attribute.BGCOLOR))
            return hex(sheet.stringToColor(a.getAttribute(HTML.Attribute.BGCOLOR).toString()));
        return null;
    }

    static boolean bordered(Element table) {
        AttributeSet a = table.getAttributes();
        Object border = local(a, HTML.Attribute.BORDER);
        if (border != null)
            return !border.toString().trim().equals("0");
        return a.isDefined(CSS.Attribute.BORDER_TOP_STYLE) || a.isDefined(CSS.Attribute.BORDER_STYLE) || a.isDefined(CSS.Attribute.BORDER);
    }

    /** The list's marker type as CSS names it (disc, circle, square, decimal, lower-alpha ...). */
    static String listType(Element list) {
        AttributeSet a = list.getAttributes();
        Object type = a.isDefined(CSS.Attribute.LIST_STYLE_TYPE) ? a.getAttribute(CSS.Attribute.LIST_STYLE_TYPE) : local(a, HTML.Attribute.TYPE);
        String t = type == null ? "" : type.toString().trim();
        String[][] names = { { "1", "decimal" }, { "a", "lower-alpha" }, { "A", "upper-alpha" }, { "i", "lower-roman" }, { "I", "upper-roman" } };
        for (int i = 0; i < names.length; i++)
            if (t.equals(names[i][0]))
                return names[i][1];
        if (t.length() > 1)
            return t.toLowerCase();
        return tag(list) == HTML.Tag.OL ? "decimal" : "disc";
    }

    static int listStart(Element list) {
        return number(local(list.getAttributes(), HTML.Attribute.START), 1);
    }

    static int number(Object value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.toString().trim().replace("px", ""));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** An image's size in pixels from its width and height, else from the image itself. */
    static int[] imageSize(AttributeSet a, byte[] data) {
        int width = number(local(a, HTML.Attribute.WIDTH), -1);
        int height = number(local(a, HTML.Attribute.HEIGHT), -1);
        if (width > 0 && height > 0)
            return new int[] { width, height };
        try {
            java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (image != null) {
                if (width > 0)
                    return new int[] { width, width * image.getHeight() / image.getWidth() };
                if (height > 0)
                    return new int[] { height * image.getWidth() / image.getHeight(), height };
                return new int[] { image.getWidth(), image.getHeight() };
            }
        } catch (java.io.IOException e) {
        }
        return new int[] { Math.max(width, 100), Math.max(height, 100) };
    }

    /**
     * Hands the table to the writer row by row on its grid: each cell with the column it starts
     * at, and the places that cells above cover with their rowspan.
     */
    void table(Element table) {
        Vector rows = new Vector();
        collectRows(table, rows);
        if (rows.isEmpty())
            return;
        int columns = 1;
        // the first pass counts the grid's columns, the second hands the rows over
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1)
                startTable(table, columns);
            Hashtable covered = new Hashtable();
            for (int r = 0; r < rows.size(); r++) {
                Element row = (Element) rows.get(r);
                if (pass == 1)
                    startRow(row);
                int column = 0;
                for (int c = 0; ; c++) {
                    int[] cover;
                    while ((cover = (int[]) covered.get(column)) != null) {
                        if (pass == 1)
                            coveredCell(cover[1]);
                        if (--cover[0] == 0)
                            covered.remove(column);
                        column += cover[1];
                    }
                    if (c >= row.getElementCount())
                        break;
                    Element cell = row.getElement(c);
                    if (tag(cell) != HTML.Tag.TD && tag(cell) != HTML.Tag.TH)
                        continue;
                    int colspan = Math.max(1, number(local(cell.getAttributes(), HTML.Attribute.COLSPAN), 1));
                    int rowspan = Math.min(rows.size() - r, Math.max(1, number(local(cell.getAttributes(), HTML.Attribute.ROWSPAN), 1)));
                    if (rowspan > 1)
                        covered.put(column, new int[] { rowspan - 1, colspan });
                    if (pass == 1) {
                        boolean header = headerCell;
                        headerCell = tag(cell) == HTML.Tag.TH;
                        cell(cell, column, colspan, rowspan);
                        headerCell = header;
                    }
                    column += colspan;
                }
                columns = Math.max(columns, column);
                if (pass == 1)
                    endRow();
            }
        }
        endTable();
    }

    static void collectRows(Element e, Vector rows) {
        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            if (tag(child) == HTML.Tag.TR)
                rows.add(child);
            else if (!child.isLeaf() && tag(child) != HTML.Tag.TABLE)
                collectRows(child, rows);
        }
    }

    static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&')
                out.append("&amp;");
            else if (c == '<')
                out.append("&lt;");
            else if (c == '>')
                out.append("&gt;");
            else if (c == '"')
                out.append("&quot;");
            else if (c >= 0x20 || c == '\t' || c == '\n')
                out.append(c);
        }
        return out.toString();
    }
}

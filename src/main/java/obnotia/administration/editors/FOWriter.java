/*
 * Builds an XSL-FO document as one string in the shared buffer out. write appends a page master
 * whose size and margins come from page, calls walkBody, and then closes the flow and the root.
 * Each remaining method appends the markup for one piece: a paragraph block, a styled text run, a
 * line feed, an external graphic, a link, a list block, or a table with its rows and cells. Where
 * an element would come out empty, an empty fo:block or a non-breaking space is written instead.
 * The bordered field carries the current table's border choice into its cells.
 */
package obnotia.administration.editors;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Writes the editor's document as an XSL-FO document: one page sequence whose flow holds a block
 * per paragraph, inlines for formatted runs, list blocks, tables, links and external graphics.
 */
class FOWriter extends DocumentWalker {
    /**
     * Point sizes for h1 to h6, indexed by heading level minus one, so heading 3 gets 14pt.
     */
    static final float[] HEADING_SIZES = { 24, 18, 14, 12, 10, 8 };

    StringBuilder out = new StringBuilder();
    /**
     * Set by startTable and read by cell; cell restores its own copy after writing its content, so
     * a nested table's value does not carry over to the cells that follow.
     */
    boolean bordered;

    FOWriter(HTMLEditor editor) {
        super(editor);
    }

    String write() {
        // The bottom and right margins are whatever the imageable area leaves over: a page 842pt
        // high with imageable Y 72 and height 698 gives margin-bottom 72pt.
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>")
            .append("<fo:simple-page-master master-name=\"page\" page-width=\"").append(page.getWidth()).append("pt\" page-height=\"").append(page.getHeight())
            .append("pt\" margin-top=\"").append(page.getImageableY()).append("pt\" margin-bottom=\"").append(page.getHeight() - page.getImageableY() - page.getImageableHeight())
            .append("pt\" margin-left=\"").append(page.getImageableX()).append("pt\" margin-right=\"").append(page.getWidth() - page.getImageableX() - page.getImageableWidth())
            .append("pt\"><fo:region-body/></fo:simple-page-master></fo:layout-master-set><fo:page-sequence master-reference=\"page\"><fo:flow flow-name=\"xsl-region-body\">");
        int start = out.length();
        walkBody();
        // XSL-FO requires a flow to hold at least one block, so an empty body still yields an
        // empty block.
        if (out.length() == start)
            out.append("<fo:block/>");
        return out.append("</fo:flow></fo:page-sequence></fo:root>").toString();
    }

    void paragraph(Element e, int heading, boolean pre) {
        AttributeSet a = e.getAttributes();
        out.append("<fo:block");
        if (heading > 0)
            out.append(" font-size=\"").append(HEADING_SIZES[heading - 1]).append("pt\" font-weight=\"bold\" keep-with-next.within-page=\"always\"");
        boolean spaced = heading > 0 || tag(e) == HTML.Tag.P;
        // A CSS margin wins. Otherwise headings and P get 6pt, and other blocks get NaN, which
        // writes no property.
        float before = a.isDefined(CSS.Attribute.MARGIN_TOP) ? points(a.getAttribute(CSS.Attribute.MARGIN_TOP)) : spaced ? 6 : Float.NaN;
        float after = a.isDefined(CSS.Attribute.MARGIN_BOTTOM) ? points(a.getAttribute(CSS.Attribute.MARGIN_BOTTOM)) : spaced ? 6 : Float.NaN;
        property(out, "space-before", Float.isNaN(before) ? null : before + "pt");
        property(out, "space-after", Float.isNaN(after) ? null : after + "pt");
        float left = a.isDefined(CSS.Attribute.MARGIN_LEFT) ? points(a.getAttribute(CSS.Attribute.MARGIN_LEFT)) : Float.NaN;
        property(out, "margin-left", Float.isNaN(left) ? null : left + "pt");
        float indent = a.isDefined(CSS.Attribute.TEXT_INDENT) ? points(a.getAttribute(CSS.Attribute.TEXT_INDENT)) : Float.NaN;
        property(out, "text-indent", Float.isNaN(indent) ? null : indent + "pt");
        String align = alignment(e);
        // CSS left and right map to the FO values start and end; center, justify and any other
        // value pass through unchanged.
        property(out, "text-align", align == null ? null : align.equals("left") ? "start" : align.equals("right") ? "end" : align);
        String background = background(e);
        property(out, "background-color", background == null ? null : "#" + background);
        // Preformatted text keeps its spaces and does not wrap.
        if (pre)
            out.append(" font-family=\"monospace\" white-space-collapse=\"false\" white-space-treatment=\"preserve\" wrap-option=\"no-wrap\"");
        // Needed so that the newline written by lineBreak is rendered as a line break and is not
        // collapsed.
        if (pre || hasLineBreak(e))
            out.append(" linefeed-treatment=\"preserve\"");
        out.append(">");
        int start = out.length();
        inlines(e);
        // an empty paragraph keeps its line
        if (out.length() == start)
            out.append("&#160;");
        out.append("</fo:block>");
    }

    /**
     * Appends name="value" with the value escaped. A null value writes nothing, and this is how
     * every optional property is left out.
     */
    static void property(StringBuilder out, String name, String value) {
        if (value != null)
            out.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    void text(String text, RunStyle style) {
        StringBuilder properties = new StringBuilder();
        if (style.bold)
            property(properties, "font-weight", "bold");
        if (style.italic)
            property(properties, "font-style", "italic");
        // A link with no colour of its own is underlined and, on the next line, coloured blue. The
        // trim removes the trailing space when underline is the only decoration.
        if (style.underline || style.strike || (style.link && style.color == null))
            property(properties, "text-decoration", ((style.underline || style.link ? "underline " : "") + (style.strike ? "line-through" : "")).trim());
        property(properties, "color", style.color != null ? "#" + style.color : style.link ? "#0000FF" : null);
        property(properties, "background-color", style.background == null ? null : "#" + style.background);
        property(properties, "font-size", style.size > 0 ? style.size + "pt" : null);
        property(properties, "font-family", style.family);
        property(properties, "baseline-shift", style.verticalAlign > 0 ? "super" : style.verticalAlign < 0 ? "sub" : null);
        // A run with no styling is written as bare escaped text, without an inline wrapper.
        if (properties.length() == 0)
            out.append(escape(text));
        else
            out.append("<fo:inline").append(properties).append('>').append(escape(text)).append("</fo:inline>");
    }

    void lineBreak() {
        out.append('\n');
    }

    void image(AttributeSet a) {
        String source = (String) a.getAttribute(HTML.Attribute.SRC);
        if (source == null)
            return;
        // data: URIs are written as they are. Any other source is resolved through
        // editor.imageURL, and the raw source is used when that returns null.
        java.net.URL url = source.regionMatches(true, 0, "data:", 0, 5) ? null : editor.imageURL(source);
        out.append("<fo:external-graphic src=\"url('").append(escape(url == null ? source : url.toString())).append("')\"");
        int width = number(local(a, HTML.Attribute.WIDTH), -1);
        int height = number(local(a, HTML.Attribute.HEIGHT), -1);
        // Pixels become points at 0.75, so width 200 gives 150.0pt. A missing or non-positive size
        // leaves the property out.
        property(out, "content-width", width > 0 ? width * 0.75f + "pt" : null);
        property(out, "content-height", height > 0 ? height * 0.75f + "pt" : null);
        out.append("/>");
    }

    void startLink(String href) {
        // A fragment link becomes an internal destination with the '#' removed. Any other link
        // becomes an external url() reference.
        java.net.URL url = href.startsWith("#") ? null : editor.imageURL(href);
        if (href.startsWith("#"))
            out.append("<fo:basic-link internal-destination=\"").append(escape(href.substring(1))).append("\">");
        else
            out.append("<fo:basic-link external-destination=\"url('").append(escape(url == null ? href : url.toString())).append("')\">");
    }

    void endLink() {
        out.append("</fo:basic-link>");
    }

    void list(Element list, int level) {
        if (list.getElementCount() == 0)
            return;
        String type = listType(list);
        int number = listStart(list);
        out.append("<fo:list-block provisional-distance-between-starts=\"18pt\" provisional-label-separation=\"4pt\">");
        // A child that is not LI gets an empty label and does not advance the number, and it is
        // written with block rather than blocks.
        for (int i = 0; i < list.getElementCount(); i++) {
            Element item = list.getElement(i);
            boolean isItem = tag(item) == HTML.Tag.LI;
            out.append("<fo:list-item><fo:list-item-label end-indent=\"label-end()\"><fo:block>").append(isItem ? escape(label(type, number++)) : "")
                .append("</fo:block></fo:list-item-label><fo:list-item-body start-indent=\"body-start()\">");
            int start = out.length();
            if (isItem)
                blocks(item, level + 1);
            else
                block(item, level + 1);
            if (out.length() == start)
                out.append("<fo:block/>");
            out.append("</fo:list-item-body></fo:list-item>");
        }
        out.append("</fo:list-block>");
    }

    /**
     * Returns the marker for a list type and a 1-based number. "upper-alpha" with 3 gives "C.",
     * and 28 wraps around to "B.". Roman types use formatRomanNumerals, and an unknown type falls
     * back to a bullet.
     */
    static String label(String type, int number) {
        if (type.equals("none"))
            return "";
        if (type.equals("circle"))
            return "\u25E6";
        if (type.equals("square"))
            return "\u25AA";
        if (type.endsWith("alpha"))
            return (type.startsWith("upper") ? String.valueOf((char) ('A' + (number - 1) % 26)) : String.valueOf((char) ('a' + (number - 1) % 26))) + ".";
        if (type.endsWith("roman")) {
            String roman = obnotia.administration.editors.parser.xml.ParserCallback.formatRomanNumerals(number);
            return (type.startsWith("upper") ? roman.toUpperCase() : roman) + ".";
        }
        if (type.equals("decimal"))
            return number + ".";
        return "\u2022";
    }

    void startTable(Element table, int columns) {
        bordered = bordered(table);
        Object width = local(table.getAttributes(), HTML.Attribute.WIDTH);
        String w = width == null ? "" : width.toString().trim();
        // A percentage width is kept as written, and a positive pixel width is converted at 0.75,
        // so "400" gives 300.0pt; anything else gives 100%. Every column gets an equal
        // proportional width.
        out.append("<fo:table table-layout=\"fixed\" width=\"").append(w.endsWith("%") ? escape(w) : number(w, -1) > 0 ? number(w, -1) * 0.75f + "pt" : "100%")
            .append("\" border-collapse=\"collapse\"").append(bordered ? " border=\"0.5pt solid black\">" : ">");
        for (int i = 0; i < columns; i++)
            out.append("<fo:table-column column-width=\"proportional-column-width(1)\"/>");
        out.append("<fo:table-body>");
    }

    void startRow(Element row) {
        out.append("<fo:table-row>");
    }

    void cell(Element cell, int column, int colspan, int rowspan) {
        boolean border = bordered;
        out.append("<fo:table-cell padding=\"2pt\"").append(border ? " border=\"0.5pt solid black\"" : "");
        property(out, "number-columns-spanned", colspan > 1 ? String.valueOf(colspan) : null);
        property(out, "number-rows-spanned", rowspan > 1 ? String.valueOf(rowspan) : null);
        String background = background(cell);
        property(out, "background-color", background == null ? null : "#" + background);
        Object valign = local(cell.getAttributes(), HTML.Attribute.VALIGN);
        // valign middle maps to center and bottom to after; any other value maps to before.
        property(out, "display-align", valign == null ? null : valign.toString().equalsIgnoreCase("middle") ? "center" : valign.toString().equalsIgnoreCase("bottom") ? "after" : "before");
        out.append(">");
        int start = out.length();
        blocks(cell, 0);
        bordered = border;
        if (out.length() == start)
            out.append("<fo:block/>");
        out.append("</fo:table-cell>");
    }

    /**
     * Covered positions write nothing, because the spanning cell's number-columns-spanned already
     * accounts for them.
     */
    void coveredCell(int colspan) {
    }

    void endRow() {
        // a row takes at least one cell
        if (out.lastIndexOf("<fo:table-row>") == out.length() - 14)
            out.append("<fo:table-cell><fo:block/></fo:table-cell>");
        out.append("</fo:table-row>");
    }

    void endTable() {
        out.append("</fo:table-body></fo:table>");
    }
}

/*
 * Renders small HTML documents in the editor's pane and checks CSS layout and painting: box sizes
 * and margins, tables, images, floats, justification, text direction, zoom, hidden boxes, page
 * layout, backgrounds, layers, script views and inline padding. show() makes a fresh pane with a
 * zero body margin and records the body's allocation; box() finds the nth view of a tag by walking
 * the view tree from the root's allocation, and caret() asks modelToView for the first occurrence
 * of a string. The painting tests draw into BufferedImages and look for pixels of known colours.
 * Every view and pane access runs on the event thread through invokeAndWait.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.Test;

/**
 * Layout of HTML and CSS by the editor's kit and views, read from view allocations and
 * modelToView on a pane 400 pixels wide.
 */
class ViewLayoutTest {

    /**
     * Pane under test, replaced by show() and by the tests that build their own editor; box() and
     * caret() always read the current one.
     */
    JEditorPane pane;
    /** The body's allocation, origin of the positions checked. */
    Rectangle body;

    /**
     * Body margin 0 makes the body's allocation the origin of the content, and the fixed 400x600
     * size fixes where text wraps.
     */
    void show(String html) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            pane = new HTMLEditor(false, false, false, false, false, false).getInternalJEditorPane();
            pane.setText("<html><body style='margin:0'>" + html + "</body></html>");
            pane.setSize(400, 600);
        });
        body = box(HTML.Tag.BODY, 0);
    }

    /** Allocation of the first view (in document order) of an element with the given tag. */
    Rectangle box(HTML.Tag tag, int nth) throws Exception {
        // nth counts matching views in depth-first order, so 0 is the first; the array lets the
        // event-thread lambda both update and return values.
        Rectangle[] found = new Rectangle[1];
        int[] count = {nth};
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Called first so the views are laid out before their allocations are read.
                pane.modelToView(0);
                Insets i = pane.getInsets();
                // The root view is allocated the pane's area inside its insets.
                Rectangle a = new Rectangle(i.left, i.top, pane.getWidth() - i.left - i.right, pane.getHeight() - i.top - i.bottom);
                find(pane.getUI().getRootView(pane), a, tag, count, found);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return found[0];
    }

    static void find(View v, Shape a, HTML.Tag tag, int[] count, Rectangle[] found) {
        if (found[0] != null || a == null) {
            return;
        }
        // The counter is tested and then decremented, so with nth 1 the first match only brings it
        // to 0 and the second match is taken.
        if (v.getElement().getAttributes().getAttribute(javax.swing.text.StyleConstants.NameAttribute) == tag && count[0]-- == 0) {
            found[0] = a.getBounds();
            return;
        }
        for (int i = 0; i < v.getViewCount(); i++) {
            // Each child is given its allocation within the parent's, so the rectangle found is in
            // pane coordinates; a null child allocation stops that branch.
            find(v.getView(i), v.getChildAllocation(i, a), tag, count, found);
        }
    }

    Rectangle caret(String text) throws Exception {
        Rectangle[] r = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                HTMLDocument doc = (HTMLDocument) pane.getDocument();
                // Positions come from the first occurrence of the text in the whole document text.
                r[0] = pane.modelToView(doc.getText(0, doc.getLength()).indexOf(text));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return r[0];
    }

    @Test
    void cssBoxGetsTheSpanOfItsWidthPaddingAndBorder() throws Exception {
        show("<div style='width:200px; padding:10px; border:2px solid red; margin:5px'>inside</div><p style='margin:0'>after</p>");
        Rectangle div = box(HTML.Tag.DIV, 0);
        assertEquals(new Rectangle(body.x + 5, body.y + 5, 224, div.height), div);
        assertEquals(body.x + 5 + 2 + 10, caret("inside").x);
        assertEquals(div.y + div.height + 5, box(HTML.Tag.P, 0).y);
    }

    @Test
    void paragraphsAndListsTakeCSSPixelsAsBlockBoxesDo() throws Exception {
        show("<div style='margin:0 0 0 50px'>box</div><p style='margin:0 0 0 50px; text-indent:20px'>para</p>"
                + "<ul style='margin:0 0 0 50px'><li>item</li></ul>");
        assertEquals(body.x + 50, caret("box").x);
        assertEquals(body.x + 70, caret("para").x);
        assertEquals(body.x + 50, caret("item").x);
    }

    @Test
    void tableLaysOutColspanAndRowspanCells() throws Exception {
        show("<table cellspacing='0' cellpadding='0'><tr><td colspan='2'>wide cell</td><td rowspan='2'>R</td></tr>"
                + "<tr><td>B</td><td>C</td></tr></table>");
        Rectangle wide = box(HTML.Tag.TD, 0), tall = box(HTML.Tag.TD, 1), b = box(HTML.Tag.TD, 2), c = box(HTML.Tag.TD, 3);
        assertEquals(wide.x, b.x);
        assertEquals(wide.x + wide.width, c.x + c.width);
        assertEquals(wide.x + wide.width, tall.x);
        assertEquals(wide.y + wide.height, b.y);
        assertEquals(b.y + b.height, tall.y + tall.height);
    }

    @Test
    void cellWidthsInPixelsAndPercentSetTheirColumns() throws Exception {
        show("<table width='300' cellspacing='0' cellpadding='0'><tr><td style='width:100px'>a</td><td width='25%'>b</td><td>c</td></tr></table>");
        assertEquals(300, box(HTML.Tag.TABLE, 0).width);
        assertEquals(100, box(HTML.Tag.TD, 0).width);
        assertEquals(75, box(HTML.Tag.TD, 1).width);
        assertEquals(125, box(HTML.Tag.TD, 2).width);
    }

    /**
     * A blank PNG of the given size as a data URI, so image tests need no file.
     */
    static String png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    void imageFromDataUriGetsTheImageSize() throws Exception {
        show("<p><img src='" + png(60, 40) + "'></p>");
        Rectangle img = box(HTML.Tag.IMG, 0);
        assertEquals(60, img.width);
        assertEquals(40, img.height);
    }

    @Test
    void imageInsideAnAbsoluteBoxIsNotPositionedItself() throws Exception {
        show("<div style='position:absolute'><p style='margin:0'><img src='" + png(60, 40) + "'></p></div>");
        assertTrue(box(HTML.Tag.P, 0).height >= 40);
    }

    @Test
    void leftFloatLetsTextFlowBesideIt() throws Exception {
        String words = "word ".repeat(120);
        show("<p style='margin:0'><img src='" + png(80, 50) + "' style='float:left'>" + words + "end</p>");
        Rectangle img = box(HTML.Tag.IMG, 0);
        assertEquals(body.x + 80, caret("word").x);
        // the rows beside the image start at its right edge, the rows below it at the left edge
        SwingUtilities.invokeAndWait(() -> {
            try {
                HTMLDocument doc = (HTMLDocument) pane.getDocument();
                Rectangle previous = pane.modelToView(doc.getText(0, doc.getLength()).indexOf("word"));
                for (int p = previous.y; p < doc.getLength(); p++) {
                    Rectangle r = pane.modelToView(p);
                    // A new row is seen where y grows and x falls back; rows above the image's
                    // bottom must start at its right edge, 80, and later ones at the body's left
                    // edge.
                    if (r.y > previous.y && r.x < previous.x) {
                        assertEquals(body.x + (r.y < img.y + img.height ? 80 : 0), r.x, "row at " + r.y);
                    }
                    previous = r;
                }
                // The last position must lie below the image, so rows on both sides of its bottom
                // edge were checked.
                assertTrue(previous.y > img.y + img.height);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void justifiedTextFillsTheRow() throws Exception {
        String text = "Some words of different length make up a paragraph that wraps over several rows here.";
        show("<p style='text-align:justify; margin:0'>" + text + "</p><p style='margin:0'>" + text + "</p>");
        Rectangle justified = box(HTML.Tag.P, 0);
        int[] ends = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                for (int k = 0; k < 2; k++) {
                    Element p = ((HTMLDocument) pane.getDocument()).getParagraphElement(k == 0 ? 1 : text.length() + 2);
                    int y = pane.modelToView(p.getStartOffset()).y;
                    // Walks the paragraph's positions while they stay on its first row; the last x
                    // seen is where that row ends.
                    for (int pos = p.getStartOffset(); pane.modelToView(pos).y == y; pos++) {
                        ends[k] = pane.modelToView(pos).x;
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The justified row must end within 12 pixels of the paragraph's right edge, and the
        // left-aligned one must end before it.
        assertTrue(ends[0] >= justified.x + justified.width - 12, "justified row ends at " + ends[0]);
        assertTrue(ends[1] < ends[0], "left aligned row ends at " + ends[1]);
    }

    @Test
    void rightToLeftParagraphsLayOutAtTheRight() throws Exception {
        show("<p dir='rtl'>first</p><p style='direction: rtl'>second</p><p>third</p>");
        assertTrue(caret("first").x > body.x + body.width / 2, "dir paragraph at " + caret("first").x);
        assertTrue(caret("second").x > body.x + body.width / 2, "direction paragraph at " + caret("second").x);
        assertEquals(body.x, caret("third").x);
    }

    @Test
    void zoomedTextIsMeasuredWithFractionalMetrics() throws Exception {
        show("<p style='margin:0'>iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii</p>");
        int[] width = new int[1];
        float[] expected = new float[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((CustomEditorPane) pane).scale = 1.5;
                HTMLDocument doc = (HTMLDocument) pane.getDocument();
                int start = doc.getText(0, doc.getLength()).indexOf('i');
                pane.modelToView(start);
                width[0] = pane.modelToView(start + 40).x - pane.modelToView(start).x;
                Font font = doc.getFont(doc.getCharacterElement(start).getAttributes());
                // A FontRenderContext with antialiasing and fractional metrics on gives the
                // fractional width the views are expected to match within 1 pixel.
                expected[0] = (float) font.getStringBounds("i".repeat(40), new FontRenderContext(null, true, true)).getWidth();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(expected[0], width[0], 1f);
    }

    @Test
    void displayNoneTakesNoSpace() throws Exception {
        show("<p style='margin:0'>one</p><div style='display:none'>hidden</div><p style='margin:0'>two</p>");
        // The hidden div gets zero height and "two" starts right where "one" ends.
        assertEquals(0, box(HTML.Tag.DIV, 0).height);
        assertEquals(caret("one").y + caret("one").height, caret("two").y);
    }

    @Test
    void hiddenBoxLeavesTheMarginsAroundItCollapsed() throws Exception {
        show("<div style='margin:10px 0'>one</div><div style='display:none'>hidden</div><div style='margin:10px 0'>two</div>");
        Rectangle one = box(HTML.Tag.DIV, 0);
        assertEquals(one.y + one.height + 10, box(HTML.Tag.DIV, 2).y);
    }

    @Test
    @org.junit.jupiter.api.Timeout(60)
    void pageLayoutDrawsTheBodyAsAPageWithItsBreaks() throws Exception {
        // A default PageFormat is US Letter with one-inch margins: imageable x 72 and width 468.
        java.awt.print.PageFormat page = new java.awt.print.PageFormat();
        SwingUtilities.invokeAndWait(() -> {
            HTMLEditor editor = new HTMLEditor(false, false, false, false, false, false);
            editor.setDefaultPrintPageFormat(page);
            editor.setContent("<html><body>" + "<p>A line of the page</p>".repeat(80) + "</body></html>");
            editor.setPageLayoutView(true);
            pane = editor.getInternalJEditorPane();
            pane.setSize(900, 600);
            // painting lays out and draws the page breaks of the whole body
            pane.paint(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
        });
        // The empty task runs after the events queued by the painting, so the layout is settled
        // before box() reads it.
        SwingUtilities.invokeAndWait(() -> { });
        Rectangle page1 = box(HTML.Tag.BODY, 0);
        double scale = 0.7518797;
        // With 0.7518797, 468 / 0.7518797 rounds to 622 and 72 / 0.7518797 to 96, so the page is
        // 622 + 2×96 = 814 wide and the text starts 96 from its left edge.
        assertEquals(Math.round(page.getImageableWidth() / scale) + 2 * Math.round(page.getImageableX() / scale), page1.width, 1);
        assertEquals(page1.x + Math.round(page.getImageableX() / scale), caret("A line").x, 1);
    }

    @Test
    void imagesLoadedWithTheDocumentAreDrawnAtOnce() throws Exception {
        java.io.File file = java.io.File.createTempFile("red", ".png");
        file.deleteOnExit();
        BufferedImage red = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(java.awt.Color.red);
        g.fillRect(0, 0, 60, 40);
        ImageIO.write(red, "png", file);
        BufferedImage shot = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            HTMLEditor editor = new HTMLEditor(false, false, false, false, false, false);
            editor.setLoadDocumentImagesInASeparateThread(false);
            editor.setContent_("<html><body><p><img src='" + file.toURI() + "'></p></body></html>");
            pane = editor.getInternalJEditorPane();
            pane.setSize(200, 100);
            pane.paint(shot.getGraphics());
        });
        int redPixels = 0;
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 100; y++)
                if ((shot.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) redPixels++;
        assertEquals(60 * 40, redPixels);
    }

    /** A 20x20 image file, red in its left half and blue in its right half, as a CSS url. */
    static String redBlueTile() throws Exception {
        BufferedImage tile = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 20; y++)
                tile.setRGB(x, y, x < 10 ? 0xFF0000 : 0x0000FF);
        java.io.File file = java.io.File.createTempFile("tile", ".png");
        file.deleteOnExit();
        ImageIO.write(tile, "png", file);
        return "url(" + file.toURI() + ")";
    }

    /** Paints the document twice and gives the second picture, 400x600. */
    BufferedImage painted(String html) throws Exception {
        show(html);
        BufferedImage shot = new BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            pane.paint(shot.getGraphics());
            pane.paint(shot.getGraphics());
        });
        return shot;
    }

    /** The bounds, relative to the nth div, of its pixels of the given colour. */
    Rectangle colored(BufferedImage shot, int nth, int rgb) throws Exception {
        // Union of 1x1 rectangles around each matching pixel inside the div, in the div's own
        // coordinates, or null if none matches.
        Rectangle div = box(HTML.Tag.DIV, nth), found = null;
        for (int x = div.x; x < div.x + div.width; x++)
            for (int y = div.y; y < div.y + div.height; y++)
                if ((shot.getRGB(x, y) & 0xFFFFFF) == rgb) {
                    Rectangle r = new Rectangle(x - div.x, y - div.y, 1, 1);
                    found = found == null ? r : found.union(r);
                }
        return found;
    }

    @Test
    void backgroundPositionPlacesTheImageAndRepeatTilesFromIt() throws Exception {
        // Each div is 200x80 over the 20x20 tile: a single keyword centres the other axis, so top
        // puts red at 90..99 by 0..19, right at 180..189 by 30..49, and bottom at 90..99 by
        // 60..79.
        String[] styles = {"background-position:10px 10px", "background-repeat:no-repeat; background-position:50% 0%",
            "background-repeat:repeat-x; background-position:bottom center", "background-repeat:no-repeat; background-position:top",
            "background-repeat:no-repeat; background-position:right", "background-repeat:no-repeat; background-position:bottom"};
        StringBuilder html = new StringBuilder();
        for (String style : styles)
            html.append("<div style='width:200px; height:80px; background-image:" + redBlueTile() + "; " + style + "'></div>");
        BufferedImage shot = painted(html.toString());
        // tiles line up with the origin at 10,10 and also cover the box before it
        assertEquals(new Rectangle(10, 0, 190, 80), colored(shot, 0, 0xFF0000));
        // With the tile origin at 10,10 red falls on x 10..19, 30..39 up to 190..199 and blue on
        // 0..9 up to 180..189, so both bounds are 190 wide.
        assertEquals(new Rectangle(0, 0, 190, 80), colored(shot, 0, 0x0000FF));
        // 50% places the tile at (200 - 20) / 2 = 90, so its red half covers 90..99.
        assertEquals(new Rectangle(90, 0, 10, 20), colored(shot, 1, 0xFF0000));
        assertEquals(new Rectangle(0, 60, 190, 20), colored(shot, 2, 0xFF0000));
        assertEquals(new Rectangle(90, 0, 10, 20), colored(shot, 3, 0xFF0000));
        assertEquals(new Rectangle(180, 30, 10, 20), colored(shot, 4, 0xFF0000));
        assertEquals(new Rectangle(90, 60, 10, 20), colored(shot, 5, 0xFF0000));
    }

    @Test
    void backgroundSizeScalesItsOwnCopyOfTheImage() throws Exception {
        // The first box gets its own tile file; the second and third share one URL, one tiled
        // unscaled and one scaled to 100x100.
        String shared = redBlueTile();
        BufferedImage shot = painted("<div style='width:100px; height:200px; background-image:" + redBlueTile() + "; background-repeat:no-repeat; background-size:cover'></div>"
                + "<div style='width:100px; height:100px; background-image:" + shared + "'></div>"
                + "<div style='width:100px; height:100px; background-image:" + shared + "; background-repeat:no-repeat; background-size:100px 100px'></div>");
        // cover scales the image to 200x200, whose red half fills the box
        assertEquals(new Rectangle(0, 0, 100, 200), colored(shot, 0, 0xFF0000));
        // the tiling of the second box does not reach the image the third box scales
        assertEquals(new Rectangle(0, 0, 50, 100), colored(shot, 2, 0xFF0000));
        // The 100x100 copy splits into red on the left 50 columns and blue on the right 50.
        assertEquals(new Rectangle(50, 0, 50, 100), colored(shot, 2, 0x0000FF));
    }

    @Test
    void zoomedPaneInAScrollPaneAsksForTheScaledSize() throws Exception {
        // Sixty words make the paragraph wrap, so its preferred size depends on layout.
        show("<p>" + "words ".repeat(60) + "</p>");
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JScrollPane scroll = new javax.swing.JScrollPane(pane);
            scroll.setSize(300, 200);
            scroll.validate();
            ((CustomEditorPane) pane).scale = 2;
            java.awt.Dimension unscaled = pane.getUI().getPreferredSize(pane);
            // Inside the scroll pane, a pane at scale 2 must report twice the unscaled size its UI
            // computes.
            assertEquals(new java.awt.Dimension(2 * unscaled.width, 2 * unscaled.height), pane.getPreferredSize());
        });
    }

    @Test
    void pageBreaksEndBesideARowTallerThanAPage() throws Exception {
        // a page without side margins, so the break lines start on the rows
        java.awt.print.PageFormat page = new java.awt.print.PageFormat();
        java.awt.print.Paper paper = page.getPaper();
        // Paper units are points, so this keeps the full paper width and trims one inch from top
        // and bottom.
        paper.setImageableArea(0, 72, paper.getWidth(), paper.getHeight() - 144);
        page.setPaper(paper);
        SwingUtilities.invokeAndWait(() -> {
            HTMLEditor editor = new HTMLEditor(false, false, false, false, false, false);
            editor.setDefaultPrintPageFormat(page);
            editor.setContent("<html><body><p>before</p><table cellspacing='0' cellpadding='0'><tr><td><p style='line-height:3000px'>tall</p></td></tr></table><p>after</p></body></html>");
            editor.setPageLayoutView(true);
            pane = editor.getInternalJEditorPane();
            pane.setSize(900, 4000);
        });
        // Paints on a daemon thread that is given 20 seconds, so a painting that never ends fails
        // the test instead of hanging it or keeping the JVM alive.
        Thread painter = new Thread(() -> pane.paint(new BufferedImage(900, 4000, BufferedImage.TYPE_INT_RGB).getGraphics()));
        painter.setDaemon(true);
        painter.start();
        painter.join(20000);
        assertTrue(!painter.isAlive(), "painting the page breaks did not end");
    }

    @Test
    void layerEditorIsPlacedByTheStyleRuleAndGoesWithItsDocument() throws Exception {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        java.util.List<java.awt.Component> layers = new java.util.ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            pane = new HTMLEditor(false, false, false, false, false, false).getInternalJEditorPane();
            ((CustomHTMLFactory) pane.getEditorKit().getViewFactory()).layeringDisabled = false;
            frame.add(pane);
            pane.setSize(400, 600);
            for (int k = 0; k < 2; k++) {
                pane.setText("<html><head><style>#layer { left: 120px; top: 30px; width: 100px; height: 50px }</style></head>"
                        + "<body><div id='layer' style='position:absolute'>layer</div></body></html>");
                pane.paint(new BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
            }
            for (java.awt.Component c : pane.getComponents()) {
                if (c instanceof HTMLEditor) layers.add(c);
            }
            frame.dispose();
        });
        assertEquals(1, layers.size());
        assertEquals(new java.awt.Point(120, 30), layers.get(0).getLocation());
    }

    @Test
    void cellBackgroundStaysInsideAllFourMargins() throws Exception {
        show("<table cellspacing='0' cellpadding='0'><tr><td style='width:200px; margin:10px; background-color:#ff0000'>cell</td></tr></table>");
        Rectangle cell = box(HTML.Tag.TD, 0);
        BufferedImage shot = new BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> pane.paint(shot.getGraphics()));
        int midX = cell.x + cell.width / 2, midY = cell.y + cell.height / 2;
        assertEquals(0xFF0000, shot.getRGB(cell.x + cell.width - 12, cell.y + cell.height - 12) & 0xFFFFFF);
        assertTrue((shot.getRGB(cell.x + cell.width - 5, midY) & 0xFFFFFF) != 0xFF0000, "right margin painted");
        assertTrue((shot.getRGB(midX, cell.y + cell.height - 5) & 0xFFFFFF) != 0xFF0000, "bottom margin painted");
    }

    /**
     * Depth-first search for the first view that is an instance of kind, or null.
     */
    static View viewOf(View v, Class<?> kind) {
        if (kind.isInstance(v)) return v;
        for (int i = 0; i < v.getViewCount(); i++) {
            View found = viewOf(v.getView(i), kind);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    void collapsedScriptPrintsAsNoImage() throws Exception {
        java.awt.Image[] image = {null};
        SwingUtilities.invokeAndWait(() -> {
            HTMLEditor editor = new HTMLEditor(false, false, false, false, false, false);
            editor.setHandlingOfSpecialScriptTagsEnabled(true);
            editor.setSpecialScriptDisplay(2);
            editor.setContent("<html><body><p>before<% out.print(1); %>after</p></body></html>");
            pane = editor.getInternalJEditorPane();
            pane.setSize(400, 600);
            pane.paint(new BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
            CustomFormInputView script = (CustomFormInputView) viewOf(pane.getUI().getRootView(pane), CustomFormInputView.class);
            image[0] = script.getPrintableImage();
        });
        assertEquals(null, image[0]);
    }

    @Test
    void inlinePaddingCountsOnceAndFollowsAnEdit() throws Exception {
        show("<p style='margin:0'>a<span>bcd</span>efg</p>");
        int plain = caret("efg").x - caret("a").x;
        show("<p style='margin:0'>a<span style='padding-left:40px'>bcd</span>efg</p>");
        int wide = caret("efg").x - caret("a").x;
        assertEquals(plain + 40, wide);
        show("<p style='margin:0'>a<span style='padding-left:10px'>bcd</span>efg</p>");
        SwingUtilities.invokeAndWait(() -> {
            HTMLDocument doc = (HTMLDocument) pane.getDocument();
            javax.swing.text.SimpleAttributeSet padding = new javax.swing.text.SimpleAttributeSet();
            doc.getStyleSheet().addCSSAttribute(padding, javax.swing.text.html.CSS.Attribute.PADDING_LEFT, "40px");
            try {
                // Raises the span's padding from 10px to 40px as a merged character attribute; the
                // layout must then match the one loaded with 40px.
                doc.setCharacterAttributes(doc.getText(0, doc.getLength()).indexOf("bcd"), 3, padding, false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(wide, caret("efg").x - caret("a").x);
    }
}

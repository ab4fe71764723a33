/*
 * Tests how HTMLEditor content is printed. editor() builds an editor with three tall pictures and
 * replaces its private printer job with one whose print service writes PostScript into the
 * in-memory postScript stream. pages() then splits that stream into pages and decodes their text,
 * so tests can check the header, footer and page numbers on each page. Other tests drive
 * PrintingSystem directly on BufferedImage graphics, to compare its page count with the pages it
 * prints and to count pixels after fit to width. All Swing work is handed to the event thread
 * through invokeAndWait or invokeLater.
 */
package obnotia.administration.printing;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obnotia.administration.editors.HTMLEditor;

class PrintingTest {
    @TempDir
    File dir;
    /**
     * editor() points the print service at this buffer and pages() reads it back. Under JUnit
     * Jupiter's default per-method lifecycle, each test gets a new instance and so an empty
     * buffer.
     */
    ByteArrayOutputStream postScript = new ByteArrayOutputStream();

    /**
     * An editor printing to PostScript, holding three pictures that each fill most of a page.
     */
    HTMLEditor editor() throws Exception {
        File picture = new File(dir, "p.png");
        // A TYPE_INT_RGB image starts all black. It is written as a PNG so that the HTML img tag
        // can load it through a file URI.
        ImageIO.write(new BufferedImage(300, 560, BufferedImage.TYPE_INT_RGB), "png", picture);
        String img = "<img src=\"" + picture.toURI() + "\" width=\"300\" height=\"560\">";
        // A one-element array lets the lambda, which runs on the event thread, hand the editor
        // back, because a lambda can only capture effectively final locals.
        HTMLEditor[] editor = new HTMLEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new HTMLEditor(false, false, false, false, false, false);
            editor[0].setContent("<html><body style=\"font-family: Serif\"><p>First</p>" + img + "<p>Second</p>" + img + "<p>Third</p>" + img + "</body></html>");
            // a header as the DOCX import writes it, with only the total-pages placeholder
            editor[0].setPrintHeader("<p style=\"font-family: Serif\">The header of @#ObnotiaPDFGenerator-TotalPagesNumber#@ pages</p>");
            // The footer uses the editor's own page-number and total placeholders.
            // printsEveryPageWithHeaderFooterAndPageNumbers expects them to come out as "page N of
            // 3".
            editor[0].setPrintFooter("<p style=\"font-family: Serif\">page @#ObnotiaHTMLEditor-PageNumber#@ of @#ObnotiaHTMLEditor-TotalPagesNumber#@</p>");
            // With quick print on, quickPrintGoesStraightToThePrintDialog expects printFile to
            // open a dialog titled "Print".
            editor[0].setQuickPrint(true);
        });
        PrinterJob job = PrinterJob.getPrinterJob();
        // This takes the first stream print service factory that turns a Printable into
        // application/postscript. If the platform offers none, the [0] index throws before any
        // test runs.
        job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(postScript));
        // Reflection swaps the private printerJob field, so printing reaches the PostScript stream
        // and not a real printer. Renaming that field makes getDeclaredField throw
        // NoSuchFieldException.
        java.lang.reflect.Field printerJob = HTMLEditor.class.getDeclaredField("printerJob");
        printerJob.setAccessible(true);
        printerJob.set(editor[0], job);
        return editor[0];
    }

    /**
     * The text shown on each page of the PostScript: its strings are hex-coded.
     */
    List<String> pages() {
        List<String> pages = new ArrayList<>();
        // ISO-8859-1 maps each byte to exactly one char, so no PostScript byte is lost or merged.
        // Splitting at the "%%Page: " comments gives the prologue as the first chunk and then one
        // chunk per page.
        for (String page : postScript.toString(StandardCharsets.ISO_8859_1).split("%%Page: ")) {
            StringBuilder text = new StringBuilder();
            // The pattern matches a hex string followed by three numbers and the S operator. For
            // example, "<4142> 10 20 5 S" adds "AB " to the page text.
            Matcher hex = Pattern.compile("<([0-9a-f]+)> [-0-9.]+ [-0-9.]+ [-0-9.]+ S").matcher(page);
            while (hex.find()) {
                // Each pair of hex digits becomes one character, and a space is added after every
                // shown string.
                for (int i = 0; i < hex.group(1).length(); i += 2)
                    text.append((char) Integer.parseInt(hex.group(1).substring(i, i + 2), 16));
                text.append(' ');
            }
            pages.add(text.toString());
        }
        // This drops the prologue chunk, so the size equals the page count. If nothing was
        // printed, the split gives a single chunk and the result is empty.
        return pages.subList(1, pages.size());
    }

    @Test
    void printsEveryPageWithHeaderFooterAndPageNumbers() throws Exception {
        HTMLEditor editor = editor();
        // The test reads the stream right after invokeAndWait returns, so it relies on printFile
        // finishing its printing inside that call.
        editor.setDirectPrint(true);
        SwingUtilities.invokeAndWait(editor::printFile);

        List<String> pages = pages();
        assertEquals(3, pages.size());
        for (int i = 0; i < 3; i++) {
            // The header uses only the PDF generator's total-pages placeholder, yet every page
            // must show the total of 3.
            assertTrue(pages.get(i).contains("The header of 3 pages"), pages.get(i));
            assertTrue(pages.get(i).contains("page " + (i + 1) + " of 3"), pages.get(i));
        }
        // This pins where the page breaks fall: "First" must be on page one and "Third" on page
        // two.
        assertTrue(pages.get(0).contains("First") && pages.get(1).contains("Third"), pages.toString());
        // Printing must not leave HTMLEditor's static render-invisible-content flag switched on.
        assertFalse(HTMLEditor.isRenderInvisibleContent());
    }

    @Test
    void quickPrintGoesStraightToThePrintDialog() throws Exception {
        HTMLEditor editor = editor();
        // This snapshot of the existing windows lets the loop below tell the newly opened dialog
        // apart.
        List<Window> before = java.util.Arrays.asList(Window.getWindows());
        // invokeLater is used because a modal print dialog blocks the call that opens it;
        // invokeAndWait here would hang the test thread until the dialog closed.
        SwingUtilities.invokeLater(editor::printFile);
        Dialog dialog = null;
        // The loop polls up to 100 times, 100 ms apart, so it gives up after about ten seconds
        // with dialog still null.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows())
                if (window instanceof Dialog && window.isShowing() && !before.contains(window))
                    dialog = (Dialog) window;
        }
        assertNotNull(dialog);
        assertEquals("Print", dialog.getTitle());
        Dialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> cancel(shown));
        // This empty task returns only after the events queued before it have run, including
        // whatever printFile does once the dialog closes.
        SwingUtilities.invokeAndWait(() -> { });
        // Cancelling the dialog must leave the stream without a single page.
        assertEquals(0, pages().size());
    }

    /**
     * A printing system for the body, with fit to width, ready to print.
     */
    static PrintingSystem printing(String body, PageFormat pageFormat) {
        // Callers run this inside invokeAndWait, so the editor is built on the event thread.
        HTMLEditor editor = new HTMLEditor(false, false, false, false, false, false);
        editor.setContent("<html><body>" + body + "</body></html>");
        editor.setScaleContentToFitWidthInPrint(true);
        PrintingSystem printing = new PrintingSystem(true, pageFormat);
        printing.setPrintableEditor(editor.getInternalJEditorPane());
        // This is called last, once the editor has been attached to the printing system.
        printing.startPrintingPreferences();
        return printing;
    }

    @Test
    void countsThePagesPrintingMakesAndLeavesTheGraphicsAsItIs() throws Exception {
        File picture = new File(dir, "tall.png");
        ImageIO.write(new BufferedImage(100, 909, BufferedImage.TYPE_INT_RGB), "png", picture);
        PageFormat pageFormat = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(595, 842);
        // The paper is 595 by 842 points, the A4 size. Its printable area is 495 by 700 points,
        // starting 50 from the left and 60 from the top.
        paper.setImageableArea(50, 60, 495, 700);
        pageFormat.setPaper(paper);
        BufferedImage page = new BufferedImage(595, 842, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            PrintingSystem printing = printing("<p>A</p><img src=\"" + picture.toURI() + "\" width=\"100\" height=\"909\"><p>B</p>", pageFormat);
            Graphics2D g = page.createGraphics();
            // The count is taken on a graphics that is then checked for an identity transform, so
            // getTotalPagesNumber must undo any scaling or translation it applies.
            int counted = printing.getTotalPagesNumber(g, pageFormat);
            assertTrue(g.getTransform().isIdentity(), g.getTransform().toString());
            int printed = 0;
            // Each page index gets a fresh graphics, so transforms from one page cannot carry over
            // to the next. The loop ends at the first index that does not return PAGE_EXISTS.
            while (printing.print(page.createGraphics(), pageFormat, printed) == PrintingSystem.PAGE_EXISTS)
                printed++;
            assertEquals(3, printed);
            // The page count reported up front must match the number of pages print actually
            // produces.
            assertEquals(printed, counted);
        });
    }

    /**
     * Page one of the body, printed with fit to width on a white image.
     */
    static BufferedImage firstPage(String body) throws Exception {
        PageFormat pageFormat = new PageFormat();
        // 612 by 792 points is the size of the default Paper, US Letter, that new PageFormat()
        // uses.
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            Graphics2D g = page.createGraphics();
            // Filling the page white means the only red pixels can come from the picture.
            g.setColor(Color.white);
            g.fillRect(0, 0, 612, 792);
            printing(body, pageFormat).print(g, pageFormat, 0);
        });
        return page;
    }

    @Test
    void fitToWidthOnMacKeepsTheRightEdgeOnThePage() throws Exception {
        File picture = new File(dir, "wide.png");
        BufferedImage wide = new BufferedImage(500, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = wide.createGraphics();
        g.setColor(Color.red);
        // Only the rightmost 20 of the 500 columns are red, so the count below finds them only if
        // the right edge of the picture reaches the page.
        g.fillRect(480, 0, 20, 50);
        ImageIO.write(wide, "png", picture);
        boolean mac = HTMLEditor.isMac;
        // The static isMac flag is forced on to take the Mac branch. The finally block restores it
        // so that other tests see the real value.
        HTMLEditor.isMac = true;
        try {
            BufferedImage page = firstPage("<img src=\"" + picture.toURI() + "\" width=\"500\" height=\"50\">");
            int red = 0;
            for (int y = 0; y < 792; y++)
                for (int x = 0; x < 612; x++)
                    red += page.getRGB(x, y) == Color.red.getRGB() ? 1 : 0;
            // At full size the strip is 20 by 50, which is 1000 pixels. Requiring more than 300
            // allows for scaling and blended edge pixels, but still fails if the strip falls off
            // the page.
            assertTrue(red > 300, red + " red pixels");
        } finally {
            HTMLEditor.isMac = mac;
        }
    }

    /**
     * This searches the component tree depth first and clicks the first JButton labelled exactly
     * "Cancel". It returns true to stop the search, and false when no such button exists.
     */
    static boolean cancel(java.awt.Container container) {
        for (java.awt.Component c : container.getComponents()) {
            if (c instanceof JButton && "Cancel".equals(((JButton) c).getText())) {
                ((JButton) c).doClick();
                return true;
            }
            if (c instanceof java.awt.Container && cancel((java.awt.Container) c))
                return true;
        }
        return false;
    }
}

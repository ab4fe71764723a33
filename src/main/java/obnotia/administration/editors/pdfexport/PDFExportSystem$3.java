package obnotia.administration.editors.pdfexport;

import java.awt.print.PageFormat;

/**
 * Same wrapping as the previous format: the imageable top moves to a fixed offset while the bottom
 * edge stays where the wrapped format puts it.
 */
class PDFExportSystem$3 extends PageFormat {
    private final PageFormat pageFormat;
    private final int yOffset;
    private final PDFExportSystem owner;
    PDFExportSystem$3(PDFExportSystem o, PageFormat pF, int newSeparatorSpace) {
        owner = o;
        pageFormat = pF;
        yOffset = newSeparatorSpace;
    }
    public double getWidth() { return pageFormat.getWidth(); }
    public double getHeight() { return pageFormat.getHeight(); }
    /**
     * Imageable Y 36, height 720 and offset 50 give 706; an offset above the original Y always
     * shrinks the area.
     */
    public double getImageableHeight() { return pageFormat.getImageableHeight() - (yOffset-pageFormat.getImageableY()); }
    public double getImageableWidth() { return pageFormat.getImageableWidth(); }
    public double getImageableX() { return pageFormat.getImageableX(); }
    public double getImageableY() { return yOffset; }
}

package obnotia.administration.editors.pdfexport;

import java.awt.print.PageFormat;

/**
 * Wraps another format and moves the imageable top down to a fixed offset, keeping width and
 * horizontal placement.
 */
class PDFExportSystem$2 extends PageFormat {
    private final PageFormat pageFormat;
    private final int yOffset;
    private final PDFExportSystem owner;
    PDFExportSystem$2(PDFExportSystem o, PageFormat pF, int newSeparatorSpace) {
        owner = o;
        pageFormat = pF;
        yOffset = newSeparatorSpace;
    }
    public double getWidth() { return pageFormat.getWidth(); }
    public double getHeight() { return pageFormat.getHeight(); }
    /**
     * Shrinks the height by the extra offset, so the bottom edge stays put: imageable Y 36, height
     * 720, offset 50 gives 706.
     */
    public double getImageableHeight() { return pageFormat.getImageableHeight() - (yOffset-pageFormat.getImageableY()); }
    public double getImageableWidth() { return pageFormat.getImageableWidth(); }
    public double getImageableX() { return pageFormat.getImageableX(); }
    public double getImageableY() { return yOffset; }
}

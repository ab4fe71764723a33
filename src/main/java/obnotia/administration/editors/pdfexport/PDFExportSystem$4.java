package obnotia.administration.editors.pdfexport;

import java.awt.print.PageFormat;

/**
 * Wraps a format with a given height and keeps the wrapped imageable origin, shrinking the height
 * by an offset.
 */
class PDFExportSystem$4 extends PageFormat {
    private final PageFormat pageFormat;
    private final double height;
    private final int yOffset;
    private final PDFExportSystem owner;
    PDFExportSystem$4(PDFExportSystem o, PageFormat pF, double h, int newSeparatorSpace) {
        owner = o;
        pageFormat = pF;
        height = h;
        yOffset = newSeparatorSpace;
    }
    public double getWidth() { return pageFormat.getWidth(); }
    public double getHeight() { return pageFormat.getHeight(); }
    /**
     * Subtracts the offset less the space left below the start: page 792, Y 36, height 700 leave
     * 56, so offset 80 gives 676.
     */
    public double getImageableHeight() { return height-(yOffset-(pageFormat.getHeight()-pageFormat.getImageableY()-height)); }
    public double getImageableWidth() { return pageFormat.getImageableWidth(); }
    public double getImageableX() { return pageFormat.getImageableX(); }
    public double getImageableY() { return pageFormat.getImageableY(); }
}

package obnotia.administration.editors.pdfexport;

import java.awt.print.PageFormat;

/**
 * A page format whose size tracks the owner's current page dimensions on every call, with the
 * whole page imageable from the origin.
 */
class PDFExportSystem$1 extends PageFormat {
    private final PDFExportSystem owner;
    PDFExportSystem$1(PDFExportSystem o) { owner = o; }
    public double getWidth() { return owner.pageWidth; }
    /**
     * Height is two units taller than the page, and the imageable height matches.
     */
    public double getHeight() { return owner.pageHeight+2; }
    public double getImageableHeight() { return owner.pageHeight+2; }
    public double getImageableWidth() { return owner.pageWidth; }
    public double getImageableX() { return 0; }
    public double getImageableY() { return 0; }
}

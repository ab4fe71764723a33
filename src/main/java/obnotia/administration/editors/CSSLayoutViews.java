package obnotia.administration.editors;

/**
 * Views placed by CSS within a row: absolute position (CSS left and top, -1 when not given) and
 * margins, in pixels.
 */
public interface CSSLayoutViews {
    /**
     * True for CSS position absolute; the x and y then place the view within its row.
     */
    boolean isAbsolutePositioning();

    int getAbsoluteX();

    int getAbsoluteY();

    int getLeftMargin();

    int getTopMargin();

    int getBottomMargin();
}

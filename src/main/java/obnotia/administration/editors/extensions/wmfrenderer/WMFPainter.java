package obnotia.administration.editors.extensions.wmfrenderer;

/**
 * Draws the records read by a {@link WMFReader} on a Graphics, shifted by
 * the given offset and scaled by the given factor.
 */
public class WMFPainter extends org.apache.batik.transcoder.wmf.tosvg.WMFPainter {
    /**
     * Offset and scale go unchanged to the Batik painter.
     */
    public WMFPainter(WMFReader currentStore, int xOffset, int yOffset, float scale) {
        super(currentStore, xOffset, yOffset, scale);
    }
}

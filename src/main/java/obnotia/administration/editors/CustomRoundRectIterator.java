package obnotia.administration.editors;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/**
 * Iterates the outline of a CustomRoundRectangle: straight edges joined by one elliptical arc per
 * corner. The arc sizes come in the order bottom-left, bottom-right, top-right, top-left and are
 * radii, limited to half the width and height of the rectangle.
 */
class CustomRoundRectIterator implements PathIterator {

    /** Bezier control distance for a quarter ellipse, as a fraction of its radius. */
    static final double K = 0.5522847498307933;

    PathIterator outline;

    public CustomRoundRectIterator(CustomRoundRectangle rr, AffineTransform at) {
        double x = rr.getX(), y = rr.getY(), w = rr.getWidth(), h = rr.getHeight();
        double[] aw = rr.getCustomArcWidth(), ah = rr.getCustomArcHeight();
        double[] rx = new double[4], ry = new double[4];
        for (int i = 0; i < 4; i++) {
            // Missing arc arrays give square corners. Each radius is clamped to between 0 and half
            // the side, so opposite arcs never overlap. With width 40 and an arc of 30, the radius
            // is 20.
            rx[i] = (aw == null) ? 0 : Math.max(0, Math.min(aw[i], w / 2));
            ry[i] = (ah == null) ? 0 : Math.max(0, Math.min(ah[i], h / 2));
        }
        // corners: 0 bottom-left, 1 bottom-right, 2 top-right, 3 top-left
        Path2D.Double p = new Path2D.Double(WIND_NON_ZERO);
        // Starts on the top edge just after the top-left arc and runs clockwise on screen.
        p.moveTo(x + rx[3], y);
        p.lineTo(x + w - rx[2], y);
        // Each curve runs K times the radius along the tangent from both ends, which approximates
        // a quarter ellipse.
        p.curveTo(x + w - rx[2] + rx[2] * K, y, x + w, y + ry[2] - ry[2] * K, x + w, y + ry[2]);
        p.lineTo(x + w, y + h - ry[1]);
        p.curveTo(x + w, y + h - ry[1] + ry[1] * K, x + w - rx[1] + rx[1] * K, y + h, x + w - rx[1], y + h);
        p.lineTo(x + rx[0], y + h);
        p.curveTo(x + rx[0] - rx[0] * K, y + h, x, y + h - ry[0] + ry[0] * K, x, y + h - ry[0]);
        p.lineTo(x, y + ry[3]);
        p.curveTo(x, y + ry[3] - ry[3] * K, x + rx[3] - rx[3] * K, y, x + rx[3], y);
        p.closePath();
        outline = p.getPathIterator(at);
    }

    public int getWindingRule() {
        // Matches the rule the path was built with.
        return WIND_NON_ZERO;
    }

    public boolean isDone() {
        return outline.isDone();
    }

    public void next() {
        outline.next();
    }

    public int currentSegment(float[] coords) {
        return outline.currentSegment(coords);
    }

    public int currentSegment(double[] coords) {
        return outline.currentSegment(coords);
    }
}

/*
 * Rounded rectangle that zeroes its base arc sizes, keeps caller-given arrays of arc widths and
 * heights, and hands path iteration to CustomRoundRectIterator, which receives the shape itself.
 */
package obnotia.administration.editors;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;

public class CustomRoundRectangle extends RoundRectangle2D.Float {
    double customArcWidth[], customArcHeight[];

    public CustomRoundRectangle(float x, float y, float w, float h, double[] arcw, double[] arch){
        setRoundRect(x, y, w, h, 0, 0);
        customArcWidth = arcw;
        customArcHeight = arch;
    }

    public double[] getCustomArcWidth(){
        return customArcWidth;
    }

    public double[] getCustomArcHeight(){
        return customArcHeight;
    }

    public PathIterator getPathIterator(AffineTransform at){
        return new CustomRoundRectIterator(this, at);
    }
}

package obnotia.administration.editors;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;

/**
 * A rounded rectangle with a separate arc size per corner, kept in arrays. The base arc is zero,
 * and path iteration uses the custom iterator.
 */
public class CustomRoundRectangle extends RoundRectangle2D.Float {
    double carcwidth[], carcheight[];

    public CustomRoundRectangle(float x, float y, float w, float h, double[] arcw, double[] arch){
        setRoundRect(x, y, w, h, 0, 0);
        carcwidth = arcw;
        carcheight = arch;
    }

    public double[] getCustomArcWidth(){
        return carcwidth;
    }

    public double[] getCustomArcHeight(){
        return carcheight;
    }

    public PathIterator getPathIterator(AffineTransform at){
        return new CustomRoundRectIterator(this, at);
    }
}

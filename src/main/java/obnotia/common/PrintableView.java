package obnotia.common;

import java.awt.Image;

/**
 * A component that is printed as the picture it returns instead of being painted.
 */
public interface PrintableView {
    Image getImage();
}

package obnotia.administration.editors;

import javax.swing.text.Element;

/**
 * Plain paragraph, used on old runtimes.
 */
public class CustomSimpleParagraphView extends javax.swing.text.html.ParagraphView {

    /**
     * Nothing is overridden, so ParagraphView's own layout applies.
     */
    public CustomSimpleParagraphView(Element elem) {
        super(elem);
    }
}

package obnotia.administration.editors.extensions;

import javax.swing.text.Element;

/**
 * Integrator hook that decides which elements of the document the user may edit.
 */
public interface ElementEditabilityEvaluator {
    /**
     * Returns false for an element the user may not edit.
     */
    boolean isEditable(Element element);
}

package obnotia.administration.editors.adapters;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.text.Element;

/**
 * Connects a placeholder element of the document with the markup it stands for (a server script
 * statement) and with the component that shows it.
 */
public class GenericTagAdapter {
    protected String customTagString;
    protected Element element;
    protected boolean enabled = true;
    protected Component visualRepresentationComponent;

    public GenericTagAdapter() {
    }

    /**
     * The markup to write out in place of the placeholder.
     */
    public String getGeneratedOutput() {
        return customTagString;
    }

    public void setCustomTagString(String customTagString) {
        this.customTagString = customTagString;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisualRepresentationComponent(Component component) {
        visualRepresentationComponent = component;
        // The tooltip is set only for a JComponent with a tag string. With a null string, any
        // earlier tooltip stays.
        if (component instanceof JComponent && customTagString != null) {
            ((JComponent) component).setToolTipText(customTagString);
        }
    }

    /**
     * By default a reused component gets the same setup as a new one, tooltip included.
     */
    public void setReusedVisualRepresentationComponent(Component component) {
        setVisualRepresentationComponent(component);
    }
}

/*
 * Renders a placeholder's markup as an equation image. The first component set on it creates the
 * equation editor by reflection and loads the tag string into it. The editor's image then replaces
 * the component's children, and the generated output comes from the editor's content.
 */
package obnotia.administration.editors.adapters;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import obnotia.common.PluggableComponent;

/**
 * Adapter of a MathML placeholder: the equation editor, loaded by name, renders the equation into
 * the placeholder's panel. Without the equation editor the calls throw, so the caller falls back
 * to a plain adapter.
 */
public class CustomTagAdapter extends GenericTagAdapter {
    /**
     * Created lazily in showEquation, so it stays null until a component has been set.
     */
    PluggableComponent equationEditor;

    public CustomTagAdapter() {
    }

    /**
     * Falls back to the raw tag string while no editor exists or while the editor holds no
     * content.
     */
    public String getGeneratedOutput() {
        if (equationEditor != null && equationEditor.getContent() != null) {
            return equationEditor.getContent().toString();
        }
        return super.getGeneratedOutput();
    }

    public void setVisualRepresentationComponent(Component component) {
        super.setVisualRepresentationComponent(component);
        showEquation(component);
    }

    /**
     * Bypasses the superclass setter, so no tooltip is set on a reused component.
     */
    public void setReusedVisualRepresentationComponent(Component component) {
        visualRepresentationComponent = component;
        showEquation(component);
    }

    void showEquation(Component component) {
        try {
            // The tag string is loaded only when the editor is created; later calls to
            // setCustomTagString do not reach it.
            if (equationEditor == null) {
                Class editorClass = Class.forName("obnotia.math.equationeditor.EquationEditor");
                equationEditor = (PluggableComponent) editorClass.getDeclaredConstructor().newInstance();
                equationEditor.setMainMenuVisible(false);
                equationEditor.setContent(customTagString);
            }
            // The component must be a Container, or the casts below throw; its children are
            // replaced by this single label.
            Image image = equationEditor.getImage();
            JLabel label = new JLabel(new ImageIcon(image));
            label.setEnabled(enabled);
            ((Container) component).removeAll();
            ((Container) component).add(label);
        } catch (RuntimeException exc) {
            throw exc;
        } catch (Exception exc) {
            throw new IllegalStateException("equation editor not available", exc);
        }
    }
}

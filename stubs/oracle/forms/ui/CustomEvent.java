/*
 * Stand-in for Oracle Forms' oracle.forms.ui.CustomEvent (Oracle Forms is not served by any package
 * registry): an event with a source and a text, as a bean sends it to its form.
 */
package oracle.forms.ui;

import java.util.EventObject;

public class CustomEvent extends EventObject {
    private final String text;

    public CustomEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return text;
    }
}

/*
 * Stand-in for Oracle Forms' oracle.forms.ui.VBean (Oracle Forms is not served by any package
 * registry). It holds the bean's implementation class as a plain AWT container; the Forms runtime
 * receives the bean's custom events through dispatchCustomEvent, which a host overrides.
 */
package oracle.forms.ui;

import java.awt.BorderLayout;
import java.awt.Container;

/**
 * In this stub dispatchCustomEvent drops every event, while Oracle Forms passes it on to the form.
 */
public class VBean extends Container implements CustomListener {

    public VBean() {
        setLayout(new BorderLayout());
    }

    /** The object that BeanManager.setHandler receives: this bean. */
    public Object getHandler() {
        return this;
    }

    /** Called with each custom event the bean sends to its form. */
    public void dispatchCustomEvent(CustomEvent event) {
    }
}

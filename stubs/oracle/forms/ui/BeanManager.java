/*
 * Stand-in for Oracle Forms' oracle.forms.ui.BeanManager (Oracle Forms is not served by any package
 * registry): forwards custom events to the VBeans registered as its handler and listeners.
 */
package oracle.forms.ui;

import java.util.Vector;

public class BeanManager {
    private Object handler;
    private final Vector listeners = new Vector();

    public void setHandler(Object handler) {
        this.handler = handler;
    }

    public void addCustomListener(CustomListener listener) {
        if (!listeners.contains(listener)) listeners.addElement(listener);
    }

    public void removeCustomListener(CustomListener listener) {
        listeners.removeElement(listener);
    }

    public void dispatchCustomEvent(CustomEvent event) {
        Vector targets = new Vector(listeners);
        if (handler != null && !targets.contains(handler)) targets.addElement(handler);
        for (int i = 0; i < targets.size(); i++) {
            if (targets.elementAt(i) instanceof VBean) ((VBean) targets.elementAt(i)).dispatchCustomEvent(event);
        }
    }
}

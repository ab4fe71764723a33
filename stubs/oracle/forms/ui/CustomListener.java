/*
 * Stand-in for Oracle Forms' oracle.forms.ui.CustomListener (Oracle Forms is not served by any
 * package registry): marks an object that receives a bean's custom events.
 */
package oracle.forms.ui;

import java.util.EventListener;

public interface CustomListener extends EventListener {
}

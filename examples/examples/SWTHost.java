/*
 * Shows the editor bean in an SWT shell through the SWT_AWT bridge and prints the key presses that
 * reach the SWT side. The bean gets its content and key registration before the shell opens; then
 * the SWT event loop runs on the main thread until the shell is closed.
 */
package examples;

import java.awt.Frame;
import java.awt.event.KeyEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import obnotia.administration.editors.HTMLEditorSWTBean;

/**
 * Does an SWT program's part for HTMLEditorSWTBean: a shell with an embedded composite holding the
 * bean, Ctrl+S forwarded to the composite, and the key events it receives printed.
 */
public class SWTHost {

    public static void main(String[] args) {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("HTML editor in SWT");
        shell.setLayout(new FillLayout());
        shell.setSize(1000, 700);

        // SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED; the AWT frame it returns
        // fills that composite.
        Composite composite = new Composite(shell, SWT.EMBEDDED);
        Frame frame = SWT_AWT.new_Frame(composite);
        HTMLEditorSWTBean bean = new HTMLEditorSWTBean();
        frame.add(bean);
        bean.setContent("<html><body><p>Edited inside an SWT shell. Press Ctrl+S.</p></body></html>");
        bean.addKeyToKeyEventMask(composite, KeyEvent.VK_S, false, false, true, false, false);

        composite.addListener(SWT.KeyDown, new Listener() {
            public void handleEvent(Event event) {
                System.out.println("SWT KeyDown: character=" + event.character + " stateMask=" + event.stateMask);
            }
        });

        shell.open();
        // Usual SWT loop: dispatch waiting events, and sleep when there are none.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
        // Exits explicitly so that AWT threads started for the embedded frame do not keep the
        // process running.
        System.exit(0);
    }
}

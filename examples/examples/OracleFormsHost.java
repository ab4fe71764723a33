package examples;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import obnotia.administration.editors.HTMLEditorOracleBean;
import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

/**
 * Does Oracle Forms' part for HTMLEditorOracleBean: a frame holding a bean area (VBean) that holds
 * the bean, a few calls of the bean's public methods as a form makes them, and each custom event
 * the bean sends printed.
 */
public class OracleFormsHost {

    public static void main(String[] args) throws Exception {
        // invokeAndWait keeps main from returning until the bean is built, filled and read back.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Overriding dispatchCustomEvent stands in for the form: every custom event the
                // bean raises is printed.
                VBean beanArea = new VBean() {
                    public void dispatchCustomEvent(CustomEvent event) {
                        System.out.println("custom event: " + event.getText());
                    }
                };
                HTMLEditorOracleBean bean = new HTMLEditorOracleBean();
                beanArea.add(bean, BorderLayout.CENTER);

                JFrame frame = new JFrame("Oracle Forms bean area");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(beanArea, BorderLayout.CENTER);
                frame.setSize(1000, 700);
                frame.setVisible(true);

                bean.setContent("<html><body><h1>Form text</h1><p>Edited inside a bean area.</p></body></html>");
                bean.setEnableCustomEventDispatching(true);
                int length = bean.getContentLength();
                StringBuffer read = new StringBuffer();
                // Reads in portions of 100 characters. For example, 250 characters take three
                // calls, at offsets 0, 100 and 200.
                for (int offset = 0; offset < length; offset += 100) {
                    read.append(bean.getContentPortion(offset, 100));
                }
                System.out.println("content read in portions (" + length + " characters):");
                System.out.println(read);
            }
        });
    }
}

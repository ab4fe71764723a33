package examples;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import obnotia.administration.editors.HTMLEditorApplet;

/**
 * Does the browser's part for the editor applet: creates it, puts it in a window and shows it.
 */
public class AppletHost {

    public static void main(String[] args) {
        // All setup runs on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                HTMLEditorApplet applet = new HTMLEditorApplet();
                JFrame frame = new JFrame("HTML Editor");
                frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                frame.getContentPane().add(applet);
                frame.setSize(1000, 700);
                frame.setLocationRelativeTo(null);
                // init runs once the applet is in its frame and before it shows, as a browser
                // would do; start follows only when the frame is visible.
                applet.init();
                frame.setVisible(true);
                applet.start();
            }
        });
    }
}

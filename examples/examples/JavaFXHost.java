package examples;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

import obnotia.administration.editors.HTMLEditorJavaFXWrapper;

/**
 * Does a JavaFX program's part for HTMLEditorJavaFXWrapper: a stage with the wrapper in a scene,
 * and one setContent through the editor instance.
 */
public class JavaFXHost {

    /**
     * A public static nested class with a no-argument constructor, so that Application.launch can
     * create it.
     */
    public static class Host extends Application {
        public void start(Stage stage) {
            final HTMLEditorJavaFXWrapper wrapper = new HTMLEditorJavaFXWrapper();
            stage.setTitle("HTML editor in JavaFX");
            stage.setScene(new Scene(new StackPane(wrapper), 1000, 700));
            stage.show();
            // The editor is Swing, so its content is set on the Swing event thread and not on the
            // JavaFX thread that runs start.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    wrapper.getHTMLEditorInstance().setContent("<html><body><p>Edited inside a JavaFX stage.</p></body></html>");
                }
            });
        }
    }

    public static void main(String[] args) {
        // The application class is a nested one, so that JavaFX can run from the class path.
        Application.launch(Host.class, args);
    }
}

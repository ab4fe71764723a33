package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class HTMLEditorJavaFXWrapperTest {

    @Test
    void editorFillsTheSceneAndKeepsItsContent() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        Platform.startup(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));

        AtomicReference<HTMLEditorJavaFXWrapper> wrapper = new AtomicReference<>();
        AtomicReference<Stage> stage = new AtomicReference<>();
        CountDownLatch shown = new CountDownLatch(1);
        Platform.runLater(() -> {
            wrapper.set(new HTMLEditorJavaFXWrapper());
            stage.set(new Stage());
            stage.get().setScene(new Scene(new StackPane(wrapper.get()), 640, 480));
            stage.get().show();
            shown.countDown();
        });
        assertTrue(shown.await(20, TimeUnit.SECONDS));
        try {
            HTMLEditor editor = wrapper.get().getHTMLEditorInstance();
            long end = System.currentTimeMillis() + 10000;
            while (editor.getWidth() != 640 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> { });
            }
            assertEquals(640, editor.getWidth());
            assertEquals(480, editor.getHeight());

            SwingUtilities.invokeAndWait(() -> editor.setContent("<html><body><p>From JavaFX</p></body></html>"));
            assertTrue(editor.getContent().contains("From JavaFX"), editor.getContent());
        } finally {
            Platform.runLater(() -> stage.get().close());
        }
    }
}

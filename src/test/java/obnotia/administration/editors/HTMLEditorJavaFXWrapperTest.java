/*
 * Tests HTMLEditorJavaFXWrapper, a JavaFX node with the Swing editor inside. The AWT toolkit must
 * list the wrapper as an event listener only while it sits in the scene of a shown window. The
 * embedded editor must also take the scene's size and keep the content given to it. JavaFX is
 * started once for the class and kept running when windows close, so each test can open its own
 * stage. onFX runs work on the JavaFX thread and waits for it to finish.
 */
package obnotia.administration.editors;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.event.AWTEventListenerProxy;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HTMLEditorJavaFXWrapperTest {

    @BeforeAll
    static void startJavaFX() throws Exception {
        CountDownLatch started = new CountDownLatch(1);
        // Platform.startup throws if the JavaFX runtime is already running in this JVM, so it is
        // called once for the class.
        Platform.startup(started::countDown);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // With implicit exit on, closing the last stage would shut JavaFX down for the tests that
        // follow.
        Platform.setImplicitExit(false);
    }

    static void onFX(Runnable action) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is in a finally block, so a throwing action still releases the waiter. The
        // action's exception is not rethrown here; only a timeout fails at this point.
        Platform.runLater(() -> { try { action.run(); } finally { done.countDown(); } });
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    static boolean toolkitHolds(Object listener) {
        // The toolkit returns its listeners as AWTEventListenerProxy entries. Each one is
        // unwrapped and compared with the wrapper by identity.
        return Arrays.stream(Toolkit.getDefaultToolkit().getAWTEventListeners())
                .anyMatch(l -> ((AWTEventListenerProxy) l).getListener() == listener);
    }

    @Test
    void theToolkitHoldsTheWrapperOnlyWhileItShowsInAWindow() throws Exception {
        AtomicReference<HTMLEditorJavaFXWrapper> wrapper = new AtomicReference<>();
        StackPane root = new StackPane();
        AtomicReference<Stage> stage = new AtomicReference<>();
        onFX(() -> {
            wrapper.set(new HTMLEditorJavaFXWrapper());
            root.getChildren().add(wrapper.get());
            stage.set(new Stage());
            stage.get().setScene(new Scene(root, 320, 240));
            stage.get().show();
        });
        assertTrue(toolkitHolds(wrapper.get()));
        onFX(() -> root.getChildren().clear());
        assertFalse(toolkitHolds(wrapper.get()), "taken out of its scene");
        onFX(() -> root.getChildren().add(wrapper.get()));
        assertTrue(toolkitHolds(wrapper.get()), "put back");
        onFX(() -> stage.get().close());
        assertFalse(toolkitHolds(wrapper.get()), "its window closed");
    }

    @Test
    void editorFillsTheSceneAndKeepsItsContent() throws Exception {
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
            // Polls for up to ten seconds until the editor's width reaches the scene's 640 pixels,
            // emptying the EDT's queue on each round.
            while (editor.getWidth() != 640 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                SwingUtilities.invokeAndWait(() -> { });
            }
            assertEquals(640, editor.getWidth());
            assertEquals(480, editor.getHeight());

            SwingUtilities.invokeAndWait(() -> editor.setContent("<html><body><p>From JavaFX</p></body></html>"));
            assertTrue(editor.getContent().contains("From JavaFX"), editor.getContent());
        } finally {
            // The stage is closed on the JavaFX thread even when an assertion fails.
            Platform.runLater(() -> stage.get().close());
        }
    }
}

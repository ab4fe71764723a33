/*
 * When run, flags the pane's root view as changed along both axes, causing the editor to redo its
 * layout.
 */
package obnotia.administration.editors;

class RootViewRefreshAlt implements Runnable {
    private final CustomEditorPane editorPane;

    RootViewRefreshAlt(CustomEditorPane editorPane) {
        this.editorPane = editorPane;
    }

    public void run() {
        editorPane.getUI().getRootView(editorPane).preferenceChanged(editorPane.getUI().getRootView(editorPane), true, true);
    }
}

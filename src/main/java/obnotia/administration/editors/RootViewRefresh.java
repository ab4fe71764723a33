/*
 * Marks the pane's root view as changed in width and height so the pane recomputes its layout when
 * run.
 */
package obnotia.administration.editors;

class RootViewRefresh implements Runnable {
    private final CustomEditorPane editorPane;

    RootViewRefresh(CustomEditorPane editorPane) {
        this.editorPane = editorPane;
    }

    public void run() {
        editorPane.getUI().getRootView(editorPane).preferenceChanged(editorPane.getUI().getRootView(editorPane), true, true);
    }
}

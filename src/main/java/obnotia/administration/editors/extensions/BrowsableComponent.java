package obnotia.administration.editors.extensions;

/**
 * A chooser supplied by the integrator (HTMLEditor.setBrowsableComponent) that the property
 * dialogs open instead of the local file chooser or the remote file dialog.
 */
public interface BrowsableComponent {
    /** Shows the chooser and returns when the user has chosen or cancelled. */
    void show();
    /**
     * True when the user cancelled in the last call to show.
     */
    boolean isActionCancelled();
    /** The chosen location, as it is to be written into the document. */
    String getResultingURL() throws Exception;
}

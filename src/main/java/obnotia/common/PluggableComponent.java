package obnotia.common;

import java.awt.Image;

/**
 * A component that edits a piece of content the editor embeds, such as an equation, and can
 * render it as a picture.
 */
public interface PluggableComponent {
    /** The edited content (a String). */
    Object getContent();
    /**
     * Replaces the edited content with the given text.
     */
    void setContent(String content);
    /** The content rendered as a BufferedImage. */
    Image getImage();
    /**
     * Shows or hides the component's own main menu.
     */
    void setMainMenuVisible(boolean visible);
}

/*
 * File chooser accessory that repaints on directory and selection changes and shows the selected
 * image file as a thumbnail at most 90 pixels wide, centred in its area.
 */
package obnotia.administration.editors.filechooser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * File chooser accessory that shows a thumbnail of the selected image file.
 */
public class ImagePreview extends JComponent implements java.beans.PropertyChangeListener {
    ImageIcon thumbnail;

    public ImagePreview(JFileChooser chooser) {
        setPreferredSize(new Dimension(100, 50));
        chooser.addPropertyChangeListener(this);
    }

    /**
     * Any other property returns early without a repaint.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String property = e.getPropertyName();
        if (JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(property)) {
            thumbnail = null;
        } else if (JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(property)) {
            thumbnail = loadThumbnail((File) e.getNewValue());
        } else {
            return;
        }
        repaint();
    }

    ImageIcon loadThumbnail(File file) {
        // Directories, missing files and files that do not load as an image (width 0 or less) give
        // no thumbnail.
        if (file == null || !file.isFile()) return null;
        ImageIcon icon = new ImageIcon(file.getPath());
        if (icon.getIconWidth() <= 0) return null;
        if (icon.getIconWidth() > 90) {
            // A height of -1 keeps the aspect ratio, e.g. 180x120 becomes 90x60.
            return new ImageIcon(icon.getImage().getScaledInstance(90, -1, Image.SCALE_DEFAULT));
        }
        return icon;
    }

    protected void paintComponent(Graphics g) {
        if (thumbnail == null) return;
        // In a 100-pixel-wide area a 90-pixel icon starts at x 5; x never goes below 5 and y never
        // below 0.
        int x = Math.max(5, getWidth() / 2 - thumbnail.getIconWidth() / 2);
        int y = Math.max(0, getHeight() / 2 - thumbnail.getIconHeight() / 2);
        thumbnail.paintIcon(this, g, x, y);
    }
}

/*
 * Image view that widens the sources it can show and lets CSS size it. getImageURL gives data:
 * URIs and .wmf sources a URL bound to ImageHandler, whose connection decodes the bytes and turns
 * metafiles into PNG, so ImageView's own loading reads them like any image. getCSSDimensions
 * derives the drawn size from CSS width and height and the loaded image's proportions;
 * getPreferredSpan and paint both use it. The positioning getters feed the CSSLayoutViews layout
 * of the enclosing row.
 */
package obnotia.administration.editors;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.extensions.wmfrenderer.WMFRenderer;

/**
 * Image view that also shows images given inline as data: URIs (base64 or percent-encoded) and
 * Windows metafiles (.wmf files, or data: URIs of a WMF type), which are drawn through
 * WMFRenderer. A CSS width or height in pixels sizes the image when the HTML attributes do not.
 */
public class CustomImageView extends javax.swing.text.html.ImageView implements CSSLayoutViews {

    public CustomImageView(Element elem) {
        super(elem);
        String src = getSource();
        // The bytes of a data: URI are in the source itself, so they are loaded synchronously.
        if (src != null && src.regionMatches(true, 0, "data:", 0, 5)) {
            setLoadsSynchronously(true);
        }
    }

    /**
     * An editor that does not load its document's images in a separate thread (a print editor)
     * gets them before its pages are drawn.
     */
    public void setParent(View parent) {
        if (parent != null && !getLoadsSynchronously()) {
            HTMLEditor editor = ObnotiaUtilities.getHostHTMLEditor(parent);
            // Only a view not already synchronous is switched, and only when the host editor is
            // found.
            if (editor != null && !editor.loadDocumentImagesInASeparateThread) {
                setLoadsSynchronously(true);
            }
        }
        super.setParent(parent);
    }

    String getSource() {
        Object src = getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        // Trimmed, so leading spaces do not hide a "data:" prefix or a ".wmf" ending.
        return (src == null) ? null : src.toString().trim();
    }

    /**
     * data: and WMF sources get a URL that delivers the decoded image bytes.
     */
    public URL getImageURL() {
        String src = getSource();
        if (src == null) {
            return null;
        }
        // The scheme test ignores case.
        boolean data = src.regionMatches(true, 0, "data:", 0, 5);
        if (!data && !src.toLowerCase().endsWith(".wmf")) {
            return super.getImageURL();
        }
        try {
            URL original = data ? null : super.getImageURL();
            // A .wmf source that ImageView cannot resolve to a URL has no image.
            if (!data && original == null) {
                return null;
            }
            // Passing a handler lets the URL stand without a registered data protocol; the data
            // spec is only a short label made from the source's hash, while the bytes come from
            // src.
            return new URL(null, data ? "data:" + Integer.toHexString(src.hashCode()) : original.toString(), new ImageHandler(src, original));
        } catch (IOException e) {
            // A malformed URL leaves the view without an image.
            return null;
        }
    }

    /**
     * Opens the bytes of a data: URI, or of a metafile rendered to PNG.
     */
    static class ImageHandler extends URLStreamHandler {
        final String src;
        final URL original;

        ImageHandler(String src, URL original) {
            this.src = src;
            this.original = original;
        }

        protected URLConnection openConnection(URL u) {
            // Nothing is cached: each getInputStream decodes the source or reads the file again.
            return new URLConnection(u) {
                public void connect() {
                }

                public InputStream getInputStream() throws IOException {
                    return new ByteArrayInputStream(getBytes());
                }
            };
        }

        byte[] getBytes() throws IOException {
            byte[] bytes;
            boolean wmf;
            if (original == null) {
                int comma = src.indexOf(',');
                // The header is the text between "data:" and the first comma:
                // "data:image/png;base64,iVBO" gives "image/png;base64" and payload "iVBO".
                // Without a comma the header is empty and the payload is the whole source.
                String header = src.substring(5, Math.max(5, comma)).toLowerCase();
                String payload = src.substring(comma + 1);
                if (header.endsWith(";base64")) {
                    // The MIME decoder skips characters outside the base64 alphabet, such as line
                    // breaks in the attribute.
                    bytes = Base64.getMimeDecoder().decode(payload);
                } else {
                    // ISO-8859-1 turns each percent-decoded character back into exactly one byte.
                    bytes = URLDecoder.decode(payload, "ISO-8859-1").getBytes("ISO-8859-1");
                }
                // Any header mentioning wmf counts as a metafile.
                wmf = header.indexOf("wmf") != -1;
            } else {
                try (InputStream in = original.openStream()) {
                    bytes = in.readAllBytes();
                }
                wmf = true;
            }
            if (wmf) {
                Image image = new WMFRenderer().processImage(new ByteArrayInputStream(bytes));
                // Only a BufferedImage result is re-encoded; otherwise the metafile bytes are
                // returned unchanged.
                if (image instanceof BufferedImage) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write((BufferedImage) image, "png", png);
                    bytes = png.toByteArray();
                }
            }
            return bytes;
        }
    }

    // ---- CSS size ------------------------------------------------------

    /**
     * CSS width or height in pixels when the HTML attribute is absent, else -1.
     */
    float getCSSSize(int axis) {
        HTML.Attribute html = (axis == X_AXIS) ? HTML.Attribute.WIDTH : HTML.Attribute.HEIGHT;
        // An HTML width or height attribute takes precedence, so CSS is ignored on that axis.
        if (getElement().getAttributes().isDefined(html)) {
            return -1;
        }
        Object value = getAttributes().getAttribute((axis == X_AXIS) ? CSS.Attribute.WIDTH : CSS.Attribute.HEIGHT);
        return (value == null) ? -1 : ObnotiaUtilities.getNumberFromCSString(value.toString());
    }

    /**
     * The size set by CSS; a missing side keeps the image's proportions. Null without CSS size.
     */
    float[] getCSSDimensions() {
        float w = getCSSSize(X_AXIS), h = getCSSSize(Y_AXIS);
        if (w <= 0 && h <= 0) {
            return null;
        }
        Image image = getImage();
        int iw = (image == null) ? -1 : image.getWidth(null), ih = (image == null) ? -1 : image.getHeight(null);
        if (w <= 0) {
            // A missing side keeps the aspect ratio: CSS height 50 on a 200×100 image gives width
            // 50*200/100 = 100; before the image size is known ImageView's span is used.
            w = (iw > 0 && ih > 0) ? h * iw / ih : super.getPreferredSpan(X_AXIS);
        }
        if (h <= 0) {
            h = (iw > 0 && ih > 0) ? w * ih / iw : super.getPreferredSpan(Y_AXIS);
        }
        return new float[]{w, h};
    }

    public float getPreferredSpan(int axis) {
        float[] size = getCSSDimensions();
        if (size != null) {
            // X_AXIS is 0 and Y_AXIS is 1, so the axis indexes the array directly.
            return size[axis];
        }
        return super.getPreferredSpan(axis);
    }

    public void paint(Graphics g, Shape a) {
        float[] size = getCSSDimensions();
        if (size == null || getImage() == null) {
            super.paint(g, a);
            return;
        }
        Rectangle r = a.getBounds();
        // The image is scaled to the CSS size at the allocation's top-left corner.
        g.drawImage(getImage(), r.x, r.y, (int) size[0], (int) size[1], null);
    }

    // ---- CSS positioning -----------------------------------------------

    String getCSSString(String name) {
        // The element's own attribute under the plain name comes first, then the view's style
        // attributes; absent gives an empty string.
        Object value = getElement().getAttributes().isDefined(name) ? getElement().getAttributes().getAttribute(name) : null;
        if (value == null) {
            AttributeSet a = getAttributes();
            value = (a == null) ? null : a.getAttribute(name);
        }
        return (value == null) ? "" : value.toString().trim().toLowerCase();
    }

    public boolean isAbsolutePositioning() {
        return getCSSString("position").equals("absolute");
    }

    public int getAbsoluteX() {
        return ObnotiaUtilities.getAbsoluteX(this);
    }

    public int getAbsoluteY() {
        return ObnotiaUtilities.getAbsoluteY(this);
    }

    public int getLeftMargin() {
        // Negative margins are clamped to zero here and in the getters below.
        return Math.max(0, ObnotiaUtilities.getLeftMargin(this));
    }

    public int getTopMargin() {
        return Math.max(0, ObnotiaUtilities.getTopMargin(this));
    }

    public int getBottomMargin() {
        return Math.max(0, ObnotiaUtilities.getBottomMargin(this));
    }
}

package obnotia.administration.editors;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Implementation class for the Clipboard Transferable objects.
 * This class uses a plain-text and an HTML content and can
 * offer them as string, plain text or HTML data flavor.
 */
public class HTMLClipboardTransferable implements Transferable, ClipboardOwner {
    String content = null;
    String plainTextContent = null;
    /**
     * This array is never used; getTransferDataFlavors builds the list it offers.
     */
    private static final DataFlavor[] flavors = {DataFlavor.stringFlavor};

    /** Creates a new instance of HTMLClipboardTransferable */
    public HTMLClipboardTransferable(String content) {
        this.content = content;
    }

    /** Sets the plain text content */
    public void setPlainTextContent(String content) {
        this.plainTextContent = content;
    }

    /** Returns the content matching the requested data flavor */
    public Object getTransferData(DataFlavor flavor) 
            throws UnsupportedFlavorException, IOException {
        // Returns plainTextContent, which may be null if setPlainTextContent was never called. In
        // that case the getBytes call below throws NullPointerException.
        if (flavor.equals(DataFlavor.plainTextFlavor) &&
                flavor.getMimeType().startsWith("text/plain")) {
            return new ByteArrayInputStream(plainTextContent.getBytes("unicode"));
        } else if (flavor.equals(DataFlavor.stringFlavor)) {
            return plainTextContent;
        } else if (flavor.getMimeType().startsWith("text/plain")) {
            return plainTextContent;
        } else {
            return content;
        }
    }

    /** Checks if this data flavor is supported by this transferable object */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // The MIME type is matched as a string prefix, so only flavors whose representation class
        // is String are accepted.
        if (flavor.getMimeType().startsWith("text/html; class=java.lang.String")) {
            return true;
        } else if (flavor.getMimeType().startsWith("text/plain; class=java.lang.String")) {
            return true;
        } else {
            return false;
        }
    }

    /** Returns the data flavors supported by this transferable */
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] newTransferFlavors = new DataFlavor[2];
        try {
            newTransferFlavors[0] = new DataFlavor("text/html; class=java.lang.String");
            newTransferFlavors[1] = new DataFlavor("text/plain; class=java.lang.String");
        } catch (Exception exc) {
        }
        return newTransferFlavors;
    }

    /** Does nothing */
    public void lostOwnership(Clipboard clipboard, Transferable transferable) {
    }

}

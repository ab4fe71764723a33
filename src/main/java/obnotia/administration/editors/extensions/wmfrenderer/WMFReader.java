package obnotia.administration.editors.extensions.wmfrenderer;

import java.io.DataInputStream;
import java.io.IOException;

import org.apache.batik.transcoder.wmf.tosvg.WMFRecordStore;

/**
 * Reads the records of a Windows Metafile (placeable or not); sizes and
 * units come from the metafile header.
 */
public class WMFReader extends WMFRecordStore {
    public WMFReader() {
        super();
    }

    /** A malformed metafile is reported as an IOException, as a cut-off one is. */
    public void read(DataInputStream is) throws IOException {
        try {
            super.read(is);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}

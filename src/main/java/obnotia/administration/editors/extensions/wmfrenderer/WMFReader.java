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

    /**
     * A malformed metafile, or data whose header is not a metafile header (9 words,
     * version 0x0100 or 0x0300), is reported as an IOException, as a cut-off one is.
     */
    public void read(DataInputStream is) throws IOException {
        try {
            super.read(is);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from the Batik reader becomes an IOException, so callers
            // handle one exception type.
            throw new IOException(e);
        }
        // Checked after reading, since the placeable header comes first. 9 is the header size in
        // 16-bit words.
        if (mtHeaderSize != 9 || (mtVersion != 0x0100 && mtVersion != 0x0300))
            throw new IOException("Not a metafile header");
    }
}

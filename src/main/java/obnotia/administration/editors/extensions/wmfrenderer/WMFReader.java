package obnotia.administration.editors.extensions.wmfrenderer;

import org.apache.batik.transcoder.wmf.tosvg.WMFRecordStore;

/**
 * Reads the records of a Windows Metafile (placeable or not); sizes and
 * units come from the metafile header.
 */
public class WMFReader extends WMFRecordStore {
    public WMFReader() {
        super();
    }
}

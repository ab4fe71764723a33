package obnotia.administration.editors.parser.xml;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity or DTD to an empty text, so that parsing never reaches the
 * network or the file system.
 */
public class CustomEntityResolver implements EntityResolver {
	public CustomEntityResolver() {
	}

	public InputSource resolveEntity(String publicId, String systemId) {
		// The ids are kept on the empty source, so the parser still sees which entity it resolved.
		InputSource source = new InputSource(new StringReader(""));
		source.setPublicId(publicId);
		source.setSystemId(systemId);
		return source;
	}
}

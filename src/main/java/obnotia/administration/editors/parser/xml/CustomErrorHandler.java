package obnotia.administration.editors.parser.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Lets warnings and recoverable errors pass silently; a fatal error stops the parse.
 */
public class CustomErrorHandler implements ErrorHandler {
	public CustomErrorHandler() {
	}

	public void warning(SAXParseException exception) {
	}

	/**
	 * Validity errors are ignored, so a document that does not match its DTD still parses.
	 */
	public void error(SAXParseException exception) {
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		// Rethrowing ends the parse with this exception.
		throw exception;
	}
}

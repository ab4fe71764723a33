/*
 * Converts a docx zip package into HTML held by an HTMLDocxDocument. Both parse entry points parse
 * each relevant XML part into the shared document field, either by streaming entries from a URL or
 * by random access into a local ZipFile, and then call the matching dump method. Each dump method
 * runs an ElementIterator with a ParserCallback over that document. Body output becomes the docx
 * document's content, footnote and endnote output is appended to its footnote content, and header
 * and footer output is stored on each HeaderFooter. Header and footer parts are found through
 * docxDocument's header and footer entries, so those must be filled before parse is called.
 */
package obnotia.administration.editors.parser.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Reads a docx package and sends the body, font table, footnotes, endnotes, header and footer
 * parts into the HTMLDocxDocument.
 */
public class AdvancedParser {
	/**
	 * The DOM of the part parsed most recently; every dump method reads it, so each parse must
	 * come right before its dump call.
	 */
	Document document;
	HTMLDocxDocument docxDocument;
	
	public AdvancedParser(){
	}
	
	public AdvancedParser(HTMLDocxDocument docx){
		docxDocument = docx; 
	}

	/**
	 * Set to true only at the end of parse so the wrapped stream's close takes effect.
	 */
	boolean canClose = false;
	ZipInputStream zipFileStream;
	URL fileURL;
	ZipFile zipFile;
	/**
	 * Only parseString uses this shared builder; the parse methods build local ones.
	 */
	static DocumentBuilder builder;
	public void parse(URL f) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		canClose = false;
		try {
			// document parts never need external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new CustomEntityResolver());
			
			fileURL = f;
			InputStream is = f.openConnection().getInputStream();
			
			// the stream is closed by the XML parser after each entry, so closing is deferred until the end
			ZipInputStream zipStream = new ZipInputStream(is){
				public void close() throws IOException{
					if (canClose)
						super.close();
				}
			};
			zipFileStream = zipStream;
		
			ZipEntry entry;
			// Parts are handled in the order they appear in the archive, so footnotes may be
			// converted before the body here.
			while( (entry = zipStream.getNextEntry()) != null ){
				if (entry!=null && entry.getName().equals("word/document.xml")){
					// The file we want to parse
					document = builder.parse(zipStream);
					dumpDocument();
				}
				if (entry!=null && entry.getName().equals("word/fontTable.xml")){
					// The file we want to parse
					document = builder.parse(zipStream);
					dumpDocumentFontTable();
				}
				if (entry!=null && entry.getName().equals("word/footnotes.xml")){
					// The file we want to parse
					document = builder.parse(zipStream);
					dumpDocument(true);
				}
				if (entry!=null && entry.getName().equals("word/endnotes.xml")){
					// The file we want to parse
					document = builder.parse(zipStream);
					dumpDocument(true);
				}
				// An entry is treated as a header or footer part when its name matches "word/"
				// plus a registered target.
				HeaderFooter part = getHeaderFooter(entry.getName());
				if (part != null){
					document = builder.parse(zipStream);
					dumpHeaderFooter(part);
				}
			}
		} 
		catch (org.xml.sax.SAXParseException spe) {
			spe.printStackTrace();
		} 
		catch (org.xml.sax.SAXException sxe) {
			sxe.printStackTrace();
		} 
		catch (javax.xml.parsers.ParserConfigurationException pce) {
			pce.printStackTrace();
		} 
		catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}
		try{
			if (zipFileStream != null){
				canClose = true;
				zipFileStream.close();
			}
		}catch (Throwable thr){
			thr.printStackTrace();
		}
	}
	
	/**
	 * The string must be a URL; a malformed one is printed and nothing is parsed.
	 */
	public void parse(String fileName) {
		try{
			parse(new URL(fileName));
		}catch (Throwable thr){thr.printStackTrace();}
	}

	/**
	 * The order is fixed here: body, font table, footnotes, endnotes, then headers before footers.
	 */
	public void parse(File f) {
			// Create a factory to get a DOM document
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			 try {
				// document parts never need external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Get an actual document
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(new CustomEntityResolver());
				
				zipFile = new ZipFile(f);
				// try to parse document.xml file
				ZipEntry entry = zipFile.getEntry("word/document.xml");
				if (entry != null) {
					InputStream is = zipFile.getInputStream(entry);
					document = builder.parse(is);
					is.close();
				    dumpDocument();
				}
				// try to parse fontTable.xml file
				entry = zipFile.getEntry("word/fontTable.xml");
				if (entry != null) {
					InputStream is = zipFile.getInputStream(entry);
					document = builder.parse(is);
					is.close();
				    dumpDocumentFontTable();
				}
				
				//footnotes.xml
				entry = zipFile.getEntry("word/footnotes.xml");
				if (entry != null) {
					InputStream is = zipFile.getInputStream(entry);
					document = builder.parse(is);
					is.close();
				    dumpDocument(true);
				}
				
				
				//endnotes.xml
				entry = zipFile.getEntry("word/endnotes.xml");
				if (entry != null) {
					InputStream is = zipFile.getInputStream(entry);
					document = builder.parse(is);
					is.close();
				    dumpDocument(true);
				}
				
				// header and footer parts, after the body
				Vector parts = new Vector(docxDocument.headerEntries);
				parts.addAll(docxDocument.footerEntries);
				for (int i = 0; i < parts.size(); i++) {
					HeaderFooter part = (HeaderFooter)parts.elementAt(i);
					entry = zipFile.getEntry("word/" + part.target);
					if (entry != null) {
						InputStream is = zipFile.getInputStream(entry);
						document = builder.parse(is);
						is.close();
						dumpHeaderFooter(part);
					}
				}
				
			 } catch (org.xml.sax.SAXParseException spe) {
			     spe.printStackTrace();
			 } catch (org.xml.sax.SAXException sxe) {
			     sxe.printStackTrace();
			 } catch (javax.xml.parsers.ParserConfigurationException pce) {
			     pce.printStackTrace();
			 } catch (java.io.IOException ioe) {
			     ioe.printStackTrace();
			 }
			// Also closes a stream left open by an earlier URL parse on this instance.
			try{
				if (zipFileStream != null){
					canClose = true;
					zipFileStream.close();
				}
				if (zipFile != null)
					zipFile.close();
			}catch (Throwable thr){
				thr.printStackTrace();
			 }
	}
	/**
	 * Shared by every instance, so the builder made from it in parseString is created once and
	 * reused.
	 */
	static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
	static CustomEntityResolver entityResolver = new CustomEntityResolver();
	
	/**
	 * Prepends an XHTML plus MathML doctype so the parser resolves that DTD through
	 * entityResolver. On failure an error dialog is shown and document keeps its earlier value.
	 */
	public void parseString(String content) {
		String dtdString = "<!DOCTYPE "
			+ "html"
			+ "  PUBLIC "
			+ "\""
			+ "-//W3C//DTD XHTML 1.1 plus MathML 2.0//EN"
			+ "\""
			+ " "
			+ "\""
			+ "http://www.w3.org/TR/MathML2/dtd/xhtml-math11-f.dtd"
			+ "\"" + '>';
		
		content = dtdString+'\n'+content;
		try {
			if (builder == null){
				builder = factory.newDocumentBuilder();
				builder.setEntityResolver(entityResolver);
				builder.setErrorHandler(new CustomErrorHandler());
			}
	
			document = builder.parse(new InputSource(new StringReader(content)));
		} 
		catch (Throwable spe) {
			JOptionPane.showMessageDialog(null, "Bad content: " + spe.getMessage(), "parsing error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * With isFootnote true the callback output is appended through setFootnoteContent. Resources
	 * come from zipFile when a local file was opened, otherwise from fileURL.
	 */
	public void dumpDocument(boolean isFootnote) {
		try {
			ElementIterator iterator = new ElementIterator(document);
			ParserCallback callback = new ParserCallback(docxDocument, isFootnote);
			if (zipFile != null)
				callback.setDocumentFile(zipFile);
			else
				callback.setDocumentFileStream(fileURL);
			iterator.setCallback(callback);
			iterator.dumpNode(document.getDocumentElement());
			if (isFootnote){
				docxDocument.setFootnoteContent(callback.getResultingContent());
			}
		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
	}
	
	/**
	 * The callback output is not stored; only what the callback itself records on docxDocument is
	 * kept.
	 */
	public void dumpDocumentFontTable() {
		try {
			ElementIterator iterator = new ElementIterator(document);
			ParserCallback callback = new ParserCallback(docxDocument);
			if (zipFile != null)
				callback.setDocumentFile(zipFile);
			else
				callback.setDocumentFileStream(fileURL);
			iterator.setCallback(callback);
			iterator.dumpNode(document.getDocumentElement());
		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
	}
	
	/**
	 * Headers are searched before footers, so if both share a target the header is returned. When
	 * nothing matches, null is returned.
	 */
	HeaderFooter getHeaderFooter(String entryName) {
		Vector parts = new Vector(docxDocument.headerEntries);
		parts.addAll(docxDocument.footerEntries);
		for (int i = 0; i < parts.size(); i++) {
			HeaderFooter part = (HeaderFooter)parts.elementAt(i);
			if (entryName.equals("word/" + part.target))
				return part;
		}
		return null;
	}
	
	/** Converts a header or footer part into its HeaderFooter, resolving its own relationships first. */
	public void dumpHeaderFooter(HeaderFooter part) {
		// The part's own relationships override body ones with the same key. For example, body
		// rId1 to a and part rId1 to b resolve rId1 to b while this part is converted. The finally
		// block restores the body map even on failure.
		Hashtable bodyResources = docxDocument.resourcesMap;
		Hashtable partResources = new Hashtable(bodyResources);
		partResources.putAll(part.getResourcesMap());
		docxDocument.resourcesMap = partResources;
		try {
			ElementIterator iterator = new ElementIterator(document);
			ParserCallback callback = new ParserCallback(docxDocument, true);
			if (zipFile != null)
				callback.setDocumentFile(zipFile);
			else
				callback.setDocumentFileStream(fileURL);
			iterator.setCallback(callback);
			iterator.dumpNode(document.getDocumentElement());
			// Output goes onto the part, not into the document's body or footnote content.
			part.setContent(callback.getResultingContent());
		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
		finally {
			docxDocument.resourcesMap = bodyResources;
		}
	}
	
	public void dumpDocument() {
		try {
			ElementIterator iterator = new ElementIterator(document);
			ParserCallback callback = new ParserCallback(docxDocument);
			if (zipFile != null)
				callback.setDocumentFile(zipFile);
			else
				callback.setDocumentFileStream(fileURL);
			iterator.setCallback(callback);
			iterator.dumpNode(document.getDocumentElement());
			// Replaces the body content rather than appending to it.
			docxDocument.setContent(callback.getResultingContent());
		}
		catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	public static void main(String[] args) {
	}
}

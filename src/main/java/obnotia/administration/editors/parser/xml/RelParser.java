package obnotia.administration.editors.parser.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class RelParser 
{
	Document document;

    HTMLDocxDocument docxDocument;
	
    public RelParser()
	{
		
	}
	
	public RelParser(HTMLDocxDocument docxDocument)
	{
		this.docxDocument = docxDocument;
	}
	
	public void parse(String fileName)
	{
		try
		{
			// fileName must be a URL string such as "file:/..." because a plain path fails in the
			// URL constructor. Errors are printed, not thrown.
			parse(new URL(fileName));
		}
		catch (Throwable thr)
		{
			thr.printStackTrace();
		}
	}

	boolean canClose = false;
	
	/**
	 * This builder is shared by all instances and created lazily by parseString. The parse methods
	 * declare their own local builder and never use this one.
	 */
	static DocumentBuilder builder;
	
	public void parse(URL f) 
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		canClose = false;
		ZipInputStream zipFile = null;
		try 
		{
			// the package parts carry no DOCTYPE, so refuse one to keep external entities out
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException unsupported) {}
			// If the feature is not supported, parsing continues without it.
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new CustomEntityResolver()); 
			InputStream is = f.openConnection().getInputStream();
			// the parser closes its input after each part; keep the zip stream open while canClose is false
			zipFile = new ZipInputStream(is)
			{
				public void close() throws IOException
				{
					if (canClose) super.close();
				}
			};	
			Vector zipEntries = new Vector();
			// looks for the "word/_rels/document.xml.rels" (should be only once)			
			ZipEntry entry;			
			// Entries are handled in archive order, so the callbacks run in the order the parts
			// are stored rather than in the fixed order that parse(File) uses.
			while ((entry = zipFile.getNextEntry()) != null) 
			{
			     if ((entry!=null)&&(entry.getName().equals("word/_rels/document.xml.rels")))
			     {
		             // Parsing stops at the end of the current entry, since ZipInputStream reports
		             // end of stream there; the next getNextEntry then moves on.
		             document = builder.parse(zipFile);
		             dumpDocument();		             
			     }
			     else
				 if ((entry!=null)&&(entry.getName().equals("word/_rels/fontTable.xml.rels")))
				 {
		             document = builder.parse(zipFile);
		             dumpDocumentFontTable();		             
				 }
				 else
			     if ((entry!=null)&&(entry.getName().equals("word/styles.xml")))
			     {
		             document = builder.parse(zipFile);
		             dumpDocument();		             
			     }		
			     else
			     if ((entry!=null)&&(entry.getName().equals("word/numbering.xml")))
			     {
		             document = builder.parse(zipFile);
		             dumpDocument();		             
			     }		
			     else
				if ((entry!=null)&&(docxDocument!=null)&&(docxDocument.themeId!=null)&&(entry.getName().equals("word/"+(String)docxDocument.getResourcesMap().get(docxDocument.themeId))))
				{
					document = builder.parse(zipFile);
					dumpDocument();		             
				}
			     else // handles the header and footer rels
			     if ((entry!=null)&&(docxDocument!=null))
			     {
			    	 // Header and footer rels match only targets already in headerEntries and
			    	 // footerEntries. For example, target "header1.xml" matches the entry
			    	 // "word/_rels/header1.xml.rels".
			    	 for (int i=0;i<docxDocument.headerEntries.size();i++)
			    	 {
			    		 HeaderFooter header = (HeaderFooter)docxDocument.headerEntries.elementAt(i);
			    		 if (entry.getName().equals("word/_rels/"+header.target+".rels"))
			    		 {
				             document = builder.parse(zipFile);
				             dumpDocumentHFRels(header);		             

			    		 }
			    	 }
			    	 for (int i=0;i<docxDocument.footerEntries.size();i++)
			    	 {
			    		 HeaderFooter footer = (HeaderFooter)docxDocument.footerEntries.elementAt(i);
			    		 if (entry.getName().equals("word/_rels/"+footer.target+".rels"))
			    		 {
				             document = builder.parse(zipFile);
				             dumpDocumentHFRels(footer);		             

			    		 }	
			    	 }			    	 
			     }
		     }

			for (int i=0;i<zipEntries.size();i++)
			{
				entry = (ZipEntry)zipEntries.elementAt(i);
				    
				if ((entry!=null)&&(docxDocument!=null)&&(docxDocument.themeId!=null)&&(entry.getName().equals((String)docxDocument.getResourcesMap().get(docxDocument.themeId))))
				{
					document = builder.parse(zipFile);
					dumpDocument();		             
				}
			}
		     
		} catch (SAXParseException spe) {
		   // Error generated by the parser
		   spe.printStackTrace();
		   
		} catch (SAXException sxe) {
		   // Error generated by this application
		   // (or a parser-initialization error)
		   sxe.printStackTrace();
		} catch (ParserConfigurationException pce) {
		    // Parser with specified options can't be built
		    pce.printStackTrace();

		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			// parsing is over, so the zip stream and the connection under it may close now
			canClose = true;
			try
			{
				if (zipFile != null) zipFile.close();
			}
			catch (IOException ioe) {}
		}
	}

	
	/**
	 * Parts are looked up by name in a fixed order: document rels, header and footer rels, font
	 * table rels, styles, numbering, then theme.
	 */
	public void parse(File f) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		ZipFile zipFile = null;
		try {
			// the package parts carry no DOCTYPE, so refuse one to keep external entities out
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException unsupported) {}
		    DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new CustomEntityResolver()); 

		    zipFile = new ZipFile(f);
		    
		    // looks for the "word/_rels/document.xml.rels"			
		    ZipEntry entry;		
	    	
	    	entry = zipFile.getEntry("word/_rels/document.xml.rels");
			if (entry != null) 
			{
				InputStream is = zipFile.getInputStream(entry);
			     document = builder.parse(is);
	             is.close();					 
	             dumpDocument();		             
			}
			
			Vector parts = new Vector(docxDocument.headerEntries);
			parts.addAll(docxDocument.footerEntries);
			for (int i = 0; i < parts.size(); i++)
			{
				HeaderFooter part = (HeaderFooter)parts.elementAt(i);
				entry = zipFile.getEntry("word/_rels/" + part.target + ".rels");
				if (entry != null)
				{
					InputStream is = zipFile.getInputStream(entry);
					document = builder.parse(is);
					is.close();
					dumpDocumentHFRels(part);
				}
			}
	    	
	    	entry = zipFile.getEntry("word/_rels/fontTable.xml.rels");
			if (entry != null) 
			{
				InputStream is = zipFile.getInputStream(entry);
			     document = builder.parse(is);
	             is.close();					 
	             dumpDocumentFontTable();		             
			}
	    	
	    	entry = zipFile.getEntry("word/styles.xml");
			if (entry != null) 
			{
				InputStream is = zipFile.getInputStream(entry);
			     document = builder.parse(is);
	             is.close();					 
	             dumpDocument();		             
			}
			
	    	entry = zipFile.getEntry("word/numbering.xml");
			if (entry != null) 
			{
				InputStream is = zipFile.getInputStream(entry);
			     document = builder.parse(is);
	             is.close();					 
	             dumpDocument();		             
			}
		    
		    if ((docxDocument!=null)&&(docxDocument.themeId!=null))
		    {
			    entry = zipFile.getEntry("word/"+(String)docxDocument.getResourcesMap().get(docxDocument.themeId));
			    
				if (entry != null) 
				{
					InputStream is = zipFile.getInputStream(entry);
				     document = builder.parse(is);
		             is.close();					 
		             dumpDocument();		             
				}
		    }

		} catch (SAXParseException spe) {
		   // Error generated by the parser
		   spe.printStackTrace();
		   
		} catch (SAXException sxe) {
		   // Error generated by this application
		   // (or a parser-initialization error)
		   sxe.printStackTrace();
		} catch (ParserConfigurationException pce) {
		    // Parser with specified options can't be built
		    pce.printStackTrace();

		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			// closing the zip file also closes an entry stream a failed part left open
			try
			{
				if (zipFile != null) zipFile.close();
			}
			catch (IOException ioe) {}
		}
	}
	
	static DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	static CustomEntityResolver entityResolver = new CustomEntityResolver();
	public void parseString(String content)
	{
		// Every string is prefixed with this DOCTYPE, so the DTD it names is requested through
		// entityResolver before the content is read.
		String dtdString = "<!DOCTYPE html  PUBLIC \"-//W3C//DTD XHTML 1.1 plus MathML 2.0//EN\" \"http://www.w3.org/TR/MathML2/dtd/xhtml-math11-f.dtd\">";
		content = dtdString+"\n"+content;

		// Parse the content with the parser, applying a custom handler
		try 
		{
			// One builder is made on first use and reused by later calls from every instance.
			if (builder==null)
			{
				builder = factory.newDocumentBuilder();
				builder.setEntityResolver(entityResolver); 
				builder.setErrorHandler(new CustomErrorHandler());
			}
			document = builder.parse(new InputSource(new StringReader(content)));
		}
		catch (Throwable spe) 
		{				
			// Any failure is reported in a modal dialog and not rethrown, and document keeps its
			// previous value.
			JOptionPane.showMessageDialog(null, "Bad content: "+spe.getMessage() , "parsing error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void dumpDocumentHFRels(HeaderFooter headerFooter)
	{
		try
		{
			ElementIterator iterator = new ElementIterator(document);
			
			// The callback gets the header or footer instead of docxDocument, so the rels it reads
			// are tied to that part.
			RelParserCallback callback = new RelParserCallback(headerFooter);
			iterator.setCallback(callback);			
			// Traverse the hierarchy of nodes, starting at the Document's root.
			iterator.dumpNode(document.getDocumentElement());		
		}
		catch (Throwable thr)
		{
			thr.printStackTrace();
		}
	}

	public void dumpDocument()
	{
		try
		{
			// This walks the last parsed document, which must be set first. A null document ends
			// in the caught exception being printed.
			ElementIterator iterator = new ElementIterator(document);
			
			RelParserCallback callback = new RelParserCallback(docxDocument);
			iterator.setCallback(callback);			
			// Traverse the hierarchy of nodes, starting at the Document's root.
			iterator.dumpNode(document.getDocumentElement());		
		}
		catch (Throwable thr)
		{
			thr.printStackTrace();
		}
	}

	public void dumpDocumentFontTable()
	{
		try
		{
			ElementIterator iterator = new ElementIterator(document);
			
			RelParserCallback callback = new RelParserCallback(docxDocument);
			// This marks the rels as coming from the font table, which is the only difference from
			// dumpDocument.
			callback.setFromFontTable(true);
			iterator.setCallback(callback);			
			// Traverse the hierarchy of nodes, starting at the Document's root.
			iterator.dumpNode(document.getDocumentElement());		
		}
		catch (Throwable thr)
		{
			thr.printStackTrace();
		}
	}
	
	public static void main(String[] args) 
    {
    }
}

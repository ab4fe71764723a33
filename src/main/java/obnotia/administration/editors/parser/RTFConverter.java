/*
 * Converts an RTF stream by running RTFReader over a fresh DefaultStyledDocument and copying its
 * converted body, header and footer buffers into public fields. The getters turn those buffers
 * into strings.
 */
package obnotia.administration.editors.parser;

import java.io.InputStream;

import javax.swing.text.DefaultStyledDocument;

public class RTFConverter {
	public StringBuffer convertedContent;
	 public StringBuffer defaultHeaderContent;
	 public StringBuffer firstPageHeaderContent;
	 public StringBuffer defaultFooterContent;
	 public StringBuffer firstPageFooterContent;

	/**
	 * Each getter returns null when the reader produced no such part or conversion failed.
	 */
	public String getFirstPageHeaderString(){
		if (firstPageHeaderContent==null)
			return null;
		return firstPageHeaderContent.toString();
	}

	public String getDefaultHeaderString(){
		if (defaultHeaderContent==null)
			return null;
		return defaultHeaderContent.toString();
	}

	public String getDefaultFooterString(){
		if (defaultFooterContent==null)
			return null;
		return defaultFooterContent.toString();
	}

	public String getFirstPageFooterString(){
		if (firstPageFooterContent==null)
			return null;
		return firstPageFooterContent.toString();
	}

	/**
	 * The whole stream is read during construction; any failure is printed and leaves every field
	 * null.
	 */
	public RTFConverter(InputStream in){
		try{
			DefaultStyledDocument doc = new DefaultStyledDocument();
			RTFReader rdr = new RTFReader(doc);
			rdr.readFromStream(in);
			rdr.close();
			
			convertedContent = rdr.convertedContent;
			
			defaultHeaderContent = rdr.defaultHeaderContent;
			firstPageHeaderContent = rdr.firstPageHeaderContent;
			defaultFooterContent = rdr.defaultFooterContent;
			firstPageFooterContent = rdr.firstPageFooterContent;
			
		}catch (Throwable thr){
			thr.printStackTrace();
		}
	}
}

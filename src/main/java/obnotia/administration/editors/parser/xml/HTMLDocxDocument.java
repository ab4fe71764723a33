/*
 * Holds the result of converting one docx file to HTML: body content, appended footnote content,
 * header and footer parts, resource, style and list maps, and page measurements. Each constructor
 * runs RelParser over the same source before AdvancedParser, which reads headerEntries and
 * footerEntries to find the header and footer parts.
 */
package obnotia.administration.editors.parser.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class HTMLDocxDocument{

	/**
	 * When headerTopMargin is positive the header is wrapped in a div. For example, 36.0 gives
	 * "margin-top:36.0" with defaultFont as font-family. Returns null when no header has type
	 * "first".
	 */
	public String getFirstPageHeaderString(){
		for (int i = 0;i < headerEntries.size(); i++){
			HeaderFooter header = (HeaderFooter)headerEntries.elementAt(i);
			if (header.type != null && header.type.equals("first")){
				if (headerTopMargin>0){
					return "<div style=\"margin-top:"+headerTopMargin+";font-family:"+defaultFont+"\">"+header.content+"</div>";
				}
				else
					return header.content;
			}
		}
		
		return null;
	}

	public String getDefaultHeaderString(){
		for (int i = 0;i < headerEntries.size(); i++){
			HeaderFooter header = (HeaderFooter)headerEntries.elementAt(i);
			if (header.type == null)
				continue;
			if (header.type.equals("default")){
				if (headerTopMargin>0){
					return "<div style=\"margin-top:"+headerTopMargin+";font-family:"+defaultFont+"\">"+header.content+"</div>";
				}
				else
					return header.content;
			}
		}
		
		return null;
	}
	
	/**
	 * Unlike the headers, the footer is returned without a margin wrapper.
	 */
	public String getDefaultFooterString(){
		for (int i = 0;i < footerEntries.size(); i++){
			HeaderFooter footer = (HeaderFooter)footerEntries.elementAt(i);
			if (footer.type == null)
				continue;
			if (footer.type.equals("default"))
				return footer.content;
		}
		
		return null;
	}
	
	
	/**
	 * AdvancedParser.dumpHeaderFooter swaps this map for a merged copy while converting a part and
	 * then puts it back.
	 */
	Hashtable resourcesMap = new Hashtable();
	public Hashtable getResourcesMap(){
		return resourcesMap;
	}
	
	Vector headerEntries = new Vector();
	Vector footerEntries = new Vector();
	Hashtable stylesMap = new Hashtable();
	public String themeId = null;
	public String defaultFont = "Serif";
	public float headerTopMargin, footerBottomMargin,pageTopMargin, pageBottomMargin, pageLeftMargin, pageRightMargin, pageWidth, pageHeight;
	public Hashtable getStylesMap(){
		return stylesMap;
	}
	
	Hashtable listStylesMap = new Hashtable();
	public Hashtable getListStylesMap(){
		return listStylesMap;
	}
	
	Hashtable numIdDecode = new Hashtable();
	public Hashtable getListNumDecodeMap(){
		return numIdDecode;
	}
	
	public HTMLDocxDocument(File file){
		RelParser relParser = new RelParser(this);
		relParser.parse(file);
		
		
		AdvancedParser parser = new AdvancedParser(this);
		parser.parse(file);
		
	}
	
	public HTMLDocxDocument(URL file){
		RelParser relParser = new RelParser(this);
		relParser.parse(file);
		
		
		AdvancedParser parser = new AdvancedParser(this);
		parser.parse(file);
		
	}
	
	/**
	 * The file string goes to the URL-based parse. Only the body content is written, as UTF-8,
	 * without footnotes.
	 */
	public HTMLDocxDocument(String file, String outputFile){
		RelParser relParser = new RelParser(this);
		relParser.parse(file);
		
		
		AdvancedParser parser = new AdvancedParser(this);
		parser.parse(file);
		try{
			FileOutputStream fos = new FileOutputStream(outputFile);
			fos.write(content.getBytes("utf-8"));
			fos.close();
		}catch (Throwable thr){thr.printStackTrace();}
	}

	String content="";
	String footnoteContent;
	public void setContent( String c){
		content = c;
	}
	/**
	 * Footnote content follows the body after a <br>, and only when some was set.
	 */
	public String getContent(){
		if (footnoteContent != null)
			return content+"<br>"+footnoteContent;
		else
			return content;
	}
	
	/**
	 * Footnotes and endnotes accumulate here in the order their parts are parsed.
	 */
	public void setFootnoteContent( String c){
		if (this.footnoteContent == null)
			this.footnoteContent = c;
		else
			this.footnoteContent += c;
	}
	
	public static void main(String[] args) {

	}

}

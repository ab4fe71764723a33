/*
 * One header or footer part: its type ("default" or "first"), target under word/, own resource map
 * and converted HTML.
 */
package obnotia.administration.editors.parser.xml;

import java.util.Hashtable;

class HeaderFooter{
	String rId = null;
	Hashtable resourcesMap = new Hashtable();
	String type = null;
	String content = null;
	String target = null;
	HTMLDocxDocument docxDocument;
	
	public Hashtable getResourcesMap(){
		return resourcesMap;
	}
	
	public void setContent(String content){
		this.content = content;
	}
}

/*
 * Registers HTML5 and a few other tag names with the Swing HTML parser's DTD by copying the shape
 * of existing element definitions. When the base DTD defines font, defElement also defines inline
 * names with font's shape; when it defines div, it also defines block names with div's shape and
 * records div's parameters in the block fields. getElement and elementExists both lowercase names,
 * and instances are looked up by name in a static table that putDTDHash fills.
 */
package obnotia.administration.editors.parser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.text.html.parser.AttributeList;
import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;

import obnotia.administration.editors.HTMLEditor;

/**
 * Custom DTD providing the required changes in the default DTD definition.
 */
class CustomDTD extends DTD {

   public CustomDTD(String name) {
		super( name);
	}
	
	/**
	 * Lowercasing with Locale.US makes "DIV" and "div" find the same entry whatever the default
	 * locale's case rules are.
	 */
	public Element getElement(String string) {
		return super.getElement(string.toLowerCase(Locale.US));
	}
	
	/**
	 * The eight names below count as existing even when they are not in elementHash; any other
	 * name is looked up in lowercase.
	 */
	boolean elementExists(String name) {
		name = name.toLowerCase(Locale.US);

		if (name.equals("abbr"))
			return true;

		if (name.equals("ruby"))
			return true;

		if (name.equals("rt"))
			return true;

		if (name.equals("mark"))
			return true;

		if (name.equals("del"))
			return true;

		if (name.equals("ins"))
			return true;

		if (name.equals("figure"))
			return true;

		if (name.equals("figcaption"))
			return true;

		return elementHash.get(name) != null;
	}

	/**
	 * Looks up a registered DTD by lowercased name and returns a new, unregistered CustomDTD when
	 * there is none; a registered entry must be a CustomDTD or the cast fails.
	 */
	public static DTD getDTD(String name) throws IOException {
		name = name.toLowerCase(Locale.US);
		CustomDTD dtd = (CustomDTD)dtdHash.get(name);
		
		if (dtd == null){
			dtd =  new CustomDTD( name);
		}

		return dtd;
	}

	/**
	 * Shared by all instances; getDTD lowercases its key but putDTDHash stores the key as given,
	 * so only lowercase registrations can be found.
	 */
	static Hashtable dtdHash =  new Hashtable();

	/**
	 * Copies of the parameters div was defined with, written in defElement.
	 */
	int  blockType;
	boolean blockOmitStart;
	boolean blockOmitEnd;
	ContentModel blockContent;
	String[] blockExclusions;
	String[] blockInclusions;
	AttributeList blockAtts;

	public static void putDTDHash(String name, DTD dtd){
		dtdHash.put(name, dtd);
	}

	public Element defElement(String name, int type, boolean omitStart, boolean omitEnd,
			ContentModel content, String[] exclusions, String[] inclusions,
			AttributeList atts) {
		
		try{
			// Only on JVMs whose version string starts with 1.3 or 1.4 is span defined with font's
			// parameters.
			if ((HTMLEditor.jvm_version.startsWith("1.3") || HTMLEditor.jvm_version.startsWith("1.4")) && name.equalsIgnoreCase("font")){
				super.defElement("span", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
			}
			
			if (name.equalsIgnoreCase("font")){
				super.defElement("blink", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
			}
			
			if (name.equalsIgnoreCase("font")){
				super.defElement("abbr", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				super.defElement("mark", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				super.defElement("del", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				super.defElement("ins", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
			}
			// Each block name below shares div's type, content model, exclusions, inclusions and
			// attributes.
			if (name.equalsIgnoreCase("div")){
				super.defElement("fieldset", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				
				// html5 definitions
				super.defElement("nav", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				super.defElement("footer", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				super.defElement("header", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				super.defElement("article", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				super.defElement("section", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				super.defElement("aside", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				
				// end html5 definitions
				super.defElement("figure", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				super.defElement("figcaption", type, omitStart, omitEnd,
						content, exclusions, inclusions , atts);
				
				blockType = type;
				blockOmitStart = omitStart;
				blockOmitEnd = omitEnd;
				blockContent = content;
				blockExclusions = exclusions;
				blockInclusions = inclusions;
				blockAtts = atts; 
			}
		}catch (Throwable thr){}

		// The requested element is defined last, after the names copied from it.
		return super.defElement(name, type, omitStart, omitEnd, content, exclusions, inclusions , atts);

	}
}

/*
 * Translates a Swing text attribute set, as used by an HTMLDocument, into the keys an HTML writer
 * needs: tag keys such as FONT, B, I, U and SPAN, plus one STYLE string. convertToHTML picks one
 * of three conversions from the HTMLEditor generation flags. convertToHTML40 keeps CSS as style
 * text. convertToHTML32 turns bold, italic, underline, strike, sup and sub into tags.
 * convertToHTML32Font also moves family, color and matching sizes into a FONT set. Each of the
 * three walks the source keys once, gathers leftover CSS into one string, and after the loop puts
 * it on the element itself or, for content runs, into a SPAN (or FONT) set; a unitless font-size
 * is resolved through the doc field's style sheet, while the static conversion,
 * createFontAttribute and addAttribute never read doc.
 */
package obnotia.administration.editors;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class 	AttributeSetTranslator {

	/**
	 * Document whose style sheet turns a unitless font-size into a point size in the public
	 * conversions. It is dereferenced whenever such a value is met, so it has to be assigned
	 * before a conversion reaches one.
	 */
	HTMLDocument doc;

	/**
	 * Callers must use the return value. In span mode the result is the target itself, filled in
	 * place. In the two HTML 3.2 modes it is a fresh copy of the cleared target, so the set that
	 * was passed in stays empty. Span mode wins when both HTMLEditor flags are on.
	 */
	public AttributeSet convertToHTML(AttributeSet from, MutableAttributeSet to) {
		
		// With no target the shared convAttr is used. In span mode two calls with null therefore
		// return the same object, and the second call clears what the first produced.
		if (to == null) to = convAttr;
		// Removing a set's own attributes from itself empties it, so every mode starts from an
		// empty target whatever the caller passed in.
		to.removeAttributes(to);
		    
          if (HTMLEditor.isForcedSpanGeneration()) convertToHTML40(from, to);			
		  else if (HTMLEditor.isForcedFontTagGeneration()) to = convertToHTML32Font(from, (MutableAttributeSet)to.copyAttributes());
		else to = convertToHTML32(from, (MutableAttributeSet)to.copyAttributes());
		return to;
	}
	private boolean writeCSS = false;
    /**
     * Fallback target for convertToHTML when the caller passes null; it is kept and reused across
     * calls.
     */
    MutableAttributeSet convAttr = new SimpleAttributeSet();
    MutableAttributeSet oConvAttr = new SimpleAttributeSet();

    /**
     * Checks if the font attributes are already taken care of,
     * for example with a span tag.
     */
    
    public static boolean isFontAttributesAlreadyDefined(AttributeSet from, Object key) {
      // Compares the value from resolves for key with the value held in each of the SPAN,
      // RubyTag.Ruby and A sets, and any match gives true. For example, color red on from and
      // color red inside its SPAN set returns true. Each of those keys, when defined, is expected
      // to hold an AttributeSet.
      boolean defined = false;
      if (from.isDefined(HTML.Tag.SPAN)) {
		AttributeSet preSpan = (AttributeSet) from.getAttribute(HTML.Tag.SPAN);
		if (preSpan.containsAttribute(key, from.getAttribute(key)))
		  defined = true;
      }
      if (from.isDefined(RubyTag.Ruby)) {
		AttributeSet preSpan = (AttributeSet) from.getAttribute(RubyTag.Ruby);
		if (preSpan.containsAttribute(key, from.getAttribute(key)))
		  defined = true;
      }
      if (from.isDefined(HTML.Tag.A)) {
		AttributeSet preSpan = (AttributeSet) from.getAttribute(HTML.Tag.A);
		if (preSpan.containsAttribute(key, from.getAttribute(key)))
		  defined = true;
      }            
      return defined;
    }
	public MutableAttributeSet convertToHTML32(AttributeSet from, MutableAttributeSet to) {
		// A null source returns the target unchanged. Otherwise each key is visited once. Tag and
		// HTML keys are copied or filtered, CSS keys become tags where HTML 3.2 has one, and the
		// rest is collected in value and attached after the loop.
		if (from == null) return to;
        
		Enumeration keys = from.getAttributeNames();
		// Each entry is appended with a leading space and a trailing semicolon. For example, color
		// red and font-family Arial give " color:red; font-family:Arial;", which is stored trimmed
		// as "color:red; font-family:Arial;".
		String value = "";
		
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			 if (key instanceof HiddenValue) continue; // hidden       
			if (!(key instanceof CSS.Attribute || key instanceof AlternativeCSSAttribute) && !XHTMLWriter.isAdditionStyleDefinition(key)) {
				// A nested FONT set is split. Its CSS keys join the same style string as top-level
				// ones, while its HTML keys other than COLOR, SIZE, FACE and the internal
				// embedded-tags count go into a new FONT set. A FONT set holding only color, size
				// and face therefore yields no FONT tag.
				if (key == HTML.Tag.FONT && from.getAttribute(key)!= null && from.getAttribute(key) instanceof AttributeSet) {
					AttributeSet fontAttribs = (AttributeSet) from.getAttribute(key);
                    SimpleAttributeSet differentFontAttributes = new SimpleAttributeSet();
					Enumeration keysF = fontAttribs.getAttributeNames();
					while (keysF.hasMoreElements()) {
						Object keyF = keysF.nextElement();
						 if (keyF instanceof HiddenValue) continue; // hidden     						
						if ((keyF instanceof CSS.Attribute || keyF instanceof AlternativeCSSAttribute)) {
							if (keyF == CSS.Attribute.FONT_SIZE) {
								if (fontAttribs.getAttribute(keyF)!= null) {
									
									String htmlValue = fontAttribs.getAttribute(keyF).toString();
									// A bare number, with no unit or size keyword, is replaced by
									// the point size the style sheet resolves for the set. For
									// example "3" becomes "font-size:Npt;" with N from getFont.
									// "14pt" or "small" is passed through as written.
									if (!htmlValue.endsWith("pt") & !htmlValue.endsWith("px") & !htmlValue.endsWith("em")& !htmlValue.endsWith("%") & !htmlValue.trim().equals("xx-small") & !htmlValue.trim().equals("x-small")& !htmlValue.trim().equals("small")& !htmlValue.trim().equals("medium")& !htmlValue.trim().equals("large")& !htmlValue.trim().equals("x-large") & !htmlValue.trim().equals("xx-large")) {
                    					if (HTMLEditor.jvm_version.startsWith("1.3")) value = value + " font-size:" + doc.getStyleSheet().getFont(fontAttribs).getSize() +"pt" + ";"; 
										else value = value + " font-size:" + doc.getStyleSheet().getFont(fontAttribs).getSize() +"pt" + ";";
									} else
									value = value + " font-size:" + htmlValue + ";";
								}
							}else value = value + " "+ keyF + ":" + fontAttribs.getAttribute(keyF) +";";
                        } else {
                            if (keyF != HTML.Attribute.COLOR && keyF != HTML.Attribute.SIZE && keyF != HTML.Attribute.FACE && keyF != EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount) differentFontAttributes.addAttribute(keyF, fontAttribs.getAttribute(keyF));						 
                        }
					}
                    // Put directly on the target, so this replaces rather than merges any FONT
                    // value already there.
                    if (!differentFontAttributes.isEmpty()) to.addAttribute(HTML.Tag.FONT, differentFontAttributes);
				} else if (key == HTML.Tag.B || key == HTML.Tag.I || key == HTML.Tag.U) {
				if (from.getAttribute(key)!= null && from.getAttribute(key) instanceof AttributeSet && ((AttributeSet) from.getAttribute(key)).getAttributeCount() >0)
					to.addAttribute(key, from.getAttribute(key));
                } else if (!(key instanceof AlternativeCSSAttribute) && !(key instanceof String && (key.toString().equalsIgnoreCase("width") || key.toString().equalsIgnoreCase("height")))) to.addAttribute(key, from.getAttribute(key));
			} else {				  
				// A top-level font-size resolves against from itself, while the nested case above
				// resolves against the FONT set. Either way the number written is the integer
				// point size of the font the style sheet builds.
				if (key == CSS.Attribute.FONT_SIZE) {
					 if (from.getAttribute(key)!= null) {
						 String htmlValue = from.getAttribute(key).toString();
						 // Same rule as for a nested FONT set: only a unitless value is resolved
						 // to points. Here "ex" also counts as a unit.
						 if(!htmlValue.endsWith("pt") & !htmlValue.endsWith("px") & !htmlValue.endsWith("em")& !htmlValue.endsWith("ex")& !htmlValue.endsWith("%") & !htmlValue.trim().equals("xx-small") & !htmlValue.trim().equals("x-small") & !htmlValue.trim().equals("small") & !htmlValue.trim().equals("medium")& !htmlValue.trim().equals("large") & !htmlValue.trim().equals("x-large") &&  !htmlValue.trim().equals("xx-large")){
							if (HTMLEditor.jvm_version.startsWith("1.3")) value = value + " font-size:" + doc.getStyleSheet().getFont(from).getSize() + "pt" + ";";
								else value = value + " font-size:" + doc.getStyleSheet().getFont(from).getSize() + "pt" + ";";
						} else {
							value = value + " font-size:" + htmlValue +";";
						}
					}                        					
				} else if (key == CSS.Attribute.FONT_WEIGHT) {
					// bold, bolder and boldest, in any case, become a B tag, while other weights
					// such as 600 stay in the style text. normal is written only when from defines
					// it locally, so a weight resolved from a parent adds nothing.
					Object weightValue = from.getAttribute(CSS.Attribute.FONT_WEIGHT);
					if (weightValue!= null && !weightValue.toString().equals("normal")) {
						if (weightValue.toString().equalsIgnoreCase("bold") || weightValue.toString().equalsIgnoreCase("bolder") || weightValue.toString().equalsIgnoreCase("boldest")) addAttribute(to, HTML.Tag.B, SimpleAttributeSet.EMPTY);
							else value = value + " "+ key +":" + from.getAttribute(key)+";";					 
					} else if (weightValue!= null && weightValue.toString().equals("normal")) { // only in case of effectivly defined value
						if (from.isDefined(CSS.Attribute.FONT_WEIGHT)) value = value + " "+ key +":" + from.getAttribute(key)+";";					
					}
				} else if (key == CSS.Attribute.FONT_STYLE) {
					// Only a value containing italic maps to I; any other font-style, for example
					// oblique, is neither turned into a tag nor written to the style.
					String s = from.getAttribute(key).toString();
					if (s.indexOf("italic")>=0) addAttribute(to, HTML.Tag.I, SimpleAttributeSet.EMPTY);
				} else if (key == CSS.Attribute.TEXT_DECORATION) {
					// The decoration is searched by substring, so "underline line-through" adds
					// both U and STRIKE. Only "none" is kept as style text, and other values such
					// as overline are dropped.
					String decor = from.getAttribute(key).toString();
					if (decor.indexOf("underline")>=0) addAttribute(to, HTML.Tag.U, SimpleAttributeSet.EMPTY);
					if (decor.indexOf("line-through")>=0) addAttribute(to, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
					if (decor.indexOf("none")>=0) value = value + " "+ key +":" + from.getAttribute(key)+";";					
				} else if (key == CSS.Attribute.VERTICAL_ALIGN) {
				 // Also substring tests: "super" contains "sup" and adds SUP, while baseline or a
				 // length adds no tag and is dropped.
				 String vAlign = from.getAttribute(key).toString();
				 if (vAlign.indexOf("sup")>=0) addAttribute(to, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
				 if (vAlign.indexOf("sub")>=0) addAttribute(to, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);					
				} else if (key == CSS.Attribute.TEXT_ALIGN && from.isDefined(HTML.Attribute.ALIGN)) {					
						addAttribute(to, HTML.Attribute.ALIGN, from.getAttribute(key).toString());
				} else {
					// Null values and values whose text is empty are skipped, so no "name:;" entry
					// is written.
					if (from.getAttribute(key)!= null && from.getAttribute(key).toString() !=null && !from.getAttribute(key).toString().equals("") )	value = value + " "+ key +":" + from.getAttribute(key)+";";
				}
			}
		}			  
		// For an element that is not a content run, the style becomes the element's own STYLE, and
		// a SPAN set in from is converted and kept beside it. For a CONTENT run the style is
		// wrapped in a new SPAN set instead.
		if (value.length() >0) {
			if (!ObnotiaUtilities.matchNameAttribute(from, HTML.Tag.CONTENT)) {
				if (from.getAttribute(HTML.Tag.SPAN)!= null) {
					// The nested SPAN set is converted into a fresh set with the same rules;
					// from's SPAN set is only read.
					MutableAttributeSet sas =  convertToHTML32((MutableAttributeSet)from.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
					to.addAttribute(HTML.Tag.SPAN, sas);
					to.addAttribute(HTML.Attribute.STYLE, value.trim());
				} else {
					if (!value.trim().equals("")) to.addAttribute(HTML.Attribute.STYLE, value.trim());
				}
			} else {
				SimpleAttributeSet sas = new SimpleAttributeSet();
				sas.addAttribute(HTML.Attribute.STYLE, value.trim());
				if (from.getAttribute(HTML.Tag.SPAN)!= null) {
					MutableAttributeSet nsas =  convertToHTML32((MutableAttributeSet)from.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
					// When the converted SPAN has its own STYLE, its other attributes are merged
					// in. STYLE is then rewritten as this run's style, a ";" and the nested style,
					// so both survive in one string.
					if (nsas.getAttribute(HTML.Attribute.STYLE) != null) {
						value = value + ";" + nsas.getAttribute(HTML.Attribute.STYLE);                                                    	                                                    
						sas.addAttributes(nsas);
						sas.addAttribute(HTML.Attribute.STYLE,  value.trim());                                                    	                                                    
						} else sas.addAttributes(nsas);
					to.addAttribute(HTML.Tag.SPAN, sas);
				}
				else {
					to.addAttribute(HTML.Tag.SPAN, sas);
				}
			}
		}	
        
		 return to;
	}
    /******* Font tag instead of style tag */
	public MutableAttributeSet convertToHTML32Font(AttributeSet from, MutableAttributeSet to) {
		if (from == null) return to;        
		Enumeration keys = from.getAttributeNames();
		String value = "";
		
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			 if (key instanceof HiddenValue) continue; // hidden       
			if (!(key instanceof CSS.Attribute || key instanceof AlternativeCSSAttribute) && !XHTMLWriter.isAdditionStyleDefinition(key)) {
				if (key == HTML.Tag.FONT && from.getAttribute(key)!= null && from.getAttribute(key) instanceof AttributeSet) {
					AttributeSet fontAttribs = (AttributeSet) from.getAttribute(key);
                    SimpleAttributeSet differentFontAttributes = new SimpleAttributeSet();
					Enumeration keysF = fontAttribs.getAttributeNames();
					while (keysF.hasMoreElements()) {
						Object keyF = keysF.nextElement();
						 if (keyF instanceof HiddenValue) continue; // hidden     						
						if ((keyF instanceof CSS.Attribute || keyF instanceof AlternativeCSSAttribute)) {
							if (keyF == CSS.Attribute.FONT_SIZE) {
								if (fontAttribs.getAttribute(keyF)!= null) {                                    
									String htmlValue = fontAttribs.getAttribute(keyF).toString();
									if (!htmlValue.endsWith("pt") & !htmlValue.endsWith("px") & !htmlValue.endsWith("em")& !htmlValue.endsWith("%") & !htmlValue.trim().equals("xx-small") & !htmlValue.trim().equals("x-small")& !htmlValue.trim().equals("small")& !htmlValue.trim().equals("medium")& !htmlValue.trim().equals("large")& !htmlValue.trim().equals("x-large") & !htmlValue.trim().equals("xx-large")) {
                    					if (HTMLEditor.jvm_version.startsWith("1.3")) value = value + " font-size:" + doc.getStyleSheet().getFont(fontAttribs).getSize() +"pt" + ";"; 
										else value = value + " font-size:" + doc.getStyleSheet().getFont(fontAttribs).getSize() +"pt" + ";";
									} else
									value = value + " font-size:" + htmlValue + ";";
								}
							}else value = value + " "+ keyF + ":" + fontAttribs.getAttribute(keyF) +";";
                        } else {
                            if (keyF != HTML.Attribute.COLOR && keyF != HTML.Attribute.SIZE && keyF != HTML.Attribute.FACE && keyF != EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount) differentFontAttributes.addAttribute(keyF, fontAttribs.getAttribute(keyF));						 
                        }
					}
                    // Merged through addAttribute, so FACE, COLOR or SIZE placed in the target's
                    // FONT set by earlier CSS keys are kept. In whatever order the keys come, they
                    // end in one FONT set.
                    if (!differentFontAttributes.isEmpty()) addAttribute(to, HTML.Tag.FONT, differentFontAttributes);
				} else if (key == HTML.Tag.B || key == HTML.Tag.I || key == HTML.Tag.U) {
				if (from.getAttribute(key)!= null && from.getAttribute(key) instanceof AttributeSet && ((AttributeSet) from.getAttribute(key)).getAttributeCount() >0)
					to.addAttribute(key, from.getAttribute(key));
                } else if (!(key instanceof AlternativeCSSAttribute) && !(key instanceof String && (key.toString().equalsIgnoreCase("width") || key.toString().equalsIgnoreCase("height")))) to.addAttribute(key, from.getAttribute(key));
			} else {				  
				if (key == CSS.Attribute.FONT_SIZE) {
					 if (from.getAttribute(key)!= null) {
						 String htmlValue = from.getAttribute(key).toString();
						 if(!htmlValue.endsWith("pt") & !htmlValue.endsWith("px") & !htmlValue.endsWith("em")& !htmlValue.endsWith("ex")& !htmlValue.endsWith("%") & !htmlValue.trim().equals("xx-small") & !htmlValue.trim().equals("x-small") & !htmlValue.trim().equals("small") & !htmlValue.trim().equals("medium")& !htmlValue.trim().equals("large") & !htmlValue.trim().equals("x-large") &&  !htmlValue.trim().equals("xx-large")){
							if (HTMLEditor.jvm_version.startsWith("1.3")) value = value + " font-size:" + doc.getStyleSheet().getFont(from).getSize() + "pt" + ";";
								else value = value + " font-size:" + doc.getStyleSheet().getFont(from).getSize() + "pt" + ";";
						} else {
							// This branch handles a size with a unit or keyword, which
							// convertToHTML32 writes unchanged. It needs the document's style
							// sheet to be an ExternalCustomStyleSheet.
							ExternalCustomStyleSheet styleSheet = (ExternalCustomStyleSheet) doc.getStyleSheet();
							// use the HTML font size index when one matches the point size
							if (styleSheet.isAvailableIndexOfSize(doc.getStyleSheet().getFont(from).getSize()) != -1)  {
								// An existing FONT set in the target is reused so SIZE joins any
								// FACE or COLOR already there; a new set is only stored by the put
								// two lines below.
								MutableAttributeSet fontSet = (MutableAttributeSet) to.getAttribute(HTML.Tag.FONT);                                
								if (fontSet == null) {											
									fontSet = new SimpleAttributeSet();                                                                                                                            	 
								}
								// SIZE is the text of getRealIndexOfSize for the resolved integer
								// point size; the CSS value itself is not kept.
								fontSet.addAttribute(HTML.Attribute.SIZE, styleSheet.getRealIndexOfSize(doc.getStyleSheet().getFont(from).getSize()) + "");
								to.addAttribute(HTML.Tag.FONT, fontSet);
							} else {
								// Without a matching index the value stays in the style text as
								// written, for example "font-size:1.2em;".
								value = value + " font-size:" + htmlValue +";";
							}
						}
					}                        					
				} else if (key == CSS.Attribute.FONT_WEIGHT) {
					Object weightValue = from.getAttribute(CSS.Attribute.FONT_WEIGHT);
					if (weightValue!= null && !weightValue.toString().equals("normal")) {
						if (weightValue.toString().equalsIgnoreCase("bold") || weightValue.toString().equalsIgnoreCase("bolder") || weightValue.toString().equalsIgnoreCase("boldest")) addAttribute(to, HTML.Tag.B, SimpleAttributeSet.EMPTY);
							else value = value + " "+ key +":" + from.getAttribute(key)+";";					 
					} else if (weightValue!= null && weightValue.toString().equals("normal")) { // only in case of effectivly defined value
						if (from.isDefined(CSS.Attribute.FONT_WEIGHT)) value = value + " "+ key +":" + from.getAttribute(key)+";";					
					}
				} else if (key == CSS.Attribute.FONT_STYLE) {
					String s = from.getAttribute(key).toString();
					if (s.indexOf("italic")>=0) addAttribute(to, HTML.Tag.I, SimpleAttributeSet.EMPTY);
				} else if (key == CSS.Attribute.TEXT_DECORATION) {
					String decor = from.getAttribute(key).toString();
					if (decor.indexOf("underline")>=0) addAttribute(to, HTML.Tag.U, SimpleAttributeSet.EMPTY);
					if (decor.indexOf("line-through")>=0) addAttribute(to, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
					if (decor.indexOf("none")>=0) value = value + " "+ key +":" + from.getAttribute(key)+";";					
				} else if (key == CSS.Attribute.VERTICAL_ALIGN) {
				 String vAlign = from.getAttribute(key).toString();
				 if (vAlign.indexOf("sup")>=0) addAttribute(to, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
				 if (vAlign.indexOf("sub")>=0) addAttribute(to, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);					
				} else if (key == CSS.Attribute.TEXT_ALIGN && from.isDefined(HTML.Attribute.ALIGN)) {					
						addAttribute(to, HTML.Attribute.ALIGN, from.getAttribute(key).toString());
				} else if (key == CSS.Attribute.FONT_FAMILY) {					
					MutableAttributeSet fontSet = (MutableAttributeSet) to.getAttribute(HTML.Tag.FONT);                    
					if (fontSet == null) {											
						fontSet = new SimpleAttributeSet();                                                                                                                            	 
					}
					// The family text is copied unchanged, so a list such as "Arial, sans-serif"
					// becomes a FACE holding that whole list.
					fontSet.addAttribute(HTML.Attribute.FACE, from.getAttribute(key).toString() + "");
					to.addAttribute(HTML.Tag.FONT, fontSet);
                    
				} else if (key == CSS.Attribute.COLOR) {					
					MutableAttributeSet fontSet = (MutableAttributeSet) to.getAttribute(HTML.Tag.FONT);                    
					if (fontSet == null) {											
						fontSet = new SimpleAttributeSet();                                                                                                                            	 
					}
					// The color's text form is copied into FONT COLOR without any change of
					// format.
					fontSet.addAttribute(HTML.Attribute.COLOR, from.getAttribute(key).toString() + "");
					to.addAttribute(HTML.Tag.FONT, fontSet);
				} else {
					if (from.getAttribute(key)!= null && from.getAttribute(key).toString() !=null && !from.getAttribute(key).toString().equals("") )	value = value + " "+ key +":" + from.getAttribute(key)+";";
				}
			}
		}			  
		if (value.length() >0) {
			if (!ObnotiaUtilities.matchNameAttribute(from, HTML.Tag.CONTENT)) {
				if (from.getAttribute(HTML.Tag.SPAN)!= null) {
					// The SPAN of an element that is not a content run is converted with
					// convertToHTML32, not this method, so its family and color stay in its style
					// text.
					MutableAttributeSet sas =  convertToHTML32((MutableAttributeSet)from.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
					to.addAttribute(HTML.Tag.SPAN, sas);
					to.addAttribute(HTML.Attribute.STYLE, value.trim());
				} else {
					if (!value.trim().equals("")) to.addAttribute(HTML.Attribute.STYLE, value.trim());
				}
			} else {
				SimpleAttributeSet sas = new SimpleAttributeSet();
				sas.addAttribute(HTML.Attribute.STYLE, value.trim());
				if (from.getAttribute(HTML.Tag.SPAN)!= null) {
					// For a content run the nested SPAN goes through this method again, so its
					// FONT attributes are built the same way.
					MutableAttributeSet nsas =  convertToHTML32Font((MutableAttributeSet)from.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
					if (nsas.getAttribute(HTML.Attribute.STYLE) != null) {
						value = value + ";" + nsas.getAttribute(HTML.Attribute.STYLE);                                                    	                                                    
						sas.addAttributes(nsas);
						sas.addAttribute(HTML.Attribute.STYLE,  value.trim());                                                    	                                                    
						} else sas.addAttributes(nsas);
					to.addAttribute(HTML.Tag.SPAN, sas);
				}
				else {
					// With no SPAN in from, a content run's STYLE is merged into the FONT set,
					// which is created when absent, so the output carries the style on a FONT tag
					// rather than on a SPAN.
					MutableAttributeSet fontSet = (MutableAttributeSet) to.getAttribute(HTML.Tag.FONT);                    
					if (fontSet == null) {											
						fontSet = new SimpleAttributeSet();                                                                                                                            	 
					}
					fontSet.addAttributes(sas);
					to.addAttribute(HTML.Tag.FONT, fontSet);
				}
			}
		}	        
		 return to;
	}

/**
 * Static conversion that never reads doc. Family, size and color become FONT attributes through
 * createFontAttribute, and any weight other than normal becomes B. Leftover CSS is joined as
 * "name: value" pieces separated by "; ", with no trailing semicolon. Unlike the instance
 * conversions, it does not skip HiddenValue keys or width and height keys.
 */
public static MutableAttributeSet convertToHTML32_orig(AttributeSet from, MutableAttributeSet to) {
    if (from == null) return to;
    
    Enumeration keys = from.getAttributeNames();
                  // For example, margin-left 2px followed by text-indent 4px gives "margin-left:
                  // 2px; text-indent: 4px".
                  String value = "";
                  
                  while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    if (!(key instanceof CSS.Attribute || key instanceof AlternativeCSSAttribute)) {
                      // A non-CSS key whose text is visibility, in any case, is written into the
                      // style text instead of being copied.
                      if (key.toString().equalsIgnoreCase("visibility")) { 					
	        if (value.length() >0) value = value + "; ";
                        if (from.getAttribute(key)!= null) value = value + key +": " + from.getAttribute(key) ;					
} else if (key instanceof HTML.Tag && from.getAttribute(key)instanceof AttributeSet && key == HTML.Tag.FONT) {
	 // The FONT set is copied only for elements whose name is not SCRIPT, not COMMENT and not an
	 // HTML.UnknownTag; for those elements it is dropped.
	 if (from.getAttribute(StyleConstants.NameAttribute)!= HTML.Tag.SCRIPT && from.getAttribute(StyleConstants.NameAttribute)!= HTML.Tag.COMMENT && from!= null && !(from.getAttribute(StyleConstants.NameAttribute)instanceof HTML.UnknownTag)) {
                          // A copy, so the source set is never changed. Entries that CSS font
                          // keys already put into the target's FONT set win over the copied ones.
                          SimpleAttributeSet fontSet =  new SimpleAttributeSet((AttributeSet) from.getAttribute(key));
                          if (to.getAttribute(HTML.Tag.FONT) != null) fontSet.addAttributes((AttributeSet) to.getAttribute(HTML.Tag.FONT));
                          to.addAttribute(HTML.Tag.FONT, fontSet);
                        }
} else if (from.getAttribute(key)!= null && from.getAttribute(key).toString() !=null) {
	to.addAttribute(key, from.getAttribute(key));
}
} else {
	// Family, size and color are dropped for elements named by an HTML.UnknownTag. Otherwise they
	// are either covered by the FONT set already in from or moved into the target's FONT set by
	// createFontAttribute.
	if (key == CSS.Attribute.FONT_FAMILY || key == CSS.Attribute.FONT_SIZE || key == CSS.Attribute.COLOR) {
if (from!= null && !(from.getAttribute(StyleConstants.NameAttribute)instanceof HTML.UnknownTag)) {
	// When a SPAN, Ruby or A set already defines the same value, a copy of the existing FONT set
	// is kept instead of building a new one. A FONT set already in the target stays; the FONT key
	// merges the source set into it.
	if( isFontAttributesAlreadyDefined(from, key) && from.getAttribute(HTML.Tag.FONT) != null) {                            
if (from.getAttribute(HTML.Tag.FONT) != null) {
	if (to.getAttribute(HTML.Tag.FONT) == null) to.addAttribute(HTML.Tag.FONT, new SimpleAttributeSet((AttributeSet) from.getAttribute(HTML.Tag.FONT)));
} else {
	MutableAttributeSet sas = (MutableAttributeSet) ((AttributeSet)from.getAttribute(HTML.Tag.SPAN)).copyAttributes();                           
	sas.addAttribute(key, from.getAttribute(key));
	if (to.getAttribute(HTML.Tag.SPAN) == null) {	
		to.addAttribute(HTML.Tag.SPAN, sas);
	}
else {
	MutableAttributeSet spanset = (MutableAttributeSet) to.getAttribute(HTML.Tag.SPAN);		    		    
sas.addAttributes(spanset);		   	           		           	
to.addAttribute(HTML.Tag.SPAN, sas);		    			    		    	 
}
}
						
} else createFontAttribute((CSS.Attribute) key, from, to);
}
	} else if (key == CSS.Attribute.FONT_WEIGHT) {
		Object weightValue = from.getAttribute(CSS.Attribute.FONT_WEIGHT);
		// Any weight other than normal, including 600 or lighter, adds B here, whereas the
		// instance conversions keep such weights as style text.
		if (weightValue!= null && !weightValue.toString().equals("normal")) addAttribute(to, HTML.Tag.B, SimpleAttributeSet.EMPTY);
	} else if (key == CSS.Attribute.FONT_STYLE) {
		String s = from.getAttribute(key).toString();
		if (s.indexOf("italic")>=0) addAttribute(to, HTML.Tag.I, SimpleAttributeSet.EMPTY);
	} else if (key == CSS.Attribute.TEXT_DECORATION) {
		String decor = from.getAttribute(key).toString();
		if (decor.indexOf("underline")>=0) addAttribute(to, HTML.Tag.U, SimpleAttributeSet.EMPTY);
		if (decor.indexOf("line-through")>=0) addAttribute(to, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
	} else if (key == CSS.Attribute.VERTICAL_ALIGN) {
		String vAlign = from.getAttribute(key).toString();
		if (vAlign.indexOf("sup")>=0) addAttribute(to, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
		if (vAlign.indexOf("sub")>=0) addAttribute(to, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
	} else if (key == CSS.Attribute.TEXT_ALIGN && from.isDefined(HTML.Attribute.ALIGN)) {
		addAttribute(to, HTML.Attribute.ALIGN, from.getAttribute(key).toString());
	} else if (from.getAttribute(key)!= null && from.getAttribute(key).toString() !=null)	{
		if (value.length() >0) value = value + "; ";
		if (from.getAttribute(key)!= null)  value = value + key +": " + from.getAttribute(key);
	}
}
                    
                  }
                  // No STYLE is written for SCRIPT elements. Otherwise the style goes onto the
                  // target and is also set on an existing mutable SPAN set. With no SPAN and a
                  // target named CONTENT, a new SPAN carries it.
                  if (value.length() >0 && !ObnotiaUtilities.matchNameAttribute(from, HTML.Tag.SCRIPT))   {
                    to.addAttribute(HTML.Attribute.STYLE, value);
                    if (to.getAttribute(HTML.Tag.SPAN) != null && to.getAttribute(HTML.Tag.SPAN) instanceof MutableAttributeSet) {
                      ((MutableAttributeSet)to.getAttribute(HTML.Tag.SPAN)).addAttribute(HTML.Attribute.STYLE, value);
                    } else if (to.getAttribute(HTML.Tag.SPAN) == null && (ObnotiaUtilities.matchNameAttribute(to, HTML.Tag.CONTENT))  ) {
                      SimpleAttributeSet currSpan = new SimpleAttributeSet();
                      currSpan.addAttribute(HTML.Attribute.STYLE, value);
                      to.addAttribute(HTML.Tag.SPAN, currSpan);
                    }
}
return to;
}


// Moves a CSS font attribute into the FONT tag attributes of the target set.
private static void createFontAttribute(CSS.Attribute attribute, AttributeSet from, MutableAttributeSet to) {
	
	// The FONT set is stored in the target as soon as it is created, so everything added below
	// appears there without another put. An existing FONT value must be mutable.
	MutableAttributeSet fontAttr = (MutableAttributeSet)to.getAttribute(HTML.Tag.FONT);
	if (fontAttr == null) {
		fontAttr = new SimpleAttributeSet();
		to.addAttribute(HTML.Tag.FONT, fontAttr);
	}
	// The value's text form is read, so the attribute must be present in from; the caller passes
	// keys taken from from's own attribute names.
	String htmlValue = from.getAttribute(attribute).toString();
	if (attribute == CSS.Attribute.FONT_FAMILY) {
		fontAttr.addAttribute(HTML.Attribute.FACE, htmlValue);						
	} else if (attribute == CSS.Attribute.FONT_SIZE) {
		// A unitless size is parsed as a number. Below 8 it becomes FONT SIZE: "3" gives SIZE "3",
		// taken through ExternalCustomStyleSheet.getIndexOfSize when HTMLEditor.jvm_version starts
		// with 1.3. At 8 or more it becomes a pixel size in the FONT STYLE: "12" gives
		// "font-size:12px".
		if (!htmlValue.endsWith("pt") & !htmlValue.endsWith("px") & !htmlValue.endsWith("em")& !htmlValue.endsWith("%") & !htmlValue.trim().equals("xx-small") & !htmlValue.trim().equals("x-small") & !htmlValue.trim().equals("small") & !htmlValue.trim().equals("medium")& !htmlValue.trim().equals("large") & !htmlValue.trim().equals("x-large") &&  !htmlValue.trim().equals("xx-large")) {
			float currvalue = 0.0f;
			// Text that does not parse as a number, for example "larger", throws, the exception is
			// swallowed, and no size is written.
			try {
				currvalue = Float.parseFloat(htmlValue); // if no unit     		
				if (currvalue < 8.0f)  {
					if (HTMLEditor.jvm_version.startsWith("1.3"))
						fontAttr.addAttribute(HTML.Attribute.SIZE, ExternalCustomStyleSheet.getIndexOfSize(Float.parseFloat(htmlValue)) + "");
					else fontAttr.addAttribute(HTML.Attribute.SIZE, htmlValue);
				} else {
						// A STYLE already on the FONT set is extended, and ";" is inserted only
						// when it does not already end with one.
						if (fontAttr.getAttribute(HTML.Attribute.STYLE) != null && fontAttr.isDefined(HTML.Attribute.STYLE)) {	
							String styleAttr = fontAttr.getAttribute(HTML.Attribute.STYLE).toString();                            						
							fontAttr.addAttribute(HTML.Attribute.STYLE,styleAttr.trim().endsWith(";") ? styleAttr + "font-size:" + htmlValue + "px" : styleAttr + ";" + "font-size:" + htmlValue + "px");
						} else {
							fontAttr.addAttribute(HTML.Attribute.STYLE,"font-size:" + htmlValue + "px");
						}                                                       
					}                            
			} catch (Throwable thr) {}
		}else {
			// A size with a unit or keyword goes into the FONT STYLE as written. An existing STYLE
			// that already contains the same "font-size:value" text is left unchanged, so repeated
			// calls add no duplicate.
			if (fontAttr.getAttribute(HTML.Attribute.STYLE) != null && fontAttr.isDefined(HTML.Attribute.STYLE)) {	
				String styleAttr = fontAttr.getAttribute(HTML.Attribute.STYLE).toString();                            						
				if (styleAttr.indexOf(new StringBuffer().append("font-size:").append(htmlValue).toString()) == -1) fontAttr.addAttribute(HTML.Attribute.STYLE,styleAttr.trim().endsWith(";") ? styleAttr + "font-size:" + htmlValue : styleAttr + ";" + "font-size:" + htmlValue);
			} else {
				fontAttr.addAttribute(HTML.Attribute.STYLE,"font-size:" + htmlValue );
			}                                                       
		}                        						
	} else if (attribute == CSS.Attribute.COLOR) {				
		fontAttr.addAttribute(HTML.Attribute.COLOR, htmlValue);						
	} else if (attribute == CSS.Attribute.BACKGROUND_COLOR) {							
		fontAttr.addAttribute(CSS.Attribute.BACKGROUND_COLOR, htmlValue);						
	}
	// The internal embedded-tags count of from's FONT set is carried into the target FONT set;
	// nothing is copied when from has no FONT set or that set has no count.
	if (from.getAttribute(HTML.Tag.FONT) != null && ((AttributeSet) from.getAttribute(HTML.Tag.FONT)).getAttribute(EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount) != null)															  
		fontAttr.addAttribute(EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount,((AttributeSet) from.getAttribute(HTML.Tag.FONT)).getAttribute(EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount));
}
		/**
		 * HTML 4.0 span mode. Every CSS key stays CSS; only a unitless font-size is resolved to
		 * points through the document's style sheet. No B, I, U, SUP or SUB tags are created from
		 * CSS here.
		 */
		public  MutableAttributeSet convertToHTML40(AttributeSet from, MutableAttributeSet to) {
                
				if (from == null) return to;
				Enumeration keys = from.getAttributeNames();
				String value = "";

				while (keys.hasMoreElements()) {
						Object key = keys.nextElement();
						 if (key instanceof HiddenValue) continue; // hidden       
						if (!(key instanceof CSS.Attribute || key instanceof AlternativeCSSAttribute) && !XHTMLWriter.isAdditionStyleDefinition(key)) {
							if (key == HTML.Tag.FONT && from.getAttribute(key)!= null && from.getAttribute(key) instanceof AttributeSet) {
									AttributeSet fontAttribs = (AttributeSet) from.getAttribute(key);
                                    SimpleAttributeSet differentFontAttributes = new SimpleAttributeSet();
									Enumeration keysF = fontAttribs.getAttributeNames();
									while (keysF.hasMoreElements()) {
										Object keyF = keysF.nextElement();
										 if (keyF instanceof HiddenValue) continue; // hidden     						
														if ((keyF instanceof CSS.Attribute || keyF instanceof AlternativeCSSAttribute)) {
																if (keyF == CSS.Attribute.FONT_SIZE) {
																		if (fontAttribs.getAttribute(keyF)!= null) {
																			String htmlValue = fontAttribs.getAttribute(keyF).toString();
																			if (!htmlValue.endsWith("pt") & !htmlValue.endsWith("px") & !htmlValue.endsWith("em")& !htmlValue.endsWith("%") & !htmlValue.trim().equals("xx-small") & !htmlValue.trim().equals("x-small")& !htmlValue.trim().equals("small")& !htmlValue.trim().equals("medium")& !htmlValue.trim().equals("large")& !htmlValue.trim().equals("x-large") & !htmlValue.trim().equals("xx-large")) {
                                    													if (HTMLEditor.jvm_version.startsWith("1.3")) value = value + " font-size:" + doc.getStyleSheet().getFont(fontAttribs).getSize() +"pt" + ";"; 
																				 else value = value + " font-size:" + doc.getStyleSheet().getFont(fontAttribs).getSize() +"pt" + ";";																				
														} else {
																				 value = value + " font-size:" + htmlValue +";";
														}
																
																	}
												}else value = value + " "+ keyF + ":" + fontAttribs.getAttribute(keyF) +";";
                                            } else {
                                                if (keyF != HTML.Attribute.COLOR && keyF != HTML.Attribute.SIZE && keyF != HTML.Attribute.FACE && keyF != EditorHTMLDocument.obnotiaInternalEmbeddedTagsCount) differentFontAttributes.addAttribute(keyF, fontAttribs.getAttribute(keyF));						 
                                            }
                        }
                        if (!differentFontAttributes.isEmpty()) to.addAttribute(HTML.Tag.FONT, differentFontAttributes);
							} else if (key == HTML.Tag.B || key == HTML.Tag.I || key == HTML.Tag.U) {
								if (from.getAttribute(key)!= null && from.getAttribute(key) instanceof AttributeSet && ((AttributeSet) from.getAttribute(key)).getAttributeCount() >0)
								to.addAttribute(key, from.getAttribute(key));
                            } else if (!(key instanceof AlternativeCSSAttribute) && !(key instanceof String && (key.toString().equalsIgnoreCase("width") || key.toString().equalsIgnoreCase("height")))) to.addAttribute(key, from.getAttribute(key));
													} else {				  
							if (key == CSS.Attribute.FONT_SIZE) {
								if (from.getAttribute(key)!= null) {												
									 String htmlValue = from.getAttribute(key).toString();
									 if(!htmlValue.endsWith("pt") & !htmlValue.endsWith("px") & !htmlValue.endsWith("em")& !htmlValue.endsWith("ex")& !htmlValue.endsWith("%") & !htmlValue.trim().equals("xx-small") & !htmlValue.trim().equals("x-small") & !htmlValue.trim().equals("small") & !htmlValue.trim().equals("medium")& !htmlValue.trim().equals("large") & !htmlValue.trim().equals("x-large") &&  !htmlValue.trim().equals("xx-large")){
                                        if (HTMLEditor.jvm_version.startsWith("1.3")) value = value + " font-size:" + doc.getStyleSheet().getFont(from).getSize() + "pt" + ";";
                                        else value = value + " font-size:" + doc.getStyleSheet().getFont(from).getSize() + "pt" + ";";
									} else value = value + " font-size:" + htmlValue +";";
								}	                        					
							} else {
									// Every other CSS key with non-empty text, including weight,
									// font-style, decoration and vertical-align, is written to the
									// style text unchanged.
									if (from.getAttribute(key)!= null && from.getAttribute(key).toString() !=null && !from.getAttribute(key).toString().equals("") )	value = value + " "+ key +":" + from.getAttribute(key)+";";
							}
						}
				}
				if (value.length() >0) {
				if (!ObnotiaUtilities.matchNameAttribute(from, HTML.Tag.CONTENT)) {
					if (from.getAttribute(HTML.Tag.SPAN)!= null) {
					// A nested SPAN is converted with convertToHTML32, so inside it weight,
					// italic, decoration, sup and sub do become tags even in span mode.
					MutableAttributeSet sas =  convertToHTML32((MutableAttributeSet)from.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
					to.addAttribute(HTML.Tag.SPAN, sas);
					to.addAttribute(HTML.Attribute.STYLE, value.trim());
					} else {
					if (!value.trim().equals("")) to.addAttribute(HTML.Attribute.STYLE, value.trim());
					}
                        } else {
                            SimpleAttributeSet sas = new SimpleAttributeSet();
                            sas.addAttribute(HTML.Attribute.STYLE, value.trim());
                            if (from.getAttribute(HTML.Tag.SPAN)!= null) {
                                MutableAttributeSet nsas =  convertToHTML32((MutableAttributeSet)from.getAttribute(HTML.Tag.SPAN), new SimpleAttributeSet());
                                if (nsas.getAttribute(HTML.Attribute.STYLE) != null) {
                                    value = value + ";" + nsas.getAttribute(HTML.Attribute.STYLE);                                                    	                                                    
                                    sas.addAttributes(nsas);
                                    sas.addAttribute(HTML.Attribute.STYLE,  value.trim());                                                    	                                                    
                                } else sas.addAttributes(nsas);
                                to.addAttribute(HTML.Tag.SPAN, sas);
                            }
                            else 
                                to.addAttribute(HTML.Tag.SPAN, sas);
                        }
				}	
				 return to;
                
		}

		/**
		 * Puts the style into a SPAN set for every element, whether a content run or not, and
		 * writes a resolved unitless font-size with "px" rather than "pt". Only CSS.Attribute keys
		 * count as CSS here, so AlternativeCSSAttribute, HiddenValue, width and height keys are
		 * copied as plain attributes. Results exist only in the target, since nothing is returned.
		 */
		private void convertToHTML40_orig(AttributeSet from, MutableAttributeSet to) {						
				if (from == null) return;
        
				Enumeration keys = from.getAttributeNames();
				String value = "";
  
				while (keys.hasMoreElements()) {
						Object key = keys.nextElement();
						if (key instanceof CSS.Attribute) {
								if (key == CSS.Attribute.FONT_SIZE) {									
										if (from.getAttribute(key)!= null) {									
											String htmlValue = from.getAttribute(key).toString();
											if (!htmlValue.endsWith("pt") & !htmlValue.endsWith("px") & !htmlValue.endsWith("em")& !htmlValue.endsWith("ex")& !htmlValue.endsWith("%") & !htmlValue.trim().equals("xx-small") & !htmlValue.trim().equals("x-small") & !htmlValue.trim().equals("small") & !htmlValue.trim().equals("medium")& !htmlValue.trim().equals("large") & !htmlValue.trim().equals("x-large") &&  !htmlValue.trim().equals("xx-large")) {
                                                if (HTMLEditor.jvm_version.startsWith("1.3")) value = value + " font-size:" + doc.getStyleSheet().getFont(from).getSize() + "px" +";";	
                                                else value = value + " font-size:" + doc.getStyleSheet().getFont(from).getSize() + "px" +";";
                        } else {																				 																				 
								value = value + " font-size:" + htmlValue + ";";
								}
								}
						} else {
									if (from.getAttribute(key)!= null && from.getAttribute(key).toString() !=null && !from.getAttribute(key).toString().equals("") )	value = value + " "+ key +":" + from.getAttribute(key)+";";
						}
				} else {
						// A nested FONT set contributes only its CSS keys to the style. Its other
						// keys, and the FONT tag itself, are not copied to the target.
						if (key == HTML.Tag.FONT && from.getAttribute(key)!= null && from.getAttribute(key) instanceof AttributeSet) {
								AttributeSet fontAttribs = (AttributeSet) from.getAttribute(key);
								Enumeration keysF = fontAttribs.getAttributeNames();
								while (keysF.hasMoreElements()) {
										Object keyF = keysF.nextElement();
										if (keyF instanceof CSS.Attribute) {
												if (keyF == CSS.Attribute.FONT_SIZE) {														 
														if (fontAttribs.getAttribute(keyF)!= null) {														
															String htmlValue = fontAttribs.getAttribute(keyF).toString();
															if (!htmlValue.endsWith("pt") & !htmlValue.endsWith("px") & !htmlValue.endsWith("em")& !htmlValue.endsWith("%") & !htmlValue.trim().equals("xx-small") & !htmlValue.trim().equals("x-small")& !htmlValue.trim().equals("small")& !htmlValue.trim().equals("medium")& !htmlValue.trim().equals("large")& !htmlValue.trim().equals("x-large") & !htmlValue.trim().equals("xx-large")) {
                                                                                if (HTMLEditor.jvm_version.startsWith("1.3")) value = value + " font-size:" + doc.getStyleSheet().getFont(fontAttribs).getSize() + "px" + ";";																			
                                                                                else value = value + " font-size:" + doc.getStyleSheet().getFont(fontAttribs).getSize() + "px" + ";";																			
																				
															} else {  value = value + " font-size:" + htmlValue +";";															}
													}																										
                                            } else value = value + " "+ keyF + ":" + fontAttribs.getAttribute(keyF) +";";
										}
								}
						} else if (key == HTML.Tag.B || key == HTML.Tag.I || key == HTML.Tag.U) {
								if (from.getAttribute(key)!= null && from.getAttribute(key) instanceof AttributeSet && ((AttributeSet) from.getAttribute(key)).getAttributeCount() >0)
								to.addAttribute(key, from.getAttribute(key));
						} else {
								to.addAttribute(key, from.getAttribute(key));
						}
				}
		}
		if (value.length() >0) {
            SimpleAttributeSet sas = new SimpleAttributeSet();
            sas.addAttribute(HTML.Attribute.STYLE, value);
            if (from.getAttribute(HTML.Tag.SPAN)!= null) {
                // from's SPAN attributes are added after STYLE, so a STYLE in that SPAN replaces
                // the one built here.
                sas.addAttributes(((MutableAttributeSet)from.getAttribute(HTML.Tag.SPAN)).copyAttributes());
                to.addAttribute(HTML.Tag.SPAN, sas);
            }
            else {
                to.addAttribute(HTML.Tag.SPAN, sas);
            }
		}
	}
/**
 * Stores value only when the target has no entry or holds SimpleAttributeSet.EMPTY. When the
 * existing entry is a mutable set and value is a set, value is merged into it. Any other existing
 * entry, such as an ALIGN string, is kept and value is ignored. So adding B twice leaves the first
 * B entry in place.
 */
private static void addAttribute(MutableAttributeSet to, Object key, Object value) {
    Object attr = to.getAttribute(key);
    if (attr == null || attr == SimpleAttributeSet.EMPTY) to.addAttribute(key, value);
    else if (attr instanceof MutableAttributeSet && value instanceof AttributeSet) ((MutableAttributeSet)attr).addAttributes((AttributeSet)value);
    
}
}

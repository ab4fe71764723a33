/*
 * Rewrites pasted HTML into simpler markup. It drops o:p tags and turns the rules of each embedded
 * style block into inline style attributes on the elements that use those classes or tag names. It
 * can also rebuild paragraphs carrying mso-list properties into list tags, or strip all style
 * attributes. cleanHTML drives the work and branches on HTMLEditor.jvm_older, choosing between
 * string-based helpers in ObnotiaUtilities and in-place edits on the content buffer. The methods
 * share fields: content, internalStyleSheet, styleDefinitions, styleBuffer and
 * extractedStyleSheet, so getFullStyleSheet must run before adjustLists.
 */
package obnotia.administration.editors;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * All work state lives in instance fields, and styleDefinitions and extractedStyleSheet are never
 * reset, so entries from earlier cleanHTML calls on the same instance remain in later calls.
 */
public class HTMLCleaner {

	/**
	 * The document being cleaned. Most helpers read and edit this buffer in place, and cleanHTML
	 * returns its text.
	 */
	StringBuffer content;

	/**
	 * Lower-cased copy of the input, set only on the jvm_older path of cleanHTML. The in-place
	 * loops in replaceAll and replaceAllIfFollows search this copy and apply each edit at the same
	 * offset in both buffers.
	 */
	StringBuffer lowerCaseContent;

	/**
	 * Parsed form of the style block currently being processed. A fresh anonymous subclass is
	 * created per block, and its addCSSAttribute override decides which attributes are kept.
	 */
	StyleSheet internalStyleSheet;

	/**
	 * When true, cleanHTML gathers the raw style text and converts list paragraphs before style
	 * blocks are inlined. It starts as false.
	 */
	boolean convertAutomaticallyMSWordLists = false;

	/**
	 * Returns the cleaned markup. The jvm_older path works on Strings, also renames span tags to
	 * font tags, and returns early. On the other path any Throwable is printed and content is
	 * still returned, so a failure partway yields the text as far as it was cleaned rather than an
	 * exception.
	 */
	public String cleanHTML(String htmlString) {
		if (HTMLEditor.jvm_older) {
			content = new StringBuffer(htmlString);
			lowerCaseContent = new StringBuffer(htmlString.toLowerCase());

			// Every style block is inlined into the markup before the tag replacements below run
			// on the result.
			String result = extractStyleSheetOlder(htmlString);

			result = ObnotiaUtilities.replaceAll(result, "<o:p>", "");
			result = ObnotiaUtilities.replaceAll(result, "</o:p>", "");

			result = ObnotiaUtilities.replaceAll(result, "<tbody>", "");
			result = ObnotiaUtilities.replaceAll(result, "</tbody>", "");

			// Only the tag start is renamed, so attributes survive: <span class=x> becomes <font
			// class=x>.
			result = ObnotiaUtilities.replaceAll(result, "<span", "<font");
			result = ObnotiaUtilities.replaceAll(result, "</span>", "</font>");

			// Replace VML image data with plain img tags when no img tag is present
			if (result.indexOf("<v:imagedata ") != -1 && result.indexOf("<img ") == -1)
				result = ObnotiaUtilities.replaceAll(result, "<v:imagedata ", "<img "); 

			return result;
		}

		try {
			content = new StringBuffer(htmlString);
			
			// getFullStyleSheet must come first because getListType(String), called from
			// adjustLists, looks up @list rules in extractedStyleSheet, which stays empty until
			// then.
			if (convertAutomaticallyMSWordLists) {
				getFullStyleSheet();
				adjustLists();
			}
			
			extractStyleSheet();
			
			clearOPTags();

			clearTBody();

			clearFragments();
			
			// Replace VML image data with plain img tags when no img tag is present
			if (content.indexOf("<v:imagedata ") != -1 && content.indexOf("<img ") == -1)
				replaceAll(content, "<v:imagedata ", "<img ");
				
			// Runs last so that the style attributes written by the inlining step are removed as
			// well.
			if (discardStyles)			
				content = discardAllStyleInformation();
		} catch (Throwable throwable) {
			throwable.printStackTrace();	
		}

		return content.toString();
	}

	/**
	 * Removes the o:p start and end tags but keeps the text between them.
	 */
	void clearOPTags() {
		replaceAll(content, "<o:p>", "");
		replaceAll(content, "</o:p>", "");
	}

	/**
	 * Renames span elements to font, keeping each start tag's attributes.
	 */
	void convertSpanTags() {
		replaceAll(content, "<span", "<font");
		replaceAll(content, "</span>", "</font>");
	}

	void clearTBody() {
	}

	void clearFragments() {
	}

	/**
	 * Replaces every occurrence in the given buffer. When jvm_older is false, the replaced text
	 * comes from ObnotiaUtilities.replaceAll and is copied back into the same buffer. Otherwise
	 * lowerCaseContent is searched for toReplace as given, then in lower case, then in upper case.
	 * Each edit is applied at the same index in both lowerCaseContent and the buffer. foundIndex
	 * stays 0, so every pass restarts from the front until no form is found.
	 */
	void replaceAll(StringBuffer content, String toReplace, String replaceWith) {
		if (!HTMLEditor.jvm_older) {
			String result = ObnotiaUtilities.replaceAll(content.toString(), toReplace, replaceWith);

			// Replacing the whole range in place, rather than assigning a new buffer, keeps the
			// caller's reference, usually the content field, pointing at the updated text.
			content.replace(0, content.length(), result);
			return;
		}


		int foundIndex = 0;
		// Searching the lower-cased twin lets a lower-case pattern find text whose case differs in
		// content itself.
		StringBuffer resultLine = lowerCaseContent;

		String toReplaceLower = toReplace.toLowerCase();
		String toReplaceUpper = toReplace.toUpperCase();

		while (foundIndex != -1) {
			int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
			if (indexOfXHTMLTag == -1)
				indexOfXHTMLTag = resultLine.indexOf(toReplaceLower, foundIndex);
			if (indexOfXHTMLTag == -1)
				indexOfXHTMLTag = resultLine.indexOf(toReplaceUpper, foundIndex);

			if (indexOfXHTMLTag == -1) {
				foundIndex = -1;
				continue;
			}

			// The same range is replaced in both buffers with the same text, so their lengths stay
			// equal and later indices keep matching.
			resultLine.replace(indexOfXHTMLTag, indexOfXHTMLTag + toReplace.length(), replaceWith);
			content.replace(indexOfXHTMLTag, indexOfXHTMLTag + toReplace.length(), replaceWith);
		}
	}

	/**
	 * Like replaceAll, but a match is replaced only when the text right after it equals one of
	 * ifFollows. A null ifFollows accepts every match. Example with toReplace class=a and
	 * ifFollows {" ", ">"}: in <p class=ab> the next character is b, so it is skipped; in <p
	 * class=a> it is >, so it is replaced. After an accepted match the search resumes
	 * toReplace.length() past the match start.
	 */
	void replaceAllIfFollows(StringBuffer content, String toReplace, String replaceWith, String[] ifFollows) {
		if (HTMLEditor.jvm_older) {
			String result = ObnotiaUtilities.replaceAllIfFollows(content.toString(), toReplace, replaceWith, ifFollows);

			content = new StringBuffer(result);
			return;
		}
		int foundIndex = 0;
		StringBuffer resultLine = lowerCaseContent;

		String toReplaceLower = toReplace.toLowerCase();
		String toReplaceUpper = toReplace.toUpperCase();

		while (foundIndex != -1) {
			int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);
			if (indexOfXHTMLTag == -1)
				indexOfXHTMLTag = resultLine.indexOf(toReplaceLower, foundIndex);
			if (indexOfXHTMLTag == -1)
				indexOfXHTMLTag = resultLine.indexOf(toReplaceUpper, foundIndex);

			if (indexOfXHTMLTag == -1) {
				foundIndex = -1;
				continue;
			}

			//begin check if it is followed by one of the ifFollow values
			if (ifFollows != null) {
				boolean follows = false;

				for (int i = 0; i < ifFollows.length; i++) {
					int followsStringLength = ifFollows[i].length();
					if (followsStringLength <= resultLine.length()) {
						// Each follow string is compared with exactly as many characters as it
						// has, taken directly after the match.
						String followingString = resultLine.substring(indexOfXHTMLTag + toReplace.length(), indexOfXHTMLTag
								+ toReplace.length() + followsStringLength);
						if (followingString.equals(ifFollows[i])) {
							follows = true;

							break;
						}
					}
				}

				if (!follows) {
					// Moving one character past a rejected match keeps the loop from finding the
					// same occurrence again.
					foundIndex = indexOfXHTMLTag + 1;
					continue;
				}
			}
			//end check if it is followed by one of the ifFollow values

			resultLine.replace(indexOfXHTMLTag, indexOfXHTMLTag + toReplace.length(), replaceWith);
			content.replace(indexOfXHTMLTag, indexOfXHTMLTag + toReplace.length(), replaceWith);

			foundIndex = indexOfXHTMLTag + toReplace.length();
		}
	}

	/**
	 * String-based variant. It parses each style block, in order, into a fresh internalStyleSheet
	 * and inlines its rules with getStyleClassesOlder. The input is returned unchanged when either
	 * tag is absent. The subclass's addCSSAttribute adds an attribute only when jvm_version starts
	 * with 1.7 and the attribute name starts with border. Any Throwable is printed, and the string
	 * as edited so far is returned.
	 */
	String extractStyleSheetOlder(String content) {

		try {
			int styleStart = content.indexOf("<style");
			int styleEnd = content.indexOf("</style>");

			if (styleStart == -1 || styleEnd == -1)
				return content;

			while (styleStart != -1) {
				// Adding 8, the length of </style>, makes the slice include the closing tag.
				String styleContent = content.substring(styleStart, styleEnd + 8);

				internalStyleSheet = new StyleSheet() {
					public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String value) {
						if (HTMLEditor.jvm_version.startsWith("1.7") && key != null && key.toString().toLowerCase().startsWith("border"))
							attr.addAttribute(key, value);
					}
				};
				internalStyleSheet.addRule(styleContent);

				content = getStyleClassesOlder(content);

				styleStart = content.indexOf("<style", styleEnd);
				styleEnd = content.indexOf("</style>", styleStart);
			}

		} catch (Throwable except) {
			except.printStackTrace();
		}

		return content;
	}

	/**
	 * Raw text of every style block, tags included, appended by getFullStyleSheet and searched by
	 * getListType(String).
	 */
	String extractedStyleSheet = "";

	/**
	 * Concatenates all style blocks into extractedStyleSheet without changing content. Exceptions
	 * are swallowed, leaving whatever was appended before the failure.
	 */
	void getFullStyleSheet() {
		try {
			int styleStart = content.indexOf("<style");
			int styleEnd = content.indexOf("</style>");

			if (styleStart == -1 || styleEnd == -1)
				return;

			while (styleStart != -1) {
				String styleContent = content.substring(styleStart, styleEnd + 8);
				extractedStyleSheet = extractedStyleSheet + styleContent;
				styleStart = content.indexOf("<style", styleEnd);
				styleEnd = content.indexOf("</style>", styleStart);
			}
		} catch (Throwable thr) {}
	}

	/**
	 * Newer-path counterpart of extractStyleSheetOlder. It parses each style block into a fresh
	 * StyleSheet whose addCSSAttribute keeps every attribute as given, then calls getStyleClasses
	 * to inline the rules into content.
	 */
	void extractStyleSheet() {
		if (HTMLEditor.jvm_older) {
			String result = extractStyleSheetOlder(content.toString());
			// Rebinding the field swaps in a new buffer, and the remaining steps of cleanHTML work
			// on it.
			content = new StringBuffer(result);
			return;
		}

		try {
			int styleStart = content.indexOf("<style");
			int styleEnd = content.indexOf("</style>");

			if (styleStart == -1 || styleEnd == -1)
				return;

			while (styleStart != -1) {
				String styleContent = content.substring(styleStart, styleEnd + 8);

				internalStyleSheet = new StyleSheet() {
					public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String value) {
						attr.addAttribute(key, value);
					}
					// Comment markers are stripped before parsing, longest first: //--> and /-->
					// go before the bare --> pass, which would otherwise leave stray slashes in
					// front of the next rule.
					public void addRule(String value) {
						value = ObnotiaUtilities.replaceAllBlockCommentOccurrences(value, "");
						value = ObnotiaUtilities.replaceAll(value, "<!--", "");
						value = ObnotiaUtilities.replaceAll(value, "//-->", "");
						value = ObnotiaUtilities.replaceAll(value, "/-->", "");
						value = ObnotiaUtilities.replaceAll(value, "-->", "");
						super.addRule(value);
					}
				};
				internalStyleSheet.addRule(styleContent);
				
				getStyleClasses();

				styleStart = content.indexOf("<style", styleEnd);
				styleEnd = content.indexOf("</style>", styleStart);
			}

		} catch (Throwable except) {
			except.printStackTrace();
		}
	}

	/**
	 * Maps a selector key to a ready attribute string such as style='color: red'. Keys come from
	 * getStyleClasses or getStyleClassesOlder and are applied by the replaceClassesWithStyles
	 * methods.
	 */
	Hashtable styleDefinitions = new Hashtable();

	/**
	 * Builds a style='...' string with writeStyle for every rule name in internalStyleSheet. Each
	 * is stored under the text after the first dot, so p.MsoNormal is stored as MsoNormal with its
	 * case kept. The whole map is then inlined into the given string by
	 * replaceClassesWithStylesOlder, and the result is returned.
	 */
	public String getStyleClassesOlder(String content) {
		Vector styleClasses = new Vector();
		StyleSheet styles = this.internalStyleSheet;

		Enumeration rules = styles.getStyleNames();


		// The "*" rule is written first. Unlike in getStyleClasses, its declarations are not put
		// in front of the style definitions below.
		styleBuffer = new StringBuffer();
		writeStyle("*", styles.getStyle("*"), false);
		String universalStyle = styleBuffer.toString();
		if (universalStyle == null)
			universalStyle = "";
		else
			universalStyle = universalStyle + ";";

		while (rules.hasMoreElements()) {
			String name = (String) rules.nextElement();
			styleBuffer = new StringBuffer();
			writeStyle(name, styles.getStyle(name), false);
			String styleDefinition = "style='" + styleBuffer.toString() + "'";


			if (name.indexOf(".") != -1)
				name = name.substring(name.indexOf(".") + 1);

			//store style definition under its corresponding name, overriding any earlier one
			styleDefinitions.put(name, styleDefinition);


			if (!name.equals("default"))
				styleClasses.addElement(name);
		}

		content = replaceClassesWithStylesOlder(content);

		return content;
	}

	/**
	 * Newer-path version that edits content in place. It puts the universal rule's declarations in
	 * front of each rule's own and stores the result under a lower-cased key. The key keeps the
	 * leading dot for class selectors, so p.MsoNormal gives .msonormal while h1 stays h1;
	 * replaceClassesWithStyles uses that dot to tell classes from tags. Returns the keys other
	 * than default.
	 */
	public Vector getStyleClasses() {
		Vector styleClasses = new Vector();
		
		if (styleDefinitions == null)
			styleDefinitions = new Hashtable();
			
		StyleSheet styles = this.internalStyleSheet;
		

		Enumeration rules = styles.getStyleNames();
		styleBuffer = new StringBuffer();
		writeStyle("*", styles.getStyle("*"), false);
		// If * has declarations, for example font-size: 10pt, a semicolon is appended, and a rule
		// writing color: red becomes style='font-size: 10pt;color: red'. An empty universal rule
		// adds nothing.
		String universalStyle = styleBuffer.toString();
		if (universalStyle == null)
			universalStyle = "";
		else if (!universalStyle.trim().equals(""))
			universalStyle = universalStyle + ";";


		while (rules.hasMoreElements()) {
			String name = (String) rules.nextElement();
			styleBuffer = new StringBuffer();
			writeStyle(name, styles.getStyle(name), false);
			String styleDefinition = "style='" + universalStyle + styleBuffer.toString() + "'";


			// The substring keeps the dot. This is unlike the older variant, which drops it.
			if (name.indexOf(".") != -1)
				name = name.substring(name.indexOf(".")).toLowerCase();
			else
				name = name.toLowerCase();

			//store style definition under its corresponding name, overriding any earlier one
			styleDefinitions.put(name, styleDefinition);


			if (!name.equals("default"))
				styleClasses.addElement(name);
		}

		replaceClassesWithStyles();

		return styleClasses;
	}
	
	/**
	 * Walks every <p start tag and turns paragraphs into list items by comparing each tag's
	 * mso-list level with the previous one. Tags without mso-list count as level 0 and are left
	 * alone when no list is open. Example: levels 1, 1, 2, 1, 0 become list+<li>, </li><li>,
	 * list+<li>, </ul></li><li>, </ul></li>. Only start tags are rewritten. Afterwards each
	 * supportLists conditional block is deleted.
	 */
	void adjustLists() {
		String currListType = "<ul>";
		int currLevel = 0;
		int k = 0;
		
		while (k!=-1) {
			 k = content.indexOf("<p ", k);

			if (k != -1) {
				int pEnd = content.indexOf(">", k);
				// The attribute text between <p and > is copied onto the new li tag.
				String classInfo = content.substring(k + 3, pEnd);
				int level = getListLevel(content.substring(k, pEnd));
				String listType = "<ul>";
				String listID = getListID(content.substring(k, pEnd));

				// Looks up the rule for this list id and level, for example @list l0:level2, in
				// extractedStyleSheet.
				listType = getListType("@list " + listID + ":level" + level);

				if (level == currLevel && currLevel > 0) {
					content.replace(k, pEnd + 1, "</li><li " + classInfo + ">");
					k = k + ("</li><li " + classInfo + ">").length();
				} else if (level > currLevel && currLevel > 0) {
					content.replace(k, pEnd + 1, listType + "<li " + classInfo + ">");
					k = k + (listType + "<li " + classInfo + ">").length();
					currListType = listType;
				} else if (level > currLevel && currLevel == 0) {
					content.replace(k, pEnd + 1, listType + "<li " + classInfo + ">");
					k = k + (listType + "<li " + classInfo + ">").length();
					currListType = listType;
				} else if (currLevel > 0 && level < currLevel) {
					String endListType = "</ul>";

					if (currListType.startsWith("<ol"))
						endListType = "</ol>";

					String closeList = "";

					// One closing tag is added per level dropped: going from level 3 back to 1
					// adds two.
					for (int count = level; count < currLevel; count++) {
						closeList = closeList + endListType;
					}

					if (level > 0) {
						content.replace(k, pEnd + 1, closeList + "</li><li " + classInfo + ">");
						k = k + (closeList + "</li><li " + classInfo + ">").length();
					} else {
						content.replace(k, pEnd + 1, closeList + "</li>");
						k = k + (closeList + "</li>").length();
					}
				} else {
					// A paragraph outside any list is left as it is and skipped.
					k = pEnd + 1;
				}

				currLevel = level;
			}
		}//end putting list items
		
		// remove unrecognized list markers
		int m = 0;
		// Each <![if !supportLists]> … <![endif]> span, which holds the literal marker text, is
		// deleted. m++ guarantees progress when no closing marker follows.
		while (m!=-1) {
			 m = content.indexOf("<![if !supportLists]>", m);
			 int pIndex = -1;
			if (m != -1) {
				pIndex = content.indexOf("<![endif]>", m);
				if (pIndex!=-1) {
					content.replace(m, pIndex + "<![endif]>".length(), "");
				}
				m++;
			}
		}//end removing list markers				
	}
	
	/**
	 * Alternative converter keyed on exact MsoListParagraph class names. Four passes handle first,
	 * middle, last and plain list paragraphs in that order, carrying currLevel and currListType
	 * from one pass to the next. The first pass starts from level 1. The last pass takes the list
	 * type from the paragraph's visible marker through getListType(int).
	 */
	void adjustLists1() {
		String currListType = "<ul>";
		int currLevel = 1;
		int j = 0;

		while (j != -1) {
			// Matches only the unquoted class form, exactly as written.
			j = content.indexOf("<p class=MsoListParagraphCxSpFirst", j);

			int pEnd = content.indexOf(">", j);
			if (j != -1) {
				int level = getListLevel(content.substring(j, pEnd));
				String listType = "<ul>";
				String listID = getListID(content.substring(j, pEnd));

				listType = getListType("@list " + listID + ":level" + level);

				currLevel = level;
				content.replace(j, pEnd + 1, listType + "<li class=MsoListParagraphCxSpFirst>");

				j = j + (listType + "<li class=MsoListParagraphCxSpFirst>").length();
				currListType = listType;
			}
		}//end putting first list items

		int k = 0;

		while (k != -1) {
			k = content.indexOf("<p class=MsoListParagraphCxSpMiddle", k);

			if (k != -1) {
				int pEnd = content.indexOf(">", k);
				int level = getListLevel(content.substring(k, pEnd));
				String listType = "<ul>";
				String listID = getListID(content.substring(k, pEnd));

				listType = getListType("@list " + listID + ":level" + level);

				if (level == currLevel) {
					content.replace(k, pEnd + 1, "</li><li class=MsoListParagraphCxSpMiddle>");
					k = k + "</li><li class=MsoListParagraphCxSpMiddle>".length();
				} else if (level > currLevel) {
					listType = getListType("@list " + listID + ":level" + level);
					content.replace(k, pEnd + 1, listType + "<li class=MsoListParagraphCxSpMiddle>");
					k = k + (listType + "<li class=MsoListParagraphCxSpMiddle>").length();
					currListType = listType;
				} else {
					String endListType = "</ul>";

					if (currListType.startsWith("<ol"))
						endListType = "</ol>";

					String closeList = "";

					for (int count = level; count < currLevel; count++) {
						closeList = closeList + endListType;
					}

					content.replace(k, pEnd + 1, closeList + "</li><li class=MsoListParagraphCxSpMiddle>");
					k = k + (closeList + "</li><li class=MsoListParagraphCxSpMiddle>").length();
				}

				currLevel = level;
			}
		}//end putting middle list items

		int i = 0;

		while (i != -1) {
			i = content.indexOf("<p class=MsoListParagraphCxSpLast", i);
			int pEnd = content.indexOf(">", i);
			int pIndex = -1;

			if (i != -1) {
				int level = getListLevel(content.substring(i, pEnd));

				if (level < currLevel) {
					String closeList = "";
					for (int count = level; count < currLevel; count++)
						closeList = closeList + "</ul>";

					content.replace(i, pEnd + 1, "</li>" + closeList + "<li class=MsoListParagraphCxSpLast>");
					i = i + ("</li>" + closeList + "<li class=MsoListParagraphCxSpLast>").length();
				} else {
					content.replace(i, pEnd + 1, "</li><li class=MsoListParagraphCxSpLast>");
					i = i + "</li><li class=MsoListParagraphCxSpLast>".length();
				}

				// The paragraph's closing tag becomes </li></ul>, which ends the list after its
				// last item.
				pIndex = content.indexOf("</p>", i);

				if (pIndex != -1) {
					content.replace(pIndex, pIndex + 4, "</li></ul>");
					i = pIndex + "</li></ul>".length();
				}

				currLevel = level;
			}
		}//end putting last list items

		int kk = 0;
		boolean listFound = false;

		while (kk != -1) {
			// This prefix also matches the CxSp classes, but those start tags were already
			// rewritten to li tags above, so only plain MsoListParagraph paragraphs remain.
			kk = content.indexOf("<p class=MsoListParagraph", kk);

			if (kk != -1) {
				int pEnd = content.indexOf(">", kk);
				int level = getListLevel(content.substring(kk, pEnd));
				String listType = "<ul>";

				if (level == currLevel) {
					content.replace(kk, pEnd + 1, "</li><li class=MsoListParagraph>");
					kk = kk + "</li><li class=MsoListParagraph>".length();
				} else if (level > currLevel) {
					listType = getListType(kk);
					content.replace(kk, pEnd + 1, listType + "<li class=MsoListParagraph>");
					kk = kk + (listType + "<li class=MsoListParagraph>").length();
					currListType = listType;
				} else {
					String endListType = "</ul>";

					if (currListType.startsWith("<ol"))
						endListType = "</ol>";

					content.replace(kk, pEnd + 1, endListType + "</li><li class=MsoListParagraph>");
					kk = kk + (endListType + "</li><li class=MsoListParagraph>").length();
				}

				currLevel = level;
			}
		}//end putting list items



		// remove unrecognized list markers
		int m = 0;
		while (m!=-1) {
			 m = content.indexOf("<![if !supportLists]>", m);
			 int pIndex = -1;
			if (m != -1) {
				pIndex = content.indexOf("<![endif]>", m);
				if (pIndex!=-1) {
					content.replace(m, pIndex + "<![endif]>".length(), "");
				}
				m++;
			}
		}//end removing list markers
	}

	/**
	 * Finds listDef in extractedStyleSheet, takes the declarations between the next braces, and
	 * maps mso-level-number-format to a tag. For example, {mso-level-number-format:roman-lower;}
	 * gives <ul type="i">. bullet or an unknown value gives <ul>, a rule without the property
	 * gives type 1, and a missing rule gives <ul>. Every result is a ul tag.
	 */
	String getListType(String listDef) {
		int listDefIndex = extractedStyleSheet.indexOf(listDef);

		if (listDefIndex != -1) {
			int indexOfLeftBrace = extractedStyleSheet.indexOf("{", listDefIndex);

			if (indexOfLeftBrace != -1) {
				int indexOfRightBrace = extractedStyleSheet.indexOf("}", indexOfLeftBrace + 1);

				if (indexOfRightBrace != -1) {
					String listTypeDef = extractedStyleSheet.substring(indexOfLeftBrace + 1, indexOfRightBrace);


					if (listTypeDef != null && listTypeDef.indexOf("mso-level-number-format:") != -1) {
						int formatIndex = listTypeDef.indexOf("mso-level-number-format:");
						int indexOfSemicolon = listTypeDef.indexOf(";", formatIndex + "mso-level-number-format:".length());
						// The value is read from right after the colon up to the next semicolon,
						// so a space after the colon stays in the value and matches none of the
						// names.
						String bulletType = listTypeDef.substring(formatIndex + "mso-level-number-format:".length(), indexOfSemicolon);


						if (bulletType.equalsIgnoreCase("roman-upper")) {
							return "<ul type=\"I\">";
						} else if (bulletType.equalsIgnoreCase("roman-lower")) {
							return "<ul type=\"i\">";
						} else if (bulletType.equalsIgnoreCase("alpha-lower")) {
							return "<ul type=\"a\">";
						} else if (bulletType.equalsIgnoreCase("alpha-upper")) {
							return "<ul type=\"A\">";
						} else if (bulletType.equalsIgnoreCase("bullet")) {
							return "<ul>";
						} else {
							return "<ul>";
						}
					} else {
						return "<ul type=\"1\">";
					}
				}
			}
		}

		return "<ul>";//list type not found
	}

	/**
	 * Reads the visible marker of the list paragraph after startIndex: the text after
	 * style='mso-list:Ignore'> inside the supportLists block, skipping one leading span element. A
	 * first character of i, v or x (or I, V, X) gives a roman list. Any other ASCII letter gives
	 * an alphabetic list. Anything else, digits included, gives <ul>.
	 */
	String getListType(int startIndex) {
		int listIndex = startIndex;

		listIndex = content.indexOf("<![if !supportLists]>", listIndex);
		int pIndex = -1;
		if (listIndex!=-1) {
			pIndex = content.indexOf("<![endif]>", listIndex);
			if (pIndex!=-1) {
				// The +1 skips one extra character after the opening marker.
				String s = content.substring(listIndex + "<![if !supportLists]>".length()+1, pIndex);
				int index = s.indexOf("style='mso-list:Ignore'>");
				if (index>-1) {
					String listStr = s.substring(index + "style='mso-list:Ignore'>".length());
					if (listStr.startsWith("<span "))
						listStr = listStr.substring(listStr.indexOf("</span>") + "</span>".length());
					char charAt = listStr.charAt(0);
					if (Character.isLetter(charAt) && '@'<charAt && charAt<'{') {
						if (Character.isLowerCase(charAt)) {
							if (charAt=='i' || charAt=='v' || charAt=='x') {
								return "<ol type=\"i\">";
							} else {
								// The start value is the letter's position in the alphabet: c is
								// 99, and 99 - 96 gives start="3". The upper-case branch does the
								// same with 64, so C gives 3.
								int startsAt = charAt - 96;
								return "<ol type=\"a\" start=\"" + startsAt + "\">";
							}
						} else {
							if (charAt=='I' || charAt=='V' || charAt=='X') {
								return "<ol type=\"I\">";
							} else {
								int startsAt = charAt - 64;
								return "<ol type=\"A\" start=\"" + startsAt + "\">";
							}
						}
					}
				}
			}
		}

		return "<ul>";
	}

	/**
	 * Parses the number between level and the next space after mso-list:, so mso-list:l0 level2
	 * lfo1 gives 2. Returns 0 when mso-list: or level is absent or the text is not a number.
	 */
	int getListLevel(String s) {
		int level = 0;
		
		int indexMSList = s.indexOf("mso-list:");
		if (indexMSList == -1)
			 return level;
		
		int indexLevel = s.indexOf("level", indexMSList);

		if (indexLevel != -1) {
			int endIndex = s.indexOf(" ", indexLevel);
			String levelString = s.substring(indexLevel + "level".length(), endIndex);

			try {
				return Integer.parseInt(levelString);
			} catch (Throwable thr) {
				return level;
			}
		}

		return level;
	}

	/**
	 * Reads the text between level and the following lfo, without checking for mso-list:. A parse
	 * failure gives the default 1.
	 */
	int getListLevel1(String s) {
		int level = 1;
		int indexLevel = s.indexOf("level");

		if (indexLevel != -1) {
			String levelString = s.substring(indexLevel + "level".length(), s.indexOf("lfo", indexLevel));

			try {
				return Integer.parseInt(levelString);
			} catch (Throwable thr) {
				return level;
			}
		}

		return level;
	}

	/**
	 * Returns the trimmed text between mso-list: and the following level, so mso-list:l0 level1
	 * lfo1 gives l0. Without mso-list:, the default l0 is returned.
	 */
	String getListID(String s) {
		String ID = "l0";
		int indexID = s.indexOf("mso-list:");

		if (indexID != -1) {
			ID = s.substring(indexID + "mso-list:".length(), s.indexOf("level", indexID));
			return ID.trim();
		}

		return ID;
	}

	/**
	 * Applies every styleDefinitions entry to content. For dotted class keys, class=name,
	 * class="name" and class='name' are replaced by the style attribute. Keys without a dot are
	 * treated as tag names, and the style attribute is added after the name in matching start
	 * tags. When discardStyles is set, the class attributes are removed instead.
	 */
	void replaceClassesWithStyles() {
		Enumeration keys = styleDefinitions.keys();

		while (keys.hasMoreElements()) {
			String currentSearchedClass = (String) keys.nextElement();
			String currentStyleDef = (String) styleDefinitions.get(currentSearchedClass);
			String origClass = currentSearchedClass.trim();

			if (origClass.indexOf(".") != -1) {
				origClass = currentSearchedClass.substring(currentSearchedClass.indexOf("."));
				currentSearchedClass = currentSearchedClass.substring(currentSearchedClass.indexOf(".") + 1);
			}

			if (!discardStyles) {
				if (origClass.startsWith(".")) {
					content = ObnotiaUtilities.replaceAllSTIgnoreCase(content, new String[] { "class=" + currentSearchedClass,
							"class=\"" + currentSearchedClass + "\"", "class='" + currentSearchedClass + "'" }, currentStyleDef, "< >");
				}
				if (!origClass.startsWith(".")) {
					content = ObnotiaUtilities.replaceAllStartTagIgnoreCase(content, new String[] { currentSearchedClass },
							currentSearchedClass + " " + currentStyleDef, "< >");
				}
			} else {
				replaceAll(content, "class=" + currentSearchedClass, "");
				// Deleting the boundary between two adjacent single-quoted style attributes merges
				// their values into one attribute.
				replaceAll(content, "' style='", "");
			}
		}

		if (content.indexOf("'\"") != -1)
			replaceAll(content, "'\"", "'");
	}

	void replaceClassesWithStyles_old_working() {
		Enumeration keys = styleDefinitions.keys();

		while (keys.hasMoreElements()) {
			String currentSearchedClass = (String) keys.nextElement();
			String currentStyleDef = (String) styleDefinitions.get(currentSearchedClass);
			String origClass = currentSearchedClass.trim();

			if (origClass.indexOf(".") != -1) {
				origClass = currentSearchedClass.substring(currentSearchedClass.indexOf("."));
				currentSearchedClass = currentSearchedClass.substring(currentSearchedClass.indexOf(".") + 1);
			}

			if (!discardStyles) {
				if (content.indexOf(currentSearchedClass) == -1)
					continue;

				if (origClass.startsWith("."))
					replaceAllIfFollows(content, "class=" + currentSearchedClass, currentStyleDef, new String[] { " ", ">" });

				if (!origClass.startsWith("."))
					replaceAllIfFollows(content, "<" + currentSearchedClass, "<" + currentSearchedClass + " " + currentStyleDef,
							new String[] { " ", ">" });

				if (origClass.startsWith(".")) {
					replaceAll(content, "class=\"" + currentSearchedClass + "\"", currentStyleDef);
					replaceAll(content, "class='" + currentSearchedClass + "'", currentStyleDef);
					replaceAll(content, "'\"", "'");
				}
			} else {
				replaceAll(content, "class=" + currentSearchedClass, "");
				replaceAll(content, "' style='", "");
			}
		}
	}

	/**
	 * String-based version used on the jvm_older path. It applies unquoted and double-quoted class
	 * matches and tag-name matches. Afterwards, turning ' style=' into '; ' merges an inserted
	 * attribute with an existing one: style='margin: 0' style='color: red' becomes style='margin:
	 * 0; color: red'.
	 */
	String replaceClassesWithStylesOlder(String content) {
		Enumeration keys = styleDefinitions.keys();

		StringBuffer resultLine = new StringBuffer(content.toString().toLowerCase());

		while (keys.hasMoreElements()) {
			String currentSearchedClass = (String) keys.nextElement();
			String currentStyleDef = (String) styleDefinitions.get(currentSearchedClass);

			if (!discardStyles) {
				content = ObnotiaUtilities.replaceAllIfFollows(content, "class=" + currentSearchedClass, currentStyleDef, new String[] { " ",
						">" });
				content = ObnotiaUtilities.replaceAllIfFollows(content, "<" + currentSearchedClass, "<" + currentSearchedClass + " "
						+ currentStyleDef, new String[] { " ", ">" });
				content = ObnotiaUtilities.replaceAll(content, "' style='", "; ");

				//with double quote
				content = ObnotiaUtilities.replaceAllIfFollows(content, "class=\"" + currentSearchedClass, currentStyleDef, new String[] { " ",
						">", "\"" });
				content = ObnotiaUtilities.replaceAll(content, "'\"", "'");
			} else {
				content = ObnotiaUtilities.replaceAll(content, "class=" + currentSearchedClass, "");
				content = ObnotiaUtilities.replaceAll(content, "' style='", "");
			}
		}

		return content;
	}

	/**
	 * When set, writeStyle adds it as the font-family of every style it writes.
	 */
	String replacementFontFamily = null;

	/**
	 * Output target of write. Callers replace it with a new buffer before each writeStyle call and
	 * read its text afterwards.
	 */
	StringBuffer styleBuffer;

	/**
	 * Writes the CSS attributes of a style into styleBuffer, expanding margin shorthands.
	 */

	boolean writeStyle(String name, Style style, boolean outputStyle) {
		Enumeration attributes;
		boolean didOutputStyle = false;

		if (style == null)
			return false;

		// addAttribute changes the Style object returned by the style sheet, so later lookups of
		// the same rule also carry this font family.
		if (replacementFontFamily != null)
			style.addAttribute(CSS.Attribute.FONT_FAMILY, replacementFontFamily);


		attributes = style.getAttributeNames();
		if (attributes != null) {
			while (attributes.hasMoreElements()) {
				Object attribute = attributes.nextElement();
				// Only CSS.Attribute keys are written, so other keys of the Style are skipped.
				if (attribute instanceof CSS.Attribute) {
					String value = style.getAttribute(attribute).toString();
					// A margin shorthand is written as its four side properties using the
					// one-to-four-value rule. For example, margin: 1pt 2pt gives margin-top: 1pt;
					// margin-bottom: 1pt; margin-right: 2pt; margin-left: 2pt;. More than four
					// tokens count as four.
					if (attribute == CSS.Attribute.MARGIN) {
						value = value.trim();
						StringTokenizer st = new StringTokenizer(value, " ");
						int i = 0;
						CSS.Attribute[] cssattr = new CSS.Attribute[] { CSS.Attribute.MARGIN_TOP, CSS.Attribute.MARGIN_RIGHT,
								CSS.Attribute.MARGIN_BOTTOM, CSS.Attribute.MARGIN_LEFT };
						int tokenCount = st.countTokens();
						String nextToken;

						if (tokenCount > 4)
							tokenCount = 4;

						// The leading semicolon separates the expansion from any declaration
						// written before it.
						write(";");

						while (st.hasMoreTokens() && i < cssattr.length) {

							nextToken = st.nextToken();
							if (tokenCount == 4) {
								// top, right, bottom, and left
								write(cssattr[i] + "");
								write(": ");
								write(nextToken);
								write(";");
								i++;
							} else if (tokenCount == 2) {
								// top and bottom is first value, left and right
								// are the second
								write(cssattr[0] + "");
								write(": ");
								write(nextToken);
								write(";");
								write(cssattr[2] + "");
								write(": ");
								write(nextToken);
								write(";");
								nextToken = st.nextToken();
								write(cssattr[1] + "");
								write(": ");
								write(nextToken);
								write(";");
								write(cssattr[3] + "");
								write(": ");
								write(nextToken);
								write(";");
								break;
							} else if (tokenCount == 1) {
								// All sides are equal
								write(cssattr[0] + "");
								write(": ");
								write(nextToken);
								write(";");
								write(cssattr[1] + "");
								write(": ");
								write(nextToken);
								write(";");
								write(cssattr[2] + "");
								write(": ");
								write(nextToken);
								write(";");
								write(cssattr[3] + "");
								write(": ");
								write(nextToken);
								write(";");
								break;

							} else if (tokenCount == 3) {
								// top is first value, right and left are second,
								// and bottom is third
								write(cssattr[0] + "");
								write(": ");
								write(nextToken);
								write(";");
								nextToken = st.nextToken();
								write(cssattr[1] + "");
								write(": ");
								write(nextToken);
								write(";");
								write(cssattr[3] + "");
								write(": ");
								write(nextToken);
								write(";");
								nextToken = st.nextToken();
								write(cssattr[2] + "");
								write(": ");
								write(nextToken);
								write(";");
								break;
							}

						}

					} else {
						// A separator is written only between declarations, and not when the
						// buffer already ends with one. For example, color then font-size gives
						// color: red;font-size: 10pt, and a declaration after a margin expansion
						// needs no extra semicolon.
						if (value != null) {
							if (!outputStyle)
								outputStyle = true;

							
							if (!didOutputStyle) {
								didOutputStyle = true;
							}
							else {
								if (styleBuffer!=null && styleBuffer.length() > 0 &&
										styleBuffer.charAt(styleBuffer.length() - 1) != ';')
									write(";");
							}
							write(attribute.toString());
							write(": ");
							write(value);
						}
					}
				}
			}
		}
		// Only non-margin declarations set this result, so a style holding just a margin returns
		// false even though the buffer was filled.
		return didOutputStyle;
	}

	void write(String output) {
		styleBuffer.append(output);
	}



	/**
	 * When true, class attributes are removed rather than inlined, and on the newer path cleanHTML
	 * finally strips all style attributes. Set through setDiscardStyleInfo.
	 */
	boolean discardStyles = false;

	public void setDiscardStyleInfo(boolean discardStyles) {
		this.discardStyles = discardStyles;
	}

	/**
	 * Runs the cleaner on a short fragment with o:p and tbody tags and discards the result.
	 */
	public static void main(String[] args) {
		HTMLCleaner htmlClean = new HTMLCleaner();
		htmlClean.cleanHTML("<o:p>tester e goliam<tbody> pirliak</tbody><o:p>he-he tester");
	}

	/**
	 * Removes inline style attributes from content in place and returns that same buffer. Each
	 * call handles one quote form: single quotes if any style=' occurs, otherwise double quotes.
	 * Everything from the space before style through the closing quote is deleted, so <p
	 * style='color: red'>x becomes <p>x. Each search starts again from the front, trying the
	 * pattern as given, then in lower case, then in upper case.
	 */
	public StringBuffer discardAllStyleInformation() {
		int foundIndex = 0;
		StringBuffer resultLine = content;
		String toReplace = " style=\"";
		String endToReplace = "\"";
		String replaceWith = "";

		if (resultLine.indexOf(" style='") != -1) {
			toReplace = " style='";
			endToReplace = "'";
		}

		while (foundIndex != -1) {
			int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex);

			if (indexOfXHTMLTag == -1)
				indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex);
			if (indexOfXHTMLTag == -1)
				indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex);

			if (indexOfXHTMLTag == -1) {
				foundIndex = -1;
				continue;
			}

			// Starting 8 characters on, the length of a space plus style=', skips the opening
			// quote so the closing one is found.
			int indexOfEndXHTMLTag = resultLine.indexOf(endToReplace, indexOfXHTMLTag + 8);

			resultLine.replace(indexOfXHTMLTag, indexOfEndXHTMLTag + 1, replaceWith);

		}
		return resultLine;
	}
}

/*
 * Collects the lookup tables that the content conversion reads later: relationship ids to targets,
 * style ids to CSS strings, list levels to list-style-type, numbering ids to abstract numbering
 * ids, and the default font. startNode and endNode are called in document order, and the fields
 * carry state between them. A style's properties are gathered into three CSS buffers while its
 * children are visited, and the result is stored only when its end tag arrives. Relationship and
 * numbering entries are stored as soon as their node, or their level's end, is seen.
 */
package obnotia.administration.editors.parser.xml;

import java.util.Hashtable;

import org.w3c.dom.Node;

/**
 * Reads the relationship, style, numbering and theme parts of a docx package into the maps of an
 * HTMLDocxDocument (or, for a header or footer part's relationships, of that HeaderFooter), which
 * ParserCallback then reads while it converts the content. The DOM is not namespace aware, so
 * nodes are matched by their qualified names.
 */
public class RelParserCallback implements Callback {
	HTMLDocxDocument docxDocument;
	/**
	 * When set, relationships go to this entry's own map instead of the document's.
	 */
	HeaderFooter headerFooter;
	/**
	 * When true, relationship ids are stored with the ObnotiaFontTableID prefix, apart from the
	 * document's own ids.
	 */
	boolean fromFontTable = false;
	// used only for its border and width conversions
	ParserCallback converter;

	// the style (or the document defaults) being read
	String styleId, styleType, styleName, basedOn, conditionType;
	/**
	 * inStyle sends every node inside a style to handleProperty; inDocDefaults does so only for
	 * direct children of a w:rPr.
	 */
	boolean inStyle = false, inDocDefaults = false;
	// properties of paragraphs and runs, of the table, and of its cells
	StringBuffer textStyle, tableStyle, cellStyle;
	StringBuffer[] styleBuffers;

	// numbering
	String abstractNumId, numId, ilvl, numFmt, lvlText;

	public RelParserCallback(HTMLDocxDocument docxDocument) {
		this.docxDocument = docxDocument;
	}

	public RelParserCallback(HeaderFooter headerFooter) {
		this.headerFooter = headerFooter;
		this.docxDocument = headerFooter.docxDocument;
	}

	public void setFromFontTable(boolean fromFontTable) {
		this.fromFontTable = fromFontTable;
	}

	/**
	 * Null for nodes without attributes (the DOM gives text nodes null) and for a missing
	 * attribute.
	 */
	static String attribute(Node node, String name) {
		if (node.getAttributes() == null)
			return null;
		Node attr = node.getAttributes().getNamedItem(name);
		return attr == null ? null : attr.getNodeValue();
	}

	/**
	 * Checks only the immediate parent.
	 */
	static boolean isParent(Node node, String name) {
		return node.getParentNode() != null && node.getParentNode().getNodeName().equals(name);
	}

	/**
	 * Branch order matters: while inStyle is true, every node not caught by the style branches
	 * goes to handleProperty, so the numbering and theme branches are reached only outside styles.
	 */
	public void startNode(Node node) {
		String name = node.getNodeName();
		if (name.equals("Relationship")) {
			handleRelationship(node);
		}
		else if (name.equals("w:docDefaults")) {
			inDocDefaults = true;
			textStyle = new StringBuffer();
		}
		else if (name.equals("w:style")) {
			// All per-style state is reset, so nothing leaks from the previous style.
			inStyle = true;
			styleId = attribute(node, "w:styleId");
			styleType = attribute(node, "w:type");
			styleName = null;
			basedOn = null;
			textStyle = new StringBuffer();
			tableStyle = new StringBuffer();
			cellStyle = new StringBuffer();
		}
		else if (inStyle && name.equals("w:name") && isParent(node, "w:style")) {
			styleName = attribute(node, "w:val");
		}
		else if (inStyle && name.equals("w:basedOn") && isParent(node, "w:style")) {
			basedOn = attribute(node, "w:val");
		}
		else if (inStyle && name.equals("w:tblStylePr")) {
			// a conditional part of a table style (first row, banded rows...) gets its own entries
			conditionType = attribute(node, "w:type");
			// Parks the style's own buffers so conditional properties do not mix into them;
			// endNode restores them.
			styleBuffers = new StringBuffer[] {textStyle, tableStyle, cellStyle};
			textStyle = new StringBuffer();
			tableStyle = new StringBuffer();
			cellStyle = new StringBuffer();
		}
		else if (inStyle || (inDocDefaults && isParent(node, "w:rPr"))) {
			handleProperty(node, name);
		}
		else if (name.equals("w:abstractNum")) {
			abstractNumId = attribute(node, "w:abstractNumId");
		}
		else if (name.equals("w:lvl") && isParent(node, "w:abstractNum")) {
			// Level fields are reset per level, so a level without w:numFmt falls back to decimal.
			ilvl = attribute(node, "w:ilvl");
			numFmt = null;
			lvlText = null;
		}
		else if (name.equals("w:numFmt") && isParent(node, "w:lvl")) {
			numFmt = attribute(node, "w:val");
		}
		else if (name.equals("w:lvlText") && isParent(node, "w:lvl")) {
			lvlText = attribute(node, "w:val");
		}
		else if (name.equals("w:num")) {
			numId = attribute(node, "w:numId");
		}
		else if (name.equals("w:abstractNumId") && isParent(node, "w:num")) {
			// Maps a concrete numbering id to its abstract definition, e.g. numId 3 with w:val 0
			// is stored as 3 -> 0.
			if (numId != null && attribute(node, "w:val") != null)
				docxDocument.getListNumDecodeMap().put(numId, attribute(node, "w:val"));
		}
		else if (name.equals("a:latin") && isParent(node, "a:minorFont")) {
			// Only the theme's minor Latin font sets the default font, and an empty typeface is
			// ignored.
			String typeface = attribute(node, "typeface");
			if (typeface != null && !typeface.equals(""))
				docxDocument.defaultFont = typeface;
		}
	}

	public void endNode(Node node) {
		String name = node.getNodeName();
		if (name.equals("w:docDefaults")) {
			inDocDefaults = false;
			// Stored under a fixed key, and only when some run property produced CSS.
			if (textStyle.length() > 0)
				docxDocument.getStylesMap().put("ObnotiaDocDefaults", textStyle.toString());
		}
		else if (name.equals("w:tblStylePr") && inStyle) {
			// Keys join style id and condition, e.g. TableGrid with firstRow gives
			// TableGridfirstRow for text CSS and TableGridfirstRowTC for table plus cell CSS.
			if (styleId != null && conditionType != null) {
				if (textStyle.length() > 0)
					docxDocument.getStylesMap().put(styleId + conditionType, textStyle.toString());
				if (cellStyle.length() + tableStyle.length() > 0)
					docxDocument.getStylesMap().put(styleId + conditionType + "TC", tableStyle.toString() + cellStyle);
			}
			textStyle = styleBuffers[0];
			tableStyle = styleBuffers[1];
			cellStyle = styleBuffers[2];
			conditionType = null;
		}
		else if (name.equals("w:style")) {
			inStyle = false;
			// A style without an id is dropped.
			if (styleId == null)
				return;
			Hashtable styles = docxDocument.getStylesMap();
			// Inheritance is resolved here by prefixing the base style's stored CSS, so it takes
			// effect only if the base style ended earlier in the part.
			String inherited = basedOn == null ? null : (String)styles.get(basedOn);
			// Table styles store table CSS under the id, and cell plus text CSS under id+TC, each
			// after its inherited counterpart.
			if ("table".equals(styleType)) {
				String inheritedCell = basedOn == null ? null : (String)styles.get(basedOn + "TC");
				styles.put(styleId, (inherited == null ? "" : inherited) + tableStyle);
				styles.put(styleId + "TC", (inheritedCell == null ? "" : inheritedCell) + cellStyle + textStyle);
			}
			else if (!"numbering".equals(styleType)) {
				String css = (inherited == null ? "" : inherited) + textStyle;
				styles.put(styleId, css);
				if (styleName != null)
					styles.put("ObnotiaStyleName-" + styleName, css);
			}
		}
		else if (name.equals("w:lvl") && isParent(node, "w:abstractNum")) {
			// The key is the abstract id followed by the level, e.g. abstract 2, level 1 gives 21.
			if (abstractNumId != null && ilvl != null)
				docxDocument.getListStylesMap().put(abstractNumId + ilvl, "list-style-type:" + listStyleType() + ";");
		}
	}

	String listStyleType() {
		// A missing or unknown format, and any decimalZero variant, gives decimal.
		if (numFmt == null || numFmt.equals("decimal") || numFmt.startsWith("decimalZero"))
			return "decimal";
		if (numFmt.equals("bullet")) {
			// Bullets choose circle or square by their level text character, otherwise disc.
			if ("o".equals(lvlText))
				return "circle";
			if ("\uF0A7".equals(lvlText) || "\u00A7".equals(lvlText) || "\u25AA".equals(lvlText))
				return "square";
			return "disc";
		}
		if (numFmt.equals("lowerLetter"))
			return "lower-alpha";
		if (numFmt.equals("upperLetter"))
			return "upper-alpha";
		if (numFmt.equals("lowerRoman"))
			return "lower-roman";
		if (numFmt.equals("upperRoman"))
			return "upper-roman";
		if (numFmt.equals("none"))
			return "none";
		return "decimal";
	}

	void handleRelationship(Node node) {
		String id = attribute(node, "Id");
		String target = attribute(node, "Target");
		String type = attribute(node, "Type");
		// Relationships without Id or Target are skipped.
		if (id == null || target == null)
			return;
		// A header or footer part records only its own map and registers nothing else.
		if (headerFooter != null) {
			headerFooter.getResourcesMap().put(id, target);
			return;
		}
		if (fromFontTable) {
			docxDocument.getResourcesMap().put("ObnotiaFontTableID" + id, target);
			return;
		}
		docxDocument.getResourcesMap().put(id, target);
		if (type == null)
			return;
		// Types are matched by suffix, so any type URI ending in /theme, /header or /footer
		// counts.
		if (type.endsWith("/theme")) {
			docxDocument.themeId = id;
		}
		else if (type.endsWith("/header") || type.endsWith("/footer")) {
			// Each header or footer relationship becomes an entry with its id, target and owning
			// document, appended in the order the relationships appear.
			HeaderFooter entry = new HeaderFooter();
			entry.rId = id;
			entry.target = target;
			entry.docxDocument = docxDocument;
			if (type.endsWith("/header"))
				docxDocument.headerEntries.addElement(entry);
			else
				docxDocument.footerEntries.addElement(entry);
		}
	}

	/**
	 * Converts twentieths of a point to points, e.g. 240 gives 12.0; a missing or unparsable value
	 * gives NaN so callers can skip it.
	 */
	float twips(Node node, String name) {
		String value = attribute(node, name);
		if (value == null)
			return Float.NaN;
		try {
			return Float.parseFloat(value) / 20.0F;
		}
		catch (NumberFormatException nfe) {
			return Float.NaN;
		}
	}

	void appendTwips(StringBuffer buffer, Node node, String name, String property) {
		float value = twips(node, name);
		if (!Float.isNaN(value))
			buffer.append(property).append(':').append(value).append("pt;");
	}

	String border(Node node) {
		// The converter is created on first need and reused for later borders and widths.
		if (converter == null)
			converter = new ParserCallback(docxDocument, true);
		return converter.getBorderDefinition(node);
	}

	String width(Node node) {
		if (converter == null)
			converter = new ParserCallback(docxDocument, true);
		return converter.getWidthDefinition(node);
	}

	/**
	 * A toggle without w:val counts as on; only 0, false or none turn it off.
	 */
	boolean isOff(Node node) {
		String value = attribute(node, "w:val");
		return value != null && (value.equals("0") || value.equals("false") || value.equals("none"));
	}

	/** Turns one property of a style into CSS, into the buffer its place in the style calls for. */
	void handleProperty(Node node, String name) {
		Node parent = node.getParentNode();
		String parentName = parent == null ? "" : parent.getNodeName();
		// The child element names the side; w:start and w:end become left and right, e.g. w:start
		// gives border-left.
		if (parentName.equals("w:tblBorders") || parentName.equals("w:tcBorders")) {
			String side = name.substring(2);
			if (side.equals("start"))
				side = "left";
			else if (side.equals("end"))
				side = "right";
			StringBuffer target = parentName.equals("w:tcBorders") ? cellStyle : tableStyle;
			// Inside borders go to the cell CSS under both parents: insideH as top and bottom,
			// insideV as left and right.
			if (side.equals("insideH"))
				cellStyle.append("border-top:").append(border(node)).append(";border-bottom:").append(border(node)).append(';');
			else if (side.equals("insideV"))
				cellStyle.append("border-left:").append(border(node)).append(";border-right:").append(border(node)).append(';');
			else if (side.equals("top") || side.equals("left") || side.equals("bottom") || side.equals("right"))
				target.append("border-").append(side).append(':').append(border(node)).append(';');
			return;
		}
		// Paragraph borders keep only the four plain side names, with no start/end mapping.
		if (parentName.equals("w:pBdr")) {
			String side = name.substring(2);
			if (side.equals("top") || side.equals("left") || side.equals("bottom") || side.equals("right"))
				textStyle.append("border-").append(side).append(':').append(border(node)).append(';');
			return;
		}
		// Cell margins, from the table defaults or the cell's own, become padding in the cell CSS.
		if (parentName.equals("w:tblCellMar") || parentName.equals("w:tcMar")) {
			String side = name.substring(2);
			if (side.equals("start"))
				side = "left";
			else if (side.equals("end"))
				side = "right";
			if (side.equals("top") || side.equals("left") || side.equals("bottom") || side.equals("right"))
				cellStyle.append("padding-").append(side).append(':').append(width(node).trim()).append(';');
			return;
		}
		boolean inTable = parentName.equals("w:tblPr");
		boolean inCell = parentName.equals("w:tcPr");
		// Remaining properties count only as direct children of the table, cell, paragraph or run
		// property groups.
		if (!inTable && !inCell && !parentName.equals("w:pPr") && !parentName.equals("w:rPr"))
			return;
		String value = attribute(node, "w:val");
		if (name.equals("w:shd")) {
			String fill = attribute(node, "w:fill");
			// The fill is written as a hex colour into its group's buffer; auto adds nothing.
			if (fill != null && !fill.equals("auto"))
				(inTable ? tableStyle : inCell ? cellStyle : textStyle).append("background-color:#").append(fill).append(';');
		}
		else if (name.equals("w:jc") && value != null) {
			// Word's both, start and end become justify, left and right; other values pass
			// through.
			String align = value.equals("both") ? "justify" : value.equals("start") ? "left" : value.equals("end") ? "right" : value;
			// For a table only centring is kept, as automatic side margins.
			if (inTable)
				tableStyle.append(align.equals("center") ? "margin-left:auto;margin-right:auto;" : "");
			else
				(inCell ? cellStyle : textStyle).append("text-align:").append(align).append(';');
		}
		else if (inTable || inCell) {
			// Only shading and alignment apply to tables and cells; the rest is paragraph and run
			// properties.
			return;
		}
		else if (name.equals("w:b")) {
			textStyle.append(isOff(node) ? "font-weight:normal;" : "font-weight:bold;");
		}
		else if (name.equals("w:i")) {
			textStyle.append(isOff(node) ? "font-style:normal;" : "font-style:italic;");
		}
		else if (name.equals("w:u")) {
			if (!isOff(node))
				textStyle.append("text-decoration:underline;");
		}
		else if (name.equals("w:strike")) {
			if (!isOff(node))
				textStyle.append("text-decoration:line-through;");
		}
		else if (name.equals("w:caps")) {
			if (!isOff(node))
				textStyle.append("text-transform:uppercase;");
		}
		else if (name.equals("w:color")) {
			if (value != null && !value.equalsIgnoreCase("auto"))
				textStyle.append("color:#").append(value).append(';');
		}
		else if (name.equals("w:sz")) {
			try {
				// Sizes are in half-points, e.g. 24 gives font-size:12.0pt.
				textStyle.append("font-size:").append(Float.parseFloat(value) / 2.0F).append("pt;");
			}
			catch (Throwable thr) {}
		}
		else if (name.equals("w:rFonts")) {
			// The ascii font is preferred; hAnsi is used only when ascii is absent.
			String font = attribute(node, "w:ascii") != null ? attribute(node, "w:ascii") : attribute(node, "w:hAnsi");
			if (font != null)
				textStyle.append("font-family:").append(font).append(';');
		}
		else if (name.equals("w:highlight")) {
			// The highlight value is written unchanged as a CSS colour name.
			if (value != null && !value.equals("none"))
				textStyle.append("background-color:").append(value).append(';');
		}
		else if (name.equals("w:vertAlign")) {
			if ("superscript".equals(value))
				textStyle.append("vertical-align:sup;");
			else if ("subscript".equals(value))
				textStyle.append("vertical-align:sub;");
		}
		else if (name.equals("w:spacing") && parentName.equals("w:pPr")) {
			appendTwips(textStyle, node, "w:before", "margin-top");
			appendTwips(textStyle, node, "w:after", "margin-bottom");
			// w:line goes through the same twips conversion, e.g. 240 gives line-height:12.0pt.
			appendTwips(textStyle, node, "w:line", "line-height");
		}
		else if (name.equals("w:ind")) {
			// The start and end attributes win over left and right when present.
			appendTwips(textStyle, node, attribute(node, "w:start") != null ? "w:start" : "w:left", "margin-left");
			appendTwips(textStyle, node, attribute(node, "w:end") != null ? "w:end" : "w:right", "margin-right");
			appendTwips(textStyle, node, "w:firstLine", "text-indent");
			// A hanging indent is appended after any firstLine as a negative text-indent, e.g. 360
			// gives -18.0pt.
			float hanging = twips(node, "w:hanging");
			if (!Float.isNaN(hanging))
				textStyle.append("text-indent:").append(-hanging).append("pt;");
		}
		else if (name.equals("w:pageBreakBefore")) {
			if (!isOff(node))
				textStyle.append("page-break-before:always;");
		}
	}
}

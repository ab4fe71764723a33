package obnotia.administration.editors.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.awt.Color;

import javax.swing.text.BadLocationException;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Reads RTF into a styled document and gives it as HTML. The header and footer groups of the RTF
 * are taken out of the body and converted on their own, into HTML fragments.
 */
public class RTFReader {
	/**
	 * Filled by readFromStream. A header or footer buffer stays null when the RTF has no such
	 * group.
	 */
	public StringBuffer convertedContent;
	public StringBuffer defaultHeaderContent;
	public StringBuffer firstPageHeaderContent;
	public StringBuffer defaultFooterContent;
	public StringBuffer firstPageFooterContent;

	StyledDocument document;
	InputStream input;

	public RTFReader(StyledDocument document) {
		this.document = document;
	}

	public void readFromStream(InputStream in) throws IOException, BadLocationException {
		input = in;
		// RTF is 7-bit text; ISO-8859-1 keeps every byte as one char, and back
		StringBuffer rtf = new StringBuffer(new String(in.readAllBytes(), "ISO-8859-1"));
		// the tables the header and footer texts refer to
		String tables = group(rtf, "fonttbl") + group(rtf, "colortbl") + group(rtf, "stylesheet");

		int start;
		// Each pass deletes the group it found, so the search restarts from the beginning and ends
		// once none is left.
		while ((start = findPart(rtf)) != -1) {
			int end = groupEnd(rtf, start);
			int keywordEnd = start + 1;
			// Skips the backslash, then the letters, e.g. "{\headerl x}" gives the keyword
			// "headerl".
			while (keywordEnd < end && (keywordEnd == start + 1 || Character.isLetter(rtf.charAt(keywordEnd))))
				keywordEnd++;
			String keyword = rtf.substring(start + 2, keywordEnd);
			// end - 1 drops the closing brace.
			String content = rtf.substring(keywordEnd, end - 1);
			// The space after a control word is a delimiter, not text.
			if (content.startsWith(" "))
				content = content.substring(1);
			rtf.delete(start, end);

			// Wrapped as a whole RTF document with the body's tables, so font and colour indices
			// resolve. It is read into a fresh document, not the body's.
			StringBuffer html = new StringBuffer(toHTML("{\\rtf1" + tables + "{" + content + "}}", new DefaultStyledDocument()));
			// headerl sets the default only when no default is set yet, so header or headerr wins
			// over headerl in either order.
			if (keyword.equals("headerf"))
				firstPageHeaderContent = html;
			else if (keyword.equals("footerf"))
				firstPageFooterContent = html;
			else if (keyword.startsWith("header") && (defaultHeaderContent == null || !keyword.equals("headerl")))
				defaultHeaderContent = html;
			else if (keyword.startsWith("footer") && (defaultFooterContent == null || !keyword.equals("footerl")))
				defaultFooterContent = html;
		}
		convertedContent = new StringBuffer("<html><body>" + toHTML(rtf.toString(), document) + "</body></html>");
	}

	public void close() throws IOException {
		if (input != null)
			input.close();
	}

	/** Reads the RTF into the document and writes its paragraphs and runs as HTML body text. */
	static String toHTML(String rtf, StyledDocument doc) throws IOException, BadLocationException {
		// Every paragraph of doc is written out, so text already in doc appears in the HTML too.
		new RTFEditorKit().read(new ByteArrayInputStream(rtf.getBytes("ISO-8859-1")), doc, 0);
		StringBuffer html = new StringBuffer();
		Element root = doc.getDefaultRootElement();
		for (int i = 0; i < root.getElementCount(); i++) {
			Element paragraph = root.getElement(i);
			// A Swing document always ends with a newline. The last paragraph is dropped when it
			// holds only that newline, unless it is the only one.
			if (i == root.getElementCount() - 1 && i > 0 && paragraph.getEndOffset() - paragraph.getStartOffset() <= 1)
				break;
			AttributeSet attributes = paragraph.getAttributes();
			html.append("<p style=\"margin-top:0pt;margin-bottom:0pt;");
			int alignment = StyleConstants.getAlignment(attributes);
			if (alignment == StyleConstants.ALIGN_CENTER)
				html.append("text-align:center;");
			else if (alignment == StyleConstants.ALIGN_RIGHT)
				html.append("text-align:right;");
			else if (alignment == StyleConstants.ALIGN_JUSTIFIED)
				html.append("text-align:justify;");
			// Indents are StyleConstants floats in points, e.g. "margin-left:36.0pt;". A negative
			// first-line indent is written as well.
			if (StyleConstants.getLeftIndent(attributes) > 0)
				html.append("margin-left:" + StyleConstants.getLeftIndent(attributes) + "pt;");
			if (StyleConstants.getFirstLineIndent(attributes) != 0)
				html.append("text-indent:" + StyleConstants.getFirstLineIndent(attributes) + "pt;");
			html.append("\">");
			boolean empty = true;
			for (int j = 0; j < paragraph.getElementCount(); j++) {
				Element run = paragraph.getElement(j);
				String text = doc.getText(run.getStartOffset(), run.getEndOffset() - run.getStartOffset());
				// The newline ending the paragraph would otherwise become a trailing <br>.
				if (text.endsWith("\n"))
					text = text.substring(0, text.length() - 1);
				if (text.length() == 0)
					continue;
				empty = false;
				AttributeSet a = run.getAttributes();
				String style = "";
				if (a.isDefined(StyleConstants.FontFamily))
					style += "font-family:" + StyleConstants.getFontFamily(a) + ";";
				if (a.isDefined(StyleConstants.FontSize))
					style += "font-size:" + StyleConstants.getFontSize(a) + "pt;";
				Color color = StyleConstants.getForeground(a);
				// Black, the default, is not written. OR-ing in the alpha makes eight hex digits,
				// e.g. red gives "ffff0000" and then "ff0000".
				if (a.isDefined(StyleConstants.Foreground) && !Color.black.equals(color)) {
					style += "color:#" + Integer.toHexString(color.getRGB() | 0xff000000).substring(2) + ";";
				}
				// The closing tags reverse the opening order, so they nest.
				String open = (style.length() > 0 ? "<span style=\"" + style + "\">" : "") + (StyleConstants.isBold(a) ? "<b>" : "") + (StyleConstants.isItalic(a) ? "<i>" : "") + (StyleConstants.isUnderline(a) ? "<u>" : "");
				String close = (StyleConstants.isUnderline(a) ? "</u>" : "") + (StyleConstants.isItalic(a) ? "</i>" : "") + (StyleConstants.isBold(a) ? "</b>" : "") + (style.length() > 0 ? "</span>" : "");
				// & is replaced first so that the entities added next are not escaped again.
				text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
				html.append(open).append(text).append(close);
			}
			// An empty paragraph gets &nbsp; so it keeps a line's height.
			if (empty)
				html.append("&nbsp;");
			html.append("</p>\n");
		}
		return html.toString();
	}

	/** Index of the next header or footer group ("{\header", "{\footerf"...), or -1. */
	static int findPart(StringBuffer rtf) {
		// "header" and "footer" are both 6 letters, so i + 8 is just after them. After an optional
		// l, r or f, the keyword must end, so longer control words are not taken.
		for (int i = rtf.indexOf("{\\"); i != -1; i = rtf.indexOf("{\\", i + 1)) {
			if (rtf.indexOf("header", i + 2) == i + 2 || rtf.indexOf("footer", i + 2) == i + 2) {
				int after = i + 8;
				if (after < rtf.length() && "lrf".indexOf(rtf.charAt(after)) != -1)
					after++;
				if (after >= rtf.length() || !Character.isLetter(rtf.charAt(after)))
					return i;
			}
		}
		return -1;
	}

	/** The group that starts with "{\keyword", or "" when the RTF has none. */
	static String group(StringBuffer rtf, String keyword) {
		// Only the first such group is used.
		int start = rtf.indexOf("{\\" + keyword);
		if (start == -1)
			return "";
		return rtf.substring(start, groupEnd(rtf, start));
	}

	/** Index after the brace that closes the group opened at start. */
	static int groupEnd(StringBuffer rtf, int start) {
		int depth = 0;
		for (int i = start; i < rtf.length(); i++) {
			char c = rtf.charAt(i);
			if (c == '\\')
				i++;
			else if (c == '{')
				depth++;
			else if (c == '}' && --depth == 0)
				return i + 1;
		}
		return rtf.length();
	}
}

package obnotia.administration.editors.pdfexport;

import java.awt.*;
import java.awt.event.*;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.*;
import java.awt.image.*;
import java.awt.print.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.zip.InflaterInputStream;
import javax.swing.*;
import javax.swing.event.*;
import javax.swing.text.*;
import javax.swing.text.html.*;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;
import com.lowagie.text.pdf.PdfWriter;

import obnotia.administration.printing.PrintingSystem;

/**
 * Writes a document as PDF with the pages of printing: the printing system paints every page on
 * a PDF graphics. Fonts go through FontProperties: families it knows become standard PDF fonts,
 * other TrueType fonts (those a DOCX carried, then the system's) are embedded as subsets made by
 * FontSubSet, and anything else falls back to Helvetica.
 */
public class PDFExportSystem implements FontMapper {
	/**
	 * "family-style" (lower case, spaces as dashes, style plain, bold, italic or bolditalic) to
	 * the font file, for the fonts embedded in an imported DOCX.
	 */
	public static Hashtable fontNamesToFilesMapping = new Hashtable();
	public static Hashtable fontNamesToFontMapping = new Hashtable();
	/**
	 * The system's TrueType files under the same keys, found on first use.
	 */
	static Hashtable systemFontFiles;
	/**
	 * Identity transform, without antialiasing or fractional metrics; only the glyph codes of
	 * vectors made with it are read.
	 */
	static final FontRenderContext GLYPH_CONTEXT = new FontRenderContext(null, false, false);

	double pageWidth;
	double pageHeight;
	PrintingSystem printingSystem;
	String encoding;
	/**
	 * Standard font name or embedded file path to BaseFont; font key to the font file found (or
	 * FALSE); font file to its AWT font and to the glyphs drawn with it (decimal glyph id
	 * strings, the keys getFontSubset reads).
	 */
	Hashtable baseFonts = new Hashtable();
	Hashtable embeddedFiles = new Hashtable();
	Hashtable fileFonts = new Hashtable();
	Hashtable glyphsUsed = new Hashtable();
	/**
	 * False while pages are counted on scratch graphics: embedded fonts are then read whole and
	 * the glyphs they draw are collected for the subsets of the real pass.
	 */
	boolean subsetting = false;
	/**
	 * While set, fonts map to a TrueType file able to show this text; style plus text to file.
	 */
	String fallbackText;
	Hashtable fallbackFiles = new Hashtable();
	/**
	 * Font name and style to the table of glyph code to character.
	 */
	Hashtable glyphChars = new Hashtable();

	public PDFExportSystem(PrintingSystem printingSystem, String encoding) {
		this.printingSystem = printingSystem;
		// A null encoding means CP1252 for the standard fonts.
		this.encoding = encoding == null ? BaseFont.CP1252 : encoding;
	}

	/**
	 * Lays the editor's document out for print and writes one PDF page per printed page.
	 */
	public void export(JEditorPane editor, OutputStream out) throws DocumentException, IOException {
		printingSystem.setPrintableEditor(editor);
		printingSystem.startPrintingPreferences();
		try {
			PageFormat pageFormat = printingSystem.getCurrentPageFormat();
			pageWidth = pageFormat.getWidth();
			pageHeight = pageFormat.getHeight();
			com.lowagie.text.Rectangle pageSize = new com.lowagie.text.Rectangle((float) pageWidth, (float) pageHeight);

			// The scratch document goes to a null stream. It only serves to count pages and to
			// collect glyphs while subsetting is false.
			Document scratch = new Document(pageSize);
			PdfWriter scratchWriter = PdfWriter.getInstance(scratch, OutputStream.nullOutputStream());
			scratch.open();
			ExportGraphics scratchGraphics = new ExportGraphics(this, scratchWriter.getDirectContent());
			int pages = printingSystem.getTotalPagesNumber(scratchGraphics, pageFormat);
			scratchGraphics.dispose();
			printingSystem.totalPagesNumber = pages;
			// Printing draws each page on graphics of its own, as the export does: that pass gives
			// the pages and the glyphs drawn.
			for (pages = 0; printPage(scratchWriter, pageFormat, pages) == Printable.PAGE_EXISTS; pages++)
				;

			// Fonts made while counting embed whole files; clearing the cache makes every font be
			// created again as a subset.
			subsetting = true;
			baseFonts.clear();
			Document document = new Document(pageSize, 0, 0, 0, 0);
			PdfWriter writer = PdfWriter.getInstance(document, out);
			document.open();
			// At least one page is written even when printing gave none, and setPageEmpty keeps a
			// page on which nothing was drawn.
			for (int i = 0; i < Math.max(pages, 1); i++) {
				document.newPage();
				writer.setPageEmpty(false);
				printPage(writer, pageFormat, i);
			}
			document.close();
		} finally {
			printingSystem.endPrintingPreferences();
		}
	}

	int printPage(PdfWriter writer, PageFormat pageFormat, int page) {
		// Each page gets a fresh graphics, disposed before the next page starts.
		ExportGraphics graphics = new ExportGraphics(this, writer.getDirectContent());
		int result = printingSystem.print(graphics, pageFormat, page);
		graphics.dispose();
		return result;
	}

	/**
	 * The PDF font for an AWT font: a standard font where FontProperties has a substitution for
	 * the family, an embedded font where a TrueType file is found, else Helvetica in the style.
	 */
	public BaseFont awtToPdf(Font font) {
		// A found file wins; the standard name is only looked up when there is no file.
		File file = fontFile(font);
		String standardName = file != null ? null : standardName(font);
		if (file == null && standardName == null)
			standardName = font.isBold() ? (font.isItalic() ? "Helvetica-BoldOblique" : "Helvetica-Bold") : (font.isItalic() ? "Helvetica-Oblique" : "Helvetica");
		String key = file != null ? file.getPath() : standardName;
		BaseFont baseFont = (BaseFont) baseFonts.get(key);
		if (baseFont != null)
			return baseFont;
		try {
			if (file != null) {
				baseFont = embeddedFont(file);
			} else {
				try {
					// An encoding the standard font rejects falls back to CP1252.
					baseFont = BaseFont.createFont(standardName, encoding, BaseFont.NOT_EMBEDDED);
				} catch (Exception e) {
					baseFont = BaseFont.createFont(standardName, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
				}
			}
		} catch (Exception e) {
			// The FontMapper method cannot throw checked exceptions.
			throw new RuntimeException(e);
		}
		baseFonts.put(key, baseFont);
		return baseFont;
	}

	String standardName(Font font) {
		String style = font.isBold() ? (font.isItalic() ? "-BoldItalic" : "-Bold") : (font.isItalic() ? "-Italic" : "");
		// The key is the name without spaces plus the style, in lower case: Times New Roman in
		// bold gives "timesnewroman-bold".
		return (String) FontProperties.fontsSubstitutionMap.get((font.getName().replace(" ", "") + style).toLowerCase());
	}

	/**
	 * The TrueType file a font is embedded from, null for a standard font.
	 */
	File fontFile(Font font) {
		// While fallback text is set, the fallback file is used even for families that have a
		// standard font.
		if (fallbackText != null)
			return fallbackFile(font, fallbackText);
		return standardName(font) == null ? embeddedFile(font) : null;
	}

	public Font pdfToAwt(BaseFont font, int size) {
		// The fourth entry of the first family name row is the name itself; the style is always
		// plain.
		return new Font(font.getFamilyFontName()[0][3], Font.PLAIN, size);
	}

	static String fontKey(Font font) {
		String style = font.isBold() ? (font.isItalic() ? "bolditalic" : "bold") : (font.isItalic() ? "italic" : "plain");
		// Times New Roman in bold italic gives "times-new-roman-bolditalic".
		return (font.getName().toLowerCase() + "-" + style).replace(' ', '-');
	}

	/**
	 * The TrueType file of a font family: a DOCX font first, then a system font, in the style or
	 * else plain.
	 */
	File embeddedFile(Font font) {
		String key = fontKey(font);
		// A FALSE entry records a failed lookup, so the lookup is not repeated.
		if (embeddedFiles.containsKey(key))
			return embeddedFiles.get(key) instanceof File ? (File) embeddedFiles.get(key) : null;
		String plainKey = font.getName().toLowerCase().replace(' ', '-') + "-plain";
		// The order is the DOCX font in the style, then the system font in the style, then the
		// same two plain.
		Object file = fontNamesToFilesMapping.get(key);
		if (file == null)
			file = systemFontFiles().get(key);
		if (file == null)
			file = fontNamesToFilesMapping.get(plainKey);
		if (file == null)
			file = systemFontFiles().get(plainKey);
		embeddedFiles.put(key, file == null ? (Object) Boolean.FALSE : file);
		return file instanceof File ? (File) file : null;
	}

	/**
	 * While counting, the whole font file; for the real pages a font built from the subset of the
	 * glyphs the count drew.
	 */
	BaseFont embeddedFont(File file) throws DocumentException, IOException {
		boolean collection = file.getName().toLowerCase().endsWith(".ttc");
		if (!subsetting)
			return BaseFont.createFont(file.getPath() + (collection ? ",0" : ""), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
		HashMap glyphs = (HashMap) glyphsUsed.get(file);
		byte[] font = FontProperties.getFontSubset(file, glyphs == null ? new HashMap() : glyphs);
		try {
			// A subset comes back deflated; bytes that fail to inflate are used as they are.
			font = new InflaterInputStream(new ByteArrayInputStream(font)).readAllBytes();
		} catch (IOException notDeflated) {
			// the whole font file came back
		}
		// Bytes starting with "tt" are a whole collection, which cannot be loaded as one font, so
		// its first font is read from the file.
		if (collection && font.length > 4 && font[0] == 't' && font[1] == 't')
			return BaseFont.createFont(file.getPath() + ",0", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
		// The ".ttf" name has the bytes read as TrueType. setSubset(false) embeds them as given,
		// keeping the glyph ids the pages use.
		BaseFont baseFont = BaseFont.createFont(file.getName().replaceAll("\\.[^.]*$", "") + ".ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, font, null);
		baseFont.setSubset(false);
		return baseFont;
	}

	/**
	 * A system TrueType file showing the whole text, in the style of the font if one does.
	 */
	File fallbackFile(Font font, String text) {
		// Only the style suffix is kept: "arial-bolditalic" gives "-bolditalic".
		String style = fontKey(font).replaceAll(".*-", "-");
		String lookup = style + text;
		if (fallbackFiles.containsKey(lookup))
			return fallbackFiles.get(lookup) instanceof File ? (File) fallbackFiles.get(lookup) : null;
		Object found = Boolean.FALSE;
		// Sorted keys make the same choice on every run.
		TreeMap files = new TreeMap(systemFontFiles());
		// Pass 0 accepts only files in the style, pass 1 accepts any file.
		for (int pass = 0; pass < 2 && found == Boolean.FALSE; pass++) {
			for (Iterator it = files.keySet().iterator(); it.hasNext() && found == Boolean.FALSE;) {
				String key = (String) it.next();
				File file = (File) files.get(key);
				if ((pass == 1 || key.endsWith(style)) && fileFont(file) != null && fileFont(file).canDisplayUpTo(text) == -1)
					found = file;
			}
		}
		// A miss is cached as FALSE too.
		fallbackFiles.put(lookup, found);
		return found instanceof File ? (File) found : null;
	}

	Font fileFont(File file) {
		if (!fileFonts.containsKey(file)) {
			try {
				fileFonts.put(file, Font.createFont(Font.TRUETYPE_FONT, file));
			} catch (Exception e) {
				// An unreadable file is cached as FALSE, so it is read only once.
				fileFonts.put(file, Boolean.FALSE);
			}
		}
		return fileFonts.get(file) instanceof Font ? (Font) fileFonts.get(file) : null;
	}

	/**
	 * Notes the glyph ids a string takes in the embedded file of the font, if it has one.
	 */
	void recordGlyphs(Font font, String text) {
		File file = fontFile(font);
		// Glyphs are collected only while counting, and only for embedded files.
		if (subsetting || file == null)
			return;
		try {
			HashMap glyphs = (HashMap) glyphsUsed.get(file);
			if (glyphs == null) {
				glyphs = new HashMap();
				glyphsUsed.put(file, glyphs);
			}
			// Glyph codes come from the file's own font, so they are the ids in that file.
			GlyphVector vector = fileFont(file).createGlyphVector(GLYPH_CONTEXT, text);
			for (int i = 0; i < vector.getNumGlyphs(); i++)
				glyphs.put(Integer.toString(vector.getGlyphCode(i)), Boolean.TRUE);
		} catch (Exception e) {
			// A failure is printed, and the text is still drawn.
			e.printStackTrace();
		}
	}

	/**
	 * The characters a glyph vector shows, found through the glyphs the characters of its font
	 * take; null if a glyph has no character.
	 */
	String textOf(GlyphVector glyphs) {
		Font font = glyphs.getFont();
		String key = font.getName() + "-" + font.getStyle();
		Hashtable chars = (Hashtable) glyphChars.get(key);
		// The table is built once per name and style, from every BMP character from space up that
		// the font shows, surrogates left out.
		if (chars == null) {
			StringBuilder all = new StringBuilder();
			for (char c = ' '; c < 0xfffe; c++)
				if (!Character.isSurrogate(c) && font.canDisplay(c))
					all.append(c);
			GlyphVector vector = font.createGlyphVector(glyphs.getFontRenderContext(), all.toString());
			chars = new Hashtable();
			// Walking backwards, the lowest character wins where several share a glyph.
			for (int i = vector.getNumGlyphs() - 1; i >= 0; i--)
				chars.put(Integer.valueOf(vector.getGlyphCode(i)), Character.valueOf(all.charAt(i)));
			glyphChars.put(key, chars);
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < glyphs.getNumGlyphs(); i++) {
			Character c = (Character) chars.get(Integer.valueOf(glyphs.getGlyphCode(i)));
			if (c == null)
				return null;
			text.append(c.charValue());
		}
		return text.toString();
	}

	/**
	 * synchronized, so the shared table is built once even with several exporters.
	 */
	static synchronized Hashtable systemFontFiles() {
		if (systemFontFiles == null) {
			systemFontFiles = new Hashtable();
			String home = System.getProperty("user.home");
			// Missing folders, such as WINDIR where it is unset, give null listings and are
			// skipped.
			String[] folders = { System.getProperty("java.home") + "/lib/fonts", "/usr/share/fonts", "/usr/local/share/fonts", home + "/.fonts", home + "/.local/share/fonts", "/Library/Fonts", "/System/Library/Fonts", home + "/Library/Fonts", System.getenv("WINDIR") + "/Fonts" };
			for (int i = 0; i < folders.length; i++)
				addFontFiles(new File(folders[i]));
		}
		return systemFontFiles;
	}

	/**
	 * Keys each TrueType file of a folder tree the way the DOCX import keys its fonts.
	 */
	static void addFontFiles(File folder) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			if (files[i].isDirectory()) {
				addFontFiles(files[i]);
			} else if (name.endsWith(".ttf") || name.endsWith(".ttc")) {
				try {
					Font font = Font.createFont(Font.TRUETYPE_FONT, files[i]);
					String fontName = font.getFontName(Locale.US).toLowerCase();
					// The style comes from the face name: "Arial Bold Oblique" gives "bolditalic".
					String style = fontName.indexOf("bold") != -1 ? "bold" : "";
					if (fontName.indexOf("italic") != -1 || fontName.indexOf("oblique") != -1)
						style += "italic";
					if (style.equals(""))
						style = "plain";
					String key = (font.getFamily(Locale.US).toLowerCase() + "-" + style).replace(' ', '-');
					// The first file found for a key wins, so earlier folders take priority.
					if (!systemFontFiles.containsKey(key))
						systemFontFiles.put(key, files[i]);
				} catch (Throwable thr) {
				}
			}
		}
	}

	/**
	 * A PDF graphics that notes the glyphs of embedded fonts and maps fonts by family and style
	 * rather than by the face AWT found, which is the same for every family it lacks.
	 */
	static class ExportGraphics extends PdfGraphics2D {
		PDFExportSystem exporter;

		ExportGraphics(PDFExportSystem exporter, PdfContentByte content) {
			// The exporter is the font mapper, and text stays text rather than shapes.
			super(content, (float) exporter.pageWidth, (float) exporter.pageHeight, exporter, false, false, 0.95f);
			this.exporter = exporter;
			// drawString splits mixed text into runs itself.
			setCompositeFontDrawerEnabled(false);
		}

		ExportGraphics(ExportGraphics parent) {
			super(parent);
			exporter = parent.exporter;
		}

		/**
		 * Child graphics from create() keep these overrides.
		 */
		protected PdfGraphics2D createChild() {
			return new ExportGraphics(this);
		}

		public void setFont(Font font) {
			// The mapped PDF font depends on fallbackText, so cached mappings are dropped on a
			// font change.
			if (font != null && font != getFont())
				clearFontCache();
			super.setFont(font);
		}

		/**
		 * Text the PDF font or its encoding lacks characters for is drawn, run by run at its laid
		 * out place, in a TrueType font that has them.
		 */
		public void drawString(String text, float x, float y) {
			Font font = getFont();
			BaseFont baseFont = exporter.awtToPdf(font);
			GlyphVector positions = null;
			// There is no encoder when the font's encoding is no Java charset; then only
			// charExists decides.
			java.nio.charset.CharsetEncoder encoder = java.nio.charset.Charset.isSupported(baseFont.getEncoding()) ? java.nio.charset.Charset.forName(baseFont.getEncoding()).newEncoder() : null;
			// The text is split into maximal runs that the PDF font either shows or does not.
			for (int start = 0, end; start < text.length(); start = end) {
				boolean shown = shows(baseFont, encoder, text.charAt(start));
				for (end = start + 1; end < text.length() && shows(baseFont, encoder, text.charAt(end)) == shown; end++)
					;
				// Text that is shown whole is drawn in one call, without positions.
				if (shown && start == 0 && end == text.length()) {
					exporter.recordGlyphs(font, text);
					super.drawString(text, x, y);
					return;
				}
				if (positions == null)
					positions = font.createGlyphVector(getFontRenderContext(), text);
				String part = text.substring(start, end);
				float partX = x + (float) positions.getGlyphPosition(start).getX();
				// This is null for shown runs, so only unshown runs map to a fallback file.
				exporter.fallbackText = shown ? null : part;
				clearFontCache();
				// A derived copy rather than the same object, so the PDF font is looked up again
				// under the new setting.
				super.setFont(font.deriveFont(font.getSize2D()));
				exporter.recordGlyphs(font, part);
				super.drawString(part, partX, y);
				// Restored after each run, so later text maps normally.
				exporter.fallbackText = null;
				clearFontCache();
				super.setFont(font);
			}
		}

		/**
		 * Whether the PDF font shows the character in its encoding (a null encoder: the font's
		 * encoding is no Java charset); white space counts as shown.
		 */
		static boolean shows(BaseFont baseFont, java.nio.charset.CharsetEncoder encoder, char c) {
			// White space never splits a run or calls for a fallback font.
			return baseFont.charExists(c) && (encoder == null || encoder.canEncode(c)) || Character.isWhitespace(c);
		}

		/**
		 * Glyphs of plain text are written as text, so that the PDF keeps it.
		 */
		public void drawGlyphVector(GlyphVector glyphs, float x, float y) {
			// A null from textOf means some glyph has no character, and the vector is then drawn
			// as shapes.
			String text = glyphs.getNumGlyphs() == 0 ? null : exporter.textOf(glyphs);
			if (text == null) {
				super.drawGlyphVector(glyphs, x, y);
				return;
			}
			Font font = getFont();
			setFont(glyphs.getFont());
			// The text starts at the first glyph's position, and drawString lays out the rest.
			drawString(text, x + (float) glyphs.getGlyphPosition(0).getX(), y + (float) glyphs.getGlyphPosition(0).getY());
			setFont(font);
		}

		void clearFontCache() {
			try {
				// PdfGraphics2D keeps its font cache in the private field baseFonts; a missing
				// field ends in a RuntimeException.
				java.lang.reflect.Field field = PdfGraphics2D.class.getDeclaredField("baseFonts");
				field.setAccessible(true);
				Map cache = (Map) field.get(this);
				if (cache != null)
					cache.clear();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A page format whose size tracks the owner's current page dimensions on every call, with the
	 * whole page imageable from the origin.
	 */
	static class WholePageFormat extends PageFormat {
		private final PDFExportSystem owner;
		WholePageFormat(PDFExportSystem o) { owner = o; }
		public double getWidth() { return owner.pageWidth; }
		/**
		 * Height is two units taller than the page, and the imageable height matches.
		 */
		public double getHeight() { return owner.pageHeight+2; }
		public double getImageableHeight() { return owner.pageHeight+2; }
		public double getImageableWidth() { return owner.pageWidth; }
		public double getImageableX() { return 0; }
		public double getImageableY() { return 0; }
	}

	/**
	 * Wraps another format and moves the imageable top down to a fixed offset, keeping width and
	 * horizontal placement.
	 */
	static class TopOffsetFormat extends PageFormat {
		private final PageFormat pageFormat;
		private final int yOffset;
		private final PDFExportSystem owner;
		TopOffsetFormat(PDFExportSystem o, PageFormat pF, int newSeparatorSpace) {
			owner = o;
			pageFormat = pF;
			yOffset = newSeparatorSpace;
		}
		public double getWidth() { return pageFormat.getWidth(); }
		public double getHeight() { return pageFormat.getHeight(); }
		/**
		 * Shrinks the height by the extra offset, so the bottom edge stays put: imageable Y 36, height
		 * 720, offset 50 gives 706.
		 */
		public double getImageableHeight() { return pageFormat.getImageableHeight() - (yOffset-pageFormat.getImageableY()); }
		public double getImageableWidth() { return pageFormat.getImageableWidth(); }
		public double getImageableX() { return pageFormat.getImageableX(); }
		/**
		 * An offset below the wrapped Y grows the height instead: Y 36, height 720 and offset 20
		 * give 736.
		 */
		public double getImageableY() { return yOffset; }
	}

	/**
	 * Same wrapping as the previous format: the imageable top moves to a fixed offset while the bottom
	 * edge stays where the wrapped format puts it.
	 */
	static class LoweredTopFormat extends PageFormat {
		private final PageFormat pageFormat;
		private final int yOffset;
		private final PDFExportSystem owner;
		LoweredTopFormat(PDFExportSystem o, PageFormat pF, int newSeparatorSpace) {
			owner = o;
			pageFormat = pF;
			yOffset = newSeparatorSpace;
		}
		public double getWidth() { return pageFormat.getWidth(); }
		public double getHeight() { return pageFormat.getHeight(); }
		/**
		 * Imageable Y 36, height 720 and offset 50 give 706; an offset above the original Y always
		 * shrinks the area.
		 */
		public double getImageableHeight() { return pageFormat.getImageableHeight() - (yOffset-pageFormat.getImageableY()); }
		public double getImageableWidth() { return pageFormat.getImageableWidth(); }
		public double getImageableX() { return pageFormat.getImageableX(); }
		public double getImageableY() { return yOffset; }
	}

	/**
	 * Wraps a format with a given height and keeps the wrapped imageable origin, shrinking the height
	 * by an offset.
	 */
	static class BottomOffsetFormat extends PageFormat {
		private final PageFormat pageFormat;
		private final double height;
		private final int yOffset;
		private final PDFExportSystem owner;
		BottomOffsetFormat(PDFExportSystem o, PageFormat pF, double h, int newSeparatorSpace) {
			owner = o;
			pageFormat = pF;
			height = h;
			yOffset = newSeparatorSpace;
		}
		public double getWidth() { return pageFormat.getWidth(); }
		public double getHeight() { return pageFormat.getHeight(); }
		/**
		 * Subtracts the offset less the space left below the start: page 792, Y 36, height 700 leave
		 * 56, so offset 80 gives 676.
		 */
		public double getImageableHeight() { return height-(yOffset-(pageFormat.getHeight()-pageFormat.getImageableY()-height)); }
		public double getImageableWidth() { return pageFormat.getImageableWidth(); }
		public double getImageableX() { return pageFormat.getImageableX(); }
		public double getImageableY() { return pageFormat.getImageableY(); }
	}
}

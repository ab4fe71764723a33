/*
 * Supplies the text metrics and font lookups for PDF export, using static tables that a static
 * initializer fills once when the class loads. It holds width tables for twelve base font names, a
 * map from lowercased, space-free Swing family-plus-style names to those base names, and a map
 * from decimal character codes to glyph values. getFontSubstitutionName picks a base name for a
 * Swing text view, and every name it returns is a key of the width tables, which is what
 * getStringWidth needs to sum per-character widths. A shared Properties table links font file
 * names to Font.decode strings; loadFileSpecs, putFontFileToFontEntry, saveFileSpecs and
 * getFontForFontFile work on it, and the first two interact because loading is skipped once the
 * table has any entry. getFontSubset hands the used glyph numbers to FontSubSet, reading a
 * collection header first for .ttc names, and deflates the result or falls back to the raw file,
 * while the complex-script methods test text ranges against fixed Unicode ranges.
 */
package obnotia.administration.editors.pdfexport;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.DeflaterOutputStream;

import javax.swing.text.LabelView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.ObnotiaUtilities;

/**
 * This class has the following responsibilities:
 *
 *  - add the fonts specification;
 *  - keep a table for keeping the font files and fonts specification;
 *  - text layout
 *
 */
public class FontProperties {
	/**
	 * Maps a base font name such as "Times-Bold" to its own Hashtable from a one-character String
	 * to that character's width as a decimal String, in thousandths of the font size, as
	 * getStringWidth scales it. The static initializer stores exactly twelve names and no method
	 * of FontProperties adds to it, so getStringWidth throws a NullPointerException for any other
	 * name.
	 */
	static Hashtable BaseFontsCharactersTable = new Hashtable();
	/**
	 * Keys are lowercased family names with no spaces, optionally followed by -bold, -italic or
	 * -bolditalic, which is the form getFontSubstitutionName builds before lowercasing. Every
	 * value stored here is also a key of BaseFontsCharactersTable.
	 */
	static Hashtable fontsSubstitutionMap = new Hashtable();
	/**
	 * Public and starts empty: neither the static initializer nor any method of FontProperties
	 * puts entries into it.
	 */
	public static Hashtable charUTFGlyphs = new Hashtable();
	/**
	 * Keyed by a character code written as a decimal String, and each value is a String holding
	 * either a decimal number or a single letter. Because the keys are Strings, a lookup must pass
	 * the decimal text of the code, for example String.valueOf((int) ch), not a Character or an
	 * Integer, or it finds nothing.
	 */
	public static Hashtable symbolCharToGlyphsMap = new Hashtable();
	/**
	 * Properties from a font file name to a string that getFontForFontFile hands to Font.decode.
	 * It is filled either by loadFileSpecs, which loads only while the table is empty, or one
	 * entry at a time through putFontFileToFontEntry, and saveFileSpecs writes it out; being
	 * static, one table is shared by every caller in the JVM.
	 */
	static Properties BaseFontFilesDecodingTable = new Properties();

	// complex script constants for text layout
	public static final int MIN_LAYOUT_CHARCODE = 0x0300;
	/**
	 * Together with MIN_LAYOUT_CHARCODE, bounds the codes isComplexCharCode can accept: anything
	 * below 0x0300 or above 0x206F returns false before any range test, and isComplexScript skips
	 * codes below the minimum without calling it.
	 */
	public static final int MAX_LAYOUT_CHARCODE = 0x206F;

	static {
		// Runs once when the class loads, so every table is full before any static method can read
		// it. A bold italic view in "Times New Roman" becomes "timesnewroman-bolditalic" and maps
		// to "Times-BoldItalic". Plain "timesroman" is the only key for that spelling, so its
		// styled variants fall through to the Helvetica fallback in getFontSubstitutionName.
		fontsSubstitutionMap.put("serif", "Times-Roman");
		fontsSubstitutionMap.put("serif-italic", "Times-Italic");
		fontsSubstitutionMap.put("serif-bold", "Times-Bold");
		fontsSubstitutionMap.put("serif-bolditalic", "Times-BoldItalic");
		// The monospaced names go to the four Courier names, whose width tables are copies of one
		// table with every entry 600, so each listed character is 0.6 of the font size wide.
		fontsSubstitutionMap.put("monospaced", "Courier");
		fontsSubstitutionMap.put("monospaced-bold", "Courier-Bold");
		// Italic requests map to the Oblique names for Courier and Helvetica but to the Italic
		// names for Times, because those are the names the width tables are stored under.
		fontsSubstitutionMap.put("monospaced-italic", "Courier-Oblique");
		fontsSubstitutionMap.put("monospaced-bolditalic", "Courier-BoldOblique");
		fontsSubstitutionMap.put("timesnewroman", "Times-Roman");
		fontsSubstitutionMap.put("timesnewroman-bold", "Times-Bold");
		fontsSubstitutionMap.put("timesnewroman-italic", "Times-Italic");
		fontsSubstitutionMap.put("timesnewroman-bolditalic", "Times-BoldItalic");
		fontsSubstitutionMap.put("timesroman", "Times-Roman");
		// Arial names go to the Helvetica family. Each key here is distinct; a later put with a
		// key already present would replace the earlier value rather than add a second one.
		fontsSubstitutionMap.put("arial-bold", "Helvetica-Bold");
		fontsSubstitutionMap.put("arial", "Helvetica");
		fontsSubstitutionMap.put("arial-italic", "Helvetica-Oblique");
		// Seventeen keys in all. A style-suffixed key exists only where listed: "serif-bold" is
		// mapped, for example, but "timesroman-bold" is not.
		fontsSubstitutionMap.put("arial-bolditalic", "Helvetica-BoldOblique");
	
		// WIN1252 codes
		Hashtable charWidths = new Hashtable();
		// Widths are per 1000 units of font size, because getStringWidth multiplies the sum by
		// 0.001 and by the size. In Times-Roman a space is 250, so at 12 points it adds 250 ×
		// 0.001 × 12 = 3.0. The keys first run through the printable ASCII characters from space
		// to tilde.
		charWidths.put(" ", "250");
		charWidths.put("!", "333");
		charWidths.put("\"", "408");
		charWidths.put("#", "500");
		charWidths.put("$", "500");
		charWidths.put("%", "833");
		charWidths.put("&", "778");
		charWidths.put("'", "180");
		charWidths.put("(", "333");
		charWidths.put(")", "333");
		charWidths.put("*", "500");
		charWidths.put("+", "564");
		charWidths.put(",", "250");
		charWidths.put("-", "333");
		charWidths.put(".", "250");
		charWidths.put("/", "278");
		// All ten digits share one width here, 500, so "1234" at 10 points measures 4 × 500 ×
		// 0.001 × 10 = 20.0 whatever the digits are.
		charWidths.put("0", "500");
		charWidths.put("1", "500");
		charWidths.put("2", "500");
		charWidths.put("3", "500");
		charWidths.put("4", "500");
		charWidths.put("5", "500");
		charWidths.put("6", "500");
		charWidths.put("7", "500");
		charWidths.put("8", "500");
		charWidths.put("9", "500");
		charWidths.put(":", "278");
		charWidths.put(";", "278");
		charWidths.put("<", "564");
		charWidths.put("=", "564");
		charWidths.put(">", "564");
		charWidths.put("?", "444");
		charWidths.put("@", "921");
		// Worked example for getStringWidth with Times-Roman: "AB" sums 722 + 667 = 1389 units,
		// and at 12 points that gives 1389 × 0.001 × 12 = 16.668, computed in float.
		charWidths.put("A", "722");
		charWidths.put("B", "667");
		charWidths.put("C", "667");
		charWidths.put("D", "722");
		charWidths.put("E", "611");
		charWidths.put("F", "556");
		charWidths.put("G", "722");
		charWidths.put("H", "722");
		charWidths.put("I", "333");
		charWidths.put("J", "389");
		charWidths.put("K", "722");
		charWidths.put("L", "611");
		charWidths.put("M", "889");
		charWidths.put("N", "722");
		charWidths.put("O", "722");
		charWidths.put("P", "556");
		charWidths.put("Q", "722");
		charWidths.put("R", "667");
		charWidths.put("S", "556");
		charWidths.put("T", "611");
		charWidths.put("U", "722");
		charWidths.put("V", "722");
		charWidths.put("W", "944");
		charWidths.put("X", "722");
		charWidths.put("Y", "722");
		charWidths.put("Z", "611");
		charWidths.put("[", "333");
		charWidths.put("\\", "278");
		charWidths.put("]", "333");
		charWidths.put("^", "469");
		charWidths.put("_", "500");
		charWidths.put("`", "333");
		// Lowercase run: "the" is 278 + 500 + 444 = 1222 units, or 14.664 at 12 points.
		charWidths.put("a", "444");
		charWidths.put("b", "500");
		charWidths.put("c", "444");
		charWidths.put("d", "500");
		charWidths.put("e", "444");
		charWidths.put("f", "333");
		charWidths.put("g", "500");
		charWidths.put("h", "500");
		charWidths.put("i", "278");
		charWidths.put("j", "278");
		charWidths.put("k", "500");
		charWidths.put("l", "278");
		charWidths.put("m", "778");
		charWidths.put("n", "500");
		charWidths.put("o", "500");
		charWidths.put("p", "500");
		charWidths.put("q", "500");
		charWidths.put("r", "333");
		charWidths.put("s", "389");
		charWidths.put("t", "278");
		charWidths.put("u", "500");
		charWidths.put("v", "500");
		charWidths.put("w", "722");
		charWidths.put("x", "500");
		charWidths.put("y", "500");
		charWidths.put("z", "444");
		charWidths.put("{", "480");
		charWidths.put("|", "200");
		charWidths.put("}", "480");
		charWidths.put("~", "541");
		// After the ASCII block come single characters outside ASCII, each keyed by its own
		// Unicode escape. A character listed nowhere in the table is not an error: getStringWidth
		// counts it as 0.
		charWidths.put("\u20AC", "500");
		charWidths.put("\u201A", "333");
		charWidths.put("\u0192", "500");
		charWidths.put("\u201E", "444");
		charWidths.put("\u2026", "1000");
		charWidths.put("\u2020", "500");
		charWidths.put("\u2021", "500");
		charWidths.put("\u02C6", "333");
		charWidths.put("\u2030", "1000");
		charWidths.put("\u0160", "556");
		charWidths.put("\u2039", "333");
		charWidths.put("\u0152", "889");
		charWidths.put("\u017D", "611");
		charWidths.put("\u2018", "333");
		charWidths.put("\u2019", "333");
		charWidths.put("\u201C", "444");
		charWidths.put("\u201D", "444");
		charWidths.put("\u2022", "350");
		charWidths.put("\u2013", "500");
		charWidths.put("\u2014", "1000");
		charWidths.put("\u02DC", "333");
		charWidths.put("\u2122", "980");
		charWidths.put("\u0161", "389");
		charWidths.put("\u203A", "333");
		charWidths.put("\u0153", "722");
		charWidths.put("\u017E", "444");
		charWidths.put("\u0178", "722");
		charWidths.put("\u00A0", "250");
		charWidths.put("\u00A1", "333");
		charWidths.put("\u00A2", "500");
		charWidths.put("\u00A3", "500");
		charWidths.put("\u00A4", "500");
		charWidths.put("\u00A5", "500");
		charWidths.put("\u00A6", "200");
		charWidths.put("\u00A7", "500");
		charWidths.put("\u00A8", "333");
		charWidths.put("\u00A9", "760");
		charWidths.put("\u00AA", "276");
		charWidths.put("\u00AB", "500");
		charWidths.put("\u00AC", "564");
		charWidths.put("\u00AD", "333");
		charWidths.put("\u00AE", "760");
		charWidths.put("\u00AF", "333");
		charWidths.put("\u00B0", "400");
		charWidths.put("\u00B1", "564");
		charWidths.put("\u00B2", "300");
		charWidths.put("\u00B3", "300");
		charWidths.put("\u00B4", "333");
		charWidths.put("\u00B5", "500");
		charWidths.put("\u00B6", "453");
		charWidths.put("\u00B7", "250");
		charWidths.put("\u00B8", "333");
		charWidths.put("\u00B9", "300");
		charWidths.put("\u00BA", "310");
		charWidths.put("\u00BB", "500");
		charWidths.put("\u00BC", "750");
		charWidths.put("\u00BD", "750");
		charWidths.put("\u00BE", "750");
		charWidths.put("\u00BF", "444");
		charWidths.put("\u00C0", "722");
		charWidths.put("\u00C1", "722");
		charWidths.put("\u00C2", "722");
		charWidths.put("\u00C3", "722");
		charWidths.put("\u00C4", "722");
		charWidths.put("\u00C5", "722");
		charWidths.put("\u00C6", "889");
		charWidths.put("\u00C7", "667");
		charWidths.put("\u00C8", "611");
		charWidths.put("\u00C9", "611");
		charWidths.put("\u00CA", "611");
		charWidths.put("\u00CB", "611");
		charWidths.put("\u00CC", "333");
		charWidths.put("\u00CD", "333");
		charWidths.put("\u00CE", "333");
		charWidths.put("\u00CF", "333");
		charWidths.put("\u00D0", "722");
		charWidths.put("\u00D1", "722");
		charWidths.put("\u00D2", "722");
		charWidths.put("\u00D3", "722");
		charWidths.put("\u00D4", "722");
		charWidths.put("\u00D5", "722");
		charWidths.put("\u00D6", "722");
		charWidths.put("\u00D7", "564");
		charWidths.put("\u00D8", "722");
		charWidths.put("\u00D9", "722");
		charWidths.put("\u00DA", "722");
		charWidths.put("\u00DB", "722");
		charWidths.put("\u00DC", "722");
		charWidths.put("\u00DD", "722");
		charWidths.put("\u00DE", "556");
		charWidths.put("\u00DF", "500");
		charWidths.put("\u00E0", "444");
		charWidths.put("\u00E1", "444");
		charWidths.put("\u00E2", "444");
		charWidths.put("\u00E3", "444");
		charWidths.put("\u00E4", "444");
		charWidths.put("\u00E5", "444");
		charWidths.put("\u00E6", "667");
		charWidths.put("\u00E7", "444");
		charWidths.put("\u00E8", "444");
		charWidths.put("\u00E9", "444");
		charWidths.put("\u00EA", "444");
		charWidths.put("\u00EB", "444");
		charWidths.put("\u00EC", "278");
		charWidths.put("\u00ED", "278");
		charWidths.put("\u00EE", "278");
		charWidths.put("\u00EF", "278");
		charWidths.put("\u00F0", "500");
		charWidths.put("\u00F1", "500");
		charWidths.put("\u00F2", "500");
		charWidths.put("\u00F3", "500");
		charWidths.put("\u00F4", "500");
		charWidths.put("\u00F5", "500");
		charWidths.put("\u00F6", "500");
		charWidths.put("\u00F7", "564");
		charWidths.put("\u00F8", "500");
		charWidths.put("\u00F9", "500");
		charWidths.put("\u00FA", "500");
		charWidths.put("\u00FB", "500");
		charWidths.put("\u00FC", "500");
		charWidths.put("\u00FD", "500");
		charWidths.put("\u00FE", "500");
		charWidths.put("\u00FF", "500");
		// Two characters beyond the Latin-1 block. Each is 600 wide here, while the other
		// proportional tables give them 350; in Courier every entry, these included, is 600.
		charWidths.put("\u25AA", "600");
		charWidths.put("\u25E6", "600");
		// clone() stores a separate Hashtable under the name, and the String values are immutable,
		// so the shallow copy shares nothing that can change. The local variable is pointed at a
		// fresh table in the next statement, so later puts never reach the stored one.
		BaseFontsCharactersTable.put("Times-Roman", charWidths.clone());
		charWidths = new Hashtable();
		// Times-Bold
		charWidths.put(" ", "250");
		// Times-Bold widths. "W" is 1000 here against 944 in Times-Roman, so a "W" at 12 points
		// measures 12.0 rather than 11.328.
		charWidths.put("!", "333");
		charWidths.put("\"", "555");
		charWidths.put("#", "500");
		charWidths.put("$", "500");
		charWidths.put("%", "1000");
		charWidths.put("&", "833");
		charWidths.put("'", "278");
		charWidths.put("(", "333");
		charWidths.put(")", "333");
		charWidths.put("*", "500");
		charWidths.put("+", "570");
		charWidths.put(",", "250");
		charWidths.put("-", "333");
		charWidths.put(".", "250");
		charWidths.put("/", "278");
		// Digits are 500 in Times-Bold, as in Times-Roman, so a run of figures measures the same
		// in both weights.
		charWidths.put("0", "500");
		charWidths.put("1", "500");
		charWidths.put("2", "500");
		charWidths.put("3", "500");
		charWidths.put("4", "500");
		charWidths.put("5", "500");
		charWidths.put("6", "500");
		charWidths.put("7", "500");
		charWidths.put("8", "500");
		charWidths.put("9", "500");
		charWidths.put(":", "333");
		charWidths.put(";", "333");
		charWidths.put("<", "570");
		charWidths.put("=", "570");
		charWidths.put(">", "570");
		charWidths.put("?", "500");
		charWidths.put("@", "930");
		charWidths.put("A", "722");
		charWidths.put("B", "667");
		charWidths.put("C", "722");
		charWidths.put("D", "722");
		charWidths.put("E", "667");
		charWidths.put("F", "611");
		charWidths.put("G", "778");
		charWidths.put("H", "778");
		charWidths.put("I", "389");
		charWidths.put("J", "500");
		charWidths.put("K", "778");
		charWidths.put("L", "667");
		charWidths.put("M", "944");
		charWidths.put("N", "722");
		charWidths.put("O", "778");
		charWidths.put("P", "611");
		charWidths.put("Q", "778");
		charWidths.put("R", "722");
		charWidths.put("S", "556");
		charWidths.put("T", "667");
		charWidths.put("U", "722");
		charWidths.put("V", "722");
		charWidths.put("W", "1000");
		charWidths.put("X", "722");
		charWidths.put("Y", "722");
		charWidths.put("Z", "667");
		charWidths.put("[", "333");
		charWidths.put("\\", "278");
		charWidths.put("]", "333");
		charWidths.put("^", "581");
		charWidths.put("_", "500");
		charWidths.put("`", "333");
		// Lowercase in bold: "the" is 333 + 556 + 444 = 1333 units, or 15.996 at 12 points,
		// against 14.664 in Times-Roman.
		charWidths.put("a", "500");
		charWidths.put("b", "556");
		charWidths.put("c", "444");
		charWidths.put("d", "556");
		charWidths.put("e", "444");
		charWidths.put("f", "333");
		charWidths.put("g", "500");
		charWidths.put("h", "556");
		charWidths.put("i", "278");
		charWidths.put("j", "333");
		charWidths.put("k", "556");
		charWidths.put("l", "278");
		charWidths.put("m", "833");
		charWidths.put("n", "556");
		charWidths.put("o", "500");
		charWidths.put("p", "556");
		charWidths.put("q", "556");
		charWidths.put("r", "444");
		charWidths.put("s", "389");
		charWidths.put("t", "333");
		charWidths.put("u", "556");
		charWidths.put("v", "500");
		charWidths.put("w", "722");
		charWidths.put("x", "500");
		charWidths.put("y", "500");
		charWidths.put("z", "444");
		charWidths.put("{", "394");
		charWidths.put("|", "220");
		charWidths.put("}", "394");
		charWidths.put("~", "520");
		charWidths.put("\u20AC", "500");
		charWidths.put("\u201A", "333");
		charWidths.put("\u0192", "500");
		charWidths.put("\u201E", "500");
		charWidths.put("\u2026", "1000");
		charWidths.put("\u2020", "500");
		charWidths.put("\u2021", "500");
		charWidths.put("\u02C6", "333");
		charWidths.put("\u2030", "1000");
		charWidths.put("\u0160", "556");
		charWidths.put("\u2039", "333");
		charWidths.put("\u0152", "1000");
		charWidths.put("\u017D", "667");
		charWidths.put("\u2018", "333");
		charWidths.put("\u2019", "333");
		charWidths.put("\u201C", "500");
		charWidths.put("\u201D", "500");
		charWidths.put("\u2022", "350");
		charWidths.put("\u2013", "500");
		charWidths.put("\u2014", "1000");
		charWidths.put("\u02DC", "333");
		charWidths.put("\u2122", "1000");
		charWidths.put("\u0161", "389");
		charWidths.put("\u203A", "333");
		charWidths.put("\u0153", "722");
		charWidths.put("\u017E", "444");
		charWidths.put("\u0178", "722");
		charWidths.put("\u00A0", "250");
		charWidths.put("\u00A1", "333");
		charWidths.put("\u00A2", "500");
		charWidths.put("\u00A3", "500");
		charWidths.put("\u00A4", "500");
		charWidths.put("\u00A5", "500");
		charWidths.put("\u00A6", "220");
		charWidths.put("\u00A7", "500");
		charWidths.put("\u00A8", "333");
		charWidths.put("\u00A9", "747");
		charWidths.put("\u00AA", "300");
		charWidths.put("\u00AB", "500");
		charWidths.put("\u00AC", "570");
		charWidths.put("\u00AD", "333");
		charWidths.put("\u00AE", "747");
		charWidths.put("\u00AF", "333");
		charWidths.put("\u00B0", "400");
		charWidths.put("\u00B1", "570");
		charWidths.put("\u00B2", "300");
		charWidths.put("\u00B3", "300");
		charWidths.put("\u00B4", "333");
		charWidths.put("\u00B5", "556");
		charWidths.put("\u00B6", "540");
		charWidths.put("\u00B7", "250");
		charWidths.put("\u00B8", "333");
		charWidths.put("\u00B9", "300");
		charWidths.put("\u00BA", "330");
		charWidths.put("\u00BB", "500");
		charWidths.put("\u00BC", "750");
		charWidths.put("\u00BD", "750");
		charWidths.put("\u00BE", "750");
		charWidths.put("\u00BF", "500");
		charWidths.put("\u00C0", "722");
		charWidths.put("\u00C1", "722");
		charWidths.put("\u00C2", "722");
		charWidths.put("\u00C3", "722");
		charWidths.put("\u00C4", "722");
		charWidths.put("\u00C5", "722");
		charWidths.put("\u00C6", "1000");
		charWidths.put("\u00C7", "722");
		charWidths.put("\u00C8", "667");
		charWidths.put("\u00C9", "667");
		charWidths.put("\u00CA", "667");
		charWidths.put("\u00CB", "667");
		charWidths.put("\u00CC", "389");
		charWidths.put("\u00CD", "389");
		charWidths.put("\u00CE", "389");
		charWidths.put("\u00CF", "389");
		charWidths.put("\u00D0", "722");
		charWidths.put("\u00D1", "722");
		charWidths.put("\u00D2", "778");
		charWidths.put("\u00D3", "778");
		charWidths.put("\u00D4", "778");
		charWidths.put("\u00D5", "778");
		charWidths.put("\u00D6", "778");
		charWidths.put("\u00D7", "570");
		charWidths.put("\u00D8", "778");
		charWidths.put("\u00D9", "722");
		charWidths.put("\u00DA", "722");
		charWidths.put("\u00DB", "722");
		charWidths.put("\u00DC", "722");
		charWidths.put("\u00DD", "722");
		charWidths.put("\u00DE", "611");
		charWidths.put("\u00DF", "556");
		charWidths.put("\u00E0", "500");
		charWidths.put("\u00E1", "500");
		charWidths.put("\u00E2", "500");
		charWidths.put("\u00E3", "500");
		charWidths.put("\u00E4", "500");
		charWidths.put("\u00E5", "500");
		charWidths.put("\u00E6", "722");
		charWidths.put("\u00E7", "444");
		charWidths.put("\u00E8", "444");
		charWidths.put("\u00E9", "444");
		charWidths.put("\u00EA", "444");
		charWidths.put("\u00EB", "444");
		charWidths.put("\u00EC", "278");
		charWidths.put("\u00ED", "278");
		charWidths.put("\u00EE", "278");
		charWidths.put("\u00EF", "278");
		charWidths.put("\u00F0", "500");
		charWidths.put("\u00F1", "556");
		charWidths.put("\u00F2", "500");
		charWidths.put("\u00F3", "500");
		charWidths.put("\u00F4", "500");
		charWidths.put("\u00F5", "500");
		charWidths.put("\u00F6", "500");
		charWidths.put("\u00F7", "570");
		charWidths.put("\u00F8", "500");
		charWidths.put("\u00F9", "556");
		charWidths.put("\u00FA", "556");
		charWidths.put("\u00FB", "556");
		charWidths.put("\u00FC", "556");
		charWidths.put("\u00FD", "500");
		charWidths.put("\u00FE", "556");
		charWidths.put("\u00FF", "500");
		charWidths.put("\u25AA", "350");
		charWidths.put("\u25E6", "350");
		// Stored under the exact name "Times-Bold", which is the value fontsSubstitutionMap gives
		// for "serif-bold" and "timesnewroman-bold". The lookup in this table is case-sensitive,
		// unlike the substitution lookup, which lowercases first.
		BaseFontsCharactersTable.put("Times-Bold", charWidths.clone());
		charWidths = new Hashtable();
		// Times-Italic widths begin here; the block's font is named only by the put that ends it.
		// Several capitals are narrower than in Times-Roman, for example "A" is 611 against 722.
		charWidths.put(" ", "250");
		charWidths.put("!", "333");
		charWidths.put("\"", "420");
		charWidths.put("#", "500");
		charWidths.put("$", "500");
		charWidths.put("%", "833");
		charWidths.put("&", "778");
		charWidths.put("'", "214");
		charWidths.put("(", "333");
		charWidths.put(")", "333");
		charWidths.put("*", "500");
		// The signs +, <, = and > share 675 in this table, wider than the 564 they have in
		// Times-Roman.
		charWidths.put("+", "675");
		charWidths.put(",", "250");
		charWidths.put("-", "333");
		charWidths.put(".", "250");
		charWidths.put("/", "278");
		charWidths.put("0", "500");
		charWidths.put("1", "500");
		charWidths.put("2", "500");
		charWidths.put("3", "500");
		charWidths.put("4", "500");
		charWidths.put("5", "500");
		charWidths.put("6", "500");
		charWidths.put("7", "500");
		charWidths.put("8", "500");
		charWidths.put("9", "500");
		charWidths.put(":", "333");
		charWidths.put(";", "333");
		charWidths.put("<", "675");
		charWidths.put("=", "675");
		charWidths.put(">", "675");
		charWidths.put("?", "500");
		charWidths.put("@", "920");
		charWidths.put("A", "611");
		charWidths.put("B", "611");
		charWidths.put("C", "667");
		charWidths.put("D", "722");
		charWidths.put("E", "611");
		charWidths.put("F", "611");
		charWidths.put("G", "722");
		charWidths.put("H", "722");
		charWidths.put("I", "333");
		charWidths.put("J", "444");
		charWidths.put("K", "667");
		charWidths.put("L", "556");
		charWidths.put("M", "833");
		charWidths.put("N", "667");
		charWidths.put("O", "722");
		charWidths.put("P", "611");
		charWidths.put("Q", "722");
		charWidths.put("R", "611");
		charWidths.put("S", "500");
		charWidths.put("T", "556");
		charWidths.put("U", "722");
		charWidths.put("V", "611");
		charWidths.put("W", "833");
		charWidths.put("X", "611");
		charWidths.put("Y", "556");
		charWidths.put("Z", "556");
		charWidths.put("[", "389");
		charWidths.put("\\", "278");
		charWidths.put("]", "389");
		charWidths.put("^", "422");
		charWidths.put("_", "500");
		charWidths.put("`", "333");
		// "the" in this table is 278 + 500 + 444 = 1222 units, the same total as in Times-Roman,
		// so it also measures 14.664 at 12 points.
		charWidths.put("a", "500");
		charWidths.put("b", "500");
		charWidths.put("c", "444");
		charWidths.put("d", "500");
		charWidths.put("e", "444");
		charWidths.put("f", "278");
		charWidths.put("g", "500");
		charWidths.put("h", "500");
		charWidths.put("i", "278");
		charWidths.put("j", "278");
		charWidths.put("k", "444");
		charWidths.put("l", "278");
		charWidths.put("m", "722");
		charWidths.put("n", "500");
		charWidths.put("o", "500");
		charWidths.put("p", "500");
		charWidths.put("q", "500");
		charWidths.put("r", "389");
		charWidths.put("s", "389");
		charWidths.put("t", "278");
		charWidths.put("u", "500");
		charWidths.put("v", "444");
		charWidths.put("w", "667");
		charWidths.put("x", "444");
		charWidths.put("y", "444");
		charWidths.put("z", "389");
		charWidths.put("{", "400");
		charWidths.put("|", "275");
		charWidths.put("}", "400");
		charWidths.put("~", "541");
		charWidths.put("\u20AC", "500");
		charWidths.put("\u201A", "333");
		charWidths.put("\u0192", "500");
		charWidths.put("\u201E", "556");
		charWidths.put("\u2026", "889");
		charWidths.put("\u2020", "500");
		charWidths.put("\u2021", "500");
		charWidths.put("\u02C6", "333");
		charWidths.put("\u2030", "1000");
		charWidths.put("\u0160", "500");
		charWidths.put("\u2039", "333");
		charWidths.put("\u0152", "944");
		charWidths.put("\u017D", "556");
		charWidths.put("\u2018", "333");
		charWidths.put("\u2019", "333");
		charWidths.put("\u201C", "556");
		charWidths.put("\u201D", "556");
		charWidths.put("\u2022", "350");
		charWidths.put("\u2013", "500");
		charWidths.put("\u2014", "889");
		charWidths.put("\u02DC", "333");
		charWidths.put("\u2122", "980");
		charWidths.put("\u0161", "389");
		charWidths.put("\u203A", "333");
		charWidths.put("\u0153", "667");
		charWidths.put("\u017E", "389");
		charWidths.put("\u0178", "556");
		charWidths.put("\u00A0", "250");
		charWidths.put("\u00A1", "389");
		charWidths.put("\u00A2", "500");
		charWidths.put("\u00A3", "500");
		charWidths.put("\u00A4", "500");
		charWidths.put("\u00A5", "500");
		charWidths.put("\u00A6", "275");
		charWidths.put("\u00A7", "500");
		charWidths.put("\u00A8", "333");
		charWidths.put("\u00A9", "760");
		charWidths.put("\u00AA", "276");
		charWidths.put("\u00AB", "500");
		charWidths.put("\u00AC", "675");
		charWidths.put("\u00AD", "333");
		charWidths.put("\u00AE", "760");
		charWidths.put("\u00AF", "333");
		charWidths.put("\u00B0", "400");
		charWidths.put("\u00B1", "675");
		charWidths.put("\u00B2", "300");
		charWidths.put("\u00B3", "300");
		charWidths.put("\u00B4", "333");
		charWidths.put("\u00B5", "500");
		charWidths.put("\u00B6", "523");
		charWidths.put("\u00B7", "250");
		charWidths.put("\u00B8", "333");
		charWidths.put("\u00B9", "300");
		charWidths.put("\u00BA", "310");
		charWidths.put("\u00BB", "500");
		charWidths.put("\u00BC", "750");
		charWidths.put("\u00BD", "750");
		charWidths.put("\u00BE", "750");
		charWidths.put("\u00BF", "500");
		charWidths.put("\u00C0", "611");
		charWidths.put("\u00C1", "611");
		charWidths.put("\u00C2", "611");
		charWidths.put("\u00C3", "611");
		charWidths.put("\u00C4", "611");
		charWidths.put("\u00C5", "611");
		charWidths.put("\u00C6", "889");
		charWidths.put("\u00C7", "667");
		charWidths.put("\u00C8", "611");
		charWidths.put("\u00C9", "611");
		charWidths.put("\u00CA", "611");
		charWidths.put("\u00CB", "611");
		charWidths.put("\u00CC", "333");
		charWidths.put("\u00CD", "333");
		charWidths.put("\u00CE", "333");
		charWidths.put("\u00CF", "333");
		charWidths.put("\u00D0", "722");
		charWidths.put("\u00D1", "667");
		charWidths.put("\u00D2", "722");
		charWidths.put("\u00D3", "722");
		charWidths.put("\u00D4", "722");
		charWidths.put("\u00D5", "722");
		charWidths.put("\u00D6", "722");
		charWidths.put("\u00D7", "675");
		charWidths.put("\u00D8", "722");
		charWidths.put("\u00D9", "722");
		charWidths.put("\u00DA", "722");
		charWidths.put("\u00DB", "722");
		charWidths.put("\u00DC", "722");
		charWidths.put("\u00DD", "556");
		charWidths.put("\u00DE", "611");
		charWidths.put("\u00DF", "500");
		charWidths.put("\u00E0", "500");
		charWidths.put("\u00E1", "500");
		charWidths.put("\u00E2", "500");
		charWidths.put("\u00E3", "500");
		charWidths.put("\u00E4", "500");
		charWidths.put("\u00E5", "500");
		charWidths.put("\u00E6", "667");
		charWidths.put("\u00E7", "444");
		charWidths.put("\u00E8", "444");
		charWidths.put("\u00E9", "444");
		charWidths.put("\u00EA", "444");
		charWidths.put("\u00EB", "444");
		charWidths.put("\u00EC", "278");
		charWidths.put("\u00ED", "278");
		charWidths.put("\u00EE", "278");
		charWidths.put("\u00EF", "278");
		charWidths.put("\u00F0", "500");
		charWidths.put("\u00F1", "500");
		charWidths.put("\u00F2", "500");
		charWidths.put("\u00F3", "500");
		charWidths.put("\u00F4", "500");
		charWidths.put("\u00F5", "500");
		charWidths.put("\u00F6", "500");
		charWidths.put("\u00F7", "675");
		charWidths.put("\u00F8", "500");
		charWidths.put("\u00F9", "500");
		charWidths.put("\u00FA", "500");
		charWidths.put("\u00FB", "500");
		charWidths.put("\u00FC", "500");
		charWidths.put("\u00FD", "444");
		charWidths.put("\u00FE", "500");
		charWidths.put("\u00FF", "444");
		charWidths.put("\u25AA", "350");
		charWidths.put("\u25E6", "350");
		// Reached from the "serif-italic" and "timesnewroman-italic" substitution keys.
		BaseFontsCharactersTable.put("Times-Italic", charWidths.clone());
		charWidths = new Hashtable();
		// Times-BoldItalic widths begin here. This table is reached only from "serif-bolditalic"
		// and "timesnewroman-bolditalic"; for a bold italic view in any other unmapped family,
		// getFontSubstitutionName picks Helvetica-BoldOblique instead.
		charWidths.put(" ", "250");
		charWidths.put("!", "389");
		charWidths.put("\"", "555");
		charWidths.put("#", "500");
		charWidths.put("$", "500");
		charWidths.put("%", "833");
		charWidths.put("&", "778");
		charWidths.put("'", "278");
		charWidths.put("(", "333");
		charWidths.put(")", "333");
		charWidths.put("*", "500");
		charWidths.put("+", "570");
		charWidths.put(",", "250");
		charWidths.put("-", "333");
		charWidths.put(".", "250");
		charWidths.put("/", "278");
		charWidths.put("0", "500");
		charWidths.put("1", "500");
		charWidths.put("2", "500");
		charWidths.put("3", "500");
		charWidths.put("4", "500");
		charWidths.put("5", "500");
		charWidths.put("6", "500");
		charWidths.put("7", "500");
		charWidths.put("8", "500");
		charWidths.put("9", "500");
		charWidths.put(":", "333");
		charWidths.put(";", "333");
		charWidths.put("<", "570");
		charWidths.put("=", "570");
		charWidths.put(">", "570");
		charWidths.put("?", "500");
		charWidths.put("@", "832");
		charWidths.put("A", "667");
		charWidths.put("B", "667");
		charWidths.put("C", "667");
		charWidths.put("D", "722");
		charWidths.put("E", "667");
		charWidths.put("F", "667");
		charWidths.put("G", "722");
		charWidths.put("H", "778");
		charWidths.put("I", "389");
		charWidths.put("J", "500");
		charWidths.put("K", "667");
		charWidths.put("L", "611");
		charWidths.put("M", "889");
		charWidths.put("N", "722");
		charWidths.put("O", "722");
		charWidths.put("P", "611");
		charWidths.put("Q", "722");
		charWidths.put("R", "667");
		charWidths.put("S", "556");
		charWidths.put("T", "611");
		charWidths.put("U", "722");
		charWidths.put("V", "667");
		charWidths.put("W", "889");
		charWidths.put("X", "667");
		charWidths.put("Y", "611");
		charWidths.put("Z", "611");
		charWidths.put("[", "333");
		charWidths.put("\\", "278");
		charWidths.put("]", "333");
		charWidths.put("^", "570");
		charWidths.put("_", "500");
		charWidths.put("`", "333");
		charWidths.put("a", "500");
		charWidths.put("b", "500");
		charWidths.put("c", "444");
		charWidths.put("d", "500");
		charWidths.put("e", "444");
		charWidths.put("f", "333");
		charWidths.put("g", "500");
		charWidths.put("h", "556");
		charWidths.put("i", "278");
		charWidths.put("j", "278");
		charWidths.put("k", "500");
		charWidths.put("l", "278");
		charWidths.put("m", "778");
		charWidths.put("n", "556");
		charWidths.put("o", "500");
		charWidths.put("p", "500");
		charWidths.put("q", "500");
		charWidths.put("r", "389");
		charWidths.put("s", "389");
		charWidths.put("t", "278");
		charWidths.put("u", "556");
		charWidths.put("v", "444");
		charWidths.put("w", "667");
		charWidths.put("x", "500");
		charWidths.put("y", "444");
		charWidths.put("z", "389");
		charWidths.put("{", "348");
		charWidths.put("|", "220");
		charWidths.put("}", "348");
		charWidths.put("~", "570");
		charWidths.put("\u20AC", "500");
		charWidths.put("\u201A", "333");
		charWidths.put("\u0192", "500");
		charWidths.put("\u201E", "500");
		charWidths.put("\u2026", "1000");
		charWidths.put("\u2020", "500");
		charWidths.put("\u2021", "500");
		charWidths.put("\u02C6", "333");
		charWidths.put("\u2030", "1000");
		charWidths.put("\u0160", "556");
		charWidths.put("\u2039", "333");
		charWidths.put("\u0152", "944");
		charWidths.put("\u017D", "611");
		charWidths.put("\u2018", "333");
		charWidths.put("\u2019", "333");
		charWidths.put("\u201C", "500");
		charWidths.put("\u201D", "500");
		charWidths.put("\u2022", "350");
		charWidths.put("\u2013", "500");
		charWidths.put("\u2014", "1000");
		charWidths.put("\u02DC", "333");
		charWidths.put("\u2122", "1000");
		charWidths.put("\u0161", "389");
		charWidths.put("\u203A", "333");
		charWidths.put("\u0153", "722");
		charWidths.put("\u017E", "389");
		charWidths.put("\u0178", "611");
		charWidths.put("\u00A0", "250");
		charWidths.put("\u00A1", "389");
		charWidths.put("\u00A2", "500");
		charWidths.put("\u00A3", "500");
		charWidths.put("\u00A4", "500");
		charWidths.put("\u00A5", "500");
		charWidths.put("\u00A6", "220");
		charWidths.put("\u00A7", "500");
		charWidths.put("\u00A8", "333");
		charWidths.put("\u00A9", "747");
		charWidths.put("\u00AA", "266");
		charWidths.put("\u00AB", "500");
		charWidths.put("\u00AC", "606");
		charWidths.put("\u00AD", "333");
		charWidths.put("\u00AE", "747");
		charWidths.put("\u00AF", "333");
		charWidths.put("\u00B0", "400");
		charWidths.put("\u00B1", "570");
		charWidths.put("\u00B2", "300");
		charWidths.put("\u00B3", "300");
		charWidths.put("\u00B4", "333");
		charWidths.put("\u00B5", "576");
		charWidths.put("\u00B6", "500");
		charWidths.put("\u00B7", "250");
		charWidths.put("\u00B8", "333");
		charWidths.put("\u00B9", "300");
		charWidths.put("\u00BA", "300");
		charWidths.put("\u00BB", "500");
		charWidths.put("\u00BC", "750");
		charWidths.put("\u00BD", "750");
		charWidths.put("\u00BE", "750");
		charWidths.put("\u00BF", "500");
		charWidths.put("\u00C0", "667");
		charWidths.put("\u00C1", "667");
		charWidths.put("\u00C2", "667");
		charWidths.put("\u00C3", "667");
		charWidths.put("\u00C4", "667");
		charWidths.put("\u00C5", "667");
		charWidths.put("\u00C6", "944");
		charWidths.put("\u00C7", "667");
		charWidths.put("\u00C8", "667");
		charWidths.put("\u00C9", "667");
		charWidths.put("\u00CA", "667");
		charWidths.put("\u00CB", "667");
		charWidths.put("\u00CC", "389");
		charWidths.put("\u00CD", "389");
		charWidths.put("\u00CE", "389");
		charWidths.put("\u00CF", "389");
		charWidths.put("\u00D0", "722");
		charWidths.put("\u00D1", "722");
		charWidths.put("\u00D2", "722");
		charWidths.put("\u00D3", "722");
		charWidths.put("\u00D4", "722");
		charWidths.put("\u00D5", "722");
		charWidths.put("\u00D6", "722");
		charWidths.put("\u00D7", "570");
		charWidths.put("\u00D8", "722");
		charWidths.put("\u00D9", "722");
		charWidths.put("\u00DA", "722");
		charWidths.put("\u00DB", "722");
		charWidths.put("\u00DC", "722");
		charWidths.put("\u00DD", "611");
		charWidths.put("\u00DE", "611");
		charWidths.put("\u00DF", "500");
		charWidths.put("\u00E0", "500");
		charWidths.put("\u00E1", "500");
		charWidths.put("\u00E2", "500");
		charWidths.put("\u00E3", "500");
		charWidths.put("\u00E4", "500");
		charWidths.put("\u00E5", "500");
		charWidths.put("\u00E6", "722");
		charWidths.put("\u00E7", "444");
		charWidths.put("\u00E8", "444");
		charWidths.put("\u00E9", "444");
		charWidths.put("\u00EA", "444");
		charWidths.put("\u00EB", "444");
		charWidths.put("\u00EC", "278");
		charWidths.put("\u00ED", "278");
		charWidths.put("\u00EE", "278");
		charWidths.put("\u00EF", "278");
		charWidths.put("\u00F0", "500");
		charWidths.put("\u00F1", "556");
		charWidths.put("\u00F2", "500");
		charWidths.put("\u00F3", "500");
		charWidths.put("\u00F4", "500");
		charWidths.put("\u00F5", "500");
		charWidths.put("\u00F6", "500");
		charWidths.put("\u00F7", "570");
		charWidths.put("\u00F8", "500");
		charWidths.put("\u00F9", "556");
		charWidths.put("\u00FA", "556");
		charWidths.put("\u00FB", "556");
		charWidths.put("\u00FC", "556");
		charWidths.put("\u00FD", "444");
		charWidths.put("\u00FE", "500");
		charWidths.put("\u00FF", "444");
		charWidths.put("\u25AA", "350");
		charWidths.put("\u25E6", "350");
		// Stored under "Times-BoldItalic", the value both bold-italic Times keys map to.
		BaseFontsCharactersTable.put("Times-BoldItalic", charWidths.clone());
		charWidths = new Hashtable();
		// Helvetica widths. This is the table used for any view whose family has no key in
		// fontsSubstitutionMap and that is neither bold nor italic, such as "Dialog" or
		// "SansSerif". A space is 278 here, so ten spaces at 10 points measure 27.8.
		charWidths.put(" ", "278");
		charWidths.put("!", "278");
		charWidths.put("\"", "355");
		charWidths.put("#", "556");
		charWidths.put("$", "556");
		charWidths.put("%", "889");
		charWidths.put("&", "667");
		charWidths.put("'", "191");
		charWidths.put("(", "333");
		charWidths.put(")", "333");
		charWidths.put("*", "389");
		charWidths.put("+", "584");
		charWidths.put(",", "278");
		charWidths.put("-", "333");
		charWidths.put(".", "278");
		charWidths.put("/", "278");
		charWidths.put("0", "556");
		charWidths.put("1", "556");
		charWidths.put("2", "556");
		charWidths.put("3", "556");
		charWidths.put("4", "556");
		charWidths.put("5", "556");
		charWidths.put("6", "556");
		charWidths.put("7", "556");
		charWidths.put("8", "556");
		charWidths.put("9", "556");
		charWidths.put(":", "278");
		charWidths.put(";", "278");
		charWidths.put("<", "584");
		charWidths.put("=", "584");
		charWidths.put(">", "584");
		charWidths.put("?", "556");
		// A width may exceed 1000, so one glyph can be wider than the font size: "@" at 10 points
		// measures 10.15.
		charWidths.put("@", "1015");
		charWidths.put("A", "667");
		charWidths.put("B", "667");
		charWidths.put("C", "722");
		charWidths.put("D", "722");
		charWidths.put("E", "667");
		charWidths.put("F", "611");
		charWidths.put("G", "778");
		charWidths.put("H", "722");
		charWidths.put("I", "278");
		charWidths.put("J", "500");
		charWidths.put("K", "667");
		charWidths.put("L", "556");
		charWidths.put("M", "833");
		charWidths.put("N", "722");
		charWidths.put("O", "778");
		charWidths.put("P", "667");
		charWidths.put("Q", "778");
		charWidths.put("R", "722");
		charWidths.put("S", "667");
		charWidths.put("T", "611");
		charWidths.put("U", "722");
		charWidths.put("V", "667");
		charWidths.put("W", "944");
		charWidths.put("X", "667");
		charWidths.put("Y", "667");
		charWidths.put("Z", "611");
		charWidths.put("[", "278");
		charWidths.put("\\", "278");
		charWidths.put("]", "278");
		charWidths.put("^", "469");
		charWidths.put("_", "556");
		charWidths.put("`", "333");
		charWidths.put("a", "556");
		charWidths.put("b", "556");
		charWidths.put("c", "500");
		charWidths.put("d", "556");
		charWidths.put("e", "556");
		charWidths.put("f", "278");
		charWidths.put("g", "556");
		charWidths.put("h", "556");
		// The narrow letters i, j and l are 222 here, so "ill" at 10 points measures 666 × 0.001 ×
		// 10 = 6.66.
		charWidths.put("i", "222");
		charWidths.put("j", "222");
		charWidths.put("k", "500");
		charWidths.put("l", "222");
		charWidths.put("m", "833");
		charWidths.put("n", "556");
		charWidths.put("o", "556");
		charWidths.put("p", "556");
		charWidths.put("q", "556");
		charWidths.put("r", "333");
		charWidths.put("s", "500");
		charWidths.put("t", "278");
		charWidths.put("u", "556");
		charWidths.put("v", "500");
		charWidths.put("w", "722");
		charWidths.put("x", "500");
		charWidths.put("y", "500");
		charWidths.put("z", "500");
		charWidths.put("{", "334");
		charWidths.put("|", "260");
		charWidths.put("}", "334");
		charWidths.put("~", "584");
		charWidths.put("\u20AC", "556");
		charWidths.put("\u201A", "222");
		charWidths.put("\u0192", "556");
		charWidths.put("\u201E", "333");
		charWidths.put("\u2026", "1000");
		charWidths.put("\u2020", "556");
		charWidths.put("\u2021", "556");
		charWidths.put("\u02C6", "333");
		charWidths.put("\u2030", "1000");
		charWidths.put("\u0160", "667");
		charWidths.put("\u2039", "333");
		charWidths.put("\u0152", "1000");
		charWidths.put("\u017D", "611");
		charWidths.put("\u2018", "222");
		charWidths.put("\u2019", "222");
		charWidths.put("\u201C", "333");
		charWidths.put("\u201D", "333");
		charWidths.put("\u2022", "350");
		charWidths.put("\u2013", "556");
		charWidths.put("\u2014", "1000");
		charWidths.put("\u02DC", "333");
		charWidths.put("\u2122", "1000");
		charWidths.put("\u0161", "500");
		charWidths.put("\u203A", "333");
		charWidths.put("\u0153", "944");
		charWidths.put("\u017E", "500");
		charWidths.put("\u0178", "667");
		charWidths.put("\u00A0", "278");
		charWidths.put("\u00A1", "333");
		charWidths.put("\u00A2", "556");
		charWidths.put("\u00A3", "556");
		charWidths.put("\u00A4", "556");
		charWidths.put("\u00A5", "556");
		charWidths.put("\u00A6", "260");
		charWidths.put("\u00A7", "556");
		charWidths.put("\u00A8", "333");
		charWidths.put("\u00A9", "737");
		charWidths.put("\u00AA", "370");
		charWidths.put("\u00AB", "556");
		charWidths.put("\u00AC", "584");
		charWidths.put("\u00AD", "333");
		charWidths.put("\u00AE", "737");
		charWidths.put("\u00AF", "333");
		charWidths.put("\u00B0", "400");
		charWidths.put("\u00B1", "584");
		charWidths.put("\u00B2", "333");
		charWidths.put("\u00B3", "333");
		charWidths.put("\u00B4", "333");
		charWidths.put("\u00B5", "556");
		charWidths.put("\u00B6", "537");
		charWidths.put("\u00B7", "278");
		charWidths.put("\u00B8", "333");
		charWidths.put("\u00B9", "333");
		charWidths.put("\u00BA", "365");
		charWidths.put("\u00BB", "556");
		charWidths.put("\u00BC", "834");
		charWidths.put("\u00BD", "834");
		charWidths.put("\u00BE", "834");
		charWidths.put("\u00BF", "611");
		charWidths.put("\u00C0", "667");
		charWidths.put("\u00C1", "667");
		charWidths.put("\u00C2", "667");
		charWidths.put("\u00C3", "667");
		charWidths.put("\u00C4", "667");
		charWidths.put("\u00C5", "667");
		charWidths.put("\u00C6", "1000");
		charWidths.put("\u00C7", "722");
		charWidths.put("\u00C8", "667");
		charWidths.put("\u00C9", "667");
		charWidths.put("\u00CA", "667");
		charWidths.put("\u00CB", "667");
		charWidths.put("\u00CC", "278");
		charWidths.put("\u00CD", "278");
		charWidths.put("\u00CE", "278");
		charWidths.put("\u00CF", "278");
		charWidths.put("\u00D0", "722");
		charWidths.put("\u00D1", "722");
		charWidths.put("\u00D2", "778");
		charWidths.put("\u00D3", "778");
		charWidths.put("\u00D4", "778");
		charWidths.put("\u00D5", "778");
		charWidths.put("\u00D6", "778");
		charWidths.put("\u00D7", "584");
		charWidths.put("\u00D8", "778");
		charWidths.put("\u00D9", "722");
		charWidths.put("\u00DA", "722");
		charWidths.put("\u00DB", "722");
		charWidths.put("\u00DC", "722");
		charWidths.put("\u00DD", "667");
		charWidths.put("\u00DE", "667");
		charWidths.put("\u00DF", "611");
		charWidths.put("\u00E0", "556");
		charWidths.put("\u00E1", "556");
		charWidths.put("\u00E2", "556");
		charWidths.put("\u00E3", "556");
		charWidths.put("\u00E4", "556");
		charWidths.put("\u00E5", "556");
		charWidths.put("\u00E6", "889");
		charWidths.put("\u00E7", "500");
		charWidths.put("\u00E8", "556");
		charWidths.put("\u00E9", "556");
		charWidths.put("\u00EA", "556");
		charWidths.put("\u00EB", "556");
		charWidths.put("\u00EC", "278");
		charWidths.put("\u00ED", "278");
		charWidths.put("\u00EE", "278");
		charWidths.put("\u00EF", "278");
		charWidths.put("\u00F0", "556");
		charWidths.put("\u00F1", "556");
		charWidths.put("\u00F2", "556");
		charWidths.put("\u00F3", "556");
		charWidths.put("\u00F4", "556");
		charWidths.put("\u00F5", "556");
		charWidths.put("\u00F6", "556");
		charWidths.put("\u00F7", "584");
		charWidths.put("\u00F8", "611");
		charWidths.put("\u00F9", "556");
		charWidths.put("\u00FA", "556");
		charWidths.put("\u00FB", "556");
		charWidths.put("\u00FC", "556");
		charWidths.put("\u00FD", "500");
		charWidths.put("\u00FE", "556");
		charWidths.put("\u00FF", "500");
		charWidths.put("\u25AA", "350");
		charWidths.put("\u25E6", "350");
		// Stored under "Helvetica", the value for "arial" and the plain fallback name.
		BaseFontsCharactersTable.put("Helvetica", charWidths.clone());
		charWidths = new Hashtable();
		// Helvetica-Bold widths, the fallback for any unmapped family whose view is bold but not
		// italic. For comparison, "b" is 611 here against 556 in Helvetica.
		charWidths.put(" ", "278");
		charWidths.put("!", "333");
		charWidths.put("\"", "474");
		charWidths.put("#", "556");
		charWidths.put("$", "556");
		charWidths.put("%", "889");
		charWidths.put("&", "722");
		charWidths.put("'", "238");
		charWidths.put("(", "333");
		charWidths.put(")", "333");
		charWidths.put("*", "389");
		charWidths.put("+", "584");
		charWidths.put(",", "278");
		charWidths.put("-", "333");
		charWidths.put(".", "278");
		charWidths.put("/", "278");
		charWidths.put("0", "556");
		charWidths.put("1", "556");
		charWidths.put("2", "556");
		charWidths.put("3", "556");
		charWidths.put("4", "556");
		charWidths.put("5", "556");
		charWidths.put("6", "556");
		charWidths.put("7", "556");
		charWidths.put("8", "556");
		charWidths.put("9", "556");
		charWidths.put(":", "333");
		charWidths.put(";", "333");
		charWidths.put("<", "584");
		charWidths.put("=", "584");
		charWidths.put(">", "584");
		charWidths.put("?", "611");
		charWidths.put("@", "975");
		charWidths.put("A", "722");
		charWidths.put("B", "722");
		charWidths.put("C", "722");
		charWidths.put("D", "722");
		charWidths.put("E", "667");
		charWidths.put("F", "611");
		charWidths.put("G", "778");
		charWidths.put("H", "722");
		charWidths.put("I", "278");
		charWidths.put("J", "556");
		charWidths.put("K", "722");
		charWidths.put("L", "611");
		charWidths.put("M", "833");
		charWidths.put("N", "722");
		charWidths.put("O", "778");
		charWidths.put("P", "667");
		charWidths.put("Q", "778");
		charWidths.put("R", "722");
		charWidths.put("S", "667");
		charWidths.put("T", "611");
		charWidths.put("U", "722");
		charWidths.put("V", "667");
		charWidths.put("W", "944");
		charWidths.put("X", "667");
		charWidths.put("Y", "667");
		charWidths.put("Z", "611");
		charWidths.put("[", "333");
		charWidths.put("\\", "278");
		charWidths.put("]", "333");
		charWidths.put("^", "584");
		charWidths.put("_", "556");
		charWidths.put("`", "333");
		// "the" in Helvetica-Bold is 333 + 611 + 556 = 1500 units, or 15.0 at 10 points.
		charWidths.put("a", "556");
		charWidths.put("b", "611");
		charWidths.put("c", "556");
		charWidths.put("d", "611");
		charWidths.put("e", "556");
		charWidths.put("f", "333");
		charWidths.put("g", "611");
		charWidths.put("h", "611");
		charWidths.put("i", "278");
		charWidths.put("j", "278");
		charWidths.put("k", "556");
		charWidths.put("l", "278");
		charWidths.put("m", "889");
		charWidths.put("n", "611");
		charWidths.put("o", "611");
		charWidths.put("p", "611");
		charWidths.put("q", "611");
		charWidths.put("r", "389");
		charWidths.put("s", "556");
		charWidths.put("t", "333");
		charWidths.put("u", "611");
		charWidths.put("v", "556");
		charWidths.put("w", "778");
		charWidths.put("x", "556");
		charWidths.put("y", "556");
		charWidths.put("z", "500");
		charWidths.put("{", "389");
		charWidths.put("|", "280");
		charWidths.put("}", "389");
		charWidths.put("~", "584");
		charWidths.put("\u20AC", "556");
		charWidths.put("\u201A", "278");
		charWidths.put("\u0192", "556");
		charWidths.put("\u201E", "500");
		charWidths.put("\u2026", "1000");
		charWidths.put("\u2020", "556");
		charWidths.put("\u2021", "556");
		charWidths.put("\u02C6", "333");
		charWidths.put("\u2030", "1000");
		charWidths.put("\u0160", "667");
		charWidths.put("\u2039", "333");
		charWidths.put("\u0152", "1000");
		charWidths.put("\u017D", "611");
		charWidths.put("\u2018", "278");
		charWidths.put("\u2019", "278");
		charWidths.put("\u201C", "500");
		charWidths.put("\u201D", "500");
		charWidths.put("\u2022", "350");
		charWidths.put("\u2013", "556");
		charWidths.put("\u2014", "1000");
		charWidths.put("\u02DC", "333");
		charWidths.put("\u2122", "1000");
		charWidths.put("\u0161", "556");
		charWidths.put("\u203A", "333");
		charWidths.put("\u0153", "944");
		charWidths.put("\u017E", "500");
		charWidths.put("\u0178", "667");
		charWidths.put("\u00A0", "278");
		charWidths.put("\u00A1", "333");
		charWidths.put("\u00A2", "556");
		charWidths.put("\u00A3", "556");
		charWidths.put("\u00A4", "556");
		charWidths.put("\u00A5", "556");
		charWidths.put("\u00A6", "280");
		charWidths.put("\u00A7", "556");
		charWidths.put("\u00A8", "333");
		charWidths.put("\u00A9", "737");
		charWidths.put("\u00AA", "370");
		charWidths.put("\u00AB", "556");
		charWidths.put("\u00AC", "584");
		charWidths.put("\u00AD", "333");
		charWidths.put("\u00AE", "737");
		charWidths.put("\u00AF", "333");
		charWidths.put("\u00B0", "400");
		charWidths.put("\u00B1", "584");
		charWidths.put("\u00B2", "333");
		charWidths.put("\u00B3", "333");
		charWidths.put("\u00B4", "333");
		charWidths.put("\u00B5", "611");
		charWidths.put("\u00B6", "556");
		charWidths.put("\u00B7", "278");
		charWidths.put("\u00B8", "333");
		charWidths.put("\u00B9", "333");
		charWidths.put("\u00BA", "365");
		charWidths.put("\u00BB", "556");
		charWidths.put("\u00BC", "834");
		charWidths.put("\u00BD", "834");
		charWidths.put("\u00BE", "834");
		charWidths.put("\u00BF", "611");
		charWidths.put("\u00C0", "722");
		charWidths.put("\u00C1", "722");
		charWidths.put("\u00C2", "722");
		charWidths.put("\u00C3", "722");
		charWidths.put("\u00C4", "722");
		charWidths.put("\u00C5", "722");
		charWidths.put("\u00C6", "1000");
		charWidths.put("\u00C7", "722");
		charWidths.put("\u00C8", "667");
		charWidths.put("\u00C9", "667");
		charWidths.put("\u00CA", "667");
		charWidths.put("\u00CB", "667");
		charWidths.put("\u00CC", "278");
		charWidths.put("\u00CD", "278");
		charWidths.put("\u00CE", "278");
		charWidths.put("\u00CF", "278");
		charWidths.put("\u00D0", "722");
		charWidths.put("\u00D1", "722");
		charWidths.put("\u00D2", "778");
		charWidths.put("\u00D3", "778");
		charWidths.put("\u00D4", "778");
		charWidths.put("\u00D5", "778");
		charWidths.put("\u00D6", "778");
		charWidths.put("\u00D7", "584");
		charWidths.put("\u00D8", "778");
		charWidths.put("\u00D9", "722");
		charWidths.put("\u00DA", "722");
		charWidths.put("\u00DB", "722");
		charWidths.put("\u00DC", "722");
		charWidths.put("\u00DD", "667");
		charWidths.put("\u00DE", "667");
		charWidths.put("\u00DF", "611");
		charWidths.put("\u00E0", "556");
		charWidths.put("\u00E1", "556");
		charWidths.put("\u00E2", "556");
		charWidths.put("\u00E3", "556");
		charWidths.put("\u00E4", "556");
		charWidths.put("\u00E5", "556");
		charWidths.put("\u00E6", "889");
		charWidths.put("\u00E7", "556");
		charWidths.put("\u00E8", "556");
		charWidths.put("\u00E9", "556");
		charWidths.put("\u00EA", "556");
		charWidths.put("\u00EB", "556");
		charWidths.put("\u00EC", "278");
		charWidths.put("\u00ED", "278");
		charWidths.put("\u00EE", "278");
		charWidths.put("\u00EF", "278");
		charWidths.put("\u00F0", "611");
		charWidths.put("\u00F1", "611");
		charWidths.put("\u00F2", "611");
		charWidths.put("\u00F3", "611");
		charWidths.put("\u00F4", "611");
		charWidths.put("\u00F5", "611");
		charWidths.put("\u00F6", "611");
		charWidths.put("\u00F7", "584");
		charWidths.put("\u00F8", "611");
		charWidths.put("\u00F9", "611");
		charWidths.put("\u00FA", "611");
		charWidths.put("\u00FB", "611");
		charWidths.put("\u00FC", "611");
		charWidths.put("\u00FD", "556");
		charWidths.put("\u00FE", "611");
		charWidths.put("\u00FF", "556");
		charWidths.put("\u25AA", "350");
		charWidths.put("\u25E6", "350");
		// Stored under "Helvetica-Bold", the value for "arial-bold" and for the bold fallback.
		BaseFontsCharactersTable.put("Helvetica-Bold", charWidths.clone());
		charWidths = new Hashtable();
		// Helvetica-Oblique widths. The sample entries equal the upright Helvetica ones, for
		// example "a" 556, "i" 222 and "@" 1015, so a slanted run and an upright run of the same
		// text measure alike there.
		charWidths.put(" ", "278");
		charWidths.put("!", "278");
		charWidths.put("\"", "355");
		charWidths.put("#", "556");
		charWidths.put("$", "556");
		charWidths.put("%", "889");
		charWidths.put("&", "667");
		charWidths.put("'", "191");
		charWidths.put("(", "333");
		charWidths.put(")", "333");
		charWidths.put("*", "389");
		charWidths.put("+", "584");
		charWidths.put(",", "278");
		charWidths.put("-", "333");
		charWidths.put(".", "278");
		charWidths.put("/", "278");
		charWidths.put("0", "556");
		charWidths.put("1", "556");
		charWidths.put("2", "556");
		charWidths.put("3", "556");
		charWidths.put("4", "556");
		charWidths.put("5", "556");
		charWidths.put("6", "556");
		charWidths.put("7", "556");
		charWidths.put("8", "556");
		charWidths.put("9", "556");
		charWidths.put(":", "278");
		charWidths.put(";", "278");
		charWidths.put("<", "584");
		charWidths.put("=", "584");
		charWidths.put(">", "584");
		charWidths.put("?", "556");
		charWidths.put("@", "1015");
		charWidths.put("A", "667");
		charWidths.put("B", "667");
		charWidths.put("C", "722");
		charWidths.put("D", "722");
		charWidths.put("E", "667");
		charWidths.put("F", "611");
		charWidths.put("G", "778");
		charWidths.put("H", "722");
		charWidths.put("I", "278");
		charWidths.put("J", "500");
		charWidths.put("K", "667");
		charWidths.put("L", "556");
		charWidths.put("M", "833");
		charWidths.put("N", "722");
		charWidths.put("O", "778");
		charWidths.put("P", "667");
		charWidths.put("Q", "778");
		charWidths.put("R", "722");
		charWidths.put("S", "667");
		charWidths.put("T", "611");
		charWidths.put("U", "722");
		charWidths.put("V", "667");
		charWidths.put("W", "944");
		charWidths.put("X", "667");
		charWidths.put("Y", "667");
		charWidths.put("Z", "611");
		charWidths.put("[", "278");
		charWidths.put("\\", "278");
		charWidths.put("]", "278");
		charWidths.put("^", "469");
		charWidths.put("_", "556");
		charWidths.put("`", "333");
		charWidths.put("a", "556");
		charWidths.put("b", "556");
		charWidths.put("c", "500");
		charWidths.put("d", "556");
		charWidths.put("e", "556");
		charWidths.put("f", "278");
		charWidths.put("g", "556");
		charWidths.put("h", "556");
		charWidths.put("i", "222");
		charWidths.put("j", "222");
		charWidths.put("k", "500");
		charWidths.put("l", "222");
		charWidths.put("m", "833");
		charWidths.put("n", "556");
		charWidths.put("o", "556");
		charWidths.put("p", "556");
		charWidths.put("q", "556");
		charWidths.put("r", "333");
		charWidths.put("s", "500");
		charWidths.put("t", "278");
		charWidths.put("u", "556");
		charWidths.put("v", "500");
		charWidths.put("w", "722");
		charWidths.put("x", "500");
		charWidths.put("y", "500");
		charWidths.put("z", "500");
		charWidths.put("{", "334");
		charWidths.put("|", "260");
		charWidths.put("}", "334");
		charWidths.put("~", "584");
		charWidths.put("\u20AC", "556");
		charWidths.put("\u201A", "222");
		charWidths.put("\u0192", "556");
		charWidths.put("\u201E", "333");
		charWidths.put("\u2026", "1000");
		charWidths.put("\u2020", "556");
		charWidths.put("\u2021", "556");
		charWidths.put("\u02C6", "333");
		charWidths.put("\u2030", "1000");
		charWidths.put("\u0160", "667");
		charWidths.put("\u2039", "333");
		charWidths.put("\u0152", "1000");
		charWidths.put("\u017D", "611");
		charWidths.put("\u2018", "222");
		charWidths.put("\u2019", "222");
		charWidths.put("\u201C", "333");
		charWidths.put("\u201D", "333");
		charWidths.put("\u2022", "350");
		charWidths.put("\u2013", "556");
		charWidths.put("\u2014", "1000");
		charWidths.put("\u02DC", "333");
		charWidths.put("\u2122", "1000");
		charWidths.put("\u0161", "500");
		charWidths.put("\u203A", "333");
		charWidths.put("\u0153", "944");
		charWidths.put("\u017E", "500");
		charWidths.put("\u0178", "667");
		charWidths.put("\u00A0", "278");
		charWidths.put("\u00A1", "333");
		charWidths.put("\u00A2", "556");
		charWidths.put("\u00A3", "556");
		charWidths.put("\u00A4", "556");
		charWidths.put("\u00A5", "556");
		charWidths.put("\u00A6", "260");
		charWidths.put("\u00A7", "556");
		charWidths.put("\u00A8", "333");
		charWidths.put("\u00A9", "737");
		charWidths.put("\u00AA", "370");
		charWidths.put("\u00AB", "556");
		charWidths.put("\u00AC", "584");
		charWidths.put("\u00AD", "333");
		charWidths.put("\u00AE", "737");
		charWidths.put("\u00AF", "333");
		charWidths.put("\u00B0", "400");
		charWidths.put("\u00B1", "584");
		charWidths.put("\u00B2", "333");
		charWidths.put("\u00B3", "333");
		charWidths.put("\u00B4", "333");
		charWidths.put("\u00B5", "556");
		charWidths.put("\u00B6", "537");
		charWidths.put("\u00B7", "278");
		charWidths.put("\u00B8", "333");
		charWidths.put("\u00B9", "333");
		charWidths.put("\u00BA", "365");
		charWidths.put("\u00BB", "556");
		charWidths.put("\u00BC", "834");
		charWidths.put("\u00BD", "834");
		charWidths.put("\u00BE", "834");
		charWidths.put("\u00BF", "611");
		charWidths.put("\u00C0", "667");
		charWidths.put("\u00C1", "667");
		charWidths.put("\u00C2", "667");
		charWidths.put("\u00C3", "667");
		charWidths.put("\u00C4", "667");
		charWidths.put("\u00C5", "667");
		charWidths.put("\u00C6", "1000");
		charWidths.put("\u00C7", "722");
		charWidths.put("\u00C8", "667");
		charWidths.put("\u00C9", "667");
		charWidths.put("\u00CA", "667");
		charWidths.put("\u00CB", "667");
		charWidths.put("\u00CC", "278");
		charWidths.put("\u00CD", "278");
		charWidths.put("\u00CE", "278");
		charWidths.put("\u00CF", "278");
		charWidths.put("\u00D0", "722");
		charWidths.put("\u00D1", "722");
		charWidths.put("\u00D2", "778");
		charWidths.put("\u00D3", "778");
		charWidths.put("\u00D4", "778");
		charWidths.put("\u00D5", "778");
		charWidths.put("\u00D6", "778");
		charWidths.put("\u00D7", "584");
		charWidths.put("\u00D8", "778");
		charWidths.put("\u00D9", "722");
		charWidths.put("\u00DA", "722");
		charWidths.put("\u00DB", "722");
		charWidths.put("\u00DC", "722");
		charWidths.put("\u00DD", "667");
		charWidths.put("\u00DE", "667");
		charWidths.put("\u00DF", "611");
		charWidths.put("\u00E0", "556");
		charWidths.put("\u00E1", "556");
		charWidths.put("\u00E2", "556");
		charWidths.put("\u00E3", "556");
		charWidths.put("\u00E4", "556");
		charWidths.put("\u00E5", "556");
		charWidths.put("\u00E6", "889");
		charWidths.put("\u00E7", "500");
		charWidths.put("\u00E8", "556");
		charWidths.put("\u00E9", "556");
		charWidths.put("\u00EA", "556");
		charWidths.put("\u00EB", "556");
		charWidths.put("\u00EC", "278");
		charWidths.put("\u00ED", "278");
		charWidths.put("\u00EE", "278");
		charWidths.put("\u00EF", "278");
		charWidths.put("\u00F0", "556");
		charWidths.put("\u00F1", "556");
		charWidths.put("\u00F2", "556");
		charWidths.put("\u00F3", "556");
		charWidths.put("\u00F4", "556");
		charWidths.put("\u00F5", "556");
		charWidths.put("\u00F6", "556");
		charWidths.put("\u00F7", "584");
		charWidths.put("\u00F8", "611");
		charWidths.put("\u00F9", "556");
		charWidths.put("\u00FA", "556");
		charWidths.put("\u00FB", "556");
		charWidths.put("\u00FC", "556");
		charWidths.put("\u00FD", "500");
		charWidths.put("\u00FE", "556");
		charWidths.put("\u00FF", "500");
		charWidths.put("\u25AA", "350");
		charWidths.put("\u25E6", "350");
		// Stored under "Helvetica-Oblique", which both "arial-italic" and the italic fallback
		// produce.
		BaseFontsCharactersTable.put("Helvetica-Oblique", charWidths.clone());
		charWidths = new Hashtable();
		// Widths for the fallback used when an unmapped family is both bold and italic. Sample
		// entries such as "b" 611 and "?" 611 equal those of Helvetica-Bold.
		charWidths.put(" ", "278");
		charWidths.put("!", "333");
		charWidths.put("\"", "474");
		charWidths.put("#", "556");
		charWidths.put("$", "556");
		charWidths.put("%", "889");
		charWidths.put("&", "722");
		charWidths.put("'", "238");
		charWidths.put("(", "333");
		charWidths.put(")", "333");
		charWidths.put("*", "389");
		charWidths.put("+", "584");
		charWidths.put(",", "278");
		charWidths.put("-", "333");
		charWidths.put(".", "278");
		charWidths.put("/", "278");
		charWidths.put("0", "556");
		charWidths.put("1", "556");
		charWidths.put("2", "556");
		charWidths.put("3", "556");
		charWidths.put("4", "556");
		charWidths.put("5", "556");
		charWidths.put("6", "556");
		charWidths.put("7", "556");
		charWidths.put("8", "556");
		charWidths.put("9", "556");
		charWidths.put(":", "333");
		charWidths.put(";", "333");
		charWidths.put("<", "584");
		charWidths.put("=", "584");
		charWidths.put(">", "584");
		charWidths.put("?", "611");
		charWidths.put("@", "975");
		charWidths.put("A", "722");
		charWidths.put("B", "722");
		charWidths.put("C", "722");
		charWidths.put("D", "722");
		charWidths.put("E", "667");
		charWidths.put("F", "611");
		charWidths.put("G", "778");
		charWidths.put("H", "722");
		charWidths.put("I", "278");
		charWidths.put("J", "556");
		charWidths.put("K", "722");
		charWidths.put("L", "611");
		charWidths.put("M", "833");
		charWidths.put("N", "722");
		charWidths.put("O", "778");
		charWidths.put("P", "667");
		charWidths.put("Q", "778");
		charWidths.put("R", "722");
		charWidths.put("S", "667");
		charWidths.put("T", "611");
		charWidths.put("U", "722");
		charWidths.put("V", "667");
		charWidths.put("W", "944");
		charWidths.put("X", "667");
		charWidths.put("Y", "667");
		charWidths.put("Z", "611");
		charWidths.put("[", "333");
		charWidths.put("\\", "278");
		charWidths.put("]", "333");
		charWidths.put("^", "584");
		charWidths.put("_", "556");
		charWidths.put("`", "333");
		charWidths.put("a", "556");
		charWidths.put("b", "611");
		charWidths.put("c", "556");
		charWidths.put("d", "611");
		charWidths.put("e", "556");
		charWidths.put("f", "333");
		charWidths.put("g", "611");
		charWidths.put("h", "611");
		charWidths.put("i", "278");
		charWidths.put("j", "278");
		charWidths.put("k", "556");
		charWidths.put("l", "278");
		charWidths.put("m", "889");
		charWidths.put("n", "611");
		charWidths.put("o", "611");
		charWidths.put("p", "611");
		charWidths.put("q", "611");
		charWidths.put("r", "389");
		charWidths.put("s", "556");
		charWidths.put("t", "333");
		charWidths.put("u", "611");
		charWidths.put("v", "556");
		charWidths.put("w", "778");
		charWidths.put("x", "556");
		charWidths.put("y", "556");
		charWidths.put("z", "500");
		charWidths.put("{", "389");
		charWidths.put("|", "280");
		charWidths.put("}", "389");
		charWidths.put("~", "584");
		charWidths.put("\u20AC", "556");
		charWidths.put("\u201A", "278");
		charWidths.put("\u0192", "556");
		charWidths.put("\u201E", "500");
		charWidths.put("\u2026", "1000");
		charWidths.put("\u2020", "556");
		charWidths.put("\u2021", "556");
		charWidths.put("\u02C6", "333");
		charWidths.put("\u2030", "1000");
		charWidths.put("\u0160", "667");
		charWidths.put("\u2039", "333");
		charWidths.put("\u0152", "1000");
		charWidths.put("\u017D", "611");
		charWidths.put("\u2018", "278");
		charWidths.put("\u2019", "278");
		charWidths.put("\u201C", "500");
		charWidths.put("\u201D", "500");
		charWidths.put("\u2022", "350");
		charWidths.put("\u2013", "556");
		charWidths.put("\u2014", "1000");
		charWidths.put("\u02DC", "333");
		charWidths.put("\u2122", "1000");
		charWidths.put("\u0161", "556");
		charWidths.put("\u203A", "333");
		charWidths.put("\u0153", "944");
		charWidths.put("\u017E", "500");
		charWidths.put("\u0178", "667");
		charWidths.put("\u00A0", "278");
		charWidths.put("\u00A1", "333");
		charWidths.put("\u00A2", "556");
		charWidths.put("\u00A3", "556");
		charWidths.put("\u00A4", "556");
		charWidths.put("\u00A5", "556");
		charWidths.put("\u00A6", "280");
		charWidths.put("\u00A7", "556");
		charWidths.put("\u00A8", "333");
		charWidths.put("\u00A9", "737");
		charWidths.put("\u00AA", "370");
		charWidths.put("\u00AB", "556");
		charWidths.put("\u00AC", "584");
		charWidths.put("\u00AD", "333");
		charWidths.put("\u00AE", "737");
		charWidths.put("\u00AF", "333");
		charWidths.put("\u00B0", "400");
		charWidths.put("\u00B1", "584");
		charWidths.put("\u00B2", "333");
		charWidths.put("\u00B3", "333");
		charWidths.put("\u00B4", "333");
		charWidths.put("\u00B5", "611");
		charWidths.put("\u00B6", "556");
		charWidths.put("\u00B7", "278");
		charWidths.put("\u00B8", "333");
		charWidths.put("\u00B9", "333");
		charWidths.put("\u00BA", "365");
		charWidths.put("\u00BB", "556");
		charWidths.put("\u00BC", "834");
		charWidths.put("\u00BD", "834");
		charWidths.put("\u00BE", "834");
		charWidths.put("\u00BF", "611");
		charWidths.put("\u00C0", "722");
		charWidths.put("\u00C1", "722");
		charWidths.put("\u00C2", "722");
		charWidths.put("\u00C3", "722");
		charWidths.put("\u00C4", "722");
		charWidths.put("\u00C5", "722");
		charWidths.put("\u00C6", "1000");
		charWidths.put("\u00C7", "722");
		charWidths.put("\u00C8", "667");
		charWidths.put("\u00C9", "667");
		charWidths.put("\u00CA", "667");
		charWidths.put("\u00CB", "667");
		charWidths.put("\u00CC", "278");
		charWidths.put("\u00CD", "278");
		charWidths.put("\u00CE", "278");
		charWidths.put("\u00CF", "278");
		charWidths.put("\u00D0", "722");
		charWidths.put("\u00D1", "722");
		charWidths.put("\u00D2", "778");
		charWidths.put("\u00D3", "778");
		charWidths.put("\u00D4", "778");
		charWidths.put("\u00D5", "778");
		charWidths.put("\u00D6", "778");
		charWidths.put("\u00D7", "584");
		charWidths.put("\u00D8", "778");
		charWidths.put("\u00D9", "722");
		charWidths.put("\u00DA", "722");
		charWidths.put("\u00DB", "722");
		charWidths.put("\u00DC", "722");
		charWidths.put("\u00DD", "667");
		charWidths.put("\u00DE", "667");
		charWidths.put("\u00DF", "611");
		charWidths.put("\u00E0", "556");
		charWidths.put("\u00E1", "556");
		charWidths.put("\u00E2", "556");
		charWidths.put("\u00E3", "556");
		charWidths.put("\u00E4", "556");
		charWidths.put("\u00E5", "556");
		charWidths.put("\u00E6", "889");
		charWidths.put("\u00E7", "556");
		charWidths.put("\u00E8", "556");
		charWidths.put("\u00E9", "556");
		charWidths.put("\u00EA", "556");
		charWidths.put("\u00EB", "556");
		charWidths.put("\u00EC", "278");
		charWidths.put("\u00ED", "278");
		charWidths.put("\u00EE", "278");
		charWidths.put("\u00EF", "278");
		charWidths.put("\u00F0", "611");
		charWidths.put("\u00F1", "611");
		charWidths.put("\u00F2", "611");
		charWidths.put("\u00F3", "611");
		charWidths.put("\u00F4", "611");
		charWidths.put("\u00F5", "611");
		charWidths.put("\u00F6", "611");
		charWidths.put("\u00F7", "584");
		charWidths.put("\u00F8", "611");
		charWidths.put("\u00F9", "611");
		charWidths.put("\u00FA", "611");
		charWidths.put("\u00FB", "611");
		charWidths.put("\u00FC", "611");
		charWidths.put("\u00FD", "556");
		charWidths.put("\u00FE", "611");
		charWidths.put("\u00FF", "556");
		charWidths.put("\u25AA", "350");
		charWidths.put("\u25E6", "350");
		// Stored under "Helvetica-BoldOblique", reached from "arial-bolditalic" and from the bold
		// italic fallback.
		BaseFontsCharactersTable.put("Helvetica-BoldOblique", charWidths.clone());
		charWidths = new Hashtable();
		// One table with 600 for each entry, stored below under all four Courier names. At 10
		// points every listed character is 6.0 wide, so a string of n listed characters measures
		// 6n.
		charWidths.put(" ", "600");
		charWidths.put("!", "600");
		charWidths.put("\"", "600");
		charWidths.put("#", "600");
		charWidths.put("$", "600");
		charWidths.put("%", "600");
		charWidths.put("&", "600");
		charWidths.put("'", "600");
		charWidths.put("(", "600");
		charWidths.put(")", "600");
		charWidths.put("*", "600");
		charWidths.put("+", "600");
		charWidths.put(",", "600");
		charWidths.put("-", "600");
		charWidths.put(".", "600");
		charWidths.put("/", "600");
		charWidths.put("0", "600");
		charWidths.put("1", "600");
		charWidths.put("2", "600");
		charWidths.put("3", "600");
		charWidths.put("4", "600");
		charWidths.put("5", "600");
		charWidths.put("6", "600");
		charWidths.put("7", "600");
		charWidths.put("8", "600");
		charWidths.put("9", "600");
		charWidths.put(":", "600");
		charWidths.put(";", "600");
		charWidths.put("<", "600");
		charWidths.put("=", "600");
		charWidths.put(">", "600");
		charWidths.put("?", "600");
		charWidths.put("@", "600");
		charWidths.put("A", "600");
		charWidths.put("B", "600");
		charWidths.put("C", "600");
		charWidths.put("D", "600");
		charWidths.put("E", "600");
		charWidths.put("F", "600");
		charWidths.put("G", "600");
		charWidths.put("H", "600");
		charWidths.put("I", "600");
		charWidths.put("J", "600");
		charWidths.put("K", "600");
		charWidths.put("L", "600");
		charWidths.put("M", "600");
		charWidths.put("N", "600");
		charWidths.put("O", "600");
		charWidths.put("P", "600");
		charWidths.put("Q", "600");
		charWidths.put("R", "600");
		charWidths.put("S", "600");
		charWidths.put("T", "600");
		charWidths.put("U", "600");
		charWidths.put("V", "600");
		charWidths.put("W", "600");
		charWidths.put("X", "600");
		charWidths.put("Y", "600");
		charWidths.put("Z", "600");
		charWidths.put("[", "600");
		charWidths.put("\\", "600");
		charWidths.put("]", "600");
		charWidths.put("^", "600");
		charWidths.put("_", "600");
		charWidths.put("`", "600");
		charWidths.put("a", "600");
		charWidths.put("b", "600");
		charWidths.put("c", "600");
		charWidths.put("d", "600");
		charWidths.put("e", "600");
		charWidths.put("f", "600");
		charWidths.put("g", "600");
		charWidths.put("h", "600");
		charWidths.put("i", "600");
		charWidths.put("j", "600");
		charWidths.put("k", "600");
		charWidths.put("l", "600");
		charWidths.put("m", "600");
		charWidths.put("n", "600");
		charWidths.put("o", "600");
		charWidths.put("p", "600");
		charWidths.put("q", "600");
		charWidths.put("r", "600");
		charWidths.put("s", "600");
		charWidths.put("t", "600");
		charWidths.put("u", "600");
		charWidths.put("v", "600");
		charWidths.put("w", "600");
		charWidths.put("x", "600");
		charWidths.put("y", "600");
		charWidths.put("z", "600");
		charWidths.put("{", "600");
		charWidths.put("|", "600");
		charWidths.put("}", "600");
		charWidths.put("~", "600");
		charWidths.put("\u20AC", "600");
		charWidths.put("\u201A", "600");
		charWidths.put("\u0192", "600");
		charWidths.put("\u201E", "600");
		charWidths.put("\u2026", "600");
		charWidths.put("\u2020", "600");
		charWidths.put("\u2021", "600");
		charWidths.put("\u02C6", "600");
		charWidths.put("\u2030", "600");
		charWidths.put("\u0160", "600");
		charWidths.put("\u2039", "600");
		charWidths.put("\u0152", "600");
		charWidths.put("\u017D", "600");
		charWidths.put("\u2018", "600");
		charWidths.put("\u2019", "600");
		charWidths.put("\u201C", "600");
		charWidths.put("\u201D", "600");
		charWidths.put("\u2022", "600");
		charWidths.put("\u2013", "600");
		charWidths.put("\u2014", "600");
		charWidths.put("\u02DC", "600");
		charWidths.put("\u2122", "600");
		charWidths.put("\u0161", "600");
		charWidths.put("\u203A", "600");
		charWidths.put("\u0153", "600");
		charWidths.put("\u017E", "600");
		charWidths.put("\u0178", "600");
		charWidths.put("\u00A0", "600");
		charWidths.put("\u00A1", "600");
		charWidths.put("\u00A2", "600");
		charWidths.put("\u00A3", "600");
		charWidths.put("\u00A4", "600");
		charWidths.put("\u00A5", "600");
		charWidths.put("\u00A6", "600");
		charWidths.put("\u00A7", "600");
		charWidths.put("\u00A8", "600");
		charWidths.put("\u00A9", "600");
		charWidths.put("\u00AA", "600");
		charWidths.put("\u00AB", "600");
		charWidths.put("\u00AC", "600");
		charWidths.put("\u00AD", "600");
		charWidths.put("\u00AE", "600");
		charWidths.put("\u00AF", "600");
		charWidths.put("\u00B0", "600");
		charWidths.put("\u00B1", "600");
		charWidths.put("\u00B2", "600");
		charWidths.put("\u00B3", "600");
		charWidths.put("\u00B4", "600");
		charWidths.put("\u00B5", "600");
		charWidths.put("\u00B6", "600");
		charWidths.put("\u00B7", "600");
		charWidths.put("\u00B8", "600");
		charWidths.put("\u00B9", "600");
		charWidths.put("\u00BA", "600");
		charWidths.put("\u00BB", "600");
		charWidths.put("\u00BC", "600");
		charWidths.put("\u00BD", "600");
		charWidths.put("\u00BE", "600");
		charWidths.put("\u00BF", "600");
		charWidths.put("\u00C0", "600");
		charWidths.put("\u00C1", "600");
		charWidths.put("\u00C2", "600");
		charWidths.put("\u00C3", "600");
		charWidths.put("\u00C4", "600");
		charWidths.put("\u00C5", "600");
		charWidths.put("\u00C6", "600");
		charWidths.put("\u00C7", "600");
		charWidths.put("\u00C8", "600");
		charWidths.put("\u00C9", "600");
		charWidths.put("\u00CA", "600");
		charWidths.put("\u00CB", "600");
		charWidths.put("\u00CC", "600");
		charWidths.put("\u00CD", "600");
		charWidths.put("\u00CE", "600");
		charWidths.put("\u00CF", "600");
		charWidths.put("\u00D0", "600");
		charWidths.put("\u00D1", "600");
		charWidths.put("\u00D2", "600");
		charWidths.put("\u00D3", "600");
		charWidths.put("\u00D4", "600");
		charWidths.put("\u00D5", "600");
		charWidths.put("\u00D6", "600");
		charWidths.put("\u00D7", "600");
		charWidths.put("\u00D8", "600");
		charWidths.put("\u00D9", "600");
		charWidths.put("\u00DA", "600");
		charWidths.put("\u00DB", "600");
		charWidths.put("\u00DC", "600");
		charWidths.put("\u00DD", "600");
		charWidths.put("\u00DE", "600");
		charWidths.put("\u00DF", "600");
		charWidths.put("\u00E0", "600");
		charWidths.put("\u00E1", "600");
		charWidths.put("\u00E2", "600");
		charWidths.put("\u00E3", "600");
		charWidths.put("\u00E4", "600");
		charWidths.put("\u00E5", "600");
		charWidths.put("\u00E6", "600");
		charWidths.put("\u00E7", "600");
		charWidths.put("\u00E8", "600");
		charWidths.put("\u00E9", "600");
		charWidths.put("\u00EA", "600");
		charWidths.put("\u00EB", "600");
		charWidths.put("\u00EC", "600");
		charWidths.put("\u00ED", "600");
		charWidths.put("\u00EE", "600");
		charWidths.put("\u00EF", "600");
		charWidths.put("\u00F0", "600");
		charWidths.put("\u00F1", "600");
		charWidths.put("\u00F2", "600");
		charWidths.put("\u00F3", "600");
		charWidths.put("\u00F4", "600");
		charWidths.put("\u00F5", "600");
		charWidths.put("\u00F6", "600");
		charWidths.put("\u00F7", "600");
		charWidths.put("\u00F8", "600");
		charWidths.put("\u00F9", "600");
		charWidths.put("\u00FA", "600");
		charWidths.put("\u00FB", "600");
		charWidths.put("\u00FC", "600");
		charWidths.put("\u00FD", "600");
		charWidths.put("\u00FE", "600");
		charWidths.put("\u00FF", "600");
		charWidths.put("\u25AA", "600");
		charWidths.put("\u25E6", "600");
		// Each Courier name gets its own clone of the same local table, so the four entries are
		// separate Hashtables with the same content; changing one at run time would leave the
		// others unchanged.
		BaseFontsCharactersTable.put("Courier", charWidths.clone());
		BaseFontsCharactersTable.put("Courier-Bold", charWidths.clone());
		BaseFontsCharactersTable.put("Courier-Oblique", charWidths.clone());
		BaseFontsCharactersTable.put("Courier-BoldOblique", charWidths.clone());
	
		// /////////////////symbol map for unicode symbols////////////////////////

		symbolCharToGlyphsMap.put("61472", "3");
		// From key 61472 upward the value rises by one with each key, up to "97" for 61566. Keys
		// and values are both decimal Strings, so a caller has to parse a value to use it as a
		// number.
		symbolCharToGlyphsMap.put("61473", "4");
		symbolCharToGlyphsMap.put("61474", "5");
		symbolCharToGlyphsMap.put("61475", "6");
		symbolCharToGlyphsMap.put("61476", "7");
		symbolCharToGlyphsMap.put("61477", "8");
		symbolCharToGlyphsMap.put("61478", "9");
		symbolCharToGlyphsMap.put("61479", "10");
		symbolCharToGlyphsMap.put("61480", "11");
		symbolCharToGlyphsMap.put("61481", "12");
		symbolCharToGlyphsMap.put("61482", "13");
		symbolCharToGlyphsMap.put("61483", "14");
		symbolCharToGlyphsMap.put("61484", "15");
		symbolCharToGlyphsMap.put("61485", "16");
		symbolCharToGlyphsMap.put("61486", "17");
		symbolCharToGlyphsMap.put("61487", "18");
		symbolCharToGlyphsMap.put("61488", "19");
		symbolCharToGlyphsMap.put("61489", "20");
		symbolCharToGlyphsMap.put("61490", "21");
		symbolCharToGlyphsMap.put("61491", "22");
		symbolCharToGlyphsMap.put("61492", "23");
		symbolCharToGlyphsMap.put("61493", "24");
		symbolCharToGlyphsMap.put("61494", "25");
		symbolCharToGlyphsMap.put("61495", "26");
		symbolCharToGlyphsMap.put("61496", "27");
		symbolCharToGlyphsMap.put("61497", "28");
		symbolCharToGlyphsMap.put("61498", "29");
		symbolCharToGlyphsMap.put("61499", "30");
		symbolCharToGlyphsMap.put("61500", "31");
		symbolCharToGlyphsMap.put("61501", "32");
		symbolCharToGlyphsMap.put("61502", "33");
		symbolCharToGlyphsMap.put("61503", "34");
		symbolCharToGlyphsMap.put("61504", "35");
		symbolCharToGlyphsMap.put("61505", "36");
		symbolCharToGlyphsMap.put("61506", "37");
		symbolCharToGlyphsMap.put("61507", "38");
		symbolCharToGlyphsMap.put("61508", "39");
		symbolCharToGlyphsMap.put("61509", "40");
		symbolCharToGlyphsMap.put("61510", "41");
		symbolCharToGlyphsMap.put("61511", "42");
		symbolCharToGlyphsMap.put("61512", "43");
		symbolCharToGlyphsMap.put("61513", "44");
		symbolCharToGlyphsMap.put("61514", "45");
		symbolCharToGlyphsMap.put("61515", "46");
		symbolCharToGlyphsMap.put("61516", "47");
		symbolCharToGlyphsMap.put("61517", "48");
		symbolCharToGlyphsMap.put("61518", "49");
		symbolCharToGlyphsMap.put("61519", "50");
		symbolCharToGlyphsMap.put("61520", "51");
		symbolCharToGlyphsMap.put("61521", "52");
		symbolCharToGlyphsMap.put("61522", "53");
		symbolCharToGlyphsMap.put("61523", "54");
		symbolCharToGlyphsMap.put("61524", "55");
		symbolCharToGlyphsMap.put("61525", "56");
		symbolCharToGlyphsMap.put("61526", "57");
		symbolCharToGlyphsMap.put("61527", "58");
		symbolCharToGlyphsMap.put("61528", "59");
		symbolCharToGlyphsMap.put("61529", "60");
		symbolCharToGlyphsMap.put("61530", "61");
		symbolCharToGlyphsMap.put("61531", "62");
		symbolCharToGlyphsMap.put("61532", "63");
		symbolCharToGlyphsMap.put("61533", "64");
		symbolCharToGlyphsMap.put("61534", "65");
		symbolCharToGlyphsMap.put("61535", "66");
		symbolCharToGlyphsMap.put("61536", "67");
		symbolCharToGlyphsMap.put("61537", "68");
		symbolCharToGlyphsMap.put("61538", "69");
		symbolCharToGlyphsMap.put("61539", "70");
		symbolCharToGlyphsMap.put("61540", "71");
		symbolCharToGlyphsMap.put("61541", "72");
		symbolCharToGlyphsMap.put("61542", "73");
		symbolCharToGlyphsMap.put("61543", "74");
		symbolCharToGlyphsMap.put("61544", "75");
		symbolCharToGlyphsMap.put("61545", "76");
		symbolCharToGlyphsMap.put("61546", "77");
		symbolCharToGlyphsMap.put("61547", "78");
		symbolCharToGlyphsMap.put("61548", "79");
		symbolCharToGlyphsMap.put("61549", "80");
		symbolCharToGlyphsMap.put("61550", "81");
		symbolCharToGlyphsMap.put("61551", "82");
		symbolCharToGlyphsMap.put("61552", "83");
		symbolCharToGlyphsMap.put("61553", "84");
		symbolCharToGlyphsMap.put("61554", "85");
		symbolCharToGlyphsMap.put("61555", "86");
		symbolCharToGlyphsMap.put("61556", "87");
		symbolCharToGlyphsMap.put("61557", "88");
		symbolCharToGlyphsMap.put("61558", "89");
		symbolCharToGlyphsMap.put("61559", "90");
		symbolCharToGlyphsMap.put("61560", "91");
		symbolCharToGlyphsMap.put("61561", "92");
		symbolCharToGlyphsMap.put("61562", "93");
		symbolCharToGlyphsMap.put("61563", "94");
		symbolCharToGlyphsMap.put("61564", "95");
		symbolCharToGlyphsMap.put("61565", "96");
		symbolCharToGlyphsMap.put("61566", "97");
		// Keys 61567 through 61600 all map to "0". A lookup for them finds an entry, so a caller
		// that only checks for null treats them as mapped.
		symbolCharToGlyphsMap.put("61567", "0");
		symbolCharToGlyphsMap.put("61568", "0");
		symbolCharToGlyphsMap.put("61569", "0");
		symbolCharToGlyphsMap.put("61570", "0");
		symbolCharToGlyphsMap.put("61571", "0");
		symbolCharToGlyphsMap.put("61572", "0");
		symbolCharToGlyphsMap.put("61573", "0");
		symbolCharToGlyphsMap.put("61574", "0");
		symbolCharToGlyphsMap.put("61575", "0");
		symbolCharToGlyphsMap.put("61576", "0");
		symbolCharToGlyphsMap.put("61577", "0");
		symbolCharToGlyphsMap.put("61578", "0");
		symbolCharToGlyphsMap.put("61579", "0");
		symbolCharToGlyphsMap.put("61580", "0");
		symbolCharToGlyphsMap.put("61581", "0");
		symbolCharToGlyphsMap.put("61582", "0");
		symbolCharToGlyphsMap.put("61583", "0");
		symbolCharToGlyphsMap.put("61584", "0");
		symbolCharToGlyphsMap.put("61585", "0");
		symbolCharToGlyphsMap.put("61586", "0");
		symbolCharToGlyphsMap.put("61587", "0");
		symbolCharToGlyphsMap.put("61588", "0");
		symbolCharToGlyphsMap.put("61589", "0");
		symbolCharToGlyphsMap.put("61590", "0");
		symbolCharToGlyphsMap.put("61591", "0");
		symbolCharToGlyphsMap.put("61592", "0");
		symbolCharToGlyphsMap.put("61593", "0");
		symbolCharToGlyphsMap.put("61594", "0");
		symbolCharToGlyphsMap.put("61595", "0");
		symbolCharToGlyphsMap.put("61596", "0");
		symbolCharToGlyphsMap.put("61597", "0");
		symbolCharToGlyphsMap.put("61598", "0");
		symbolCharToGlyphsMap.put("61599", "0");
		symbolCharToGlyphsMap.put("61600", "0");
		// Counting resumes at "98" for key 61601 and again rises by one per key.
		symbolCharToGlyphsMap.put("61601", "98");
		symbolCharToGlyphsMap.put("61602", "99");
		symbolCharToGlyphsMap.put("61603", "100");
		symbolCharToGlyphsMap.put("61604", "101");
		symbolCharToGlyphsMap.put("61605", "102");
		symbolCharToGlyphsMap.put("61606", "103");
		symbolCharToGlyphsMap.put("61607", "104");
		symbolCharToGlyphsMap.put("61608", "105");
		symbolCharToGlyphsMap.put("61609", "106");
		symbolCharToGlyphsMap.put("61610", "107");
		symbolCharToGlyphsMap.put("61611", "108");
		symbolCharToGlyphsMap.put("61612", "109");
		symbolCharToGlyphsMap.put("61613", "110");
		symbolCharToGlyphsMap.put("61614", "111");
		symbolCharToGlyphsMap.put("61615", "112");
		symbolCharToGlyphsMap.put("61616", "113");
		symbolCharToGlyphsMap.put("61617", "114");
		symbolCharToGlyphsMap.put("61618", "115");
		symbolCharToGlyphsMap.put("61619", "116");
		symbolCharToGlyphsMap.put("61620", "117");
		symbolCharToGlyphsMap.put("61621", "118");
		symbolCharToGlyphsMap.put("61622", "119");
		symbolCharToGlyphsMap.put("61623", "120");
		symbolCharToGlyphsMap.put("61624", "121");
		symbolCharToGlyphsMap.put("61625", "122");
		symbolCharToGlyphsMap.put("61626", "123");
		symbolCharToGlyphsMap.put("61627", "124");
		symbolCharToGlyphsMap.put("61628", "125");
		symbolCharToGlyphsMap.put("61629", "126");
		symbolCharToGlyphsMap.put("61630", "127");
		symbolCharToGlyphsMap.put("61631", "128");
		symbolCharToGlyphsMap.put("61632", "129");
		symbolCharToGlyphsMap.put("61633", "130");
		symbolCharToGlyphsMap.put("61634", "131");
		symbolCharToGlyphsMap.put("61635", "132");
		symbolCharToGlyphsMap.put("61636", "133");
		symbolCharToGlyphsMap.put("61637", "134");
		symbolCharToGlyphsMap.put("61638", "135");
		symbolCharToGlyphsMap.put("61639", "136");
		symbolCharToGlyphsMap.put("61640", "137");
		symbolCharToGlyphsMap.put("61641", "138");
		symbolCharToGlyphsMap.put("61642", "139");
		symbolCharToGlyphsMap.put("61643", "140");
		symbolCharToGlyphsMap.put("61644", "141");
		symbolCharToGlyphsMap.put("61645", "142");
		symbolCharToGlyphsMap.put("61646", "143");
		symbolCharToGlyphsMap.put("61647", "144");
		symbolCharToGlyphsMap.put("61648", "145");
		symbolCharToGlyphsMap.put("61649", "146");
		symbolCharToGlyphsMap.put("61650", "147");
		symbolCharToGlyphsMap.put("61651", "148");
		symbolCharToGlyphsMap.put("61652", "149");
		symbolCharToGlyphsMap.put("61653", "150");
		symbolCharToGlyphsMap.put("61654", "151");
		symbolCharToGlyphsMap.put("61655", "152");
		symbolCharToGlyphsMap.put("61656", "153");
		symbolCharToGlyphsMap.put("61657", "154");
		symbolCharToGlyphsMap.put("61658", "155");
		symbolCharToGlyphsMap.put("61659", "156");
		symbolCharToGlyphsMap.put("61660", "157");
		symbolCharToGlyphsMap.put("61661", "158");
		symbolCharToGlyphsMap.put("61662", "159");
		symbolCharToGlyphsMap.put("61663", "160");
		symbolCharToGlyphsMap.put("61664", "161");
		symbolCharToGlyphsMap.put("61665", "162");
		symbolCharToGlyphsMap.put("61666", "163");
		symbolCharToGlyphsMap.put("61667", "164");
		symbolCharToGlyphsMap.put("61668", "165");
		symbolCharToGlyphsMap.put("61669", "166");
		symbolCharToGlyphsMap.put("61670", "167");
		symbolCharToGlyphsMap.put("61671", "168");
		symbolCharToGlyphsMap.put("61672", "169");
		symbolCharToGlyphsMap.put("61673", "170");
		symbolCharToGlyphsMap.put("61674", "171");
		symbolCharToGlyphsMap.put("61675", "172");
		symbolCharToGlyphsMap.put("61676", "173");
		symbolCharToGlyphsMap.put("61677", "174");
		symbolCharToGlyphsMap.put("61678", "175");
		symbolCharToGlyphsMap.put("61679", "176");
		// Key 61680 maps to "0" inside the rising run, and the values around it go from "176" to
		// "178".
		symbolCharToGlyphsMap.put("61680", "0");
		symbolCharToGlyphsMap.put("61681", "178");
		symbolCharToGlyphsMap.put("61682", "179");
		symbolCharToGlyphsMap.put("61683", "180");
		symbolCharToGlyphsMap.put("61684", "181");
		symbolCharToGlyphsMap.put("61685", "182");
		symbolCharToGlyphsMap.put("61686", "183");
		symbolCharToGlyphsMap.put("61687", "184");
		symbolCharToGlyphsMap.put("61688", "185");
		symbolCharToGlyphsMap.put("61689", "186");
		symbolCharToGlyphsMap.put("61690", "187");
		symbolCharToGlyphsMap.put("61691", "188");
		symbolCharToGlyphsMap.put("61692", "189");
		symbolCharToGlyphsMap.put("61693", "190");
		symbolCharToGlyphsMap.put("61694", "191");
		// The last key of the numeric run, 61695, also maps to "0".
		symbolCharToGlyphsMap.put("61695", "0");
		// From here the keys are much smaller decimal codes, and most values are single letters
		// rather than numbers, so the map holds two kinds of value. A caller has to check which
		// kind it got before, for example, parsing the value as an integer.
		symbolCharToGlyphsMap.put("913", "A");
		symbolCharToGlyphsMap.put("945", "a");
		symbolCharToGlyphsMap.put("914", "B");
		symbolCharToGlyphsMap.put("946", "b");
		symbolCharToGlyphsMap.put("935", "C");
		symbolCharToGlyphsMap.put("967", "c");
		symbolCharToGlyphsMap.put("916", "D");
		symbolCharToGlyphsMap.put("948", "d");
		symbolCharToGlyphsMap.put("917", "E");
		symbolCharToGlyphsMap.put("949", "e");
		symbolCharToGlyphsMap.put("919", "H");
		symbolCharToGlyphsMap.put("951", "h");
		symbolCharToGlyphsMap.put("915", "G");
		symbolCharToGlyphsMap.put("947", "g");
		symbolCharToGlyphsMap.put("921", "I");
		symbolCharToGlyphsMap.put("953", "i");
		symbolCharToGlyphsMap.put("922", "K");
		symbolCharToGlyphsMap.put("954", "k");
		symbolCharToGlyphsMap.put("923", "L");
		symbolCharToGlyphsMap.put("955", "l");
		symbolCharToGlyphsMap.put("924", "M");
		symbolCharToGlyphsMap.put("956", "m");
		symbolCharToGlyphsMap.put("925", "N");
		symbolCharToGlyphsMap.put("957", "n");
		symbolCharToGlyphsMap.put("937", "W");
		symbolCharToGlyphsMap.put("969", "w");
		symbolCharToGlyphsMap.put("927", "O");
		symbolCharToGlyphsMap.put("959", "o");
		symbolCharToGlyphsMap.put("934", "F");
		symbolCharToGlyphsMap.put("966", "f");
		symbolCharToGlyphsMap.put("928", "P");
		symbolCharToGlyphsMap.put("960", "p");
		symbolCharToGlyphsMap.put("982", "v");
		symbolCharToGlyphsMap.put("936", "Y");
		symbolCharToGlyphsMap.put("968", "y");
		symbolCharToGlyphsMap.put("929", "R");
		symbolCharToGlyphsMap.put("961", "r");
		symbolCharToGlyphsMap.put("931", "S");
		symbolCharToGlyphsMap.put("963", "s");
		symbolCharToGlyphsMap.put("962", "V");
		symbolCharToGlyphsMap.put("932", "T");
		symbolCharToGlyphsMap.put("964", "t");
		symbolCharToGlyphsMap.put("920", "Q");
		symbolCharToGlyphsMap.put("952", "q");
		symbolCharToGlyphsMap.put("977", "J");
		// In this letter block, 978 is the one key whose value is a number, "161", which is the
		// same value key 61664 gives.
		symbolCharToGlyphsMap.put("978", "161");
		symbolCharToGlyphsMap.put("933", "U");
		symbolCharToGlyphsMap.put("965", "u");
		symbolCharToGlyphsMap.put("926", "X");
		symbolCharToGlyphsMap.put("958", "x");
		symbolCharToGlyphsMap.put("918", "Z");
		symbolCharToGlyphsMap.put("950", "z");
		// Last entry. The initializer ends here, leaving charUTFGlyphs and
		// BaseFontFilesDecodingTable empty until callers fill them.
		symbolCharToGlyphsMap.put("981", "j");
	}

	/**
	 * Loads a file containing font system specifics
	 *  
	 */
	public static void loadFileSpecs(InputStream is) {
		// Loads only while the table is empty, so the first load wins and any later call does
		// nothing. It also does nothing if putFontFileToFontEntry has already added an entry.
		// Properties.load reads key=value lines in ISO 8859-1 and does not close the stream, so
		// the caller keeps ownership of is.
		if (BaseFontFilesDecodingTable.isEmpty()) {
			try {
				// Any failure, including an IOException, a malformed escape or a null stream, is
				// swallowed without a trace. Entries read before the failure may stay in the
				// table, which then counts as loaded for later calls.
				BaseFontFilesDecodingTable.load(is);
			} catch (Throwable thr) {
			}
		}
	}

	/**
	 * returns true if the range starting at start and ending at limit
	 * contains a complex script character.
	 * 
	 * @param text
	 *            the text array data
	 * @param start
	 *            the start index into the text
	 * @param limit
	 *            the limit index into the text
	 * 
	 */
	public static boolean isComplexScript(char[] text, int start, int limit) {
		for (int i = start; i < limit; ++i) {
			// Codes below 0x0300, which covers all ASCII and Latin-1 text, are skipped without a
			// method call; isComplexCharCode would return false for them anyway.
			if (text[i] < MIN_LAYOUT_CHARCODE) {
				continue;
			}

			if (isComplexCharCode(text[i])) {
				return true;
			}
		}

		// Reached when no code in the range qualifies, including an empty range.
		return false;
	}

	/**
	 * Classifies a code by walking ascending ranges: each branch either accepts a range or rejects
	 * the gap up to the next one, so the tests must stay in ascending order. Accepted:
	 * 0x0300–0x036F, 0x0590–0x06FF, 0x0900–0x0E7F, 0x0F00–0x0FFF, 0x1100–0x11FE, 0x1780–0x17FF,
	 * 0x200C–0x200D, 0x202A–0x202E and 0x206A–0x206F. For example, 0x0627 is accepted, 0x0410
	 * falls in the gap below 0x0590 and is rejected, and 0x11FF is rejected because that upper
	 * test is strict.
	 */
	public static boolean isComplexCharCode(int c) {
		// The early reject means the later branches need not repeat the outer bounds. For example,
		// 0x2070 and any negative value return false here.
		if (c < MIN_LAYOUT_CHARCODE || c > MAX_LAYOUT_CHARCODE) {
			return false;
		} else if (c <= 0x036f) {
			// combining diacritical marks
			return true;
		} else if (c < 0x0590) {
			return false;
		} else if (c <= 0x06ff) {
			// Hebrew and Arabic
			return true;
		} else if (c < 0x0900) {
			return false;
		} else if (c <= 0x0e7f) {
			// Indic scripts, Sinhala, Thai and Lao
			return true;
		} else if (c < 0x0f00) {
			return false;
		} else if (c <= 0x0fff) {
			// Tibetan
			return true;
		} else if (c < 0x1100) {
			return false;
		} else if (c < 0x11ff) {
			// Hangul Jamo
			return true;
		} else if (c < 0x1780) {
			return false;
		} else if (c <= 0x17ff) {
			// Khmer
			return true;
		} else if (c < 0x200c) {
			return false;
		} else if (c <= 0x200d) {
			// zero width non-joiner and joiner
			return true;
		} else if (c >= 0x202a && c <= 0x202e) {
			// bidirectional embedding and override controls
			return true;
		} else if (c >= 0x206a && c <= 0x206f) {
			// deprecated format characters
			return true;
		} else {
			// Reached for codes from 0x200E to 0x2029 and from 0x202F to 0x2069, and in no other
			// case, because every smaller code was decided by an earlier branch.
			return false;
		}
	}

	/**
	 * Determine if text requires layout. Text requires layout if it contains
	 * complex script characters.
	 */
	public static boolean textRequiresLayout(char[] chars, int start, int end) {
		// Checks the arguments before delegating to isComplexScript, which checks none. The
		// explicit exception carries a message, unlike the one an array access on null would
		// throw.
		if (chars == null) {
			throw new NullPointerException("null char array");
		}
		// Only the outer limits are tested. A start greater than end passes and yields false
		// because the scan loop never runs; so does a negative end with a valid start, and start
		// equal to end equal to chars.length.
		if (start < 0 || end > chars.length) {
			throw new ArrayIndexOutOfBoundsException("start < 0 or end > len");
		}

		return isComplexScript(chars, start, end);
	}

	/**
	 * Puts a font file to a font entry into the table
	 *  
	 */
	public static void putFontFileToFontEntry(String fileName, String fontEntry) {
		// Adds or replaces one entry; a later put with the same file name overwrites it. Because
		// loadFileSpecs skips loading once the table is non-empty, calling this first stops any
		// later loadFileSpecs from reading. Properties is a Hashtable, so a null name or entry
		// throws NullPointerException.
		BaseFontFilesDecodingTable.put(fileName, fontEntry);
	}

	/**
	 * Saves font file specs
	 *  
	 */
	public static void saveFileSpecs(OutputStream os, String type) throws Exception {
		// Writes every entry through Properties.store, with type as the header comment followed by
		// a timestamp comment. The stream is flushed but left open for the caller to close, and
		// errors propagate, unlike loadFileSpecs, which swallows them.
		BaseFontFilesDecodingTable.store(os, type);
	}

	/**
	 * Get a font entry for a font file
	 *  
	 */
	public static Font getFontForFontFile(String fileName) {
		// The key must match the file name exactly as it was stored, including case and path form.
		// Font.decode reads a "name-style-size" form, so the entry "Serif-BOLD-12" yields a bold
		// Serif font of size 12, and parts that are left out take its defaults of plain style and
		// size 12.
		String fontEntry = (String) BaseFontFilesDecodingTable.get(fileName);
		if (fontEntry != null) {
			return Font.decode(fontEntry);
		}
		// A file with no entry gives null, so callers must check before using the font.
		return null;
	}

	/**
	 * 
	 * @param string
	 *            the string to measure
	 * 
	 * @param pdfFontName
	 *            the type of pdf font to be used for computing the width
	 * 
	 * @param fontSize
	 *            the fontsize of the string
	 * 
	 * @return the computed string width
	 * 
	 */
	public static double getStringWidth(String string, String pdfFontName, float fontSize) {
		// pdfFontName must be one of the twelve names the initializer stored, with exact case. For
		// any other name charWidths is null and the first character throws NullPointerException,
		// though an empty string returns 0.0 without touching the table. Names from
		// getFontSubstitutionName always qualify.
		Hashtable charWidths = (Hashtable) BaseFontsCharactersTable.get(pdfFontName);

		char c;
		// The sum is kept as an int in thousandths of the font size; it would take more than two
		// million characters of width 1000 to overflow it.
		int totalWidth = 0, charWidth;

		// Works per UTF-16 char, so a character outside the Basic Multilingual Plane becomes two
		// surrogate lookups, and each adds 0 because no table has surrogate keys.
		for (int i = 0; i < string.length(); i++) {
			c = string.charAt(i);

			// Each character is looked up as a one-character String key, which matches how the
			// tables were built. One the table lacks, such as a tab or a newline, is 0 wide, as
			// the base font draws nothing for it.
			charWidth = Integer.parseInt((String) charWidths.getOrDefault(c + "", "0"));

			totalWidth += charWidth;
		}

		// Converts units to the caller's size. For example, "Hi" in Times-Roman is 722 + 278 =
		// 1000 units, and at 12 points 1000 × 0.001 × 12 = 12.0. The product is a float widened to
		// double on return, so results carry float rounding, since 0.001F is not exact.
		return totalWidth * 0.001F * fontSize;
	}

	/**
	 * 
	 * maps the font family and style for the font entry specified in a view
	 * passed as parameter
	 * 
	 * @param view
	 *            the view for which to specify the font pdf font entry
	 */
	public static String getFontSubstitutionName(View view) {
		String fontName;
		// A LabelView supplies its own resolved Font. For any other view the document must be an
		// HTMLDocument, whose style sheet derives the font from the view's attributes; otherwise
		// the cast throws ClassCastException.
		if (view instanceof LabelView) {
			fontName = ((LabelView) view).getFont().getName();
		} else {
			fontName = ((HTMLDocument) (view.getDocument())).getStyleSheet().getFont(view.getAttributes()).getName();
		}
		// The substitution keys contain no spaces, and this call is given a space and an empty
		// string, so that a family such as "Times New Roman" can reach the key "timesnewroman".
		fontName = ObnotiaUtilities.replaceAll(fontName, " ", "");

		// Style comes from the view's attributes, not from the Font, and is appended in mixed
		// case. The lookup below lowercases the whole name, so case does not matter there, but the
		// endsWith tests in the fallback depend on this exact casing.
		if (StyleConstants.isBold(view.getAttributes())) {
			// Bold and italic together give "-BoldItalic" rather than "-Bold-Italic", matching the
			// suffix form of the keys.
			if (StyleConstants.isItalic(view.getAttributes()))
				fontName += "-BoldItalic";
			else
				fontName += "-Bold";
		} else if (StyleConstants.isItalic(view.getAttributes())) {
			fontName += "-Italic";
		}

		// Lowercased lookup: "Arial-Bold" becomes "arial-bold" and maps to "Helvetica-Bold", and
		// "Monospaced-Italic" maps to "Courier-Oblique". The second get uses the same key and only
		// reads the value the first one found.
		if (fontsSubstitutionMap.get(fontName.toLowerCase()) != null)
			fontName = (String) fontsSubstitutionMap.get(fontName.toLowerCase());
		else {
			// No key matched, so only the style is kept: the family is dropped and a Helvetica
			// name is chosen from the suffix. For example, "Dialog-Italic" becomes
			// "Helvetica-Oblique" and "TimesRoman-Bold" becomes "Helvetica-Bold". "-BoldItalic"
			// does not end in "-Bold", so testing "-Bold" first cannot catch it.
			if (fontName.endsWith("-Bold"))
				fontName = "Helvetica-Bold";
			else if (fontName.endsWith("-BoldItalic"))
				fontName = "Helvetica-BoldOblique";
			else if (fontName.endsWith("-Italic"))
				fontName = "Helvetica-Oblique";
			else
				fontName = "Helvetica";
		}
		// Every value returned is a key of BaseFontsCharactersTable, so it can go straight to
		// getStringWidth.
		return fontName;
	}

	/**
	 * Creates a font subset file out of a font file. The subset file will
	 * contain only the used glyphs.
	 * 
	 * @param fontName
	 *            the font file
	 * @param glyphsUsed
	 *            the used glyphs table
	 */
	public static byte[] getFontSubset(File fontName, Map glyphsUsed) {
		// The result is one of three things. If every step succeeds, it is the deflated subset. If
		// anything on that path throws, it is the whole font file read raw and not deflated, and
		// it is null if even that read fails. A null from createSubset is returned as null without
		// the fallback. A caller cannot tell from the byte[] type which form it got.
		byte[] result = null;
		// Stays 0 for a single-font file; for a .ttc file it becomes the offset read from the
		// collection header.
		int directoryOffset = 0;

		try {
			// Each glyphsUsed key must be a String holding an int, and each parsed number is
			// stored as both key and value while the values of glyphsUsed are ignored. A
			// non-numeric or non-String key throws and sends the method to the whole-file
			// fallback.
			HashMap newMap = new HashMap();
			Iterator iter = glyphsUsed.keySet().iterator();

			while (iter.hasNext()) {
				int value = Integer.parseInt((String) iter.next());
				newMap.put(new Integer(value), new Integer(value));
			}

			FontSubSet fss = null;
			// The extension test ignores case, so "FONT.TTC" also takes the collection path; any
			// other name, whatever the file holds, goes to FontSubSet with offset 0.
			if (fontName.getName().toLowerCase().endsWith(".ttc")) {
				// Fixed at 0, so the first font in a collection is always the one subset.
				int ttcIndex = 0;
				// Opened only to read the collection header; FontSubSet is given the File, not
				// this handle.
				RandomAccessFile raf = new RandomAccessFile(fontName, "r");
				try {
					int dirIdx = ttcIndex;
					// A TrueType collection starts with the four-byte tag "ttcf". Anything else
					// throws, and the catch below then returns the whole file.
					String mainTag = readStandardString(4, raf);
					if (!mainTag.equals("ttcf"))
						throw new Exception(fontName + " is not a valid TTC file.");
					// Skips the four-byte version field of the collection header to reach the font
					// count.
					raf.skipBytes(4);
					int dirCount = raf.readInt();
					// An index at or past the count throws with a message naming the valid range.
					// With the index fixed at 0, this triggers only for a header that declares
					// zero fonts.
					if (dirIdx >= dirCount)
						throw new Exception("The font index for " + fontName
								+ " must be between 0 and " + (dirCount - 1) + ". It was " + dirIdx
								+ ".");
					// Offsets are stored as four-byte integers, one per font, after the count, so
					// entry dirIdx sits dirIdx × 4 bytes further on; with index 0 nothing is
					// skipped. readInt reads big-endian, which is the order the format uses.
					raf.skipBytes(dirIdx * 4);
					// Offset of the chosen font's table directory, counted from the start of the
					// file.
					directoryOffset = raf.readInt();
				} finally {
					// The file is closed on every path, also when an exception sends the method
					// to the fallback.
					raf.close();
				}
				// The subsetter receives the offset of the chosen font within the collection,
				// while the else branch passes 0 for a single-font file.
				fss = new FontSubSet(fontName, newMap, directoryOffset);
			} else
				fss = new FontSubSet(fontName, newMap, directoryOffset);

			result = fss.createSubset();
			// A non-null subset is compressed with DeflaterOutputStream, which writes zlib-format
			// data into the byte buffer.
			if (result != null) {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DeflaterOutputStream dos = new DeflaterOutputStream(baos);

				dos.write(result);
				dos.flush();
				// close() finishes the deflater and writes the remaining compressed bytes, so it
				// must come before toByteArray; reading the buffer after flush alone could return
				// incomplete data.
				dos.close();

				// The raw subset bytes are replaced by the compressed ones, so result never holds
				// the uncompressed subset when the method returns.
				result = baos.toByteArray();

				baos.flush();
				baos.close();
			}

		} catch (Throwable e) {
			// fall back to the whole font file
			try {
				// Fallback path: any Throwable above, including an Error, leads here, and the file
				// is read whole.
				FileInputStream fis = new FileInputStream(fontName);
				try {
					// Sized from File.length, so the buffer matches the file's size at the moment
					// length was taken.
					result = new byte[(int) fontName.length()];
					fis.read(result, 0, (int) fontName.length());
				} finally {
					// Closed in finally so the handle is released even if the read throws.
					fis.close();
				}
			} catch (Throwable thr) {
				// Both paths failed, and null tells the caller that no font data is available.
				result = null;
			}
		}

		// Single exit point: result holds deflated subset bytes, raw file bytes or null, as set by
		// whichever path ran.
		return result;
	}

	/**
	 * Reads a string of the given length from the file, decoded as Cp1252.
	 */
	protected static String readStandardString(int length, RandomAccessFile rf) throws IOException {
		// Reads exactly length bytes. readFully throws EOFException if the file ends first, and
		// getFontSubset turns that into the whole-file fallback.
		byte[] buf = new byte[length];
		rf.readFully(buf);
		try {
			// Cp1252 decodes each byte to one char, so the result has exactly length chars, and
			// the "ttcf" tag compares as plain ASCII.
			return new String(buf, "Cp1252");
		} catch (Exception e) {
			// Reached only if the Cp1252 charset is unavailable, in which case the platform
			// default charset is used instead.
			return new String(buf);
		}
	}

}

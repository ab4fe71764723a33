package obnotia.administration.editors.parser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.BitSet;

import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.DocumentParser;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.Entity;

import obnotia.administration.editors.EditorHTMLDocument;

/**
 * Parser of the editor documents. It reads the HTML 3.2 DTD of the platform into a CustomDTD, so
 * the HTML5 and inline tags that CustomDTD adds are known, and lets them appear anywhere inside
 * the body.
 */
public class ParserDelegator extends javax.swing.text.html.parser.ParserDelegator {

    /**
     * Built once by getCustomDTD and shared by every parser; access goes through the synchronized
     * getter.
     */
    static DTD customDTD;

    /** Tags that CustomDTD defines beside the HTML 3.2 ones. */
    static final String[] ADDED_TAGS = { "blink", "abbr", "mark", "del", "ins", "ruby", "rt", "fieldset", "nav", "footer",
            "header", "article", "section", "aside", "figure", "figcaption" };

    public ParserDelegator() {
    }

    /**
     * If createDTD fails, null is returned and the next call tries again.
     */
    public static synchronized DTD getCustomDTD() {
        if (customDTD == null) {
            DTD dtd = null;
            try {
                dtd = createDTD(CustomDTD.getDTD("html32"), "html32");

                CustomDTD custom = (CustomDTD) dtd;
                // ruby and rt are inline, like font
                Element font = dtd.getElement("font");
                String[] rubyTags = { "ruby", "rt" };
                for (int i = 0; i < rubyTags.length; i++) {
                    // Only tags the DTD knows but gives no content model are redefined, with
                    // font's model and attributes, so they hold text like font.
                    if (custom.elementExists(rubyTags[i]) && dtd.getElement(rubyTags[i]).getContent() == null)
                        dtd.defineElement(rubyTags[i], font.getType(), false, false, font.getContent(), font.exclusions, font.inclusions, font.getAttributes());
                }

                // An SGML inclusion may appear at any depth inside the element, so the added tags
                // are accepted anywhere in the body.
                BitSet added = new BitSet();
                for (int i = 0; i < ADDED_TAGS.length; i++) {
                    added.set(dtd.getElement(ADDED_TAGS[i]).getIndex());
                }
                Element body = dtd.body;
                // Existing inclusions are kept and merged with the added ones.
                if (body.inclusions == null) body.inclusions = added;
                else body.inclusions.or(added);
                // Replaces the cached html32 DTD so later lookups by name get the extended one.
                CustomDTD.putDTDHash("html32", dtd);
            } catch (Throwable thr) {
                thr.printStackTrace();
            }
            customDTD = dtd;
        }
        return customDTD;
    }

    /**
     * Name of the HTML entity for the character, or null when it has none.
     */
    public static String getEntityName(char c) {
        Entity entity = getCustomDTD().getEntity(c);
        return entity == null ? null : entity.getName();
    }

    public void parse(Reader r, HTMLEditorKit.ParserCallback cb, boolean ignoreCharSet) throws IOException {
        // Only an EditorHTMLReader gets its server script statements replaced; other callbacks
        // parse the stream as it is.
        EditorHTMLDocument.EditorHTMLReader reader = cb instanceof EditorHTMLDocument.EditorHTMLReader ? (EditorHTMLDocument.EditorHTMLReader) cb : null;
        try {
            if (reader != null) {
                // the whole text is needed to replace server script statements before parsing
                StringBuffer text = new StringBuffer();
                char[] buffer = new char[8192];
                int count;
                while ((count = r.read(buffer)) != -1) text.append(buffer, 0, count);
                r = new StringReader(reader.encodeSpecialTags(text.toString()));
            }
            // A new parser for each call; the DTD is shared.
            new DocumentParser(getCustomDTD()).parse(r, cb, ignoreCharSet);
        } finally {
            // parsingDone runs even when reading or parsing throws.
            if (reader != null) reader.parsingDone();
        }
    }
}

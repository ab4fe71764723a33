package obnotia.administration.editors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Style sheet that also keeps the CSS properties Swing does not parse (position, overflow,
 * border-radius, transform, ...). They are stored under their names as String keys, in the rules
 * and in the declarations of style attributes, so that the views can read them.
 */
public class ExternalCustomStyleSheet extends javax.swing.text.html.StyleSheet {

    /** Names of the CSS properties that have been kept under String keys. */
    static final Set additionalPropertyNames = Collections.synchronizedSet(new HashSet());

    /**
     * HTML font size index (1-7) whose point size is exactly the given one, or -1.
     */
    public int isAvailableIndexOfSize(int pointSize) {
        for (int index = 1; index <= 7; index++) {
            // The point size is truncated before comparing, so 10.5 matches a request for 10.
            if ((int) getPointSize(index) == pointSize) return index;
        }
        return -1;
    }

    /**
     * HTML font size index (1-7) for the point size: the exact one if there is one, else the
     * nearest.
     */
    public int getRealIndexOfSize(int pointSize) {
        int index = isAvailableIndexOfSize(pointSize);
        if (index != -1) return index;
        return getIndexOfSize(pointSize);
    }

    public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String value) {
        // Sizes that are no plain length (em, %, auto) are also kept as written.
        if (key == CSS.Attribute.HEIGHT && ObnotiaUtilities.getNumberFromCSString(value) == -1) {
            attr.addAttribute(AlternativeCSSAttribute.HEIGHT, value);
            return;
        }
        if (key == CSS.Attribute.WIDTH && ObnotiaUtilities.getNumberFromCSString(value) == -1) {
            attr.addAttribute(AlternativeCSSAttribute.WIDTH, value);
        } else if (key == CSS.Attribute.TEXT_INDENT && ObnotiaUtilities.getNumberFromCSString(value) == -1) {
            attr.addAttribute(AlternativeCSSAttribute.TEXT_INDENT, value);
        }
        super.addCSSAttribute(attr, key, value);
    }

    public AttributeSet getDeclaration(String decl) {
        AttributeSet declaration = super.getDeclaration(decl);
        SimpleAttributeSet additional = new SimpleAttributeSet();
        addAdditionalProperties(decl, additional);
        if (additional.isEmpty()) return declaration;
        // The extra properties use String keys and Swing's use CSS.Attribute keys, so merging the
        // two never overwrites a value.
        additional.addAttributes(declaration);
        return additional;
    }

    public void addRule(String rule) {
        super.addRule(rule);
        addAdditionalRuleProperties(rule);
    }

    public void loadRules(Reader in, URL ref) throws IOException {
        // The reader can be consumed only once, so its text is kept and parsed twice.
        String rules = readFully(in);
        super.loadRules(new StringReader(rules), ref);
        addAdditionalRuleProperties(rules);
    }

    public void importStyleSheet(URL url) {
        super.importStyleSheet(url);
        try {
            // The URL is opened a second time. Any failure is swallowed, and only the rules super
            // has read remain.
            Reader in = new BufferedReader(new InputStreamReader(url.openStream()));
            String rules = readFully(in);
            in.close();
            addAdditionalRuleProperties(rules);
        } catch (Throwable thr) {
        }
    }

    static String readFully(Reader in) throws IOException {
        StringBuffer text = new StringBuffer();
        char[] buffer = new char[4096];
        int count;
        while ((count = in.read(buffer)) != -1) text.append(buffer, 0, count);
        return text.toString();
    }

    /**
     * Whether the key is a CSS property kept under a String key.
     */
    static boolean isAdditionalProperty(Object key) {
        return key instanceof String && additionalPropertyNames.contains(key);
    }

    /**
     * Adds the properties of the declaration that Swing does not know to the set.
     */
    static void addAdditionalProperties(String declaration, MutableAttributeSet to) {
        if (declaration == null) return;
        int start = 0;
        int depth = 0;
        char quote = 0;
        // The loop runs one step past the end with an assumed ';', so a final declaration without
        // a semicolon is still taken.
        for (int i = 0; i <= declaration.length(); i++) {
            char c = i < declaration.length() ? declaration.charAt(i) : ';';
            if (quote != 0) {
                if (c == quote) quote = 0;
                continue;
            }
            // A semicolon inside quotes or parentheses, as in url("a;b"), does not split the
            // declaration.
            if (c == '"' || c == '\'') quote = c;
            else if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ';' && depth <= 0) {
                String property = declaration.substring(start, Math.min(i, declaration.length()));
                start = i + 1;
                int colon = property.indexOf(':');
                if (colon == -1) continue;
                String name = property.substring(0, colon).trim().toLowerCase();
                String value = property.substring(colon + 1).trim();
                if (value.toLowerCase().endsWith("!important")) value = value.substring(0, value.length() - "!important".length()).trim();
                // Vendor mso- properties are dropped, and properties that CSS knows are left to
                // Swing.
                if (name.length() == 0 || value.length() == 0 || name.startsWith("mso-") || CSS.getAttribute(name) != null) continue;
                additionalPropertyNames.add(name);
                to.addAttribute(name, value);
            }
        }
    }

    /**
     * Adds the properties Swing does not know to the rules already created for the selectors.
     */
    void addAdditionalRuleProperties(String rules) {
        if (rules == null) return;
        // Comments are removed first, so braces or semicolons inside them are not taken for rule
        // syntax.
        rules = rules.replaceAll("(?s)/\\*.*?\\*/", "");
        int index = 0;
        while (index < rules.length()) {
            int open = rules.indexOf('{', index);
            if (open == -1) return;
            String selectors = rules.substring(index, open);
            // a statement at-rule (@import ...;) may precede the selectors
            selectors = selectors.substring(selectors.lastIndexOf(';') + 1).trim();
            int close = rules.indexOf('}', open);
            if (close == -1) return;
            if (selectors.startsWith("@")) {
                // at-rules with a block (@media, @font-face, ...) are skipped as a whole
                int depth = 0;
                // Nested blocks are counted. If the braces never balance, close reaches the end
                // and the scan stops.
                for (close = open; close < rules.length(); close++) {
                    if (rules.charAt(close) == '{') depth++;
                    else if (rules.charAt(close) == '}' && --depth == 0) break;
                }
                index = close + 1;
                continue;
            }
            SimpleAttributeSet additional = new SimpleAttributeSet();
            addAdditionalProperties(rules.substring(open + 1, close), additional);
            if (!additional.isEmpty()) {
                StringTokenizer groups = new StringTokenizer(selectors, ",");
                while (groups.hasMoreTokens()) {
                    // Only rules that already exist receive the properties, so this must run after
                    // super has added the rules.
                    Style rule = getStyle(getSelectorName(groups.nextToken()));
                    if (rule != null) rule.addAttributes(additional);
                }
            }
            index = close + 1;
        }
    }

    /**
     * The name under which StyleSheet stores the rule of a selector: its simple selectors
     * separated by one space, tag names in lower case.
     */
    static String getSelectorName(String selector) {
        StringBuffer name = new StringBuffer();
        StringTokenizer tokens = new StringTokenizer(selector.trim());
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            // Class and id names keep their case; for example, " DIV  .Note" becomes "div .Note".
            if (!token.startsWith(".") && !token.startsWith("#")) token = token.toLowerCase();
            if (name.length() > 0) name.append(' ');
            name.append(token);
        }
        return name.toString();
    }
}

package obnotia.administration.editors;

/**
 * Tags of ruby annotations. Unknown tags are equal by name, so these keys match the tags the
 * parser creates.
 */
public class RubyTag extends javax.swing.text.html.HTML.UnknownTag {
    /**
     * Parser tags are other objects equal by name; compare with equals, not ==.
     */
    public static final RubyTag Ruby = new RubyTag("ruby");
    public static final RubyTag RT = new RubyTag("rt");

    public RubyTag(String name) {
        super(name);
    }
}

package obnotia.administration.editors;

/**
 * Keys of CSS values kept as written, for values the Swing CSS support cannot hold (for example
 * em or percent sizes). Keys are compared by identity; toString gives the CSS name.
 */
public class AlternativeCSSAttribute {
    public static final AlternativeCSSAttribute HEIGHT = new AlternativeCSSAttribute("height");
    public static final AlternativeCSSAttribute WIDTH = new AlternativeCSSAttribute("width");
    public static final AlternativeCSSAttribute TEXT_INDENT = new AlternativeCSSAttribute("text-indent");
    public static final AlternativeCSSAttribute BACKGROUND_IMAGE = new AlternativeCSSAttribute("background-image");

    private final String name;

    /**
     * There is no equals, so two instances with the same name are different keys; look-ups need
     * the shared constants.
     */
    public AlternativeCSSAttribute(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}

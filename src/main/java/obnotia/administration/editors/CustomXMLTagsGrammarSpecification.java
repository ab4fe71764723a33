package obnotia.administration.editors;

import java.util.Hashtable;

/**
 * Registry of custom XML tags: tag name to Boolean (true for an empty tag) and tag name to its
 * rendering mode ("BLOCK_TAG" or "INLINE_TAG").
 */
public class CustomXMLTagsGrammarSpecification {
    static Hashtable grammarSpecification = new Hashtable();
    static Hashtable renderingModesSpecification = new Hashtable();
    static boolean treatAllBlockTagsAsBlocks = false;

    public static boolean isTagRegistered(String tagName) {
        // Hashtable throws on a null key, so a null name is checked first and gives false.
        return tagName != null && grammarSpecification.containsKey(tagName);
    }

    /**
     * Returns the shared static table itself. Entries put into it register tags for every caller.
     */
    public static Hashtable getGrammarSpecification() {
        return grammarSpecification;
    }

    public static Hashtable getRenderingModesSpecification() {
        return renderingModesSpecification;
    }

    public static boolean isTreatAllBlockTagsAsBlocks() {
        return treatAllBlockTagsAsBlocks;
    }
}

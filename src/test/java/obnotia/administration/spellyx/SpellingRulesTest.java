/*
 * Tests SpellingRules, which reads affix rules given as one string with "|" between lines. It
 * expands a stem with flags into its inflected forms and reduces an inflected word back to stems.
 * WordProcessingUtilities.splitCompoundWord is also tested against a Properties dictionary.
 */
package obnotia.administration.spellyx;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SpellingRulesTest {

    /**
     * Each group starts with "SFX flag Y count", followed by rules of the form strip, add,
     * condition. imply/D matches "y ied [^aeiou]y" because l is not a vowel, giving implied. play
     * ends in a vowel plus y, so "0 ed [aeiou]y" gives played.
     */
    static final String RULES = "SFX D Y 4|SFX D   0     d          e|SFX D   y     ied        [^aeiou]y"
            + "|SFX D   0     ed         [^ey]|SFX D   0     ed         [aeiou]y"
            + "|SFX S Y 2|SFX S y ies [^aeiou]y|SFX S 0 s [aeioy]";

    @Test
    void expandsAStemWithItsFlags() {
        List<String> words = Arrays.asList(new SpellingRules(RULES).getExpandedEntries("imply/D"));
        assertTrue(words.contains("implied"), words.toString());
        assertFalse(words.contains("implyed"), words.toString());
        assertTrue(Arrays.asList(new SpellingRules(RULES).getExpandedEntries("play/D")).contains("played"));
    }

    @Test
    void aSuffixRuleWithoutConditionsAppliesToEveryStem() {
        // The condition "." matches any last letter, so every stem takes the suffix.
        List<String> words = Arrays.asList(new SpellingRules("SFX L Y 1|SFX L 0 ly .").getExpandedEntries("quick/L"));
        assertTrue(words.contains("quickly"), words.toString());
    }

    @Test
    void wordWithoutFlagsIsUnchanged() {
        assertArrayEquals(new String[] {"house"}, new SpellingRules(RULES).getExpandedEntries("house"));
    }

    @Test
    void reducesAnInflectedWordToItsStem() {
        List<String> stems = Arrays.asList(new SpellingRules(RULES).getConvertedEntries("implied"));
        assertTrue(stems.contains("imply"), stems.toString());
    }

    @Test
    void splitsACompoundWordIntoKnownParts() {
        Properties dict = new Properties();
        dict.setProperty("H", ";house;");
        dict.setProperty("B", ";boat;");
        assertEquals(Arrays.asList("house", "boat"), WordProcessingUtilities.splitCompoundWord("houseboat", true, dict));
        // A word that cannot be split into known parts gives null.
        assertNull(WordProcessingUtilities.splitCompoundWord("xyzzyqq", true, dict));
    }
}

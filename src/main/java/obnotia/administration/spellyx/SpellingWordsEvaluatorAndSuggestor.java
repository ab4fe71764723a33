package obnotia.administration.spellyx;

import java.util.Vector;

/**
 * A host's own spelling checker: when HTMLEditor.getSpellingWordsEvaluatorAndSuggestor() returns
 * one, the spell checkers ask it instead of the dictionary.
 */
public interface SpellingWordsEvaluatorAndSuggestor {
    /**
     * True when the host accepts the word as spelled right.
     */
    boolean isKnownWord(String word);

    /**
     * The replacements to offer for a misspelled word, as Strings.
     */
    Vector getSuggestionsForWord(String word);
}

/*
 * Splits a compound word into dictionary words by cutting from the right end and recursing on the
 * left remainder, optionally dropping a linking ending ("s-", "s" or "-"). splitCompoundWord and
 * splitFromRight call each other, each time on a strictly shorter left part. Both rely on
 * isKnownWord, which searches a Properties object keyed by capital first letter whose values are
 * ";"-separated word lists. Every part is at least three characters, and the fixed strict setting
 * means a split exists only when each word part is known; otherwise the result is null.
 */
package obnotia.administration.spellyx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class WordProcessingUtilities {


    /**
     * Returns the word alone if known, else the word minus its linking ending if that is known,
     * else a split from the right. With ";haus;" under "H" and ";tuer;" under "T", "Haustuers" has
     * no whole split, so "Haustuer" is split to [Haus, tuer] and "s" is appended as a third part.
     */
    public static List splitCompoundWord(String word, boolean removeSuffixes, Properties dictionary) {
        int totalKnownPartsLength = 0;
        String lcWord = word.toLowerCase();
        // The first match in getSuffixCharacters order wins, so "s-" must come before "s" and
        // "-". Otherwise "s-" would lose only its '-'.
        String removableInterfix = findDefinedSuffixes(lcWord);     

        String wordWithoutInterfix = removeDefinedSuffixes(word, removableInterfix);
        // The shortcut may drop the ending only when the caller allows it; calls from
        // splitFromRight always do.
        boolean canInterfixBeRemoved = removableInterfix != null && removeSuffixes;

        List parts;

        if (isKnownWord(word, dictionary)){
            parts = Collections.singletonList(word);
        }
        else if ( canInterfixBeRemoved && isKnownWord(wordWithoutInterfix, dictionary) ) {
            if(isHideDefinedSuffixes()){
                parts = Arrays.asList(new String[] {wordWithoutInterfix});
            }
            else{
                parts = Arrays.asList(new String []{wordWithoutInterfix, removableInterfix});
            }
        }
        else {
            parts = splitFromRight(word, dictionary);
            // In this fallback the ending is split off and kept as the last part, even though the
            // shortcut above would hide it.
            if (parts == null && endsWithDefinedSuffixes(lcWord)) {
                parts = splitFromRight(wordWithoutInterfix, dictionary);

                if (parts != null) {
                    parts.add(removableInterfix);
                    totalKnownPartsLength += removableInterfix.length();
                    if (totalKnownPartsLength == word.length())
                        return parts;
                }
            }
        }

        return parts;
    }
   
    /**
     * Cut points run from length-3 down to 3, so both sides keep three characters and the shortest
     * right part is tried first. The right side must be known and the left side must split
     * recursively: "Hausstuer" fails at "uer", then cuts to "Hauss" and "tuer", and "Hauss"
     * reduces to "Haus".
     */
    private static List splitFromRight(String word, Properties dictionary) {
        List parts;
       
        int minimumWordLength = getMinimumWordLength();

        parts = null;
        int totalKnownPartsLength = 0;

        for (int i = word.length() - minimumWordLength; i>= minimumWordLength; i--) {
            String leftPart = word.substring(0, i);
            String rightPart = word.substring(i);

            if(!isStrict()){           
            }
               
            if ( isKnownWord(rightPart, dictionary)) {
                List leftPartParts = splitCompoundWord(leftPart, true, dictionary);
               
                boolean isLeftPartAWord =  leftPartParts != null;
               
                if (isLeftPartAWord) {
                    // A new ArrayList leaves the recursive result untouched and lets
                    // splitCompoundWord append an ending.
                    parts = new ArrayList(leftPartParts);
                    parts.add(rightPart);
                    totalKnownPartsLength = rightPart.length()+ leftPart.length();
                }
                else if (!isStrict()) {
                    parts = Arrays.asList(new String [] {leftPart, rightPart});
                    totalKnownPartsLength = leftPart.length() + rightPart.length();
                }
            }
            else if (!isStrict() && isKnownWord(leftPart, dictionary)) {
                parts = Arrays.asList(new String [] {leftPart, rightPart});
                totalKnownPartsLength = leftPart.length() + rightPart.length();
            }

            // In strict mode the length is set only on success, so the first successful cut ends
            // the loop.
            if (totalKnownPartsLength == word.length()) {
                break;  
            }
        }
        return parts;
    }

	/**
	 * A part is known when, in the list under its capitalised first letter, it sits between two
	 * ';' either lower-cased or with only its first letter raised. The first and last list entries
	 * therefore need outer ';' too.
	 */
	private static boolean isKnownWord( String part, Properties dictionary) {
	  int minimumWordLength = getMinimumWordLength();
		
	  if (part == null || part.length() == 0 || part.length() < minimumWordLength) return false;
	  String letter = part.substring(0,1).toUpperCase();
	  String wordList = dictionary.getProperty(letter);
	  	  
	  String uppercaseWord = new StringBuffer().append(letter).append(part.substring(1)).toString();
	 
	  if (wordList != null){
		 boolean result =  (wordList.indexOf(new StringBuffer().append(";").append(part.toLowerCase()).append(";").toString()) != -1);
	  
		 if(!result){
		 	result = wordList.indexOf(new StringBuffer().append(";").append(uppercaseWord).append(";").toString()) != -1;
		 }
		 
		 return result;   
	  }
	  else return false;
	 
	}
	
	/**
	 * Returns the first ending in getSuffixCharacters order that ends the lower-cased word, or
	 * null.
	 */
	private static String findDefinedSuffixes(String word){
	   Collection interfixes = getSuffixCharacters();
	   String lcWord = word.toLowerCase();
	   
	   Iterator iteratorInterfix = interfixes.iterator();
	     
   	   while(iteratorInterfix.hasNext()){
   	      String interfix =(String) iteratorInterfix.next();
   	     
	      if(lcWord.endsWith(interfix)) return interfix;   
	   }
	   
	   return null;
	}
	/**
	 * Case-sensitive, unlike findDefinedSuffixes, so callers pass the lower-cased word.
	 */
	private static boolean endsWithDefinedSuffixes(String word){
	   Collection interfixes = getSuffixCharacters();
	 
	   Iterator iteratorInterfix = interfixes.iterator();
	     
	   while(iteratorInterfix.hasNext()){
	      String interfix = (String)iteratorInterfix.next();
	    
	      if(word.endsWith(interfix)) return true;   
	   }	
	 	 
	   return false;
	}

	private static String removeDefinedSuffixes(String word, String interfixOrNull){
		if (interfixOrNull != null){
		  return word.substring( 0, word.length() - interfixOrNull.length());
		}

		return word;
	}
	
    protected static  Collection  getSuffixCharacters(){
        return  Arrays.asList(new String[]{"s-", "s", "-"});
    }


    private static int getMinimumWordLength() {
		return 3;
	}

	private static boolean isStrict(){
		return true;
	}
    
    private static boolean isHideDefinedSuffixes(){
        return true;
    }

}

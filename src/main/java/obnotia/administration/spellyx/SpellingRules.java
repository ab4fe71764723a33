/*
 * Loads affix rules written as "|"-separated lines and uses them in two directions.
 * getExpandedEntries turns a "stem/FLAGS" entry into the inflected forms its flags allow, and
 * getConvertedEntries reverses suffix rules to guess the stems a given word could come from. The
 * constructor fills two shared collections: a set of every parsed affixRule, and a map from rule
 * name to the rules with that name. Both lookup methods only read these collections. A rule's
 * conditions are tested from the end of the stem, with bracketed sets and plain text handled
 * differently.
 */
package obnotia.administration.spellyx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class SpellingRules {

	/**
	 * Both lookup methods rely on the rules loaded here; a later parseRules call adds to both
	 * collections and never clears them.
	 */
	public SpellingRules(String source){
		parseRules(source);
		
	}
	
/**
 * Computes the edit distance, the fewest single-character insertions, deletions and substitutions
 * turning s into t. d[i][j] holds the distance between the first i characters of s and the first j
 * of t, starting from edges 0..n and 0..m; "imply" and "implied" give 3 (y to i, then insert e and
 * d).
 */
private int evaluateSimilarity(String s, String t) {
        int n = s.length();
 
		int m = t.length();
 
		if (n == 0) {
 
			return m;
 
		}
 
		if (m == 0) {
 
			return n;
 
		}
 
		int[][] d = new int[n + 1][m + 1];
 
		for (int i = 0; i <= n; d[i][0] = i++)
			;
 
		for (int j = 1; j <= m; d[0][j] = j++)
			;

		for (int i = 1; i <= n; i++) {
 
			char sc = s.charAt(i - 1);
 
			for (int j = 1; j <= m; j++) {
	
				int v = d[i - 1][j - 1];
	
				if (t.charAt(j - 1) != sc) {
	
					v++;
	
				}
				// A cell takes the cheapest of a deletion, an insertion or the diagonal step, and
				// the diagonal step costs one more only when the two characters differ.
				d[i][j] = Math.min( Math.min(d[i - 1][j] + 1,d[i][j - 1] + 1), v);
	
			}
	
		}
	
		return d[n][m];
	}

	/*
	 * SFX Name Flags(?) toRemove toAppend Regex Sfxs
	 * 
	 * SFX V N 2 SFX V e ive e . SFX V e ative e . SFX V 0 able . SFX V y icy y . SFX
	 * N e ion e . SFX N 0 en . SFX N t tion t .
	 * 
	 * 
	 * SFX D Y 12 SFX D 0 d e SFX D y ied [^aeiou]y SFX D 0 ed [^ey] SFX D 0 ed
	 * [aeiou]y SFX T Y 14 SFX T e ting e SFX T i ying ie SFX T 0 ing [^ei] SFX R Y
	 * 3 SFX R y ier [^aeiou]y SFX R 0 er [aeiou][^aeiou] SFX R 0 er [^ey] SFX R y
	 * iest y SFX R 0 est [aeiou][^aeiou] SFX R 0 est [^ey]
	 * 
	 * SFX S Y 4 SFX S y ies [^aeiou]y SFX S 0 s [aeioy] SFX S 0 s [^sxzhy] SFX S
	 * 0 es [sxzh]
	 * 
	 * SFX P Y 1 SFX P 0 ing e
	 * 
	 * 
	 * 
	 */
	HashSet allRules = new HashSet();
	/**
	 * Maps each rule name to its rules in input order; getExpandedEntries looks flags up one
	 * character at a time, so only one-character names are reachable.
	 */
	HashMap allRulesHash = new HashMap();
	void parseRules(String source){
		StringTokenizer st = new StringTokenizer(source,"|");
		while (st.hasMoreTokens()){
			String nextToken = st.nextToken();
			StringTokenizer st1= new StringTokenizer(nextToken);
			// Only pieces of exactly five whitespace-separated fields become rules, which
			// affixRule needs; header lines such as "SFX D Y 4" have four and are skipped.
			if (st1.countTokens()!=5) continue;
			affixRule rule = new affixRule(nextToken);
			allRules.add(rule);
			if (allRulesHash.get(rule.name)==null){
				Vector currentRules = new Vector();
				currentRules.addElement(rule);
				allRulesHash.put(rule.name,currentRules);
			}else{
				Vector currentRules = (Vector)allRulesHash.get(rule.name);
				currentRules.addElement(rule);
				allRulesHash.put(rule.name,currentRules);
			}
		}
	}
	/**
	 * Works backwards from an inflected word: for each rule whose appended text ends the word, it
	 * removes that text, adds back the strip text unless it is "0", and keeps the candidate if the
	 * rule's conditions hold. With "SFX D y ied [^aeiou]y", "implied" becomes "impl", then
	 * "imply", and passes because it ends in y preceded by l. Prefix rules are not told apart, so
	 * their text is also tried as an ending.
	 */
	public String[] getConvertedEntries(String word){	
		

		HashSet suggestions = new HashSet();
		Iterator allIter = allRules.iterator();
		while (allIter.hasNext()){
			affixRule nextRule = (affixRule)allIter.next();
			// The length test stops a word that is exactly the suffix from leaving an empty stem;
			// since the word ends with toAppend, lastIndexOf lands on that ending.
			if ( word.endsWith(nextRule.toAppend) && word.length()>nextRule.toAppend.length()){
				String suggestion = word.substring(0,word.lastIndexOf(nextRule.toAppend));
				if (!nextRule.toRemove.equals("0")){
					suggestion += nextRule.toRemove;
					
				}
					
	            int lengthDiff = Math.abs(suggestion.length()-word.length());
				if (!suggestions.contains(suggestion) && !suggestion.equals(word)){
					try{
					boolean add = true;
					// When the candidate is shorter than the condition list, no condition is
					// checked and the candidate is kept.
					if  (!(nextRule.charRules.isEmpty()) && suggestion.length() >= nextRule.charRules.size()){
						int count = 0;
						// count is the element's position from the end, so the last element is
						// matched against the last character, the one before it against the
						// second-to-last, and so on.
						for (int i = nextRule.charRules.size()-1;i>=0;i--){
							count++;
							String next = (String)nextRule.charRules.elementAt(i);
							if (next.startsWith("[^")) {
								//exception rule
								if (next.indexOf(suggestion.charAt(suggestion.length()-count))!=-1){
								  add = false;
								  break;
								}
							} else if (next.startsWith("[")) {
								//choice rule
								if (next.indexOf(suggestion.charAt(suggestion.length()-count))==-1){
									add = false;
									break;
								}
							}else {
								//simple expression rule
							  if (suggestion.length()-count+next.length()<=suggestion.length() && !( (next).equals(suggestion.substring(suggestion.length()-count,suggestion.length()-count+next.length())))){
							    add = false;
							    break;
							  }
								
							}
						}
					}					
					if (add){
					 suggestions.add(suggestion);
					}
					}catch(Throwable thr){
						thr.printStackTrace();
					}
				}
			}else if (!nextRule.toRemove.equals("0") && !nextRule.toRemove.equals("")){
				String suggestion = word+nextRule.toRemove;
				try{
		            int lengthDiff = Math.abs(suggestion.length()-word.length());
					if (!suggestions.contains(suggestion) && !suggestion.equals(word)){
						if ( evaluateSimilarity(suggestion,word)<=3 && lengthDiff<=3){
						}
						
					}
					}catch(Throwable thr){
					thr.printStackTrace();
						}
				
			}
		}
		// Candidates come out in the HashSet's unspecified order; with none, the word itself is
		// returned, so the array is never empty.
		String[] str = new String[suggestions.size()];
		Iterator iter  = suggestions.iterator();
		int i = 0;
		while (iter.hasNext()){
			str[i] = (String)iter.next();
			i++;
		}
		if (str.length==0){
			str = new String[]{word};
		}		
		return str;
	}
	
	/**
	 * Expands "stem/FLAGS": prefix rules among the flags are applied first, using only their
	 * appended text, then every other rule as a suffix, and each suffixed form is also stored with
	 * every prefix found. For "imply/D" with the rules in main, only "SFX D y ied [^aeiou]y"
	 * passes (final y, then l is not a vowel), so y is stripped and "ied" added, giving "implied".
	 */
	public String[] getExpandedEntries(String word){
		boolean verbose = false;
		// An entry without a slash is its own only form.
		if (word.indexOf("/")==-1) return new String[]{word};
		String initialSuggestion = "";
		String rule = "";
		int slashIndex = word.indexOf("/");
		// rule keeps the slash as its first character, so '/' is also looked up as a name. A slash
		// at index 0 leaves stem and flags empty, and the result is a single empty string.
		if (slashIndex != -1 && slashIndex>0){
			initialSuggestion= word.substring(0, slashIndex);
			rule = word.substring(slashIndex);
		}
		HashSet suggestions = new HashSet();
		Iterator allIter = allRules.iterator();
		if (verbose) System.out.println("=======> For Word:"+word);
		// Must be complete before the suffix pass, which combines each suffixed form with every
		// prefix stored here.
		Vector rulePrefixes = new Vector();
		for (int j=0;j<rule.length();j++){
			Vector currentRules = (Vector)allRulesHash.get(rule.charAt(j)+"");
			if (currentRules!=null){
				for (int k=0 ;k<currentRules.size(); k++){
		    		affixRule nextRule = (affixRule)currentRules.elementAt(k);
		    		String suggestion =initialSuggestion;
		    		if (nextRule != null && nextRule.sfx.equalsIgnoreCase("PFX")){
		    			// A prefixed form already present is neither added nor recorded again, so
		    			// repeated flags do not duplicate prefixes.
		    			if (!nextRule.toAppend.equals("") && !suggestions.contains(nextRule.toAppend+initialSuggestion)){
		    				suggestions.add(nextRule.toAppend+initialSuggestion);
		    				rulePrefixes.addElement(nextRule.toAppend);
		    				
		    			}
		    		}
				}
			}
		}
		for (int j=0;j<rule.length();j++){
			Vector currentRules = (Vector)allRulesHash.get(rule.charAt(j)+"");
			if (currentRules!=null){
				
				for (int k=0 ;k<currentRules.size(); k++){
		    		affixRule nextRule = (affixRule)currentRules.elementAt(k);
		    		String suggestion =initialSuggestion;
		    		if (nextRule != null && !nextRule.sfx.equalsIgnoreCase("PFX")){
		    			if (!nextRule.toAppend.equals("")){
							if (verbose) System.out.println("Rules Name:"+nextRule.name+" "+(suggestion)+" rules:"+nextRule.charRules+"==> toAppend:"+nextRule.toAppend+" toRemove:"+nextRule.toRemove);	
							try{
							boolean add = true;
							// Unlike getConvertedEntries, a suffix rule with more conditions than
							// the stem has characters is rejected here; a rule with no conditions,
							// such as a "." condition, applies to every stem.
							if  (!(nextRule.charRules.isEmpty()) && suggestion.length() >= nextRule.charRules.size()){
								if (verbose) System.out.println("All rules :"+suggestion+" rules:"+nextRule.charRules+"==> toAppend:"+nextRule.toAppend+" toRemove:"+nextRule.toRemove);
								int count = 0;
								for (int i = nextRule.charRules.size()-1;i>=0;i--){
									count++;
									String next = (String)nextRule.charRules.elementAt(i);
									if (verbose) System.out.println("For rule :"+suggestion+" rules:"+next+"==> toAppend:"+nextRule.toAppend+" toRemove:"+nextRule.toRemove);		
									if (next.startsWith("[^")) {
										//exception rule
										if (next.indexOf(suggestion.charAt(suggestion.length()-count))!=-1){
										  if (verbose) System.out.println( "fail1: sugg:"+suggestion+" next:"+next+" count:"+count+" char:"+suggestion.charAt(suggestion.length()-count));
										  add = false;
										  break;
										}else{
											if (verbose) System.out.println( "Not fail 1: sugg:"+suggestion+" next:"+next+" count:"+count+" char:"+suggestion.charAt(suggestion.length()-count));
										}
									} else if (next.startsWith("[")) {
										//choice rule
										if (verbose) System.out.println( "next:"+next+" suggestion.charAt(suggestion.length()-count: "+suggestion.charAt(suggestion.length()-count));
										if (next.indexOf(suggestion.charAt(suggestion.length()-count))==-1){
											if (verbose) System.out.println( "fail2: sugg:"+suggestion+" next:"+next+" count:"+count);
											add = false;
											break;
										}else{
											if (verbose) System.out.println("not fail");
										}
									}else {
										//simple expression rule
									  if (suggestion.length()-count+next.length()<=suggestion.length()){
								
										  if (verbose) System.out.println( "next:"+next+" expression:"+suggestion.substring(suggestion.length()-count,suggestion.length()-count+next.length()));
									       if (!( (next).equals(suggestion.substring(suggestion.length()-count,suggestion.length()-count+next.length())))){
									    	   add = false;
									    	   break;
									       }else{
												if (verbose) System.out.println("not fail 2");
											}
									    	 
									  }else{add = false;}
									  
										
									}
								}
							}else {
								add = nextRule.charRules.isEmpty();
							}
							if (add){
							  // The strip text is removed only when the stem ends with it and is
							  // longer than it; otherwise the suffix goes onto the unchanged stem.
							  if (!nextRule.toRemove.equals("0") && suggestion.endsWith(nextRule.toRemove) && suggestion.length()>nextRule.toRemove.length()){
								suggestion = suggestion.substring(0,suggestion.lastIndexOf(nextRule.toRemove));
							  }
							  if (!nextRule.toAppend.equals("")){
								suggestion += nextRule.toAppend;
							  }
							  if (verbose) System.out.println("==>>adding:"+suggestion);
							  if (!rulePrefixes.isEmpty()){
									for (int i=0 ;i<rulePrefixes.size();i++){
										String prefix  = (String)rulePrefixes.elementAt(i);
										suggestions.add(prefix+suggestion);
									}
							   }
			    			  suggestions.add(suggestion);
							}
							}catch(Throwable thr){thr.printStackTrace();}
		    			}else if (!nextRule.toRemove.equals("0") && !nextRule.toRemove.equals("") && (suggestion.endsWith(nextRule.toRemove))){
		    				suggestion = suggestion.substring(0,suggestion.lastIndexOf(nextRule.toRemove));
                              
							try{
								if (verbose) System.out.println("Here ======> adding :"+word+" suggestion:"+suggestion);
								if (!rulePrefixes.isEmpty()){
									for (int i=0 ;i<rulePrefixes.size();i++){
										String prefix  = (String)rulePrefixes.elementAt(i);
										suggestions.add(prefix+suggestion);
									}
								}
								suggestions.add(suggestion);
							}catch(Throwable thr){
								thr.printStackTrace();
									}
		    			}
		    		}
				}
			}
		}
		
		// Only derived forms are returned; the bare stem appears only when no rule produced
		// anything.
		String[] str = new String[suggestions.size()];
		Iterator iter  = suggestions.iterator();
		int i = 0;
		while (iter.hasNext()){
			str[i] = (String)iter.next();
			i++;
		}
		if (str.length==0){
			str = new String[]{initialSuggestion};
		}		
		return str;
	}		


	/**
	 * The header line has four fields and is skipped. No character of "/VuGNvnh" names a rule
	 * (only "D" exists, and names are case-sensitive), so this prints just "==>imply".
	 */
	public static void main(String[] args){
		String rule = "SFX D Y 4|SFX D   0     d          e|SFX D   y     ied        [^aeiou]y|SFX D   0     ed         [^ey]|SFX D   0     ed         [aeiou]y";
		SpellingRules rules = new SpellingRules(rule);
		String[] str =rules.getExpandedEntries("imply/VuGNvnh");
		for(int i = 0;i<str.length;i++){
			System.out.println("==>"+str[i]);
		}
	}
}

/*
 * Parses one rule line of five fields (type, name, text to strip, text to append, condition) into
 * fields that SpellingRules reads directly. The condition is cut at square brackets into
 * charRules. Each bracketed set becomes one element with its brackets restored, and each run of
 * text outside brackets becomes one plain element, so "[^aeiou]y" gives "[^aeiou]" and "y".
 */
package obnotia.administration.spellyx;

import java.util.StringTokenizer;
import java.util.Vector;

class affixRule{
	boolean isSuffix = false;
	boolean isPrefix = false;
	/**
	 * Stays empty for the condition ".", which SpellingRules lets apply to every stem.
	 */
	Vector charRules = new Vector();
	String sfx = "";
	String name = "";
	String notPreEndsWith = "";
	String mustPreEndsWith = "";
	String endsWith="";
	String notStartsWith="";
	String toRemove = "";
	String toAppend = "";
	String toPrepend = "";
	affixRule(String rule){
		StringTokenizer st = new StringTokenizer(rule);
		while (st.hasMoreTokens()){
			sfx = st.nextToken();
			name = st.nextToken();
			// A strip value of "0" means nothing is stripped.
			toRemove = st.nextToken();
			toAppend = st.nextToken();
			String condition = st.nextToken();
			if (condition.equals(".")) continue;
			
			try{
				// Returning the brackets as tokens lets lastTag tell whether the following text is
				// inside a set or after one.
				StringTokenizer st1 = new StringTokenizer(condition,"[]",true);
				String lastTag = "";
				while (st1.hasMoreTokens()){
					String nextCond  = st1.nextToken();
					if (nextCond.equals("[")||nextCond.equals("]")){
						lastTag = nextCond;
						continue;
					}
					if (lastTag.equals("[")){
						charRules.addElement("["+nextCond+"]");
					}else if (lastTag.equals("]")){
						charRules.addElement(nextCond);
					}else if (lastTag.equals("")){						
						charRules.addElement(nextCond);
					}					
				}				
			}catch(Throwable thr){}
		}		
	}
	public void dumpRule(){
	  System.out.println("This rule is "+sfx+" with name:"+name+" notPreEndsWith:"+notPreEndsWith+" mustPreEndsWith:"+mustPreEndsWith+" must endsWith:"+endsWith+" toRemove:"+toRemove+" toAppend:"+toAppend);	
	}
}

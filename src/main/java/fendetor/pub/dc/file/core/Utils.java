/*
 * Literal string replacement, with no regular expression handling.
 */
package fendetor.pub.dc.file.core;

public class Utils {

	/**
	 * 将text中所有的reg替换为replace
	 * 
	 * @param text
	 * @param reg
	 * @param replace
	 * @return
	 */
	public static String replaceAll(String text, String reg, String replace) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder();
		char[] chars = text.toCharArray();
		char[] regChars = reg.toCharArray();
		
		// Scans left to right and skips past each match, so matches never overlap. Example: text
		// "aaa", reg "aa", replace "b" gives "b" and then the lone "a", so "ba".
		for(int i =0 ;i < chars.length ;){
			if(findMatch(chars, regChars, i)){
				sb.append(replace);
				i += reg.length() ;
			}else{
				sb.append(chars[i++]);
			}
		}
		
		
		return sb.toString();
	}

	private static boolean findMatch(char[] chars,char[] regChars,int begin){
		boolean isMatch = true ;
		for(int i = 0 ;i < regChars.length ;++i){
			// A match that would run past the end of the text fails.
			if(begin + i >= chars.length || chars[begin+i] != regChars[i])
			{
				isMatch = false ;
				break;
			}
		}
		return isMatch;
	}
}

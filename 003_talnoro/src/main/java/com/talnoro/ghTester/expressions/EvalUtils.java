/*
 * Static helpers for the expression evaluator that treat text wrapped in double quotes as a string
 * literal and other text as a possible number or boolean. Comparison and boolean conversion build
 * on isString and getString, so a quoted value is used by its content without the quotes.
 */
package com.talnoro.ghTester.expressions;

public class EvalUtils {
	
	public static boolean isString(final String s){
		// Only the first and last characters are checked, so "a"b" still counts as one literal.
		if(s != null && s.startsWith("\"") && s.endsWith("\"")){
			return true;
		}
		return false;
	}
	
	public static boolean isString(final Object s){
		if((s instanceof String) && isString((String)s)){
			return true;
		}
		return false;
	}
	
	/*
	 * remove the escapes from the String based in this string
	 */
	public static String removeEscapes(final String s){
		final StringBuffer buf = new StringBuffer(s);
		int startPos = 0;
		int pos;
		// Only \" and \\ lose their backslash. Restarting after pos skips the character that was
		// kept, so a doubled backslash becomes one rather than vanishing. Other sequences such as
		// \n stay unchanged.
		while((pos=buf.indexOf("\\", startPos)) != -1){
			char escapedChar = ' ';
			if(pos + 1 < buf.length()){
				escapedChar = buf.charAt(pos + 1);
			}
			if(escapedChar == '"' || escapedChar == '\\'){
				buf.deleteCharAt(pos);
				startPos = pos + 1;
			} else {
				startPos = pos + 1;
			}
		}
		return buf.toString();
	}

	/*
	 * Extract String from "
	 */
	public static String getString(final String s){
		if(isString(s)){
			return s.substring(1, s.length() - 1);
		}
		return s;
	}
	
	public static String getString(final Object s){
		if(s instanceof String){
			return getString((String)s);
		} else {
			return s.toString();
		}
	}
	
	public static Integer getInteger(final Object i){
		if(i instanceof Integer){
			return (Integer)i;
		} else if(i instanceof String){
			try {
				return Integer.valueOf((String)i);
			} catch (NumberFormatException e){
				return null;
			}
		}
		return null;
	}
	
	public static boolean isDouble(final String s){
		// Any unquoted text containing a dot counts, whether or not the rest parses as a number.
		if(!isString(s) && s.indexOf(".") != -1){
			return true;
		}
		return false;
	}
	
	public static Double getDouble(final String s){
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e){
			return null;
		}
	}
	
	public static Long getLong(final String s){
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e){
			return null;
		}
	}
	
	public static int compare(final Object lhs, final Object rhs) throws EvaluationException{
		if(lhs == rhs){
			return 0;
		} else if(lhs == null || rhs == null){
			return -1;
		} else {
			if(lhs.equals(rhs)){
				return 0;
			} else {
				Object lh = lhs;
				Object rh = rhs;
				// Unless both are strings, both sides go through toString; Integer 10 against
				// "10.0" gives texts that differ, but the string comparison below parses both as
				// 10.0 and returns 0.
				if(!((lh instanceof String) && (rh instanceof String))){
					lh = lhs.toString();
					rh = rhs.toString();
					if(lh.equals(rh)){
						return 0;
					}
				}
				return compare((String)lh, (String)rh);
			}
		}
	}

	private static int compare(final String lhs, final String rhs) throws EvaluationException {
		// Numbers win only when neither side is quoted and both parse as doubles, so unquoted 9
		// against 10 gives -1 where text order would put 10 first; otherwise the unquoted contents
		// are compared as text.
		if(!isString(lhs) && !isString(rhs)){
			final Double lh = getDouble(lhs);
			final Double rh = getDouble(rhs);
			if(lh != null && rh != null){
				return lh.compareTo(rh);
			}
		}
		return getString(lhs).compareTo(getString(rhs));
	}
	
	public static boolean isBoolean(final Object o){
		// Every String is accepted, because toBoolean maps any text other than true, ignoring
		// case, to false instead of failing.
		if((o instanceof InfoBoolean) || (o instanceof Boolean) || (o instanceof String)){
			return true;
		}
		return false;
	}
	
	public static Boolean toBoolean(final Object o){
		if(o instanceof InfoBoolean){
			return ((InfoBoolean)o).getResult();
		} else if(o instanceof Boolean){
			return (Boolean)o;
		} else if(o instanceof String){
			String s = (String)o;
			if(isString(s)){
				s = getString(s);
			}
			return Boolean.valueOf(s);
		}
		throw new EvaluationException("Could not convert " + String.valueOf(o) + " to a boolean");
	}
	
	public static boolean toBooleanValue(final Object o){
		return toBoolean(o);
	}
}

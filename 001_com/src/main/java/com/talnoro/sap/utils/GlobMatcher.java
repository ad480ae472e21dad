/*
 * Matches strings against simple glob patterns by turning each pattern into a Java regular
 * expression. The static helpers check one literal against several patterns, or one pattern
 * against several literals. They need all of them to match (matchAll) or at least one (matchSome),
 * and hand that check to Lists.forAll or Lists.exists.
 */
package com.talnoro.sap.utils;

import com.talnoro.functionN.Lists;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

public class GlobMatcher {
	private final Pattern pattern;
	
	
	private GlobMatcher(String pattern){
		// Only '*' and '?' are translated. '*' becomes ".*", and '?' becomes ".?", so it matches
		// zero or one character. Any other regex metacharacters keep their regex meaning. For
		// example, "Z*" turns into "Z.*" and matches "ZORDERS".
		this.pattern = Pattern.compile(pattern.replace("*", ".*").replace("?", ".?"));
	}
	
	public boolean match(String literal){
		// matches() needs the whole literal to fit the pattern, not just part of it.
		return pattern.matcher(literal).matches();
	}
	
	public static GlobMatcher compile(String pattern){
		return new GlobMatcher(pattern);
	}
	
	
	public static boolean match(final String pattern, final String literal){
		return compile(pattern).match(literal);
	}
	
	public static boolean matchAll(final Collection<String> patterns, final String literal) {
		return Lists.forAll(new ArrayList<String>(patterns), new Function<String, Boolean>() {
			@Override
			public Boolean apply(String from) {
				// Compiles the pattern again on every call, once for each pattern in the
				// collection.
				return match(from, literal);
			}
		});
	}
	
	public static boolean matchAll(final String pattern, final Collection<String> literals) {
		return Lists.forAll(new ArrayList<String>(literals), new Function<String, Boolean>() {
			// The single pattern is compiled once per call and reused for every literal.
			final GlobMatcher matcher = compile(pattern);
			
			@Override
			public Boolean apply(String literal) {
				return matcher.match(literal);
			}
		});
	}
	
	public static boolean matchSome(final Collection<String> patterns, final String literal) {
		return Lists.exists(new ArrayList<String>(patterns), new Function<String, Boolean>() {
			@Override
			public Boolean apply(String from) {
				return match(from, literal);
			}
		});
	}
	
	public static boolean matchSome(final String pattern, final Collection<String> literals) {
		return Lists.exists(new ArrayList<String>(literals), new Function<String, Boolean>() {
			final GlobMatcher matcher = compile(pattern);
			
			@Override
			public Boolean apply(String literal) {
				return matcher.match(literal);
			}
		});
	}
	
	public static boolean hasWildCards(String literal){		
		// True when the literal holds at least one '*' or '?'.
		return !literal.contains("*") && !literal.contains("?") ? false : true;		
	}
	
}

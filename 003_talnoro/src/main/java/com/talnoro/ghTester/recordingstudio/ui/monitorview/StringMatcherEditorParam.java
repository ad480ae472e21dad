/*
 * Immutable holder of a filter's pattern string, match type and enabled flag for
 * StringMatcherEditor; the shorter constructors chain to the three-argument one.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.StringMatcherEditor.MatchType;

/**
 * Simple parameter used to conveniently pass all of our string matcher fields
 * 
 *
 */
class StringMatcherEditorParam {
	
	private final String str;
	private final MatchType type;
	private final boolean enabled;

	/**
	 * Copies a StringMatcher's settings so an editor can be rebuilt showing them.
	 */
	StringMatcherEditorParam(StringMatcher matcher) {
		this(matcher.getString(), matcher.getMatchType(), matcher.isEnabled());
	}
	
	/**
	 * No string and enabled true; a null string leaves the combo's selection unchanged.
	 */
	StringMatcherEditorParam(MatchType type ) {
		this (type, true);
	}
	
	StringMatcherEditorParam(MatchType type, boolean enabled) {
		this(null, type, enabled);
	}
	
	StringMatcherEditorParam(String str, MatchType type, boolean enabled)  {
		this.str =  str;
		this.type = type;
		this.enabled = enabled;
	}
	
	String getStr() {
		return str;
	}

	MatchType getType() {
		return type;
	}

	boolean isEnabled() {
		return enabled;
	}
		
}

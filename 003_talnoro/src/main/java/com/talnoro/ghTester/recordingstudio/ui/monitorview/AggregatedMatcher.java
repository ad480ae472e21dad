/*
 * Combines Glazed Lists matchers so that an item passes only when every wrapped matcher accepts
 * it.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.matchers.Matcher;

import java.util.Arrays;

public class AggregatedMatcher implements Matcher{
	
	private final Matcher[] m_matchers;

	public AggregatedMatcher(Matcher... matchers) {
		// The varargs array is kept by reference and getMatchers returns that same array.
		m_matchers = matchers;
	}
	@Override
	public boolean matches(Object item) {
		// Checks matchers in array order and stops at the first rejection; with no matchers, every
		// item matches.
		for(Matcher matcher : m_matchers) {
			if(!matcher.matches(item)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public String toString() {
		return "AggregatedMatcher [m_matchers=" + Arrays.toString(m_matchers) + "]";
	}
	
	public Matcher[] getMatchers() {
		return m_matchers;
	}

}

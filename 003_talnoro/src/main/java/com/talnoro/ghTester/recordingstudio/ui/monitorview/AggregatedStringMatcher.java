/*
 * Combines several StringMatchers into one Glazed Lists matcher. An item is accepted only when
 * every enabled matcher accepts it, and disabled matchers are skipped, so with none enabled every
 * item matches.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import ca.odell.glazedlists.matchers.Matcher;

import java.util.Arrays;

public class AggregatedStringMatcher implements Matcher {

	private final StringMatcher[] m_matchers;

	public AggregatedStringMatcher(StringMatcher... matchers) {
		m_matchers = matchers;
	}
	
	@Override
	public boolean matches(Object arg0) {
		for (StringMatcher matcher : m_matchers) {
			if ( !matcher.isEnabled() ) continue;
			if ( !matcher.matches(arg0) ) {
				return false;
			}
		}
		return true;
	}
	
	public boolean hasEnabledMatcher() {
		for (StringMatcher matcher : m_matchers) {
			if ( !matcher.isEnabled() ) continue;
			return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "AggregatedMatcher [m_matchers=" + Arrays.toString(m_matchers) + "]";
	}

    /**
     * Returns the backing array itself, so changes made through it affect this matcher.
     */
    public Matcher[] getMatchers() {
        return m_matchers;
    }

}

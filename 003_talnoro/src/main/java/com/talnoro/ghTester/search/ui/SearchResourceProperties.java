/*
 * Holds the search text and its case and regular-expression options, and saves or restores them in
 * a Config under fixed keys.
 */
package com.talnoro.ghTester.search.ui;

import com.talnoro.config.Config;

public class SearchResourceProperties {

    private boolean           m_caseSensitive;
    private boolean           m_regularExpression;
    private String            m_text;
    
    /**
     * These keys are shared by saveState and restoreState; renaming one loses previously saved
     * values.
     */
    private static final String   TEXT = "text";
    private static final String   CASE = "case";
    private static final String   REGEX = "regex";

    public boolean isCaseSensitive() {
        return m_caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        m_caseSensitive = caseSensitive;
    }

    public boolean isRegularExpression() {
        return m_regularExpression;
    }

    public void setRegularExpression(boolean regularExpression) {
        m_regularExpression = regularExpression;
    }

    public String getText() {
        return m_text;
    }

    public void setText(String text) {
        m_text = text;
    }
    
    public void saveState(final Config config) {
    	config.set(TEXT, m_text);
    	config.set(CASE, m_caseSensitive);
    	config.set(REGEX, m_regularExpression);
    }
    
    public void restoreState(final Config config) {
    	m_text = config.getString(TEXT);
    	// Missing boolean settings restore as false; the text comes back from getString with no
    	// default given.
    	m_caseSensitive = config.getBoolean(CASE, false);
    	m_regularExpression = config.getBoolean(REGEX, false);
    }    
}

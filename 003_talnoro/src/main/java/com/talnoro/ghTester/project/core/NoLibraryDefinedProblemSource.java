/*
 * Carries only the description for a no-jars warning, returning it from both getDescription and
 * toString so each shows the same text.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.problems.ProblemSource;

public class NoLibraryDefinedProblemSource implements ProblemSource{
    
    private final String m_description;

    public NoLibraryDefinedProblemSource(String id, String description) {
        m_description = description;
    }

    @Override
    public String getDescription() {
        return m_description;
    }

    @Override
    public String toString() {
        return getDescription();
    }

}

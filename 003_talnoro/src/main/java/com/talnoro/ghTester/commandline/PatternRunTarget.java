/*
 * Resolves a command-line string to a runnable item in the project's application model, accepting
 * either an exact item id or a pattern.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.project.core.Project;

public class PatternRunTarget extends StringRunTarget {

    private final String m_pattern;

    public PatternRunTarget(String pattern) {
        super(pattern);
        m_pattern = pattern;
    }

    @Override
    public String getResourceID(Project project) throws PatternRunTargetException {
        try {
            // An exact id match is returned as is, without any pattern matching.
            if (project.getApplicationModel().containsItem(m_pattern)) {
                return m_pattern;
            }
            // Otherwise the pattern is matched among executable items, and the id of the single
            // match is returned.
            return ApplicationModelUtils.getSingleMatchedItem(project.getApplicationModel(), ApplicationModelUtils.Executables, m_pattern).getID();
        } catch (ApplicationModelException e) {
            // Model errors become an unchecked exception that keeps only the message.
            throw new PatternRunTargetException(e.getMessage());
        }
    }
}

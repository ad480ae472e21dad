/*
 * Marks an action group as an iteration for logging by always returning the shared LOG_TYPE.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.project.core.Project;

public abstract class AbstractIterateActionDefinition extends ActionGroupDefinition {
    private static final long serialVersionUID = 2360568491623249105L;
    public static String LOG_TYPE = "iteration";

    public AbstractIterateActionDefinition(Project project) {
        super(project);
    }

    /**
     * The method is final, and it reads the non-final static on each call.
     */
    @Override
    public final String getLogType() {
        return LOG_TYPE;
    }
}

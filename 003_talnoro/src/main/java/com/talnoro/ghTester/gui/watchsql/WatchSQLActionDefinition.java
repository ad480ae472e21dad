/*
 * ActionDefinition base for watch-SQL actions. It passes the project to the superclass, and
 * subclasses must supply their WatchSQLActionProperties.
 */
package com.talnoro.ghTester.gui.watchsql;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.project.core.Project;

public abstract class WatchSQLActionDefinition extends ActionDefinition {

    private static final long serialVersionUID = 1L;

    public WatchSQLActionDefinition(final Project project) {
		super(project);
	}

    public abstract WatchSQLActionProperties getProperties();

}

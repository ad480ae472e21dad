/*
 * Makes the console's default action for a test action event open the environment task action in
 * place of the inherited behaviour. Every constructor argument is passed straight to
 * TestActionConsoleEvent.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenEnvironmentTaskActionAction;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.google.common.base.Function;

import java.util.Date;

import javax.swing.Action;

/**
 * A variant of TestActionConsoleEvent that will open the environment task action
 * as its default action.
 */
public class EnvironmentTaskActionConsoleEvent extends TestActionConsoleEvent {

    public EnvironmentTaskActionConsoleEvent(Function<ConsoleEvent, String> renderer, Date timestamp, ConsoleEventType level, ConsoleCategory category, String text, ActionDefinitionDescriptor descriptor, String nodeID) {
        super(renderer, timestamp, level, category, text, descriptor, nodeID);
    }

    @Override
	public Action getConsoleDefaultAction(IWorkbenchWindow window, GHTesterWorkspace workspace) {
        // Builds a new action on each request, bound to this event, the window and the workspace's
        // current project.
        return new OpenEnvironmentTaskActionAction(this, window, workspace.getProject());
    }
}

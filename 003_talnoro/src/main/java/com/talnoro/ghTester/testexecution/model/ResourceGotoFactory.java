/*
 * Supplies go-to actions for the compile-error dialog. A problem whose source is a
 * TestResourceProblemSource gets an action that opens its test action in the workbench window,
 * found by the test definition ID and the resource ID.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.TestResourceProblemSource;
import com.talnoro.ghTester.gui.workspace.ui.actions.OpenActionAction;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.gui.GoToProblemActionFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class ResourceGotoFactory implements GoToProblemActionFactory {
    private final IWorkbenchWindow m_workbenchWindow;
    private final Project m_project;
    public ResourceGotoFactory(IWorkbenchWindow workbenchWindow, Project project) {
        this.m_workbenchWindow = workbenchWindow;
        this.m_project = project;

    }
  

	/**
	 * Any other kind of source gets null, so the dialog offers no go-to action for it.
	 */
	public Action getGoToAction(ProblemSource problemSource) {
		if (problemSource instanceof TestResourceProblemSource) {
        	TestResourceProblemSource testProblem = (TestResourceProblemSource) problemSource;
        	return new Opener(testProblem);
        }
        return null;
	}
	

    
    private class Opener extends AbstractAction {
    	private final TestResourceProblemSource m_testProblem;

    	public Opener(TestResourceProblemSource testProblem) {
    		m_testProblem = testProblem;
    	}
    	
        public void actionPerformed(ActionEvent e) {
            // Opens the test action by the ID of the problem's test definition and the ID of its
            // resource, passing null as the last argument.
            OpenActionAction a = new OpenActionAction(m_project, 
            		                                   m_workbenchWindow, 
            		                                   m_testProblem.getTestDefinition().getID(), 
            		                                   m_testProblem.getResource().getID(), 
            		                                   null);
            a.openTestAction();
        }
    }
}

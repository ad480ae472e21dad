/*
 * Runs only the chosen nodes of the test open in an editor. The action is bound to the editor's
 * resource and enabled only when at least one node was passed. Before a job is created it rejects
 * an empty item list, or a selection for which TestNodes.hasDescendants reports true, and shows a
 * message only in the second case. The job it builds attaches a TestExecutionFilter made from the
 * selected nodes to the test's application item in its project.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.model.TestExecutionFilter;
import com.talnoro.ghTester.testexecution.ui.actions.AbstractRunAction;
import com.talnoro.ghTester.testexecution.ui.actions.ExecutionJobDetails;
import com.talnoro.ghTester.testexecution.ui.actions.FixedRunnableIdProvider;
import com.talnoro.utils.GeneralUtils;

import java.util.List;

import javax.swing.JOptionPane;

/**
 * Provides action to run the selected test nodes.
 */

public class RunSelectedActionsAction extends AbstractRunAction {

	private final TestEditor<?> m_testEditor;
	private final TestNode[] m_testNodes;

	public RunSelectedActionsAction(final TestEditor<?> testEditor, final TestNode[] testNodes) {
		super(new FixedRunnableIdProvider(testEditor.getResource()), testEditor.getSite().getPage());
		// An empty or null node array leaves the action disabled from the start.
		setEnabled(testEditor != null && testNodes != null && testNodes.length > 0);
		m_testEditor = testEditor;
		m_testNodes = testNodes;

		applyBrand(this);
	}

	private static void applyBrand(final Action action) {
		action.setToolTipText(GHMessages.RunSelectedActionsAction_runSelectedAction);
		action.setText(GHMessages.RunSelectedActionsAction_runSelected);
		action.setImageDescriptor(ImageDescriptor.createFromImage(GeneralUtils.getIcon("com/talnoro/ghTester/images/run.png").getImage()));  //$NON-NLS-1$
	}

	@Override
	protected boolean validateJobCreation(final List<IApplicationItem> items, final IWorkbenchWindow iWorkbenchWindow) {
		// An empty item list cancels the job without a message; only the descendants case tells
		// the user why.
		if (items.isEmpty()) {
			return false;
		} else if (TestNodes.hasDescendants(m_testNodes)) {
			JOptionPane.showMessageDialog(iWorkbenchWindow.getFrame(), GHMessages.RunSelectedActionsAction_onlySequentialExecution);
			return false;
		} else {
			return true;
		}
	}

	@Override
	protected ExecutionJobDetails createExecutionJobDetails(final List<IApplicationItem> items) {
		ExecuteResourceModifiers mods = new ExecuteResourceModifiers();

		Project project = ((TestDefinition) m_testEditor.getResource()).getProject();

		// The filter is keyed by the application item looked up from the test's ID, which narrows
		// the run to the nodes held in m_testNodes.
		mods.setExecutionFilter(project.getApplicationModel().getItem(((TestDefinition) m_testEditor.getResource()).getID()), new TestExecutionFilter(m_testNodes));

		// The action's own text becomes the job name.
		return new ExecutionJobDetails(getText(), null, mods, items, project);
	}

}

/*
 * Appends recorded transactions to a test that already exists in the project. create starts a
 * progress task sized by the total item count and looks up the editable test by id. For each
 * artifact it builds a step factory from the artifact's monitor data and adds its transactions to
 * the test through TestFactory. Artifacts are marked as used after the loop, the monitor is closed
 * in every case, and the test is then updated and its id returned.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.wizard.WizardContext;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A factory that will add to a given existing test
 */
class ExistingTestFactory implements ResourceFactory {
	private final String resourceId;

	public ExistingTestFactory(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public List<String> create(WizardContext context, ProblemsModel problems,
			IProgressMonitor monitor) {

		monitor.beginTask(
				GHMessages.TestFactory_savingTask,
				RecordingStudioWizardUtils.getTotalItemCount(context));

		Project project = (Project) context.getAttribute("project");
		TestDefinition existingTest = getTestToAddTo(project);

		try {
			List<ArtifactProvider.Artifact> artifacts = ArtifactProvider.getArtifacts(context);

			for (ArtifactProvider.Artifact artifact : artifacts) {
				RecordingStudioWizardItem.MonitorData opData = artifact.getMonitorData();
				List<Transaction> groupedItems = artifact.getTransactions();

				// A StepCreationException for one artifact is recorded as an error problem, and
				// the loop goes on to the next artifact.
				try {
					Step.StepFactory stepFactory = TestFactory.createStepFactory(context, opData);
					TestFactory.createTest(groupedItems, stepFactory, existingTest,	monitor);
				}
				catch (StepCreationException e) {
					problems.addProblem(new SimpleProblem(GHMessages.ExistingTestFactory_failedToCreateTest,
							Problem.ERROR,
							GHMessages.ExistingTestFactory_saveTest,
							GHMessages.ExistingTestFactory_failedToCreateAction,
							e));
				}
			}

			// Runs only if no other exception escaped the loop, after every artifact has been
			// tried, including those that failed.
			ArtifactProvider.markAsUsed(context, artifacts);
		}
		finally {
			// Closes the progress task even when an exception escapes; in that case the update and
			// return below are skipped.
			monitor.done();
		}

		RecordingStudioWizardUtils.updateResource(existingTest);

		// The id is returned even when some artifacts were reported as problems.
		return Collections.singletonList(resourceId);
	}

	/**
	 * Resolves the id through the project's application model and casts the result to a test
	 * definition.
	 */
	protected final TestDefinition getTestToAddTo(Project project) {
		return (TestDefinition) project.getApplicationModel().getEditableResource(resourceId);
	}
}

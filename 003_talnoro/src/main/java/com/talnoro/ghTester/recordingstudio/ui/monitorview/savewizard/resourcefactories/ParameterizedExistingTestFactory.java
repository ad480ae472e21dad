/*
 * Adds parameterized steps to an existing test named by resourceId, using the wizard's test data
 * set (TDS) mapping data. Each tagged transaction pattern gets a messaging test data set, an
 * iterate builder over it, and steps created in that test. Once every pattern is done, the
 * artifacts are marked used, the test is updated and its ID returned; any exception other than a
 * step failure returns null instead.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.wizard.WizardContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

class ParameterizedExistingTestFactory implements ResourceFactory {

	private final String resourceId;

	public ParameterizedExistingTestFactory(String resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public List<String> create(WizardContext context, ProblemsModel problems,
			IProgressMonitor monitor) {

		int itemCount = RecordingStudioWizardUtils.getTotalItemCount(context);
		// Data set creation is charged an extra tenth of the item count, by integer division: 45
		// items give 4 units, so the task totals 49.
		int totalTDSWork = itemCount / 10;
		monitor.beginTask(GHMessages.ParamaterisedTestFactory_savingTest, itemCount + totalTDSWork);
		
		Project project = (Project)context.getAttribute("project"); //$NON-NLS-1$
		TestDefinition existingTest = getTestToAddTo(project);

		try {
			List<ArtifactProvider.Artifact> artifacts = ArtifactProvider.getArtifacts(context);			
			// Integer division, so 4 units over 3 artifacts gives 1 each. An empty artifact list
			// divides by zero, which the catch below turns into a null result.
			int tdsWork4Artifact = totalTDSWork / artifacts.size();
			
			TDSMappingData mappingData = TDSMappingData.getFromContext(context);
			String uniqueGroupingColumnName = mappingData.getUniqueGroupingColumnName();
			List<TDSMappingData.TDSTransactionPattern> splits = ResourceFactoryUtils.produceTaggedTransactionPatterns(mappingData);
			
			// As above, an empty list of patterns throws and ends in a null result.
			int tdsWork4Split = tdsWork4Artifact / splits.size();
			
			for (TDSMappingData.TDSTransactionPattern split : splits) {
				RecordingStudioWizardItem.MonitorData opData = split.getMonitorData();
				String parentId = opData.getResourceId();
				String name = GHMessages.ParameterizedExistingTestFactory_testDataSet;
				// Only one data set ID is ever added, so the inner loop runs once per pattern.
				List<String> dataSetIds = new ArrayList<String>();
				dataSetIds.add(TestDataSetFactory.createMessagingTestDataSet(name, parentId, project, 
						uniqueGroupingColumnName, split, new SubProgressMonitor(monitor, tdsWork4Split)));
				
				for (String id : dataSetIds) {
					// Uses the existing test's tag data store, so tags from the data set resolve
					// against that test.
					TestDataActionBuilder builder = ParamaterizedTestFactory.createIterateTestDataBuilder(split.getMessages(), id, uniqueGroupingColumnName ,project, existingTest.getTagDataStore());
					try {
						ParamaterizedTestFactory.createTest(existingTest, split, builder, TestFactory.createStepFactory(context, opData), monitor); 
					} catch (StepCreationException e) {
						// A step failure is recorded as an error problem, and the loop moves on to
						// the remaining patterns.
						problems.addProblem(new SimpleProblem(GHMessages.ParamaterisedTestFactory_failedToCreate, Problem.ERROR, GHMessages.ParamaterisedTestFactory_saveTest, GHMessages.ParamaterisedTestFactory_failedToCreateAction, e));
					}
				}
			}
			// Reached only if no exception escaped the loop, so artifacts are not marked used on
			// failure.
			ArtifactProvider.markAsUsed(context, artifacts);
		} catch (Exception e) {
			e.printStackTrace();
			// The finally block still ends the monitor, but the test is neither updated nor
			// reported.
			return null;
		} finally {
			monitor.done();
		}
		RecordingStudioWizardUtils.updateResource(existingTest);
		return Collections.singletonList(resourceId);
	}

	protected final TestDefinition getTestToAddTo(Project project) {
		return (TestDefinition) project.getApplicationModel().getEditableResource(resourceId);
	}
}

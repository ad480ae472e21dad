/*
 * Builds one test resource for each artifact taken from the wizard context and returns the IDs of
 * the tests handed to save. create walks the artifacts and makes a blank test in the context's
 * project. It fills the test through createTest, using a step factory picked by createStepFactory,
 * then saves it under a name generated from the first transaction's event, with the artifact's
 * resource id as parent. An artifact whose step creation fails is logged to the problems model and
 * skipped. After the loop the artifacts are marked as used, and the monitor is finished in every
 * case.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.utils.Iterables;
import com.talnoro.wizard.WizardContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

class TestFactory implements ResourceFactory {

    @Override
    public List<String> create(WizardContext context, ProblemsModel problems, IProgressMonitor monitor) {

        final List<String> testIds = new ArrayList<String>();

        // The total work is the context's item count; each test's createTest consumes one tick per
        // item through a SubProgressMonitor, so the bar advances as items become steps.
        monitor.beginTask(GHMessages.TestFactory_savingTask, RecordingStudioWizardUtils.getTotalItemCount(context));

        try {

            List<ArtifactProvider.Artifact> artifacts = ArtifactProvider.getArtifacts(context);

            for(ArtifactProvider.Artifact artifact : artifacts) {
                final RecordingStudioWizardItem.MonitorData opData = artifact.getMonitorData();

                String parentId = opData.getResourceId();
                Project project = (Project) context.getAttribute("project");

                List<Transaction> groupedItems = artifact.getTransactions();
                final TestDefinition newTest = createBlankTest(project);

                // The generated name comes from the event of the first transaction only, whatever
                // the other transactions in the artifact hold.
                final RecordingStudioEvent firstEvent = Iterables.getFirst(groupedItems).getEvent();

                String name = ResourceFactoryUtils.generateName(firstEvent, context);


                try {
                    TestFactory.createTest(groupedItems, TestFactory.createStepFactory(context, opData), newTest, monitor);
                } catch (StepCreationException e) {
                    problems.addProblem(new SimpleProblem(GHMessages.TestFactory_failedToCreateTest, Problem.ERROR, GHMessages.TestFactory_saveTest, GHMessages.TestFactory_failedToCreateAction, e));
                    // Skipping here means the test is neither saved nor added to the returned IDs,
                    // but the artifact stays in the list passed to markAsUsed below.
                    continue;
                }

                RecordingStudioWizardUtils.save(problems, newTest, name, parentId);
                testIds.add(newTest.getID());
            }

            // Reached only if the loop ends without an unchecked exception; the whole artifact
            // list is marked, including artifacts whose test failed.
            ArtifactProvider.markAsUsed(context, artifacts);
        } finally {
            monitor.done();
        }

        return testIds;
    }

    static TestDefinition createBlankTest(Project project) {
        return ((TestDefinition) new TestDefinition(null).create(project));
    }

    /**
     * Flattens the items of all transactions, in transaction order, into one list and adds a step
     * for each in that order. Each item's message is first passed through getReusableMessage for
     * the test's project. The linker receives the transactions as lists, and build consumes
     * allItems.size() ticks of the caller's monitor. A StepCreationException from the factory
     * aborts the whole test.
     */
    protected static void createTest(Collection<Transaction> groupedItems, Step.StepFactory stepFactory, TestDefinition test, IProgressMonitor monitor) throws StepCreationException {
        TestBuilder testBuilder = new TestBuilder();

        testBuilder.setLinker(new DefaultActionDefinitionLinker(Transaction.toLists(groupedItems), (test.getProject())));

        Collection<RecordingStudioWizardItem> allItems = new ArrayList<RecordingStudioWizardItem>();
        for (Transaction groupOfItems : groupedItems) {
            allItems.addAll(groupOfItems.getItems());
        }

        for (RecordingStudioWizardItem item : allItems) {
            testBuilder.addStep(stepFactory.createStep(ResourceFactoryUtils.getReusableMessage(test.getProject(), item.getMessage()), item));
        }

        testBuilder.build(test, new SubProgressMonitor(monitor, allItems.size()));
    }

    static Step.StepFactory createStepFactory(WizardContext context, final RecordingStudioWizardItem.MonitorData opData) {
        // The attribute is compared by reference. UNIT_TEST and EXISTING give unit-test steps; any
        // other value, including an absent attribute, gives integration steps bound to the
        // artifact's resource id.
        if(context.getAttribute("resource.type") == ResourceType.UNIT_TEST || context.getAttribute("resource.type") == ResourceType.EXISTING) {
            return new Step.UnitTestStepFactory();
        }

        return new Step.IntegrationTestStepFactory(opData.getResourceId());
    }
}

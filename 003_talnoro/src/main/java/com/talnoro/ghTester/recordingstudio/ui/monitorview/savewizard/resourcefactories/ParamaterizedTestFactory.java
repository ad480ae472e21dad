/*
 * Creates one parameterised test per tagged transaction pattern taken from the wizard's test data
 * set mapping. Each pattern gets a blank test, a messaging test data set under the operation
 * resource, an iterate-test-data action grouped by the unique grouping column, and one step per
 * merged message. Progress is budgeted as the item count plus a tenth extra for data set work.
 * Step failures become problems, but any other exception makes create return null.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.tags.TagDataStore;
import com.talnoro.wizard.WizardContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Paramaterised test creation for the save wizard.
 */
class ParamaterizedTestFactory implements ResourceFactory {

    @Override
    public List<String> create(WizardContext context, ProblemsModel problems, IProgressMonitor monitor) {
        List<String> testIds = new ArrayList<>();

        int itemCount = RecordingStudioWizardUtils.getTotalItemCount(context);
        // Integer division: 25 items give 2 extra ticks, and fewer than 10 give none.
        int totalTDSWork = itemCount / 10; // just assume test data set work is a tenth of test-building work

        monitor.beginTask(GHMessages.ParamaterisedTestFactory_savingTest, itemCount + totalTDSWork);

        try {

            List<ArtifactProvider.Artifact> artifacts = ArtifactProvider.getArtifacts(context);
            // Also integer division; with no artifacts this throws ArithmeticException, which the
            // catch below turns into a null result.
            int tdsWork4Artifact = totalTDSWork / artifacts.size();

            Project project = (Project) context.getAttribute("project"); //$NON-NLS-1$
            TDSMappingData mappingData = TDSMappingData.getFromContext(context);
            String uniqueGroupingColumnName = mappingData.getUniqueGroupingColumnName();

            // Every split receives the same per-artifact share of data set work.
            int tdsWork4Split = tdsWork4Artifact;

            for (TDSMappingData.TDSTransactionPattern split : ResourceFactoryUtils.produceTaggedTransactionPatterns(mappingData)) {

                RecordingStudioWizardItem.MonitorData opData = split.getMonitorData();
                // Uses the operation's resource ID, as set by OperationFactory, as the parent for
                // both the data set and the test.
                String parentId = opData.getResourceId();

                TestDefinition newTest = TestFactory.createBlankTest(project);
                List<Transaction> sources = split.getTransactions();

                // The split must contain at least one transaction; its first event names the test
                // and the data set.
                RecordingStudioEvent firstEvent = sources.get(0).getEvent();
                String name = ResourceFactoryUtils.generateName(firstEvent, context);

                List<String> dataSetIds = new ArrayList<>();

                dataSetIds.add(TestDataSetFactory.createMessagingTestDataSet(name, parentId, project, uniqueGroupingColumnName, split, new SubProgressMonitor(monitor, tdsWork4Split)));

                for (String id : dataSetIds) {
                    TestDataActionBuilder builder = createIterateTestDataBuilder(split.getMessages(), id, uniqueGroupingColumnName, project, newTest.getTagDataStore());
                    try {
                        // A failed step build is recorded as an error, and the test is still saved
                        // below.
                        createTest(newTest, split, builder, TestFactory.createStepFactory(context, opData), monitor);
                    } catch (StepCreationException e) {
                        problems.addProblem(new SimpleProblem(GHMessages.ParamaterisedTestFactory_failedToCreate, Problem.ERROR, GHMessages.ParamaterisedTestFactory_saveTest, GHMessages.ParamaterisedTestFactory_failedToCreateAction, e));
                    }
                }

                RecordingStudioWizardUtils.save(problems, newTest, name, parentId);
                testIds.add(newTest.getID());
            }

            // Artifacts are marked as used only after every split has been saved.
            ArtifactProvider.markAsUsed(context, artifacts);
            return testIds;
        } catch (Exception e) {
            // Any other exception skips marking the artifacts and returns null instead of the ID
            // list.
            e.printStackTrace();
            return null;
        } finally {
            monitor.done();
        }
    }

    protected static TestDataActionBuilder createIterateTestDataBuilder(List<TDSMappingData.TDSMessagePattern> sources, String dataSetId, String uniqueGroupingColumnName, Project project, TagDataStore tagDataStore) {
        TestDataIteratorBuilder builder = new TestDataIteratorBuilder(project, tagDataStore)
                .datasetId(dataSetId)
                .mappings(sources);

        // Rows are grouped by the unique column so that each iteration covers one group.
        return builder.groupByColName(uniqueGroupingColumnName);
    }


    protected static void createTest(TestDefinition test, TransactionPattern transaction, TestDataActionBuilder testDataAction, Step.StepFactory stepFactory, IProgressMonitor monitor) throws StepCreationException {

        List<Transaction> sourceItems = transaction.getTransactions();

        TestBuilder testBuilder = new TestBuilder();
        // The linker gets the transactions' item lists and the test's project.
        testBuilder.setLinker(new DefaultActionDefinitionLinker(Transaction.toLists(sourceItems), test.getProject()));
        testBuilder.setTestDataAction(testDataAction);

        List<? extends MessagePattern> mergedMessages = transaction.getMessages();

        boolean containsRepeat = ResourceFactoryUtils.containsRepeat(mergedMessages);
        // Indexing runs only when a merged message contains a repeat.
        if (containsRepeat) {
            ResourceFactoryUtils.indexFirstElementsForNonRepeatingNodes(mergedMessages);
        }

        for (MessagePattern mergedMessage : mergedMessages) {
            A3MsgNode envelope = mergedMessage.getEnvelope();
            RecordingStudioWizardItem firstItem = mergedMessage.getItem();
            // One step per merged message, in order, built from its envelope and first item.
            testBuilder.addStep(stepFactory.createStep(envelope, firstItem));
        }

        // Ticks are transactions times messages; for example, 3 transactions with 4 messages give
        // 12 ticks of the outer monitor.
        int ticks = transaction.getTransactions().size() * transaction.getMessages().size();
        testBuilder.build(test, new SubProgressMonitor(monitor, ticks));
    }
}

/*
 * Saves recorded traffic as parameterised tests that iterate over test data sets. For each
 * artifact in the wizard context, the grouped items are merged into one transaction using the TDS
 * mapping data and then split, and each split becomes one blank test named from its first event. A
 * database artifact whose first event wraps a JDBC event gets JDBC data sets, and any other
 * artifact gets one messaging data set. For each data set id, an iterate builder is made and
 * createTest adds one step per merged message. Each test is then saved, its id is collected, and
 * the artifact's items are marked used.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.eventmonitor.JDBCMonitorEvent;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Message;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting.MessageSplitter;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.Iterables;
import com.talnoro.wizard.WizardContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

class ParamaterisedTestFactory extends TestFactory {

    @Override
    public List<String> create(WizardContext context,
            ProblemsModel problems, IProgressMonitor monitor) {

        List<String> testIds = new ArrayList<String>();

        int itemCount = RecordingStudioWizardUtils.getTotalItemCount(context);
        // Data-set creation is given one tenth of the item count by integer division, for example
        // 25 items give 2 extra ticks and a total of 27.
        int totalTDSWork = itemCount / 10;

        monitor.beginTask(GHMessages.ParamaterisedTestFactory_savingTest, itemCount + totalTDSWork);

        try {
            List<ArtifactProvider.Artifact> artifacts = ArtifactProvider.getArtifacts(context);

            // The data-set share is split evenly across artifacts by integer division, for example
            // 2 ticks over 3 artifacts gives 0 each.
            int tdsWork4Artifact = totalTDSWork / artifacts.size();

            for (ArtifactProvider.Artifact artifact : artifacts) {
                RecordingStudioWizardItem.MonitorData opData = artifact.getMonitorData();
                String parentId = opData.getResourceId();
                Project project = (Project) context.getAttribute("project"); //$NON-NLS-1$
                List<List<RecordingStudioWizardItem>> groupedItems = artifact
                        .getGroups();

                TDSMappingData mappingData = TDSMappingData
                        .getFromContext(context);
                List<Transaction> splits = MessageSplitter.split(ResourceFactoryUtils.createMergedTransaction(project,
                        groupedItems, mappingData));

                // The artifact's data-set share is divided again among its splits, and only the
                // messaging data set receives it.
                int tdsWork4Split = tdsWork4Artifact / splits.size();

                for (Transaction split : splits) {
                    TestDefinition newTest = createBlankTest(project);

                    List<List<RecordingStudioWizardItem>> sources = split
                            .getTransactionSources();

                    // The event of the first item in the first group names the test and decides
                    // between the JDBC and messaging paths.
                    RecordingStudioEvent firstEvent = Iterables.getFirst(Iterables.getFirst(sources)).getEvent();
                    String name = ResourceFactoryUtils.generateName(firstEvent, context);

                    List<String> dataSetIds = new ArrayList<String>();
                    // The JDBC path can return several data set ids, while the messaging path
                    // always adds exactly one.
                    if (opData.getType() == RecordingStudioWizardItem.MonitorData.MonitorType.DATABASE
                            && firstEvent.getDecoratedEvent() instanceof JDBCMonitorEvent) {
                        dataSetIds.addAll(TestDataSetFactory.createJdbcTestDataSets(name, artifact,
                                parentId, project, context));
                    }
                    else {
                        dataSetIds.add(TestDataSetFactory.createMessagingTestDataSet(name, parentId,
                                project, mappingData, sources, new SubProgressMonitor(
                                        monitor, tdsWork4Split)));
                    }

                    // Every id builds into the same newTest, so several JDBC data sets add their
                    // steps to one test.
                    for (String id : dataSetIds) {
                        TestDataActionBuilder builder = createIterateTestDataBuilder(
                                sources, id, mappingData, project,
                                newTest.getTagDataStore());
                        try {
                            createTest(newTest, split, builder,
                                    createStepFactory(context, opData), monitor);
                        }
                        catch (StepCreationException e) {
                            // A failed build is recorded in the problems model and the loop
                            // continues; the test is still saved afterwards.
                            problems.addProblem(new SimpleProblem(GHMessages.ParamaterisedTestFactory_failedToCreate, 2,
                                    GHMessages.ParamaterisedTestFactory_saveTest, GHMessages.ParamaterisedTestFactory_failedToCreateAction, e));
                        }
                    }

                    RecordingStudioWizardUtils.save(problems, newTest, name,
                            parentId);
                    testIds.add(newTest.getID());
                }

                // Items are marked used only after every split of the artifact has been saved.
                ArtifactProvider.markItemsAsUsed(artifact);
            }

        }
        catch (Exception e) {
            // Any exception ends the whole run and returns null instead of the ids saved so far,
            // while the finally block still closes the monitor.
            e.printStackTrace();
            return null;
        } finally {
            monitor.done();
        }

        return testIds;
    }

    /**
     * Makes an iterator over the given data set, with column mappings from the items and rows
     * grouped by the mapping data's unique grouping column.
     */
    protected static TestDataActionBuilder createIterateTestDataBuilder(
            List<List<RecordingStudioWizardItem>> items, String dataSetId,
            TDSMappingData mappingData, Project project, TagDataStore tagDataStore) {
        // The cast is needed because the chained setters return a wider builder type.
        TestDataIteratorBuilder builder = (TestDataIteratorBuilder) new TestDataIteratorBuilder(project, tagDataStore)
                .datasetId(dataSetId).mappings(items, mappingData);

        return builder
                .groupByColName(mappingData
                        .getUniqueGroupingColumnName());
    }

    /**
     * Fills the test with one step per merged message and builds it with the given data action,
     * linking actions back to the transaction's source groups.
     */
    protected static void createTest(TestDefinition test,
            Transaction transaction, TestDataActionBuilder testDataAction,
            Step.StepFactory stepFactory, IProgressMonitor monitor)
            throws StepCreationException {

        List<List<RecordingStudioWizardItem>> sourceItems = transaction
                .getTransactionSources();

        TestBuilder testBuilder = new TestBuilder();
        testBuilder.setLinker(new DefaultActionDefinitionLinker((Collection)sourceItems, test.getProject()));
        testBuilder.setTestDataAction(testDataAction);

        // First elements of non-repeating nodes are indexed across all messages before any step is
        // created from them.
        ResourceFactoryUtils.indexFirstElementsForNonRepeatingNodes(transaction.getMessages());

        for (Message mergedMessage : transaction.getMessages()) {
            A3MsgNode envelope = mergedMessage.getEnvelope();
            // The merged message's first source item stands for that message when its step is
            // created.
            RecordingStudioWizardItem firstItem = Iterables.getFirst(mergedMessage.getSourceItems());

            testBuilder.addStep(stepFactory.createStep(envelope, firstItem));
        }

        // Progress ticks are groups times messages, for example 3 source groups and 4 messages
        // give 12.
        int ticks = transaction.getTransactionSources().size() * transaction.getMessages().size();
        testBuilder.build(test, new SubProgressMonitor(monitor, ticks));
    }
}

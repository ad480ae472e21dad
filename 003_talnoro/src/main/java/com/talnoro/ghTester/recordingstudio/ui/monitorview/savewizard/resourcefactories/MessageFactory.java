/*
 * Creates one message-style resource for each recorded message in the wizard's chosen
 * transactions, adds each to the project's application model under its recording resource, and
 * returns the new item IDs. A strategy chosen from the "resource.type" attribute decides whether a
 * trigger or a message resource is built and how failures become problems. In parameterised mode
 * the transactions come from the test data set mapping, a test data set is created for each one
 * before its messages, and the resources are tagged; otherwise hard-coded transactions are used.
 * Progress is counted as one tick per message plus a share for the data sets.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.eventmonitor.DirectionType;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.model.Resolver;
import com.talnoro.ghTester.recordingstudio.triggers.TriggerResource;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardUtils;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TransactionProvider;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.problems.Problem;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.Iterables;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

class MessageFactory implements ResourceFactory {

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.ResourceFactory#create(com.talnoro.wizard.WizardContext, com.talnoro.problems.ProblemsModel, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final List<String> create(WizardContext wizardContext, ProblemsModel problemsModel, IProgressMonitor progressMonitor) {
        // Earlier wizard steps must set these attributes with matching types; the casts are the
        // only check made on them.
        Project project = (Project) wizardContext.getAttribute("project");
        Function<RecordingStudioEvent, String> nameFunction = (Function<RecordingStudioEvent, String>) wizardContext.getAttribute("name.function");
        Resolver<Recordable> recordableResolver = (Resolver<Recordable>) wizardContext.getAttribute("recordableResolver");


        List<String> createdMessageIds = new ArrayList<String>();

        try {
            MessageFactoryStrategy factory = createStrategy(wizardContext);

            boolean paramatarised = RecordingStudioWizardUtils.isParameterized(wizardContext);

            Collection<? extends TransactionPattern> requestedTransactions;
            TDSMappingData mappingData = null;
            String uniqueGroupingColumnName = null;
            if (paramatarised) {
                // Parameterised transactions are built from the TDS mapping data, which is read
                // again below for the unique grouping column passed to each data set.
                requestedTransactions = ResourceFactoryUtils.produceTaggedTransactionPatterns(TDSMappingData.getFromContext(wizardContext));

                mappingData = TDSMappingData.getFromContext(wizardContext);
                uniqueGroupingColumnName = mappingData.getUniqueGroupingColumnName();
            }
            else {
                requestedTransactions = TransactionProvider.getHardcodedTransactions(wizardContext);
            }

            int totalMessages = ResourceFactoryUtils.getNumberOfMessagesInTransactions(requestedTransactions);
            int workItemPerDataSet = 0;
            if (paramatarised) {
                // Integer average of messages per transaction, used as each data set's share of
                // progress: 7 messages over 2 transactions gives 3, making the task total 10.
                workItemPerDataSet = totalMessages / requestedTransactions.size();
            }

            progressMonitor.beginTask(MessageFormat.format(GHMessages.MessageFactory_creating, factory.getResourceTypeName()), totalMessages + workItemPerDataSet);

            for(TransactionPattern aTransaction : requestedTransactions) {
                // Create the DataSet
                if (paramatarised) {
                    // The data set is created before the transaction's messages, and a failure
                    // here is not caught by the per-message handler, so it ends the whole create
                    // call.
                    createTestDataSet(wizardContext, project, (TDSMappingData.TDSTransactionPattern) aTransaction, mappingData, new SubProgressMonitor(progressMonitor, workItemPerDataSet), uniqueGroupingColumnName);
                }

                RecordingStudioWizardItem.MonitorData monitorData = aTransaction.getMonitorData();
                String recordingResourceId = monitorData.getResourceId();
                // The recordable is resolved once per transaction; only the trigger strategy uses
                // it.
                Recordable recordable = recordableResolver.resolve(recordingResourceId);

                for (MessagePattern messagePattern : aTransaction.getMessages()) {
                    String name = null;
                    // Each message has its own try block, so a failing message is reported through
                    // the strategy and the loop moves on to the next one.
                    try {
                        MessageDefinition props = new MessageDefinition(ResourceFactoryUtils.getReusableMessage(project, messagePattern.getEnvelope()));

                        EditableResource msgResource = factory.createResource(project, recordable, props);

                        if (paramatarised) {
                            addTags(msgResource);
                        }
                        // The direction suffix is added only when the transaction has more than
                        // one message, so names from the same transaction can be told apart by
                        // direction.
                        name = createName(nameFunction, messagePattern, aTransaction.getMessages().size() > 1);
                        IApplicationItem newMessageItem = project.getApplicationModel().addItem(recordingResourceId, name, msgResource);
                        createdMessageIds.add(newMessageItem.getID());
                    }
                    catch (Exception e) {
                        factory.handleException(e, problemsModel);
                    }

                    // Counted even after a failure, so the message part of the progress still
                    // reaches its total.
                    progressMonitor.worked(1);
                }
            }
            return createdMessageIds;
        } finally {
            // done runs whether the method returns or throws, closing the task begun above.
            progressMonitor.done();
        }
    }


    private static String createName(Function<RecordingStudioEvent, String> nameFunction, MessagePattern msgPattern, boolean indicateDirection) {
        RecordingStudioEvent event = msgPattern.getItem().getEvent();
        // The base name comes from the wizard's name function; with indicateDirection it gets '_'
        // followed by the enum name of the direction derived from the event's action type.
        StringBuilder name = new StringBuilder(nameFunction.apply(event));
        if (indicateDirection) {
            name.append('_');
            name.append(DirectionType.getDirectionForAction(event.getGHTesterActionType()).name());
        }

        return name.toString();
    }

    private static void addTags(EditableResource msgResource) {
        // Takes the resource's own tag names, as returned by getTags(true), and registers them in
        // its tag data store with the generated-recording message and an empty string.
        List<String> tagNames = Arrays.asList(msgResource.getTags(true));
        TagDataStores.addTags(msgResource.getTagDataStore(), tagNames, GHMessages.MessageFactory_generatedRecording, "");
    }

    protected static void createTestDataSet(WizardContext wizardContext, Project project, TDSMappingData.TDSTransactionPattern aTransaction, TDSMappingData tdsMapData, IProgressMonitor progressMonitor, String uniqueGroupingColumnName) {
        // Name the data set after the event of the first message
        TDSMappingData.TDSMessagePattern firstMessage = Iterables.getFirst(aTransaction.getMessages());
        RecordingStudioEvent firstEvent = firstMessage.getItem().getEvent();
        // The data set is named from the first message's event through the wizard's name
        // generation, and it is created under the transaction's recording resource ID.
        String name = ResourceFactoryUtils.generateName(firstEvent, wizardContext);

        TestDataSetFactory.createMessagingTestDataSet(name, aTransaction.getMonitorData().getResourceId(), project, uniqueGroupingColumnName, aTransaction, progressMonitor);
    }

    private static MessageFactoryStrategy createStrategy(WizardContext wizardContext) {
        ResourceType resourceType = (ResourceType) wizardContext.getAttribute("resource.type");
        // Only TRIGGER selects the trigger strategy; every other value, including null, builds
        // message resources.
        if (resourceType == ResourceType.TRIGGER) {
            return TriggerFactoryStrategy.INSTANCE;
        }
        return GHMessageFactoryStrategy.INSTANCE;
    }

    static class GHMessageFactoryStrategy implements MessageFactoryStrategy {

        /**
         * Stateless, so one shared instance serves every create call.
         */
        public static final GHMessageFactoryStrategy INSTANCE = new GHMessageFactoryStrategy();

        private GHMessageFactoryStrategy() {
            // enforce singleton
        }

        @Override
        public AbstractMessageResource createResource(Project project, Recordable recordablesResource, MessageDefinition props) {
            GHMessageResource ghm = new GHMessageResource(project);
            // Copies the message definition into the new resource; the recordable argument is not
            // used here.
            ghm.getMessageProperties().setFrom(props);
            return ghm;
        }

        @Override
        public void handleException(Exception e, ProblemsModel problemsModel) {
            // The exception message is inserted into the localised failed-to-save pattern with
            // MessageFormat, and a null message appears as the text null.
            Problem p = new SimpleProblem(MessageFormat.format(GHMessages.MessageFactory_failedToSave, e.getMessage()), Problem.ERROR, (String) null, null) {
            };
            problemsModel.addProblem(p);
        }

        @Override
        public String getResourceTypeName() {
            // The resource to be created is always a Requirement
            return "Requirements";
        }

    }

    static class TriggerFactoryStrategy implements MessageFactoryStrategy {
        private static final String TRIGGER_EXCEPTION_MESSAGE = GHMessages.MessageFactory_triggerCouldNotBeSaved;

        public static final TriggerFactoryStrategy INSTANCE = new TriggerFactoryStrategy();

        private TriggerFactoryStrategy() {
            // enforce singleton
        }

        @Override
        public AbstractMessageResource createResource(Project project, Recordable recordablesResource, MessageDefinition props) {
            TriggerResource triggerResource = new TriggerResource(project);
            // Unlike the message strategy, this one links the trigger to the resolved recordable
            // before copying its properties.
            triggerResource.setRecordable(recordablesResource);
            triggerResource.getMessageProperties().setFrom(props);

            return triggerResource;
        }

        @Override
        public void handleException(Exception e, ProblemsModel problemsModel) {
            // The text is a plain concatenation of the localised prefix and the exception message,
            // not a MessageFormat pattern.
            Problem p = new SimpleProblem(TRIGGER_EXCEPTION_MESSAGE + e.getMessage(), Problem.ERROR, (String) null, null) {
            };
            problemsModel.addProblem(p);
        }

        @Override
        public String getResourceTypeName() {
            // Used only in the progress task title built at the start of create.
            return "Triggers";
        }

    }

    /**
     * Covers the three points where triggers and messages differ: building the resource, reporting
     * a failure, and naming the resource type for progress.
     */
    private interface MessageFactoryStrategy {

        AbstractMessageResource createResource(Project project, Recordable recordablesResource, MessageDefinition props);

        void handleException(Exception e, ProblemsModel problemsModel);

        String getResourceTypeName();
    }

}

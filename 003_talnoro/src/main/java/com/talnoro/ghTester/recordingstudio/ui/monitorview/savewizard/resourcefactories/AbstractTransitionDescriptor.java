/*
 * Base transition descriptor built from an ordered list of recorded wizard items. The first item
 * is the invocation: its message becomes the transition's input and its monitor resource id
 * becomes the operation id, while each later item becomes a Step. createActions pairs the switch
 * action that holds the case with the invocation item, then pairs each step's new action with its
 * item, and links them all through a linker built over the same item list. Messages come from the
 * given ItemToMessageProvider or, when that is null, from a default that asks ResourceFactoryUtils
 * for a reusable project message. Subclasses supply decorateTransition and refine the input
 * message.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

abstract class AbstractTransitionDescriptor implements TransitionDescriptor {

    /**
     * Supplies the message used for an item, both for the invocation input and for each step.
     */
    public interface ItemToMessageProvider {
        A3MsgNode getMessageForItem(RecordingStudioWizardItem item);
    }

    /**
     * Null, like invocationItem, when the descriptor was built from an empty item list.
     */
    private final String operaitonId;
    private final RecordingStudioWizardItem invocationItem;
    private final List<Step> steps = new ArrayList<Step>();
    private final Project project;
    private final ActionDefinitionLinker linker;
    private final ItemToMessageProvider adapter;

    public AbstractTransitionDescriptor(List<RecordingStudioWizardItem> items,
            ItemToMessageProvider adapter, Project project) {

        this.project = project;
        // The whole item list is wrapped as a single group for the linker.
        this.linker = new DefaultActionDefinitionLinker(Collections.singleton(items), project);
        this.adapter = adapter == null ? new DefaultProvider(project) : adapter;

        // An empty list leaves the invocation item and operation id null and creates no steps.
        if (!items.isEmpty()){

            Iterator<RecordingStudioWizardItem> itemsIterator = items.iterator();

            // The first item is taken as the invocation and is not turned into a step.
            this.invocationItem = itemsIterator.next();
            this.operaitonId = invocationItem.getMonitorDataResourceId();

            Step.StepFactory stepFactory = new MessageCaseStepFactory();

            while (itemsIterator.hasNext()) {
                RecordingStudioWizardItem item = itemsIterator.next();
                // Uses the resolved field rather than the parameter, so a null provider argument
                // still works here.
                steps.add(stepFactory.createStep(this.adapter.getMessageForItem(item), item));
            }

        }
        else{
            this.invocationItem = null;
            this.operaitonId = null;
        }
    }


    @Override
    public Envelope<MessageFieldNode> createInputMessage() {
        Envelope<MessageFieldNode> input = adapter.getMessageForItem(invocationItem);
        MessageFieldNode header = SubscriberMessageFieldNodes.create();
        header.copyOf(input.getHeader());
        SubscriberMessageFieldNodes.enableAllFilters(header);
        SubscriberMessageFieldNodes.disableAllFilters(header);
        return Envelopes.create(header, input.getBody());
    }

    @Override
    public List<ActionDefinition> createActions(CaseActionDefinition caseAction) {
        List<PairValue<RecordingStudioWizardItem, ActionDefinition>> itemsToActions = new ArrayList<PairValue<RecordingStudioWizardItem,ActionDefinition>>();

        // The switch action is the resource of the case root's parent; it goes first, so the
        // returned list starts with the invocation's action and then follows item order.
        ActionDefinition swtichAction = (ActionDefinition) caseAction.getRoot().getParent().getResource();
        itemsToActions.add(PairValue.of(invocationItem,swtichAction));

        // Whether the case sits in a stub decides how every step builds its action.
        boolean isStub = caseAction.getContainingTest() instanceof StubDefinition;
        for (Step step : steps) {
            // A step that fails is printed and left out, so the result can hold fewer than one
            // action per step plus the switch action.
            try {
                itemsToActions.add(PairValue.of(step.getItem(), step.createAction(project, isStub)));
            }
            catch (StepCreationException e) {
                e.printStackTrace();
            }
        }

        // Links are made across all pairs before the actions are returned without their items.
        linker.linkActions(itemsToActions);
        return PairValue.getSeconds(itemsToActions);
    }

    @Override
    public TestNode getActionRoot(CaseActionDefinition caseAction) {
        return caseAction.getRoot();
    }

    @Override
    public String getOperationId() {
        return operaitonId;
    }

    /**
     * Read from the invocation event's masked message; DataModelTransitionDescriptor uses it when
     * rewriting the header.
     */
    String getTransportId() {
        return invocationItem.getEvent().getMaskedA3MsgNode().getTransportID();
    }

    Project getProject() {
        return project;
    }

    /**
     * Step factory that builds the default step for each later item.
     */
    private static class MessageCaseStepFactory implements Step.StepFactory {
        @Override
        public Step createStep(A3MsgNode message, RecordingStudioWizardItem item) {
            return Step.createDefaultStep(message, item);
        }
    }

    /**
     * Fallback provider used when the constructor receives a null provider.
     */
    private static class DefaultProvider implements ItemToMessageProvider {

        private final Project project;

        public DefaultProvider(Project project) {
            this.project = project;
        }
        @Override
        public A3MsgNode getMessageForItem(RecordingStudioWizardItem item) {
            return ResourceFactoryUtils.getReusableMessage(project, item.getMessage());
        }
    }
}

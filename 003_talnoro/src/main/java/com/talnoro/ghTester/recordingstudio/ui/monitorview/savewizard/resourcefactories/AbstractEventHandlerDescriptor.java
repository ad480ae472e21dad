/*
 * Builds the input filter message and the chain of reply actions for one recorded transaction when
 * it is saved as an event handler. The constructor splits the transaction's items: the first is
 * the input item, whose monitor data resource id becomes the operation id, and the rest are
 * activity items. createInputMessage turns the input item's message into a filter message, which
 * may be replaced by a reusable message from the project. createActions pairs each item with an
 * action and passes the pairs to the linker before returning the actions. The
 * ItemToMessageProvider decides how an item's message is obtained.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.FilterMessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.exceptions.StepCreationException;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An event handler descriptor which takes an A3 View Transaction, the project to save to and an adapter between
 * the Transaction and the reusable message/binding to be used.
 *
 */
abstract class AbstractEventHandlerDescriptor implements EventHandlerDescriptor {

	private final String operationId;

	private final RecordingStudioWizardItem inputItem;

	private final List<RecordingStudioWizardItem> activityItems;

	private final Project project;

	private final ActionDefinitionLinker linker;

	private final ItemToMessageProvider adapter;

	public AbstractEventHandlerDescriptor(Transaction transaction,
			ItemToMessageProvider adapter, Project project) {
		this.project = project;
		// The linker receives the whole item list as one group, so it can relate actions built
		// from any item in this transaction.
		this.linker = new DefaultActionDefinitionLinker(
				Collections.singleton(transaction.getItems()), project);
		this.adapter = adapter;

		// An empty transaction leaves no input item, no operation id and no activity items.
		if (transaction.getItems().isEmpty()) {
			this.inputItem = null;
			this.operationId = null;
			this.activityItems = Collections.emptyList();
		}
		else {
			this.inputItem = transaction.getItems().get(0);
			this.operationId = inputItem.getMonitorDataResourceId();
			// Everything after index 0 is an activity; for items [a, b, c], a is the input and b
			// and c become steps.
			this.activityItems = GeneralUtils.subList(transaction.getItems(), 1);
		}

	}

	@Override
	public final Envelope<MessageFieldNode> createInputMessage() {
		// The non-reusable form is requested so the filter is built from the item's own header and
		// body; reuse is applied afterwards to the filter form.
		A3MsgNode input = this.adapter.getMessageForItem(this.inputItem, false);

		MessageFieldNode body = FilterMessageFieldNodes.toFilter(input.getBody());
		MessageFieldNode header = FilterMessageFieldNodes.toFilter(input.getHeader());
		A3MsgNode filterMsg = new A3MsgNode(header, body);
		filterMsg.setTransportID(input.getTransportID());

		// The filter message may be swapped for a reusable message from the project, so the header
		// and body below are read from the returned object.
		filterMsg = ResourceFactoryUtils.getReusableMessage(this.project, filterMsg);

		// After the reuse lookup, every filter on the header is disabled, so the envelope carries
		// a header with its filters off and the body as converted.
		FilterMessageFieldNodes.disableAllFilters(filterMsg.getHeader());
		return Envelopes.create(filterMsg.getHeader(), filterMsg.getBody());
	}

	@Override
	public List<ActionDefinition> createActions(CaseActionDefinition caseAction) {
		List<PairValue<RecordingStudioWizardItem, ActionDefinition>> itemsToActions =
				new ArrayList<PairValue<RecordingStudioWizardItem,ActionDefinition>>();

		// The case action sits below a switch action: the parent of its root holds that switch,
		// and the switch is paired with the input item.
		ActionDefinition swtichAction = (ActionDefinition) caseAction.getRoot().getParent().getResource();

		itemsToActions.add(PairValue.of(this.inputItem, swtichAction));

		// Whether the case belongs to a stub decides how each step builds its action.
		boolean isStub = caseAction.getContainingTest() instanceof StubDefinition;

		Step.StepFactory stepFactory = new MessageCaseStepFactory();
		for (RecordingStudioWizardItem item : this.activityItems) {
			// The one-argument provider call is used here; in DefaultProvider it returns the
			// reusable message.
			Step step = stepFactory.createStep(this.adapter.getMessageForItem(item), item);
			try {
				// An item whose step throws StepCreationException gets no pair, so the returned
				// list can be shorter than the number of items.
				itemsToActions.add(PairValue.of(step.getItem(), step.createAction(this.project, isStub)));
			}
			catch (StepCreationException e) {
				// TODO what to do here?
				e.printStackTrace();
			}
		}

		// Linking runs only after all pairs exist, so each action can be linked to any other
		// action in the transaction.
		this.linker.linkActions(itemsToActions);

		// The returned actions keep item order and start with the switch action.
		return PairValue.getSeconds(itemsToActions);
	}

	@Override
	public TestNode getActionRoot(CaseActionDefinition caseAction) {
		return caseAction.getRoot();
	}

	@Override
	public String getOperationId() {
		return this.operationId;
	}

	/**
	 * Supplies the message for a recorded item; the boolean chooses between the item's own message
	 * and a reusable one from the project.
	 */
	public static interface ItemToMessageProvider {

		A3MsgNode getMessageForItem(RecordingStudioWizardItem item);

		A3MsgNode getMessageForItem(RecordingStudioWizardItem item, boolean reusable);

	}

	/**
	 * Returns the item's message as is, or the result of ResourceFactoryUtils.getReusableMessage
	 * for this project when reuse is requested, which is the default for the one-argument form.
	 */
	static class DefaultProvider implements ItemToMessageProvider {
		private final Project project;

		public DefaultProvider(Project project) {
			this.project = project;
		}

		@Override
		public A3MsgNode getMessageForItem(RecordingStudioWizardItem item) {
			return getMessageForItem(item, true);
		}

		@Override
		public A3MsgNode getMessageForItem(RecordingStudioWizardItem item,
				boolean reusable) {
			A3MsgNode originalMsg = item.getMessage();

			if(reusable){
				return ResourceFactoryUtils.getReusableMessage(project, originalMsg);
			}
			else{
				return originalMsg;
			}
		}

	}

	/**
	 * Delegates to Step.createDefaultStep, so each activity item becomes a default step.
	 */
	private static class MessageCaseStepFactory implements Step.StepFactory {

		public MessageCaseStepFactory() {
		}

		@Override
		public Step createStep(A3MsgNode message, RecordingStudioWizardItem item) {
			return Step.createDefaultStep(message, item);
		}
	}
}

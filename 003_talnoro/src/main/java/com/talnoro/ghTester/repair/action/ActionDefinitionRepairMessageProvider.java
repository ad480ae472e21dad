/*
 * Pairs an action definition with the message it received and the active tag store, and builds the
 * two sides that message repair shows. The expected side is built from the action definition. The
 * received side is then processed against that expected side, using the action's project and the
 * tag store. Subclasses reach the three constructor values through the final getters.
 */
package com.talnoro.ghTester.repair.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.workspace.ui.actions.AbstractConsoleAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.FormattedEnvelopeProvider;
import com.talnoro.tags.TagDataStore;

public class ActionDefinitionRepairMessageProvider<T extends ActionDefinition> implements RepairMessageProvider {
	private final T action;
	private final A3Message received;
	private final TagDataStore store;

	public ActionDefinitionRepairMessageProvider(T action, A3Message received, TagDataStore store) {
		this.action = action;
		this.received = received;
		this.store = store;
	}


	/**
	 * Final so that subclasses read the stored action but cannot replace how it is obtained.
	 */
	protected final T getActionDefinition() {
		return this.action;
	}

	/**
	 * Gets the received message to be repaired, that is not processed yet.
	 *
	 * @return the received message
	 */
	protected final A3Message getReceivedMessage() {
		return this.received;
	}

	/**
	 * Gets the tag data store active in the activity.
	 *
	 * @return the store
	 */
	protected final TagDataStore getTagDataStore() {
		return this.store;
	}

	@Override
	public FormattedEnvelope getExpected() {
		return FormattedEnvelopeProvider.createFromTestAction(getActionDefinition());
	}

	@Override
	public Envelope<MessageFieldNode> getReceived() {
		// This calls getExpected() through dynamic dispatch, so any subclass that overrides
		// getExpected also changes the template the received message is processed against.
		return AbstractConsoleAction.processReceivedNode(getExpected(), getReceivedMessage(), getActionDefinition().getProject(), getTagDataStore());
	}

	/**
	 * Selecting a new expected type has no effect here; subclasses that keep the type in their
	 * action's configuration override this.
	 */
	@Override
	public void setExpectedMessageType(MessageType messageType) {
		// do nothing by default
	}

}

/*
 * Contract for building one operation. It supplies the input message, the actions created for a
 * case action and the root those child actions hang under. It also gives an operation id and a
 * final hook to adjust the built StateTransition.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.StateTransition;

import java.util.List;

/**
 * Describes how to create an operation
 */
public interface TransitionDescriptor {
	Envelope<MessageFieldNode> createInputMessage();
	List<ActionDefinition> createActions(CaseActionDefinition inputAction);

	/**
	 * The root of all child actions
	 */
	TestNode getActionRoot(CaseActionDefinition messageProviderAction);

	String getOperationId();

	void decorateTransition(StateTransition transition);
}

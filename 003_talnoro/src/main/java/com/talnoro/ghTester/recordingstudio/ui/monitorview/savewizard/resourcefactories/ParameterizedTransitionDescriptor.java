/*
 * Builds a stub transition whose single operation accepts many similar recorded messages. The
 * input message is loosened by stripping all filters and validation from a copy of the body. Each
 * decorated transition gains a lookup action under its case root, and its guard option is set to
 * NOTHING. One lookup builder serves both action-root lookup and decoration.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Message;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.StateTransition;

import java.util.List;

/**
 * Creates a transaction that has a single operation which accepts multiple similar messages.
 *
 */

class ParameterizedTransitionDescriptor extends AbstractTransitionDescriptor {

	/**
	 * Supplies the lookup action that decoration adds, and resolves the root under which child
	 * actions hang.
	 */
	private final LookupTestDataBuilder lookupActionBuilder;

	public ParameterizedTransitionDescriptor(List<RecordingStudioWizardItem> wizardItems,
			List<? extends Message> messages, LookupTestDataBuilder lookupActionBuilder, Project project) {
		// The superclass receives the messages through a substituted message provider built from
		// the same wizard items.
		super(wizardItems, new StubFactory.SubstitutedMessageProvider(wizardItems, messages), project);
		this.lookupActionBuilder = lookupActionBuilder;
	}

	@Override
	public Envelope<MessageFieldNode> createInputMessage() {
		Envelope<MessageFieldNode> message = super.createInputMessage();

		// The body is both the node factory and the content source, so the copy has the same node
		// type as the original.
		MessageFieldNode filter = asFilter(message.getBody(), message.getBody());

		return Envelopes.create(message.getHeader(), filter);
	}

	@Override
	public TestNode getActionRoot(CaseActionDefinition inputAction) {
		// Expects the input action's root to have a first child whose resource is an
		// ActionDefinition; a missing child or another resource type fails here.
		return lookupActionBuilder.getRootForChildren((ActionDefinition) inputAction.getRoot().getChild(0).getResource());
	}

	@Override
	public void decorateTransition(StateTransition transition) {

		ActionDefinition caseAction = transition.getInputAction();

		TestDefinition stubDef = caseAction.getContainingTest();
		TestNode caseRoot = caseAction.getRoot();

		// The lookup action is attached as a child of the case root inside the test that holds the
		// case action.
		ActionDefinition lookupAction = lookupActionBuilder.build();
		TestDefinition.addChildAction(stubDef, caseRoot, lookupAction);

		transition.getGuard().setOption(DecisionProperties.Option.NOTHING);
	}

	private static MessageFieldNode asFilter(MessageFieldNode factory, MessageFieldNode root) {
		MessageFieldNode target = factory.createNewNode();
		target.copyOf(root);
		SubscriberMessageFieldNodes.removeAllFiltersAndValidation(target);
		return target;
	}
}

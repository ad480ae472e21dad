/*
 * Gives a default case action expected-message handling that does nothing: every call to
 * createExpected returns one shared envelope, repair is always refused, and updates to the
 * definition are ignored.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.stub.messageswitch.DefaultCaseActionDefinition;
import com.talnoro.type.NativeTypes;

public class DefaultCaseActionExpectedHandler extends DefaultExpectedHandler<DefaultCaseActionDefinition> {
	/**
	 * Built once when the class loads and shared by all instances.
	 */
	private final static FormattedEnvelope empty;
	
	static {
		// The field is message-typed and its primary action is disabled; the same node is passed
		// as both arguments when the envelope is made.
		MessageFieldNode emptyMFN = SubscriberMessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		emptyMFN.getPrimaryAction().setEnabled(false);
		empty = FormattedEnvelopes.create(emptyMFN, emptyMFN);
	}
	
	public DefaultCaseActionExpectedHandler(DefaultCaseActionDefinition actionDefinition) {
		super(actionDefinition);
	}

	@Override
	public FormattedEnvelope createExpected(DefaultCaseActionDefinition underlyingSource) {
		// The argument is ignored, so all callers receive this same instance.
		return empty;
	}

	@Override
	public boolean isRepairable() {
		return false;
	}

	@Override
	public void updateActionDefinition(DefaultCaseActionDefinition underlyingResource, Envelope<MessageFieldNode> expected) {
		// There is no expected to update as the default case action is used as a fall through mechanism such that no other
		// case matches.
	}
}

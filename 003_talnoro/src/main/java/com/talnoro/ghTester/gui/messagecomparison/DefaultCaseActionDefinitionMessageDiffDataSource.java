package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.stub.messageswitch.DefaultCaseActionDefinition;
import com.talnoro.type.TypeManager;

/**
 * A special handler for {@link DefaultCaseActionDefinition}, which has nothing to compare or persist.
 */
public class DefaultCaseActionDefinitionMessageDiffDataSource implements ExpectedMessageDiffDataSourceProvider<DefaultCaseActionDefinition> {
	
	/**
	 * This single static envelope is returned for every default case, so any change made to it is
	 * seen by every later comparison. getPrimitiveType(12) is kept exactly as written.
	 */
	private static final FormattedEnvelope empty;
	static {
		// create an unnamed node
		MessageFieldNode emptyMFN = SubscriberMessageFieldNodes.create("", TypeManager.getTypeManager().getPrimitiveType(12));
		// disable its primary action
		emptyMFN.getPrimaryAction().setEnabled(false);
		// and use it as both header and body of the empty envelope
		empty = FormattedEnvelopes.create( emptyMFN, emptyMFN );
	}

	@Override
	public FormattedEnvelope createExpected(DefaultCaseActionDefinition underlyingSource) {
		// the default case has no configuration, return a fixed empty envelope
		return empty;
	}

	/**
	 * Returns true so the containing test is still saved, although the definition is unchanged.
	 */
	@Override
	public boolean handlePersist(DefaultCaseActionDefinition underlyingResource, Envelope<MessageFieldNode> expected) {
		// the default case has no configuration, there's nothing to persist
		return true;
	}
}

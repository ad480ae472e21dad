/*
 * Connects Retrieve Task actions to the expected-message editor. createExpected wraps the action's
 * properties as a formatted envelope under the iprocess format, and updateActionDefinition writes
 * the edited header and body back into those same properties.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.messagecomparison.DefaultExpectedHandler;

public class RetrieveTaskActionExpectedHandler extends DefaultExpectedHandler<RetrieveTaskActionDefinition>{

	public RetrieveTaskActionExpectedHandler(RetrieveTaskActionDefinition action) {
		super(action);
	}

	@Override
	protected FormattedEnvelope createExpected(RetrieveTaskActionDefinition action) {
		return FormattedEnvelopes.create(action.getProperties(), "iprocess");
	}

	@Override
	protected void updateActionDefinition(RetrieveTaskActionDefinition action, Envelope<MessageFieldNode> expected) {
		// Only header and body are replaced; every other property keeps its value.
		RetrieveTaskProperties properties = action.getProperties();
		properties.setHeader(expected.getHeader());
		properties.setBody(expected.getBody());
	}
}

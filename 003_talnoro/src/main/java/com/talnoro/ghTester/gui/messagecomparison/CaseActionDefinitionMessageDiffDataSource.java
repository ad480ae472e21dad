/*
 * Supplies a case action's expected message by returning the action itself, which is already a
 * formatted envelope; persisting copies the edited header and body back into it and always reports
 * success, so the containing test gets saved.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;

/**
 * A standard {@link ExpectedMessageDiffDataSourceProvider} for {@link CaseActionDefinition} action definitions.
 */
public class CaseActionDefinitionMessageDiffDataSource implements ExpectedMessageDiffDataSourceProvider<CaseActionDefinition> {

	@Override
	public FormattedEnvelope createExpected(CaseActionDefinition action) {
		return action;
	}

	@Override
	public boolean handlePersist(CaseActionDefinition action, Envelope<MessageFieldNode> expected) {
		action.setHeader(expected.getHeader());
		action.setBody(expected.getBody());
		return true;
	}

}

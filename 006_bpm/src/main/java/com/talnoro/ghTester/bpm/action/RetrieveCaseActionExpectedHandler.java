/*
 * Connects the retrieve-case action to message comparison. The expected envelope is built straight
 * from the action's properties and tagged "iprocess". An edited expectation is written back by
 * copying its header and body into those same properties.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.messagecomparison.DefaultExpectedHandler;

public class RetrieveCaseActionExpectedHandler extends DefaultExpectedHandler<RetrieveCaseActionDefinition> {
    public RetrieveCaseActionExpectedHandler(RetrieveCaseActionDefinition actionDefinition) {
        super(actionDefinition);
    }
    
    @Override
    protected FormattedEnvelope createExpected(RetrieveCaseActionDefinition action) {
        return FormattedEnvelopes.create(action.getProperties(), "iprocess");
    }

    @Override
    protected void updateActionDefinition(RetrieveCaseActionDefinition action, Envelope<MessageFieldNode> expected) {
        RetrieveCaseProperties properties = action.getProperties();
        // Header and body are both replaced, so the properties end up matching the edited envelope
        // in full.
        properties.setHeader(expected.getHeader());
        properties.setBody(expected.getBody());
    }
}

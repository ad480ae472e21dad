/*
 * Lets start-case actions take part in expected-message comparison. It wraps the action's
 * properties as a formatted envelope in the "iprocess" format, and writes an edited envelope's
 * header and body back into those properties.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.gui.messagecomparison.DefaultExpectedHandler;

/**
 * Implements the ExpectedHandler interface for start case test actions.
 *
 */
class StartCaseActionExpectedHandler extends DefaultExpectedHandler<StartCaseActionDefinition> {

    public StartCaseActionExpectedHandler(StartCaseActionDefinition actionDefinition) {
        super(actionDefinition);
    }

    @Override
    public FormattedEnvelope createExpected(StartCaseActionDefinition underlyingSource) {
        // The properties object itself is passed as the envelope source.
        return FormattedEnvelopes.create(underlyingSource.getProperties(), "iprocess");
    }

    @Override
    public void updateActionDefinition(StartCaseActionDefinition underlyingResource, Envelope<MessageFieldNode> expected) {
        StartCaseProperties properties = underlyingResource.getProperties();
        // Replaces rather than merges: the action's header and body become exactly the expected
        // envelope's messages.
        properties.setHeader(expected.getHeader());
        properties.setBody(expected.getBody());
    }
}

/*
 * Expected-message handler for case actions. The action definition is itself the expected
 * envelope, and edits are written back by copying the header and body of the edited envelope into
 * it.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;

public class CaseActionExpectedHandler extends DefaultExpectedHandler<CaseActionDefinition> {
    public CaseActionExpectedHandler(CaseActionDefinition actionDefinition) {
        super(actionDefinition);
    }

    @Override
    public FormattedEnvelope createExpected(CaseActionDefinition actionDefinition) {
        // Returns the definition itself, so changes to the expected envelope act directly on the
        // definition.
        return actionDefinition;
    }
    
    @Override
    public void updateActionDefinition(CaseActionDefinition actionDefinition, Envelope<MessageFieldNode> expected) {
        actionDefinition.setHeader(expected.getHeader());
        actionDefinition.setBody(expected.getBody());
    }
    
}

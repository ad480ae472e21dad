/*
 * Bridges the modify-task action and message comparison. The expected envelope is built from a new
 * field node as header and the action's task data as body, tagged "iprocess". An edited
 * expectation is written back by replacing the task data with the envelope's body, and its header
 * is dropped.
 */
package com.talnoro.ghTester.bpm.action;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.ghTester.gui.messagecomparison.DefaultExpectedHandler;

public class ProcessTaskActionExpectedHandler extends DefaultExpectedHandler<ProcessTaskActionDefinition> {

    public ProcessTaskActionExpectedHandler(ProcessTaskActionDefinition actionDefinition) {
        super(actionDefinition);
    }
    
    @Override
    protected FormattedEnvelope createExpected(ProcessTaskActionDefinition action) {
        // getTaskData builds an empty tree if none exists yet, so the body is the live task data
        // instance rather than a copy made here.
        return FormattedEnvelopes.create(MessageFieldNodes.create(), action.getProperties().getTaskData(), "iprocess");
    }

    @Override
    protected void updateActionDefinition(ProcessTaskActionDefinition action, Envelope<MessageFieldNode> expected) {
        ProcessTaskProperties properties = action.getProperties();
        properties.setTaskData(expected.getBody());
    }
}

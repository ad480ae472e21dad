/*
 * Presents a stored procedure action's output for message comparison: the expected envelope's body
 * is the out root held in the action's properties. Persisting replaces that out root with the
 * edited envelope's body. The header mirrors the SQL query variant, a message node with one empty
 * string child, but here action defaults are not applied.
 */
package com.talnoro.ghTester.resources.storedprocedure.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedMessageDiffDataSourceProvider;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionDefinition;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionProperties;
import com.talnoro.type.messageType.MessageType;
import com.talnoro.type.stringType.StringType;

public class StoredProcedureActionDefinitionMessageDiffDataSource implements ExpectedMessageDiffDataSourceProvider<StoredProcedureActionDefinition> {

    @Override
    public FormattedEnvelope createExpected(StoredProcedureActionDefinition action) {
        MessageFieldNode header = SubscriberMessageFieldNodes.create("", MessageType.getInstance());
        MessageFieldNode stringField = SubscriberMessageFieldNodes.create("", "", StringType.getInstance());
        header.addChild(stringField);

        StoredProcedureActionProperties properties = action.getProperties();
        // Uses whatever getOutRoot returns as the body; no conversion step sits between the
        // properties and the envelope.
        return FormattedEnvelopes.create(header, properties.getOutRoot());
    }

    @Override
    public boolean handlePersist(StoredProcedureActionDefinition action, Envelope<MessageFieldNode> expected) {
        // Always reports success, since no check or exception handling surrounds the replacement.
        action.getProperties().setOutRoot(expected.getBody());
        return true;
    }
}

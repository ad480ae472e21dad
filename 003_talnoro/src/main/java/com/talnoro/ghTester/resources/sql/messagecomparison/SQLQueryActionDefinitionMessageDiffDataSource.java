/*
 * Builds the expected-message envelope for a SQL query action from its select data model, and
 * writes an edited envelope's body back into that model. The header is a message node holding one
 * string child with an empty name and value, and both are given action defaults. The body is
 * filled from the model by SQLModelConvertor, and persisting runs the same converter in the
 * reverse direction.
 */
package com.talnoro.ghTester.resources.sql.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedMessageDiffDataSourceProvider;
import com.talnoro.ghTester.resources.sql.SQLModelConvertor;
import com.talnoro.ghTester.resources.sql.SQLQueryActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLQueryActionProperties;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.type.messageType.MessageType;
import com.talnoro.type.stringType.StringType;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLQueryActionDefinitionMessageDiffDataSource implements ExpectedMessageDiffDataSourceProvider<SQLQueryActionDefinition> {

    @Override
    public FormattedEnvelope createExpected(SQLQueryActionDefinition underlyingSource) {
        MessageFieldNode header = SubscriberMessageFieldNodes.create("", MessageType.getInstance());

        MessageFieldNode headChild = SubscriberMessageFieldNodes.create("", "", StringType.getInstance());
        MessageFieldNodes.ensureActionDefaults(headChild);
        header.addChild(headChild);

        MessageFieldNodes.ensureActionDefaults(header);
        // Assumes the action's properties are SQLQueryActionProperties. Any other type throws
        // ClassCastException, which this method does not catch.
        SQLSelectDataModel model = ((SQLQueryActionProperties) underlyingSource.getProperties()).getDataModel();

        // The body root is created with a null name, unlike the empty-named header, before the
        // model's contents are copied into it.
        MessageFieldNode body = SubscriberMessageFieldNodes.create(null, MessageType.getInstance());
        SQLModelConvertor.setMessageFromModel(model, body);

        return FormattedEnvelopes.create(header, body);
    }

    @Override
    public boolean handlePersist(SQLQueryActionDefinition underlyingResource, Envelope<MessageFieldNode> expected) {
        try {
            // Updates the model in place; a failure in the cast or the conversion is caught below
            // instead of propagating.
            SQLSelectDataModel model = ((SQLQueryActionProperties) underlyingResource.getProperties()).getDataModel();
            SQLModelConvertor.setModelFromMessage(model, expected.getBody());
            return true;
        } catch (Exception e) {
            // Logs at SEVERE with no message text, then falls through so the caller sees false for
            // a failed persist.
            Logger.getLogger(SQLQueryActionDefinitionMessageDiffDataSource.class.getName()).log(Level.SEVERE, null, e);
        }
        return false;
    }
}

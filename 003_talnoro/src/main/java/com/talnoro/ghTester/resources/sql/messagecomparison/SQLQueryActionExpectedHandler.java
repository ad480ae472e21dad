/*
 * Converts between an SQL query action's select data model and the expected-message envelope used
 * for comparison. createExpected builds a header and a body filled from the model.
 * updateActionDefinition writes an edited envelope's body back into that same model, so the two
 * methods work in opposite directions over one model object.
 */
package com.talnoro.ghTester.resources.sql.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.gui.messagecomparison.DefaultExpectedHandler;
import com.talnoro.ghTester.resources.sql.SQLModelConvertor;
import com.talnoro.ghTester.resources.sql.SQLQueryActionDefinition;
import com.talnoro.ghTester.resources.sql.SQLQueryActionProperties;
import com.talnoro.ghTester.resources.sql.SQLSelectDataModel;
import com.talnoro.type.NativeTypes;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLQueryActionExpectedHandler extends DefaultExpectedHandler<SQLQueryActionDefinition> {

    public SQLQueryActionExpectedHandler(SQLQueryActionDefinition actionDefinition) {

        super(actionDefinition);
    }

    @Override
    public FormattedEnvelope createExpected(SQLQueryActionDefinition underlyingSource) {

        // Header message holding a single empty string field
        MessageFieldNode msgNode = SubscriberMessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        // Defaults are applied to the child before it is attached and to the parent after that, so
        // both nodes carry action defaults.
        MessageFieldNode child = SubscriberMessageFieldNodes.create("", NativeTypes.STRING.getInstance());
        MessageFieldNodes.ensureActionDefaults(child);
        msgNode.addChild(child);
        MessageFieldNodes.ensureActionDefaults(msgNode);
        
        // The cast requires the definition's properties to be SQLQueryActionProperties; if they
        // are not, a ClassCastException escapes this method.
        SQLSelectDataModel sqlModel = ((SQLQueryActionProperties) underlyingSource.getProperties()).getDataModel();
        MessageFieldNode resultSet = SubscriberMessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance());
        // The result-set node starts with a null name and is then filled in by the convertor from
        // the model.
        SQLModelConvertor.setMessageFromModel(sqlModel, resultSet);
        return FormattedEnvelopes.create(msgNode, resultSet);
    }

    @Override
    public void updateActionDefinition(SQLQueryActionDefinition underlyingResource, final Envelope<MessageFieldNode> expected) {

        try {
            SQLSelectDataModel sqlModel = ((SQLQueryActionProperties) underlyingResource.getProperties()).getDataModel();
            SQLModelConvertor.setModelFromMessage(sqlModel, expected.getBody());
        } catch (Exception e) {
            Logger.getLogger(SQLQueryActionExpectedHandler.class.getName()).log(Level.SEVERE, null, e);
        }
    }
}

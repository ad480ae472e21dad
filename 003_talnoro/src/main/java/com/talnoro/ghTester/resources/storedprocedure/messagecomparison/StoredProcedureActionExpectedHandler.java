/*
 * Builds the expected-result message for a stored procedure action and writes an edited one back.
 * The header is a message node holding one unnamed string field, and the body is the action
 * properties' out root, so createExpected and updateActionDefinition read and write the same out
 * root.
 */
package com.talnoro.ghTester.resources.storedprocedure.messagecomparison;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.ghTester.gui.messagecomparison.DefaultExpectedHandler;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionDefinition;
import com.talnoro.ghTester.resources.gui.sql.storedprocedure.StoredProcedureActionProperties;
import com.talnoro.type.NativeTypes;

public class StoredProcedureActionExpectedHandler extends DefaultExpectedHandler<StoredProcedureActionDefinition>{

    public StoredProcedureActionExpectedHandler(final StoredProcedureActionDefinition actionDefinition) {
        super(actionDefinition);
    }


    @Override
    public FormattedEnvelope createExpected(final StoredProcedureActionDefinition action) {
        // The header nodes are built anew on each call and are not stored back into the action.
        final MessageFieldNode header = SubscriberMessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        final MessageFieldNode stringField = SubscriberMessageFieldNodes.create("", NativeTypes.STRING.getInstance());
        header.addChild(stringField);
        final StoredProcedureActionProperties properties = action.getProperties();
        // The body is the properties' current out root as it stands, so any earlier edit saved
        // through updateActionDefinition shows up here.
        return FormattedEnvelopes.create(header, properties.getOutRoot());
    }

    @Override
    public void updateActionDefinition(final StoredProcedureActionDefinition action, final Envelope<MessageFieldNode> expected) {
        final StoredProcedureActionProperties properties = action.getProperties();
        // Only the body is kept, so changes made to the header in the comparison are dropped.
        properties.setOutRoot(expected.getBody());
    }
}

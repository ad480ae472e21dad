/*
 * Producer (publish) side of the new-message action: it starts from a definition with two new
 * field-node sets and fills it through the populator's publish path with a new envelope set.
 */
package com.talnoro.ghTester.requirements.ui;

import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.messagegeneration.MessageDefinitionPopulator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;

class NewProducerMessageAction extends AbstractNewMessageAction<MessageDefinition> {

    NewProducerMessageAction(ComponentTree tree, String displayName) {
	super(tree, displayName);
    }

    @Override
    void setupMessageDefinition(MessageDefinitionPopulator populator, MessagingOperationDefinition srcOperation, MessageDefinition destMessage) {
    	// The menu populator offers this action only when the operation has a start schema, the
    	// same schema getStartSettings reads.
    	populator.populatePublish(destMessage, srcOperation.getProperties(), Envelopes.create());
    }

    @Override
    MessageDefinition getMessageDefinition() {
    	// Returns a new instance per call, so each run fills its own definition.
    	return new MessageDefinition(null, null,
				MessageFieldNodes.create(),
				MessageFieldNodes.create());
    }

}

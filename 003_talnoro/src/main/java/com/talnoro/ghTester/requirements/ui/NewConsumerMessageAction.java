/*
 * Consumer (subscribe) side of the new-message action: it starts from an empty subscribe
 * definition with a filter node and subscriber field nodes built on the native message type, and
 * fills it through the populator's subscribe path with a new envelope set.
 */
package com.talnoro.ghTester.requirements.ui;

import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.FilterMessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.messagegeneration.MessageDefinitionPopulator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.type.NativeTypes;

class NewConsumerMessageAction extends AbstractNewMessageAction<SubscribeActionDefinitionProperties> {

    NewConsumerMessageAction(ComponentTree tree, String displayName) {
	super(tree, displayName);
    }

    @Override
    void setupMessageDefinition(MessageDefinitionPopulator populator, MessagingOperationDefinition srcOperation, SubscribeActionDefinitionProperties destMessage) {
    	// The menu populator offers this action only when the operation has both an end schema
    	// name and root.
    	populator.populateSubscribe(destMessage, srcOperation.getProperties(), Envelopes.create());
    }

    @Override
    SubscribeActionDefinitionProperties getMessageDefinition() {
    	// A new instance is built on every call, so separate runs never share a definition.
    	return new SubscribeActionDefinitionProperties(null,
    			"",
    			new FilterMessageFieldNode(null, NativeTypes.MESSAGE.getInstance()),
    			SubscriberMessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance()),
    			new SimpleXMLConfig());
    }

}

/*
 * Supplies the "new producer message" behaviour to AbstractNewMessageAction. It starts from an
 * empty message definition that populatePublish fills from the operation's properties. The action
 * is available only when the selected node belongs to an operation whose exchange pattern has a
 * producer action.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.messagegeneration.MessageDefinitionPopulator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;

/**
 * The "new producer message" action on selected nodes in the system explorer.
 * Decides whether the action is available or not.
 */
class NewProducerMessageAction extends AbstractNewMessageAction<MessageDefinition> {

	
	NewProducerMessageAction(ComponentTree tree, String name) {
		super(tree, name);
	}

	
	@Override
	void setupMessageDefinition(MessageDefinitionPopulator populator, MessagingOperationDefinition operation, MessageDefinition messageDefinition) {
		populator.populatePublish(messageDefinition,operation.getProperties(), Envelopes.create());
	}

	@Override
	MessageDefinition getMessageDefinition() {
		// Each call builds a new definition with two fresh, empty field-node trees and no other
		// values set.
		return new MessageDefinition(null, null, MessageFieldNodes.create(), MessageFieldNodes.create());
	}

	@Override
    boolean isAvailable() {
		// No operation for the selected node means unavailable. Otherwise the pattern's actions
		// are scanned and the first producer makes it available; a pattern with no producer, or no
		// actions, gives false.
		MessagingOperationDefinition operation = ComponentTreeUtils.getOperationDefinition(ComponentTreeUtils.getSelectedNode(tree), tree.getApplicationModel());
		if (operation == null) {
			return false;
		}
		MEPProperties mepProperties = operation.getProperties();
		
		// we enable if for any node of a producer type
		MEPType mepType = mepProperties.getMEPType();
        for(int i=0; i<mepType.size(); i++) {
            MEPType.Action action = mepType.get(i);
			if (action.isProducer()){
				return true;
			}
		}
		return false;
	}

}

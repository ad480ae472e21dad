/*
 * Creates a subscriber-side message resource for the operation selected in the component tree. The
 * action is enabled only when that operation's MEP type contains at least one consumer action. It
 * fills a blank SubscribeActionDefinitionProperties through the populator's subscribe path, using
 * the operation's MEP properties and envelopes from Envelopes.create().
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.a3.a3utils.Envelopes;
import com.talnoro.a3.a3utils.FilterMessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.messagegeneration.MessageDefinitionPopulator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.type.NativeTypes;

class NewConsumerMessageAction extends AbstractNewMessageAction<SubscribeActionDefinitionProperties>
{
    NewConsumerMessageAction( ComponentTree tree, String transportName)
    {
        super(tree, transportName);
    }

    @Override
    void setupMessageDefinition(MessageDefinitionPopulator populator, MessagingOperationDefinition operation, SubscribeActionDefinitionProperties messageDefinition)
    {
        populator.populateSubscribe( messageDefinition, operation.getProperties(), Envelopes.create());
    }

    @Override
    SubscribeActionDefinitionProperties getMessageDefinition()
    {
        // Each call builds a new blank definition, so every created resource gets its own
        // instance. Both the filter and subscriber nodes start with the MESSAGE native type.
        return new SubscribeActionDefinitionProperties( null, "", new FilterMessageFieldNode( null, NativeTypes.MESSAGE.getInstance() ), SubscriberMessageFieldNodes.create(null, NativeTypes.MESSAGE.getInstance()), new SimpleXMLConfig());
    }

    @Override
    boolean isAvailable()
    {
        // This runs from the base constructor, so it uses only the inherited tree field and sees
        // the selection as it stands at construction.
        MessagingOperationDefinition operationDefinition = ComponentTreeUtils.getOperationDefinition(ComponentTreeUtils.getSelectedNode(tree), tree.getApplicationModel());
        if (operationDefinition != null)
        {
            MEPProperties mepProperties = operationDefinition.getProperties();
            MEPType mepType = mepProperties.getMEPType();
            // Scans the MEP actions in order and stops at the first consumer. For example, with
            // two actions where only the second is a consumer, it returns true at i = 1.
            for (int i = 0; i < mepType.size(); i++)
            {
                MEPType.Action action = mepType.get(i);
                if ( action.isConsumer() )
                {
                    return true;
                }
            }
            return false;
        }
        // When the selected node has no operation, the action stays disabled.
        return false;
    }
}

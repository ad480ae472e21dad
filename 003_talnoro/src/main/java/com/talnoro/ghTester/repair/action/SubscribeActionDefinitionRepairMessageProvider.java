/*
 * Adds subscribe-action behaviour to the default repair provider. The expected and received bodies
 * are expanded before they are returned, using one field action processing context built in the
 * constructor. The chosen expected type is written into the action's subscriber configuration.
 * Because the base getReceived calls the overridden getExpected, the received message is processed
 * against an expected body that is already expanded.
 */
package com.talnoro.ghTester.repair.action;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinitionProperties;
import com.talnoro.ghTester.gui.messagerepair.RepairUtils;
import com.talnoro.tags.TagDataStore;

/**
 * A view of what the Subscribe action definition has received and what it is
 * expecting.
 */
public final class SubscribeActionDefinitionRepairMessageProvider extends ActionDefinitionRepairMessageProvider<MessageActionDefinition> {
    /**
     * Built once from the action's project and the tag store, and reused by every expansion in
     * this provider.
     */
    private final FieldActionProcessingContext m_context;

    public SubscribeActionDefinitionRepairMessageProvider(MessageActionDefinition sad, A3Message received, TagDataStore store) {
        super(sad, received, store);
        m_context = RepairUtils.createFieldActionProcessingContext(sad.getProject(), store);
    }

    @Override
    public FormattedEnvelope getExpected() {
        FormattedEnvelope envelope = super.getExpected();
        // Expands only when the body is not already expanded, so repeated calls do not expand it
        // again.
        if (!MessageFieldNodes.isExpanded(envelope.getBody())) {
            MessageProcessingUtils.expandFieldAllAndSetProcessConfiguration(envelope.getBody(), m_context);
        }
        return envelope;
    }

    @Override
    public Envelope<MessageFieldNode> getReceived() {
        Envelope<MessageFieldNode> envelope = super.getReceived();
        if (!MessageFieldNodes.isExpanded(envelope.getBody())) {
            MessageProcessingUtils.expandFieldAllAndSetProcessConfiguration(envelope.getBody(), m_context);
        }
        return envelope;
    }

    @Override
    public void setExpectedMessageType(MessageType messageType) {
        if (messageType != null) {
            // The cast requires the action's definition properties to be
            // SubscribeActionDefinitionProperties, and throws ClassCastException otherwise. A null
            // message type leaves the configuration unchanged.
            Config subscriberState = ((SubscribeActionDefinitionProperties) getActionDefinition().getDefinitionProperties()).getSubscriberConfig();
            subscriberState.set("MessageType", messageType.getID());
        }
    }

}

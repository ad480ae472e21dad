/*
 * Maps the "SAP RFC" template to its panes. Consumers get the IDoc subscriber pane, producers a
 * fixed IDoc pane, and request senders an SAPSendRequestPanel. Receive-reply and send-reply get a
 * fixed BAPI/RFC pane, and transport configuration has its own pane. The fixed panes edit nothing;
 * the schema kind passed to them decides which schema source id their message type prefers.
 */
package com.talnoro.a3.sap.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.tags.TagSupport;

/**
 * Generates the SAP Specific GUI elements.
 */
public class SAPGUIFactory extends A3GUIFactory {

    /**
     * The two schema kinds that FixedMessageTypePanel knows; it throws IllegalStateException for
     * any other value.
     */
    protected static enum FixedSchemaType {IDOC, BAPIRFC};

    public static final String QUEUE_NAME_FIELD_NAME = "queueName";
    public static final String INVOCATION_TYPE_FIELD_NAME = "invocationType";

    /**
     * The single template type this factory serves.
     */
    private static final String[] SUPPORTED_TEMPLATES = new String[]{ "SAP RFC"};

    @Override
    public String[] getSupportedTemplateTypes() {
        return SUPPORTED_TEMPLATES;
    }

    @Override
    public A3GUIPane getConsumerPane( Transport t, TagSupport ts) {
        // IDocSubscriberPane casts the transport, so it must be an SAPRFCTransport.
        return new IDocSubscriberPane(t, ts);
    }

    @Override
    public A3GUIPane getProducerPane(Transport t, TagSupport ts) {
        return new FixedMessageTypePanel(ts, FixedSchemaType.IDOC);
    }

    @Override
    public A3GUIPane getTransportConfigPane(TagSupport ts) {
        return new SAPRFCTransportConfigPane(ts);
    }

    @Override
    public A3GUIPane getSendRequestPane(Transport t, TagSupport ts) {
        // The cast throws ClassCastException unless the transport is an SAPRFCTransport.
        return new SAPSendRequestPanel(ts, FixedSchemaType.BAPIRFC, (SAPRFCTransport)t);
    }

    @Override
    public A3GUIPane getReceiveReplyPanel(Transport t, TagSupport ts) {
        return new FixedMessageTypePanel( ts, FixedSchemaType.BAPIRFC);
    }

    @Override
    public A3GUIPane getSendReplyPanel(Transport t, TagSupport ts) {
        return new FixedMessageTypePanel( ts, FixedSchemaType.BAPIRFC);
    }
}

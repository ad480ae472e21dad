/*
 * Builds GUI panes for one SPI transport by wrapping the A3 tag support in a TagSupportAdapter,
 * asking the SpiEditorFactory for the matching PropertiesEditor and handing both to
 * DynamicA3GUIPane. The transport config pane is built without a message type selector, while the
 * six message panes (send and receive of requests and replies, publish, subscribe) get one. Each
 * call builds a new adapter and pane, and the Transport argument is not used.
 */
package com.talnoro.ghTester.spiplugins.transport;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.tags.TagSupport;
import com.ibm.rational.rit.spi.transport.SpiEditorFactory;

class DynamicA3GUIFactory extends A3GUIFactory {

    private final String id;
    private final SpiEditorFactory editorFactory;

    DynamicA3GUIFactory(final String transportId, final SpiEditorFactory editorFactory) {
        this.id = transportId;
        this.editorFactory = editorFactory;
    }

    /**
     * Only the template type equal to the transport id given to the constructor is supported,
     * returned as a one-element array.
     */
    public String[] getSupportedTemplateTypes() {
        return new String[] { id };
    }

    @Override
    public A3GUIPane getTransportConfigPane(final TagSupport ts ) {
        // The adapter is passed to the SPI editor factory, while the pane itself gets the raw
        // TagSupport.
        final TagSupportAdapter tsa = new TagSupportAdapter(ts);
        return DynamicA3GUIPane.createWithoutMessageTypes(ts, editorFactory.createTransportEditor(tsa));
    }

    @Override
    public A3GUIPane getSendRequestPane(final Transport t, final TagSupport ts){
        final TagSupportAdapter tsa = new TagSupportAdapter(ts);
        return DynamicA3GUIPane.createWithMessageTypes(ts, editorFactory.createSendRequestEditor(tsa));
    }

    @Override
    public A3GUIPane getReceiveReplyPanel(final Transport t, final TagSupport ts){
        final TagSupportAdapter tsa = new TagSupportAdapter(ts);
        return DynamicA3GUIPane.createWithMessageTypes(ts, editorFactory.createReceiveReplyEditor(tsa));
    }

    @Override
    public A3GUIPane getReceiveRequestPanel(final Transport t, final TagSupport ts){
        final TagSupportAdapter tsa = new TagSupportAdapter(ts);
        return DynamicA3GUIPane.createWithMessageTypes(ts, editorFactory.createRecieveRequestEditor(tsa));
    }

    @Override
    public A3GUIPane getSendReplyPanel(final Transport t, final TagSupport ts){
        final TagSupportAdapter tsa = new TagSupportAdapter(ts);
        return DynamicA3GUIPane.createWithMessageTypes(ts, editorFactory.createSendReplyEditor(tsa));
    }

    @Override
    public A3GUIPane getProducerPane(final Transport t, final TagSupport ts){
        final TagSupportAdapter tsa = new TagSupportAdapter(ts);
        return DynamicA3GUIPane.createWithMessageTypes(ts, editorFactory.createPublishEditor(tsa));
    }

    @Override
    public A3GUIPane getConsumerPane(final Transport t, final TagSupport ts){
        final TagSupportAdapter tsa = new TagSupportAdapter(ts);
        return DynamicA3GUIPane.createWithMessageTypes(ts, editorFactory.createSubscribeEditor(tsa));
    }

}

/*
 * Holds one message node together with the non-empty list of items it came from. All three
 * constructors lead into the node-and-list constructor, which rejects a null node and a null or
 * empty list. The envelope constructor first builds a node from the envelope's header and body and
 * stamps the formatter and transport IDs on it, which getFormatterId and getTransportId later read
 * back.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

import java.util.Collections;
import java.util.List;

/**
 * A straightforward implementation of a {@link Message}
 */
public class MessageImpl implements Message {
    private final A3MsgNode message;
    private final List<RecordingStudioWizardItem> sources;

    public MessageImpl(A3MsgNode message, RecordingStudioWizardItem source) {
        // checkAsList runs before delegation, so a null source fails with its own message instead
        // of reaching the list check.
        this(message, checkAsList(source));
    }

    public MessageImpl(A3MsgNode message, List<RecordingStudioWizardItem> sources) {
        if (message == null) {
            throw new IllegalArgumentException("Message cannot be null."); //$NON-NLS-1$
        }
        if (sources == null || sources.isEmpty()) {
            throw new IllegalArgumentException("Source item list cannot be null or empty."); //$NON-NLS-1$
        }

        this.message = message;
        // The list is kept as given, not copied, so later changes by the caller show through
        // getSourceItems and getItem.
        this.sources = sources;
    }

    private static List<RecordingStudioWizardItem> checkAsList(RecordingStudioWizardItem source) {
        if (source == null) {
            throw new IllegalArgumentException("Source item cannot be null."); //$NON-NLS-1$
        }

        // The singleton list is immutable and has exactly one element.
        return Collections.singletonList(source);
    }

    public MessageImpl(Envelope<MessageFieldNode> envelope, String transportId, String formatterId, 
                       List<RecordingStudioWizardItem> sources) {
        this(asA3MsgNode(envelope, transportId, formatterId), sources);
    }

    private static A3MsgNode asA3MsgNode(Envelope<MessageFieldNode> envelope, String transportId, String formatterId) {
        if (envelope == null) {
            throw new IllegalArgumentException("Envelope cannot be null."); //$NON-NLS-1$
        }

        A3MsgNode node = new A3MsgNode(envelope.getHeader(), envelope.getBody());
        node.setFormatter(formatterId);
        node.setTransportID(transportId);
        return node;
    }

    @Override
    public A3MsgNode getEnvelope() {
        return message;
    }

    @Override
    public String getTransportId() {
        return message.getTransportID();
    }

    @Override
    public String getFormatterId() {
        return message.getFormatter();
    }

    @Override
    public RecordingStudioWizardItem getItem() {
        // The constructor's non-empty check is what keeps index 0 valid here.
        return getSourceItems().get(0);
    }

    @Override
    public List<RecordingStudioWizardItem> getSourceItems() {
        return sources;
    }
}

/*
 * Pairs an envelope with the recorded wizard items it stands for: either one item with its own
 * message, or several items with a merged body pattern. In the second case the pattern's output is
 * wrapped with a clone of the first item's header and that item's formatter and transport. getItem
 * returns the first item.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.recordingstudio.merge.MessageFieldNodePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

import java.util.Collections;
import java.util.List;

public class MessagePattern {
    private final List<RecordingStudioWizardItem> sources;
    private final A3MsgNode envelope;

    public MessagePattern(RecordingStudioWizardItem item) {
        this(Collections.singletonList(item), item.getMessage());
    }

    public MessagePattern(List<RecordingStudioWizardItem> items, MessageFieldNodePattern body) {
        // items.get(0) runs before the emptiness check, so an empty list fails here with an index
        // error.
        this(items, withBody(items.get(0).getMessage(), body));
    }

    private MessagePattern(List<RecordingStudioWizardItem> items, A3MsgNode envelope) {
        if (items == null || items.isEmpty()) {
            throw new IllegalArgumentException("Source item list cannot be null or empty."); //$NON-NLS-1$
        }

        this.sources = items;
        this.envelope = envelope;
    }
    public A3MsgNode getEnvelope() {
        return envelope;
    }

    public List<RecordingStudioWizardItem> getItems() {
        return sources;
    }

    public final RecordingStudioWizardItem getItem() {
        return getItems().get(0);
    }

    private static A3MsgNode withBody(A3MsgNode original, MessageFieldNodePattern body) {
        A3MsgNode envelope = new A3MsgNode(original.getHeader().cloneNode(), body.getOutput());
        envelope.setFormatter(original.getFormatter());
        envelope.setTransportID(original.getTransportID());
        return envelope;
    }
}

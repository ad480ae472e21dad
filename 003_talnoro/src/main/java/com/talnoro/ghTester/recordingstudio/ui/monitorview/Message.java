package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

import java.util.List;

/**
 * Contains all the data required for a message.
 */
public interface Message {
    /**
     * Returns the envelope representing the message's data.
     * @return the envelope representing the message's data, never <code>null</code>.
     */
    A3MsgNode getEnvelope();

    /**
     * Returns the transport ID of the source message.
     * @return the transport ID of the source message, May be <code>null</code>
     * to indicate that we don't know the transport ID of the
     * source message, but this is not recommended.
     */
    String getTransportId();

    /**
     * Returns the formatter ID of the source message.
     * @return the formatter ID of the source message, May be <code>null</code>
     * to indicate that we don't know the formatter ID of the
     * source message, but this is not recommended.
     */
    String getFormatterId();

    /**
     * Returns the source of the message.
     * @return the source of the message, may be <code>null</code>
     * to indicate that we don't know the source
     * message, but this is not recommended.
     */
    RecordingStudioWizardItem getItem();

    /**
     * Returns the source of this message.
     * @return the source of this message, never <code>null</code>
     */
    List<RecordingStudioWizardItem> getSourceItems();
}

/*
 * Carries a batch of recording job messages, tagged as information or exception. The constructor
 * is private, and the only factory builds exception events. It copies the given messages into an
 * array, so later changes to the caller's collection do not show here. Iteration then hands the
 * messages out read-only.
 */
package com.talnoro.ghTester.recordingstudio.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class RecordingStudioJobInformationEvent implements Iterable<RecordingStudioJobMessage> {

    public static enum InformationType {
        INFORMATION, EXCEPTION
    }

    private final RecordingStudioJobMessage[] m_messages;
    private final InformationType m_type;

    private RecordingStudioJobInformationEvent(
            final InformationType type,
            final Collection<RecordingStudioJobMessage> messages) {
        m_messages = messages.toArray(new RecordingStudioJobMessage[messages.size()]);

        m_type = type;
    }

    public static RecordingStudioJobInformationEvent createExeceptionEvent(final Collection<RecordingStudioJobMessage> messages) {
        return new RecordingStudioJobInformationEvent(InformationType.EXCEPTION, messages);
    }

    public int getMessageCount() {
        return m_messages.length;
    }

    public InformationType getType() {
        return m_type;
    }

    @Override
    public Iterator<RecordingStudioJobMessage> iterator() {
        // The unmodifiable wrapper makes the iterator's remove throw, so listeners cannot alter
        // the stored messages.
        return Collections.unmodifiableList(Arrays.asList(m_messages)).iterator();
    }
}

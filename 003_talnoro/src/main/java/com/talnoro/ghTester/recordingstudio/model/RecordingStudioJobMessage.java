package com.talnoro.ghTester.recordingstudio.model;

/**
 * Information about problems or warnings during recording is kept in instances of this class.
 */
public class RecordingStudioJobMessage {

    private final String m_sourceId;
    private final String m_message;
    private Throwable m_cause;

    /**
     * For messages built by RecordingStudioJob, the source id is the monitor entry id and the
     * message is the cause rendered as a string.
     */
    public RecordingStudioJobMessage(String sourceId, String message, Throwable cause) {
        m_sourceId = sourceId;
        m_message = message;
        m_cause = cause;
    }

    /**
     * @return the id of the source of this message
     */
    public String getSourceId() {
        return m_sourceId;
    }

    public String getMessage() {
        return m_message;
    }

    /**
     * The cause of the event.
     *
     * @return a throwable that was the cause for the message or null
     * if there is no exception.
     */
    public Throwable getCause() {
        return m_cause;
    }
}

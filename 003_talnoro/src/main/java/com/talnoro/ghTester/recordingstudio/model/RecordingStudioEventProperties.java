package com.talnoro.ghTester.recordingstudio.model;

/**
 * Exposes the properties of a recording studio event.
 *
 * @see RecordingStudioEvent
 */
public class RecordingStudioEventProperties {
    private final String m_description;

    /**
     * The description is read once here, so later changes to the event are not reflected in this
     * object.
     */
    RecordingStudioEventProperties(final RecordingStudioEvent event) {
        m_description = event.getDescription();
    }

    /**
     * @return the description of the event
     */
    public String getDescription() {
        return m_description;
    }
}

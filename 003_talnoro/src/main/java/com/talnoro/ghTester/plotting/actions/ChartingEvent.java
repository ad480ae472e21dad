/*
 * Carries one charting event: a fixed kind from the nested enumeration, plus an optional payload
 * whose type is set by the type parameter and read back through the getters.
 */
package com.talnoro.ghTester.plotting.actions;

public class ChartingEvent <T> {

    public enum EventType {
        VIRTUAL_AXIS,
        CHART_ADDED,
        STYLE_UPDATE,
        TEMPLATE_LOADED,
        CHART_LOADED,
        TITLE_SET,
        DATASET_ADDED,
        DATASET_REMOVED,
        DATA_CHANGED,
        TIME_SERIES_CHANGED,
        REFERENCE_SET_CHANGED,
        REPACK_NEEDED
    }

    private final EventType eventType;

    /**
     * Stays null when the event is built with the constructor that takes only the event type.
     */
    private T userObject;

    public ChartingEvent(final EventType eventType) {
        this.eventType = eventType;

    }

    public ChartingEvent(EventType eventType, T userObject) {
        this.eventType = eventType;
        this.userObject = userObject;
    }

    public EventType getEventType() {
        return eventType;
    }

    public T getUserObject() {
        return userObject;
    }

}

package com.talnoro.ghTester.project.automationserver.events;

/**
 * The payload of a recorded-message live update: the rule that recorded it and the message.
 * Bound from the event's "data" by {@link LiveUpdateEventSource}; unknown fields are ignored.
 */
public class RecordingEventInfo {
    private String ruleId;
    private RecordedMessage recordedMessage;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public RecordedMessage getRecordedMessage() {
        return recordedMessage;
    }

    public void setRecordedMessage(RecordedMessage recordedMessage) {
        this.recordedMessage = recordedMessage;
    }

    @Override
    public String toString() {
        return "RecordingEventInfo [ruleId=" + ruleId + ", recordedMessage=" + recordedMessage + "]";
    }
}

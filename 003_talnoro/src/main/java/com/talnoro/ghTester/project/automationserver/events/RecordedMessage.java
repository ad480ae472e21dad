/*
 * Mutable bean for one recorded message: when it was captured, the correlation id linking it to
 * related traffic, and the HTTP message itself, with a toString for logging.
 */
package com.talnoro.ghTester.project.automationserver.events;

public class RecordedMessage {
    private long timestamp;
    private String correlationId;
    private HttpMessage httpMessage;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCorrelationId() {
        return correlationId;
    }

    public void setCorrelationId(String correlationId) {
        this.correlationId = correlationId;
    }

    public HttpMessage getHttpMessage() {
        return httpMessage;
    }

    /**
     * The setter for httpMessage is named setMessage, while its getter is getHttpMessage.
     */
    public void setMessage(HttpMessage httpMessage) {
        this.httpMessage = httpMessage;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The text label reads RecordedEvent rather than the class name.
        builder.append("RecordedEvent [timestamp=");
        builder.append(timestamp);
        builder.append(", correlationId=");
        builder.append(correlationId);
        builder.append(", httpMessage=");
        builder.append(httpMessage);
        builder.append("]");
        return builder.toString();
    }
}

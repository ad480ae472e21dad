/*
 * Rebuilds recording studio events from SAX callbacks. A recordingStudioEvent element opens an
 * event with its monitor id and a fresh sequence number, and the nested event element supplies
 * timing, description, action type and correlation value. An a3Message element is parsed by a
 * pushed A3MessageContentHandler, whose result lands in a3m. At the closing recordingStudioEvent
 * tag these fields become a MonitorEvent and then a RecordingStudioEvent, which is passed to
 * visitRecordingStudioEvent, and the fields are cleared for the next event. Subclasses hook in
 * through intern, nextSequenceNumber and the visit methods.
 */
package com.talnoro.ghTester.recordingstudio.serialisation;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.A3MessageContentHandler;
import com.talnoro.a3.a3core.DelegatingContentHandler;
import com.talnoro.a3.a3core.MessageContentHandler;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.DefaultUnmaskedMonitorEvent;
import com.talnoro.eventmonitor.JDBCMonitorEvent;
import com.talnoro.eventmonitor.MonitorEvent;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.MessageSequencer;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessageModificationsStore;
import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecordingStudioEventContentHandler extends DefaultHandler {
    /**
     * Action types whose messages are parsed immediately. Parsing of any
     * other events may be deferred.
     */
    private static final Set<String> IMMEDIATE_PARSE = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("sql_command_action", "sql_query_action")));

    private final Project project;
    private final MessageModificationsStore modificationsStore;
    private final A3MessageContentHandler a3MessageContentHandler;
    final DelegatingContentHandler delegate;

    /**
     * Per-event state, filled across several start tags and cleared by reset once the event has
     * been handed on.
     */
    private String monitorId;
    private long timestamp;
    private int sequenceNumber;
    private long receivedTimestamp;
    private String description;
    private String actionType;
    private String corrValue;
    private A3Message a3m;

    public RecordingStudioEventContentHandler(DelegatingContentHandler delegate, Project project, MessageModificationsStore modificationsStore) {
        this.project = project;
        this.modificationsStore = modificationsStore;
        this.delegate = delegate;
        // The inner handler stores each parsed message into this handler's a3m and routes string
        // interning through this handler's overridable intern.
        a3MessageContentHandler = new A3MessageContentHandler(delegate) {
            @Override
            protected void visitMessage(A3Message a3m) {
                RecordingStudioEventContentHandler.this.a3m = a3m;
            }

            @Override
            protected String intern(String value) {
                return RecordingStudioEventContentHandler.this.intern(value);
            }
        };
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        switch (qName) {
            case "a3Message":
                handleMessage();
                break;
            case "event":
                attributes = SimpleXMLConfig.decode(attributes);
                timestamp = MessageContentHandler.toLong(attributes.getValue("timestamp"), 0);
                // Without a receivedTimestamp the event timestamp is reused; for example,
                // timestamp="100" alone gives 100 for both, and with neither attribute both are 0.
                receivedTimestamp = MessageContentHandler.toLong(attributes.getValue("receivedTimestamp"), timestamp);

                description = intern(attributes.getValue("description"));
                actionType = intern(attributes.getValue("actionType"));
                corrValue = intern(attributes.getValue("correlationValue"));
                break;
            case "recordingStudioEvent":
                attributes = SimpleXMLConfig.decode(attributes);
                monitorId = intern(attributes.getValue("monitorId"));
                // Runs after monitorId is set, because the default nextSequenceNumber passes
                // monitorId to the sequencer.
                sequenceNumber = nextSequenceNumber();
                break;
        }
    }

    protected void handleMessage() throws SAXException {
        delegate.push(a3MessageContentHandler);
    }

    protected int nextSequenceNumber() {
        return MessageSequencer.INSTANCE.next(monitorId);
    }

    protected String intern(final String value) {
        return value;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch (qName) {
            case "recordingStudioEvent":
                // Create the monitor event
                final MonitorEvent event = buildEvent();

                // The message is wrapped in a constant function, which keeps its own reference
                // even though reset later clears a3m.
                visitMonitorEvent(event, Functions.constant(a3m));
                break;
        }
    }

    protected final MonitorEvent buildEvent() {
        // Only an immediate-parse SQL action whose body has a Statement ID child becomes a
        // JDBCMonitorEvent. Everything else, including every deferrable action, keeps the raw
        // message in a DefaultUnmaskedMonitorEvent.
        if (isJdbcEvent()) {
            return new JDBCMonitorEvent(description, timestamp, corrValue, actionType, JDBCMonitorEvent.restoreJdbcResultProperties(a3m));
        }
        else {
            return new DefaultUnmaskedMonitorEvent(a3m, description, timestamp, corrValue, actionType);
        }
    }

    private final boolean isJdbcEvent() {
        // Deferrable actions return early, so their message body is not examined.
        if (canDeferMessage()) {
            return false;
        }
        else {
            return a3m.getBody().getChild("Statement ID") != null;
        }
    }

    protected final boolean canDeferMessage() {
        // determine whether re-parsing of the message can be
        // deferred depending on the action category
        return !IMMEDIATE_PARSE.contains(actionType);
    }

    protected void visitMonitorEvent(final MonitorEvent me, final Function<? super List<IPathSegment>, A3Message> deferredMessage) {
        // Create a new RecordingStudioEvent
        final RecordingStudioEvent rse = new RecordingStudioEvent(sequenceNumber, receivedTimestamp, monitorId, me, project, modificationsStore, deferredMessage);
        // Reset comes after the constructor has read the fields and before the hook runs, so a
        // following event that lacks some attributes cannot inherit this event's values.
        reset();
        visitRecordingStudioEvent(rse);
    }

    private void reset() {
        monitorId = null;
        sequenceNumber = 0;
        timestamp = 0;
        receivedTimestamp = 0;
        description = null;
        actionType = null;
        corrValue = null;
        a3m = null;
    }

    protected void visitRecordingStudioEvent(final RecordingStudioEvent event) {
        // Meant to be overridden
    }
}

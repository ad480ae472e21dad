/*
 * Subscribes to the automation server's live-update stream and turns each JSON event into a rule
 * or recording callback. start registers one handler on the live-update path through the client
 * and keeps the returned Runnable, and stop runs that Runnable to detach. Callbacks are set
 * fluently and do nothing until replaced. Each message is read as a JSON envelope whose "type"
 * picks the callback and whose "data" supplies either a ruleId for a RuleServerEvent or the fields
 * bound into a RecordingEventInfo.
 */
package com.talnoro.ghTester.project.automationserver.events;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.MessageFormat;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to manage connection to automation server for live updates.  This uses {@link AutomationServerHttpsClient#createEventSource(String, EventSourceManager.Handler)}
 * to connect the live update Event source and handle the received events.
 *
 */
public class LiveUpdateEventSource {
    private final static Logger logger = Logger.getLogger(LiveUpdateEventSource.class.getName());

    private static final String RULE_EVENT = "rule-events";
    private static final String RECORDING_EVENT = "recording-events";
    private static final String LIVE_UPDATE_PATH = "/sse/live-update/";

    /**
     * Returns a consumer that ignores its input, so the callback fields are never null before a
     * caller sets them.
     */
    private static final <T> Consumer<T> NOOP() {
        return e -> {};
    }

    /**
     * Configured in the constructor to skip unknown JSON properties and to handle java.time types.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private final EventSourceManager.Handler handler = new LiveUpdateEventHandler();
    private Consumer<RuleServerEvent> onRuleEvent = NOOP();
    private Consumer<RecordingEventInfo> onRecordingEvent = NOOP();
    private Consumer<Throwable> onError = NOOP();
    private final AutomationServerHttpsClient client;
    /**
     * Non-null while subscribed; start checks it so repeated calls do not open a second
     * subscription.
     */
    private Runnable stopper;

    public LiveUpdateEventSource(AutomationServerHttpsClient client) {
        this.client = client;
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.mapper.registerModule(new JavaTimeModule());
    }

    public synchronized void start() {
        if (stopper == null) {
            stopper = client.createEventSource(LIVE_UPDATE_PATH, handler);
        }
    }

    /**
     * Runs the remover returned by start and clears it, so a later start subscribes again.
     */
    public synchronized void stop() {
        stopper.run();
        stopper = null;
    }

    /**
     * Each setter replaces the previous callback and returns this for chaining.
     */
    public LiveUpdateEventSource onRuleEvent(Consumer<RuleServerEvent> event) {
        onRuleEvent = event;
        return this;
    }

    public LiveUpdateEventSource onRecordingEvent(Consumer<RecordingEventInfo> event) {
        onRecordingEvent = event;
        return this;
    }

    public LiveUpdateEventSource onError(Consumer<Throwable> event) {
        onError = event;
        return this;
    }

    private final class LiveUpdateEventHandler implements EventSourceManager.Handler {
        private static final String RECORDED_MESSAGE_EVENT = "com.hcl.onetest.execution.recording.message";
        private static final String RULE_REMOVED_EVENT = "com.hcl.onetest.execution.rule.removed";
        private static final String RULE_UPDATED_EVENT = "com.hcl.onetest.execution.rule.updated";
        private static final String RULE_ADDED_EVENT = "com.hcl.onetest.execution.rule.added";

        @Override
        public void onMessage(String event, EventSourceManager.Event messageEvent) {
            logger.log(Level.FINE, () -> MessageFormat.format("Event type ''{0}'' received from server: {1}", event, messageEvent));
            try {
                // path() yields a missing node instead of null for an absent field, and
                // textValue() on it gives null, so an event without a ruleId produces a
                // RuleServerEvent whose ruleId is null.
                JsonNode cloudEvent = mapper.readTree(messageEvent.getData());
                String type = cloudEvent.path("type").textValue();
                JsonNode data = cloudEvent.path("data");
                switch (type) {
                case RULE_ADDED_EVENT:
                    onRuleEvent.accept(new RuleServerEvent(RuleServerEvent.Operation.ADDED, data.path("ruleId").textValue()));
                    break;
                case RULE_REMOVED_EVENT:
                    onRuleEvent.accept(new RuleServerEvent(RuleServerEvent.Operation.REMOVED, data.path("ruleId").textValue()));
                    break;
                case RULE_UPDATED_EVENT:
                    onRuleEvent.accept(new RuleServerEvent(RuleServerEvent.Operation.UPDATED, data.path("ruleId").textValue()));
                    break;
                case RECORDED_MESSAGE_EVENT:
                    // The data object is bound straight into RecordingEventInfo; fields it does
                    // not declare are ignored by the mapper's settings.
                    onRecordingEvent.accept(mapper.treeToValue(data, RecordingEventInfo.class));
                    break;
                // Types not listed above are logged at FINE and dropped without reaching any
                // callback.
                default:
                    Logger.getLogger(LiveUpdateEventHandler.class.getName()).fine(() -> "Unsupported automation server event type: " + type );
                }
            } catch (IOException e) {
                // Handler.onMessage declares no checked exceptions, so a JSON read failure is
                // rethrown unchecked into the wrapper's dispatch loop.
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void onError(Throwable t) {
            // Logged before forwarding, so the error is recorded even while onError is still the
            // no-op.
            logger.log(Level.SEVERE, "An error occurred while receiving server events", t);
            onError.accept(t);
        }
    }
}

/*
 * Shares one Server-Sent Events stream per URI among any number of handlers. getEventSource looks
 * up or creates a wrapper while holding the map's lock, registers the handler, starts the source
 * if it has not been started, and returns a Runnable that later unregisters that handler. Each
 * wrapper passes every incoming message and error on to all of its handlers. When a wrapper's last
 * handler leaves, it shuts its source and marks itself closed, so the next request for that URI
 * replaces it with a fresh wrapper. close() shuts every wrapper and empties the map.
 */
package com.talnoro.ghTester.project.automationserver.events;

import com.talnoro.ghTester.project.automationserver.AutomationServerConnection;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.launchdarkly.eventsource.EventHandler;
import com.launchdarkly.eventsource.EventSource;
import com.launchdarkly.eventsource.MessageEvent;
import com.launchdarkly.eventsource.ReadyState;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for managing Server-Sent Event connections, sharing a single event source
 * for each URI among all the handlers registered for it.
 *
 */
public class EventSourceManager {

    /**
     * Handed back by getEventSource as the only way to unregister; it keeps the exact wrapper the
     * handler joined, so it still detaches from that wrapper even after the map holds a newer one
     * for the same URI.
     */
    private static final class EventSourceWrapperHandlerRemover implements Runnable {
        private final Handler handler;
        private final EventSourceWrapper source;

        private EventSourceWrapperHandlerRemover(EventSourceWrapper source, Handler handler) {
            this.handler = handler;
            this.source = source;
        }

        @Override
        public void run() {
            source.removeHandler(handler);

        }
    }

    /**
     * Read-only view of one received message, so handlers never deal with the library's
     * MessageEvent type directly.
     */
    public interface Event {
        String getData();

        String getEventId();
    }

    /**
     * Callback registered per URI; onMessage receives the SSE event type name along with the
     * event.
     */
    public interface Handler {
        void onMessage(String type, Event event);

        void onError(Throwable t);
    }

    /**
     * Holds one wrapper per URI and also serves as the lock that getEventSource and close
     * synchronize on.
     */
    private final Map<URI, EventSourceWrapper> eventSources = new HashMap<>();
    private final AutomationServerConnection connection;
    private final AutomationServerHttpsClient.TokenSupplier tokenSupplier;

    public EventSourceManager(AutomationServerConnection connection, AutomationServerHttpsClient.TokenSupplier tokenSupplier) {
        this.connection = connection;
        this.tokenSupplier = tokenSupplier;
    }

    /**
     * Closing each wrapper also clears its handlers; emptying the map afterwards makes any later
     * getEventSource call build new wrappers.
     */
    public void close() {
        synchronized (eventSources) {
            eventSources.forEach((k,v) -> v.close());
            eventSources.clear();
        }
    }

    /**
     * Adapts the library's EventHandler callbacks to the registered handlers; the copy-on-write
     * set lets dispatch iterate while handlers are added or removed on other threads, and adding
     * the same handler twice keeps one entry.
     */
    private static class EventSourceWrapper implements EventHandler {
        private final EventSource source;
        private final Set<Handler> handlers = new CopyOnWriteArraySet<>();
        private volatile boolean closed; // cannot be reopened once closed

        public EventSourceWrapper(AutomationServerConnection connection, URI uri, AutomationServerHttpsClient.TokenSupplier accessToken) {
            // Passing this as the event handler routes the source's open, close, message and error
            // callbacks into this wrapper.
            source = connection.createEventSource(uri, this, accessToken);
        }

        public void start() {
            if (closed) { // don't allow a reconnect
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Cannot start a closed EventSource");
                return;
            }
            source.start();
        }

        public void close() {
            if (!closed) {
                source.close();
            }
            handlers.clear();
        }

        /**
         * Any state other than RAW counts as started, including SHUTDOWN, so a wrapper that was
         * started and then closed still reports true here.
         */
        public boolean isStarted() {
            if(source.getState() != ReadyState.RAW) {
                return true;
            }
            return false;
        }

        /**
         * Synchronized with removeHandler so a handler cannot slip in between the last removal and
         * the close; returns false once closed, which tells getEventSource to build a replacement.
         */
        public synchronized boolean addIfNotClosed(Handler handler) {
            if (closed) {
                return false;
            }
            handlers.add(handler);
            return true;
        }

        /**
         * Once the set is empty the source is shut for good, even if the handler passed in was not
         * registered.
         */
        public synchronized void removeHandler(Handler handler) {
            handlers.remove(handler);
            if (handlers.isEmpty()) {
                closed = true;// can't reconnect, forever closed
                source.close();
            }
        }

        @Override
        public void onOpen() throws Exception {
            Logger.getLogger(getClass().getName()).log(Level.INFO, "Opened SSE connection to " + source.getUri());
        }

        @Override
        public void onClosed() throws Exception {
            // Called each time the stream closes; the source reconnects by itself unless shut down.
            if (source.getState() == ReadyState.SHUTDOWN) {
                closed = true; // can't reconnect, forever closed
            }
            Logger.getLogger(getClass().getName()).log(Level.INFO, "Closed SSE connection to " + source.getUri());
        }

        @Override
        public void onMessage(String event, MessageEvent messageEvent) throws Exception {
            // A new MessageEventWrapper is built for each handler, copying the event id and data
            // each time.
            handlers.stream().forEach(h -> h.onMessage(event, new MessageEventWrapper(messageEvent)));
        }

        @Override
        public void onError(Throwable t) {
            handlers.stream().forEach(h-> h.onError(t));
        }

        @Override
        public void onComment(String comment) throws Exception {
            // do nothing
        }

        /**
         * Copies the last event id and data out of the library event when constructed.
         */
        private final static class MessageEventWrapper implements Event {
            private final String eventId;
            private final String data;

            private MessageEventWrapper(MessageEvent messageEvent) {
                this.eventId = messageEvent.getLastEventId();
                this.data = messageEvent.getData();
            }

            @Override
            public String getEventId() {
                return eventId;
            }

            @Override
            public String getData() {
                return data;
            }

            @Override
            public String toString() {
                StringBuilder builder = new StringBuilder();
                builder.append("MessageEventWrapper [eventId=");
                builder.append(eventId);
                builder.append(", data=");
                builder.append(data);
                builder.append("]");
                return builder.toString();
            }
        }
    }

    /**
     * Three paths: a new wrapper (still RAW) gets the handler and is started; a started, open
     * wrapper just gains the handler; a closed one is replaced. For example, if handler A leaves
     * and the source shuts down, a later call with handler B fails to add, closes the old wrapper,
     * puts a new one in the map and starts it for B.
     */
    public Runnable getEventSource(URI uri, Handler handler) {
        synchronized (eventSources) {
            EventSourceWrapper ret = eventSources.computeIfAbsent(uri, k -> new EventSourceWrapper(connection, k, tokenSupplier));
            if (!ret.isStarted()) {
                ret.addIfNotClosed(handler);
                ret.start();
                return new EventSourceWrapperHandlerRemover(ret, handler);
            }
            // Fails only when the wrapper has been closed, either by its last handler leaving or
            // by its source shutting down.
            if (ret.addIfNotClosed(handler)) {
                return new EventSourceWrapperHandlerRemover(ret, handler);
            }
            // closed so create a new one
            ret.close();
            ret = new EventSourceWrapper(connection, uri, tokenSupplier);
            // replace succeeds because computeIfAbsent above has already put a value under this
            // key.
            eventSources.replace(uri, ret);
            ret.addIfNotClosed(handler);
            ret.start();
            return new EventSourceWrapperHandlerRemover(ret, handler);
        }
    }
}

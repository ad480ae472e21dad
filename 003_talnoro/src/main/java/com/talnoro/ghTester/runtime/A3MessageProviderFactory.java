/*
 * Builds A3MessageProviders on top of transport subscribe queues and caches those queues. When the
 * calling context has no transport context, or that context cannot open, X_getQueue keeps one
 * listening queue per full key in m_a3Queues until dispose stops them all. Otherwise X_getShared
 * reference-counts queues in m_subscribeQueues, and disposeProvider releases them. With a
 * subscriber context, the queue is read through that context's multiplexer; without one, an
 * adapter reads it directly. The static getNext loop lets callers skip error messages through a
 * handler.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.A3ErrorMessage;
import com.talnoro.a3.a3utils.A3ReceiveRequestQueue;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.config.Config;
import com.talnoro.utils.throwable.SubscriberException;
import com.talnoro.utils.Wait;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class A3MessageProviderFactory {
    
    /**
     * A type of REQUEST builds an A3ReceiveRequestQueue; any other value builds a plain
     * A3SubscribeQueue.
     */
    public static final int STANDARD = 0;
    public static final int REQUEST = 1;

    /** A key for storing the shared transport queues. */
    private static class A3QueueKey {
        private final Transport         m_transport;
        private final Config            m_subscribeConfig;
        private final MessageFormatter  m_formatter;
        private final int               m_type;
        private final TransportContext  m_context;
        
        public A3QueueKey(
                TransportContext context,
                Transport transport, 
                Config subscribeConfig, 
                MessageFormatter formatter,
                int type) {
            
            m_context = context;
            m_transport = transport;
            m_subscribeConfig = subscribeConfig;
            m_formatter = formatter;
            m_type = type;
        }
        
        /**
         * Transport and transport context must be the same instances and the types equal.
         * Formatters match when both are null or their IDs are equal, and the transport decides
         * whether the two subscribe configs describe the same listener.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof A3QueueKey)) {
                return false;
            }
            
            final A3QueueKey that = (A3QueueKey)o;
            if (m_transport != that.m_transport) {
                return false;
            }
            if (m_context != that.m_context) {
                return false;
            }
            if (m_type != that.m_type) {
                return false;
            }
            
            if (m_formatter == null && that.m_formatter != null) {
                return false;
            }
            if (m_formatter != null && that.m_formatter == null) {
                return false;
            }
            if (m_formatter != null && !m_formatter.getID().equals(that.m_formatter.getID())) {
                return false;
            }
            
            if (!m_transport.messageListenersAreEqual(null, m_subscribeConfig, null, that.m_subscribeConfig)) {
                return false;
            }
            
            return true;
        }
        
        @Override
        public int hashCode() {
            // Context and subscribe config are left out of the hash, which is consistent because
            // equals only narrows further on those fields, so equal keys always hash alike.
            int hashCode = m_transport.hashCode() + m_type;
            if (m_formatter != null) {
                hashCode += m_formatter.getID().hashCode();
            }
            return hashCode;
        }
        
    }
    
    /**
     * A shared queue with a count of the providers still using it; the count starts at 1 for the
     * provider that caused it to be created.
     */
    private static class RefCountedSubQueue {
        private final A3SubscribeQueue m_queue;
        private int m_refCount;
        
        public RefCountedSubQueue(A3SubscribeQueue queue) {
            m_queue = queue;
            m_refCount = 1;
        }
    }
    
    /**
     * Keys are A3QueueKey instances; X_disposeShared casts them back to that type.
     */
    private final HashMap<Object, RefCountedSubQueue> m_subscribeQueues = new HashMap<Object, RefCountedSubQueue>();
    
    /** A lookup of the shared transport queues. */
    private final HashMap<A3QueueKey, A3SubscribeQueue> m_a3Queues = new HashMap<A3QueueKey, A3SubscribeQueue>();
    
    public A3MessageProvider get(
            SubscriberContext subscriberContext,

            Transport transport,
            CallingContext context,
            Config subscribeConfig,
            MessageFormatter formatter,
            int type) throws SubscriberException {
        
        // Cope with no transport context if we need to be.
        if (context.getTransportContext() == null || !context.getTransportContext().canOpen()) {
            // This path caches the queue for good, and disposeProvider never releases it.
            final A3SubscribeQueue queue = X_getQueue(transport, context, subscribeConfig, formatter, type);
            // The same queue is handed out either through the subscriber context's multiplexer or
            // through a direct adapter. disposeProvider must later get the same subscriberContext
            // so that it casts the provider to the matching type.
            if (subscriberContext != null) {
                final A3MessageQueueMultiplexer mp = subscriberContext.getMultiplexer(queue);
                return new MultiplexedQueueMessageProvider(mp);
            } else {
                return new A3MessageProviderA3SubscribeQueueAdapter(queue);
            }
        }
        
        // Each call here adds one reference to the shared queue, and each provider must be
        // released once through disposeProvider.
        final A3SubscribeQueue queue = X_getShared(transport, context, subscribeConfig, formatter, type);
        if (subscriberContext != null) {
            final A3MessageQueueMultiplexer mp = subscriberContext.getMultiplexer(queue);
            return new MultiplexedQueueMessageProvider(mp);
        } else {
            return new A3MessageProviderA3SubscribeQueueAdapter(queue);
        }

    }

    
    /**
     * Stops listening only on the unshared queues in m_a3Queues and leaves the map filled. Shared
     * queues are stopped through disposeProvider.
     */
    public void dispose() {
        synchronized (m_a3Queues) {
            for (A3SubscribeQueue queue : m_a3Queues.values()) {
                queue.stopListening();
            }
        }
    }
    
    /**
     * A non-null transport context that could not open still reaches X_disposeShared. There it
     * finds no matching entry, because get used the unshared cache, and changes nothing.
     */
    public void disposeProvider(final SubscriberContext subscriberContext, A3MessageProvider messageProvider, final TransportContext transportContext) {
        
        // If there was no transport context, or no ability to open, then the listener was not shared
        // so we do not need to explicitly dispose anything below.
        
        if (transportContext != null) {
            X_disposeShared(subscriberContext, messageProvider, transportContext);
        }

    }
    
    /**
     * Decrements the count of the provider's queue and removes the entry at zero. The listener is
     * stopped only without a subscriber context.
     */
    private void X_disposeShared(final SubscriberContext subscriberContext, final A3MessageProvider messageProvider, final TransportContext tc) {
        
        synchronized (m_subscribeQueues) {
            // The cast has to mirror the provider type that get returned for this subscriber
            // context.
            final A3SubscribeQueue providerQueue = subscriberContext == null
                    ? ((A3MessageProviderA3SubscribeQueueAdapter)messageProvider).getUnderlyingQueue()
                    : ((MultiplexedQueueMessageProvider)messageProvider).m_src.getSourceQueue();
            final Iterator<Map.Entry<Object, RefCountedSubQueue>> it = m_subscribeQueues.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<Object, RefCountedSubQueue> entry = it.next();
                RefCountedSubQueue rcsq = entry.getValue();
                // An entry matches only on the same transport context instance and the same queue
                // instance.
                if (((A3QueueKey) entry.getKey()).m_context != tc || rcsq.m_queue != providerQueue) {
                    continue;
                }
                // For example, two gets for the same context and config raise the count to 2. The
                // first release brings it to 1, and the second removes the entry.
                rcsq.m_refCount -= 1;
                if (rcsq.m_refCount == 0) {
                    it.remove();
                    if (subscriberContext == null) {
                        ((A3MessageProviderA3SubscribeQueueAdapter)messageProvider).getUnderlyingQueue().stopListening();
                    }
                }
                // At most one entry is released per call.
                break;
            }
        }
        
    }
    
    /**
     * Locks on the shared map so concurrent gets for a context agree on one queue and
     * one count. The key fixes formatter to null and type to STANDARD. Requests differing only in
     * those share the queue built with the first caller's formatter and type.
     */
    private A3SubscribeQueue X_getShared(Transport transport, CallingContext context, Config subscribeConfig, MessageFormatter formatter, int type) throws SubscriberException {
        
        synchronized (m_subscribeQueues) {
            final A3QueueKey key = new A3QueueKey(context.getTransportContext(), 
                    transport, 
                    subscribeConfig,
                    null,
                    STANDARD);
            // A first request creates the queue and starts listening before storing it with a
            // count of 1.
            if (!m_subscribeQueues.containsKey(key)) {

                final A3SubscribeQueue subscribeQueue;
                if (type == REQUEST) {
                    subscribeQueue = new A3ReceiveRequestQueue(transport, context, subscribeConfig, formatter, null);
                } else {
                    subscribeQueue = new A3SubscribeQueue(transport, context, subscribeConfig, formatter, null);
                }
                subscribeQueue.startListening();
                
                RefCountedSubQueue rcsq = new RefCountedSubQueue(subscribeQueue);
                m_subscribeQueues.put(key, rcsq);
                return subscribeQueue;
            } else {
                RefCountedSubQueue rcsq = m_subscribeQueues.get(key);
                // Later requests reuse the stored queue whatever their formatter or type.
                rcsq.m_refCount += 1;
                return rcsq.m_queue;
            }
        }
    }

        
    /**
     * Keys on formatter and type as well, so a different formatter ID or type gets its own queue.
     */
    private A3SubscribeQueue X_getQueue(Transport transport, CallingContext context, Config subscribeConfig, MessageFormatter formatter, int type) throws SubscriberException {
        
        A3SubscribeQueue subscribeQueue;
        
        final A3QueueKey key = new A3QueueKey(context.getTransportContext(), transport, subscribeConfig, formatter, type);
        synchronized (m_a3Queues) {
            subscribeQueue = m_a3Queues.get(key);
            if (subscribeQueue == null) {
                if (type == REQUEST) {
                    subscribeQueue = new A3ReceiveRequestQueue(transport, context, subscribeConfig, formatter, null);
                } else {
                    subscribeQueue = new A3SubscribeQueue(transport, context, subscribeConfig, formatter, null);
                }
                
                // Listening starts while the lock is held, so a concurrent caller with an equal
                // key gets this same queue rather than building a second one.
                subscribeQueue.startListening();
                
                m_a3Queues.put(key, subscribeQueue);
            }
        }

        return subscribeQueue;
    }
    
    /**
     * Returns the first non-error result. Each A3ErrorMessage goes to the handler, which may end
     * the loop by throwing A3ErrorMessageFailureException.
     */
    public static A3Message getNext(A3MessageProvider messageProvider, Wait maxWait, A3MessageProvider.A3ErrorMessageHandler errorMessageHandler) throws InterruptedException, 
                                                                                                                                       A3MessageProvider.InterruptedByPeerException, 
                                                                                                                                       A3MessageProvider.A3ErrorMessageFailureException {
        A3Message nextMessage = null;
        
        // With a finite wait that has already expired, the provider is never asked and null is
        // returned.
        while (nextMessage == null && (maxWait.isForever() || maxWait.remaining() > 0 )) {
            nextMessage = messageProvider.getNext(maxWait);
        
            // A null result is returned straight away too, so the loop only repeats after an error
            // message.
            if (!(nextMessage instanceof A3ErrorMessage)) {
                return nextMessage;
            }
            errorMessageHandler.onErrorMessage((A3ErrorMessage) nextMessage);
            nextMessage = null;
            
        }
        // Reached only when time runs out after an error message, or on the expired-wait case, so
        // it is always null here.
        return nextMessage;
    }
}

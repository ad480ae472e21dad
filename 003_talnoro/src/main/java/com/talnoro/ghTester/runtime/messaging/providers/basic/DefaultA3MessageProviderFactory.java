/*
 * Hands out message providers backed by A3 subscribe queues and reuses queues where it can. When
 * the calling context's transport context can open, the queue is shared through a
 * reference-counted map whose key leaves out formatter and type. Otherwise the queue is cached in
 * a second map keyed with formatter and type. With a subscriber context, the queue is wrapped in a
 * fan-out that the context supplies; without one, it is adapted directly. disposeProvider releases
 * shared references, and dispose stops the queues in the static-context map.
 */
package com.talnoro.ghTester.runtime.messaging.providers.basic;

import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3utils.A3SubscribeQueue;
import com.talnoro.config.Config;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProvider;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderA3SubscribeQueueAdapter;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderFactory;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderUtils;
import com.talnoro.ghTester.runtime.messaging.providers.UnderlyingQueueAccess;
import com.talnoro.utils.throwable.SubscriberException;

import java.util.HashMap;

public class DefaultA3MessageProviderFactory implements A3MessageProviderFactory {

    /**
     * Counts the providers using one shared queue. The count starts at 1 for the caller that
     * created the queue, rises on each later X_getShared hit and falls in X_disposeShared, always
     * under the m_subscribeQueues lock.
     */
    private static class RefCountedSubQueue {
        private final A3SubscribeQueue m_queue;
        private int m_refCount;

        public RefCountedSubQueue(final A3SubscribeQueue queue) {
            this.m_queue = queue;
            this.m_refCount = 1;
        }
    }

    /**
     * Shared queues, keyed with a null formatter and type 0. The entry is removed when its count
     * reaches zero.
     */
    private final HashMap<A3QueueKey, RefCountedSubQueue> m_subscribeQueues = new HashMap<>();
    /**
     * Queues for static transport contexts, keyed with formatter and type. Entries are not removed
     * here.
     */
    private final HashMap<A3QueueKey, A3SubscribeQueue> m_a3Queues = new HashMap<>();

    @Override
    public boolean willProduceFor(final SubscriberContext context, final Transport transport, final CallingContext callingContext, final Config subscribeConfig, final MessageFormatter formatter, final int type) {
        // Accepts every request, whatever the arguments.
        return true;
    }

    @Override
    public A3MessageProvider get(final SubscriberContext context, final Transport transport, final CallingContext callingContext, final Config subscribeConfig, final MessageFormatter formatter, final int type) throws SubscriberException {
        // Sharing is used only when a transport context exists and canOpen returns true.
        if (callingContext.getTransportContext() != null && callingContext.getTransportContext().canOpen() == true) {

            //We can open this transport intance, enable sharing for this transport.
            final A3SubscribeQueue queue = X_getShared(transport, callingContext, subscribeConfig, formatter, type);

            // The subscriber context supplies the fan-out for this queue, so several subscribers
            // can read from one underlying queue.
            if (context != null) {
                final A3MessageQueueFanOut fanOut = context.getFanOut(queue);
                return new FanOutQueueMessageProvider(fanOut);
            }
            return new A3MessageProviderA3SubscribeQueueAdapter(queue);
        }
        //We only have a static context for this transport, don't share that.
        final A3SubscribeQueue queue = X_getQueue(transport, callingContext, subscribeConfig, formatter, type);
        // Same wrapping as the shared path, applied to the cached static-context queue.
        if (context != null) {
            final A3MessageQueueFanOut fanOut = context.getFanOut(queue);
            return new FanOutQueueMessageProvider(fanOut);
        }
        return new A3MessageProviderA3SubscribeQueueAdapter(queue);
    }

    @Override
    public void dispose() {
        // Only queues from the static-context map are stopped here. Shared queues are released
        // through disposeProvider.
        synchronized (m_a3Queues) {
            for (final A3SubscribeQueue queue : m_a3Queues.values()) {
                queue.stopListening();
            }
        }
    }

    @Override
    public void disposeProvider(final SubscriberContext context, final A3MessageProvider provider, final TransportContext tc) {
        // A null transport context marks a static provider. Nothing is released for it, and its
        // queue stays cached until dispose.
        if (tc != null) {
            //This subscriber is dynamic, it's queue may be shared.
            X_disposeShared(context, provider, tc);
        }
    }

    private void X_disposeShared(final SubscriberContext context, final A3MessageProvider provider, final TransportContext tc) {
        synchronized (m_subscribeQueues) {
            // The provider must implement UnderlyingQueueAccess; otherwise the cast throws
            // ClassCastException.
            final A3SubscribeQueue underlyingQueue = ((UnderlyingQueueAccess) provider).getUnderlyingQueue();
            // Rebuilds the key with the same null formatter and type 0 as X_getShared so that it
            // matches the entry. tc must be the instance used at creation, because contexts are
            // compared by identity.
            final A3QueueKey key = new A3QueueKey(tc, underlyingQueue.getTransport(), underlyingQueue.getSubscribeConfig(), null, 0);
            if (m_subscribeQueues.containsKey(key)) {
                final RefCountedSubQueue rcsq = m_subscribeQueues.get(key);
                // Example: two providers share a queue, so the count is 2. The first dispose
                // leaves 1 and keeps the entry; the second reaches 0 and removes it.
                if (--rcsq.m_refCount == 0) {
                    m_subscribeQueues.remove(key);
                    // With a subscriber context the entry is removed, but stopListening is not
                    // called here.
                    if (context == null) {
                        underlyingQueue.stopListening();
                    }
                }
            }
        }

    }

    /* Create and cache shared subscribe queue (or return) */
    private A3SubscribeQueue X_getShared(final Transport transport, final CallingContext callingContext, final Config subscribeConfig, final MessageFormatter formatter, final int type) throws SubscriberException {
        // Getting and releasing lock the same shared map so that count updates do not
        // interleave. Formatter and type are left out of the key, so the first caller's formatter
        // and type decide how a shared queue is created.
        synchronized (m_subscribeQueues) {
            final A3QueueKey key = new A3QueueKey(callingContext.getTransportContext(), transport, subscribeConfig, null, 0);
            // The first caller creates the queue with count 1. If creation throws, nothing has
            // been put, so the map is unchanged.
            if (m_subscribeQueues.containsKey(key) == false) {
                final A3SubscribeQueue queue = A3MessageProviderUtils.createA3SubscribeQueue(transport, callingContext, subscribeConfig, formatter, type);
                final RefCountedSubQueue rcsq = new RefCountedSubQueue(queue);
                m_subscribeQueues.put(key, rcsq);
                return queue;
            } else {
                final RefCountedSubQueue rcsq = m_subscribeQueues.get(key);
                // Later callers with an equal key get the same queue, and the reference count goes
                // up.
                rcsq.m_refCount++;
                return rcsq.m_queue;
            }
        }
    }

    private A3SubscribeQueue X_getQueue(final Transport transport, final CallingContext callingContext, final Config subscribeConfig, final MessageFormatter formatter, final int type) throws SubscriberException {
        A3SubscribeQueue queue = null;
        // The key includes formatter and type, so the same transport and config with a different
        // format gets its own queue.
        final A3QueueKey key = new A3QueueKey(callingContext.getTransportContext(), transport, subscribeConfig, formatter, type);
        synchronized (m_a3Queues) {
            queue = m_a3Queues.get(key);
            if (queue == null) {
                // Creation happens under the m_a3Queues lock, so concurrent callers with equal
                // keys end up with one queue. A SubscriberException leaves the map unchanged.
                queue = A3MessageProviderUtils.createA3SubscribeQueue(transport, callingContext, subscribeConfig, formatter, type);
                m_a3Queues.put(key, queue);
            }
        }
        return queue;
    }
}

/*
 * Buffers messages in arrival order until a delegate is set, then replays them to it and forwards
 * later ones straight through. One lock guards both the buffer and the delegate, so a new message
 * cannot be delivered between the replay and the switch to direct forwarding.
 */
package com.talnoro.ghTester.filemonitor.engine;

import com.talnoro.ghTester.filemonitor.engine.event.MessageListener;
import com.talnoro.ghTester.filemonitor.engine.event.RefCounted;
import com.talnoro.ghTester.filemonitor.engine.event.RefCountedUtils;

import java.util.LinkedList;
import java.util.List;

public class DeferredMessageListener<T> implements MessageListener<T>, RefCounted {
    private final List<T> history = new LinkedList<T>();
    private MessageListener<T> delegate = null;
    private final Object lock = new Object();

    @Override
    public void onMessage(T t) {
        synchronized (lock) {
            if (delegate == null) {
                enqueue(t);
            } else {
                delegate.onMessage(t);
            }
        }
    }

    protected void enqueue(T t) {
        history.add(t);
    }

    /**
     * Setting the delegate and replaying the buffer happen under one lock, which keeps buffered
     * messages ahead of any that arrive meanwhile.
     */
    public void setDelegate(MessageListener<T> deferred) {
        synchronized (lock) {
            this.delegate = deferred;
            requeue();
        }
    }

    protected MessageListener<T> delegate() {
        synchronized (lock) {
            return delegate;
        }
    }

    /**
     * Runs with the lock already held by setDelegate; replays each buffered message through
     * onMessage, then empties the buffer.
     */
    protected void requeue() {
        for (T message : history) {
            onMessage(message);
        }
        clear();
    }

    protected void clear() {
        history.clear();
    }

    /**
     * Releases whatever delegate is current at this moment through RefCountedUtils.
     */
    @Override
    public void release() {
        RefCountedUtils.release(delegate());
    }
}

/*
 * Starts a session when the first listener is acquired and stops it when the set empties on
 * release, with start and stop as subclass hooks that only log here. Both transitions run under
 * one lock, so adding or removing, the empty check and start or stop happen together. send walks a
 * copy-on-write set, so listeners can join or leave while a message is being delivered.
 */
package com.talnoro.ghTester.filemonitor.engine.event;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionManager<T> implements RefCountedProvider<MessageListener<T>>
{
    private final Object startStopLock = new Object();
    
    /**
     * Because this is a set, acquiring the same listener twice keeps a single entry, and the first
     * release of it removes that entry.
     */
    protected Collection<MessageListener<T>> listeners = new CopyOnWriteArraySet<MessageListener<T>>();
    
    @Override
    public RefCounted acquire(final MessageListener<T> listener)
    {
        synchronized (startStopLock)
        {
            boolean doStart = listeners.isEmpty();
            listeners.add(listener);
           
            if (doStart)
            {
                start();
            }
        }
        
        return new RefCounted()
        {
            @Override
            public void release()
            {
                synchronized (startStopLock)
                {
                    listeners.remove(listener);
                    if (listeners.isEmpty())
                    {
                        stop();
                    }
                }
                
                RefCountedUtils.release(listener);
            }
        };
    }
    
    protected void send(T t)
    {
        for (MessageListener<T> c : listeners)
        {
            c.onMessage(t);
        }
    }
    
    protected void start()
    {
        Logger.getLogger(getClass().getName()).log(Level.FINE, "Startup session: " + getClass().getName());
    }
    
    protected void stop()
    {
        Logger.getLogger(getClass().getName()).log(Level.FINE, "Shutdown session: " + getClass().getName());
    }
}

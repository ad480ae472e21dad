/*
 * Base for timestamped events. The time in milliseconds is read from the clock, copied from
 * another event or passed in, and it is fixed at construction.
 */
package com.talnoro.ghTester.filemonitor.engine.event;

import com.talnoro.lang.Provider;

public abstract class Event<T> implements Provider<T>
{
    private final long currentTimeMillis;
    
    public Event()
    {
        this(System.currentTimeMillis());
    }
    
    public Event(Event<?> payload)
    {
        this(payload.getTimestamp());
    }
    
    public Event(long currentTimeMillis)
    {
        this.currentTimeMillis = currentTimeMillis;
    }
    
    public long getTimestamp()
    {
        return this.currentTimeMillis;
    }
}

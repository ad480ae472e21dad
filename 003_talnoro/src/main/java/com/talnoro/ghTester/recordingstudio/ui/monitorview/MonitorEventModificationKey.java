/*
 * Identifies a modification by one particular MonitorEvent object, so two keys match only when
 * they wrap the very same event instance.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.eventmonitor.MonitorEvent;

/**
 * {@link ModificationKey} that relies on the identity of a {@link MonitorEvent}.
 *
 */
public class MonitorEventModificationKey implements ModificationKey
{
    private final MonitorEvent monitorEvent;


    public MonitorEventModificationKey(MonitorEvent monitorEvent)
    {
        // Rejecting null here is what lets hashCode and equals use the event without null checks.
        if(monitorEvent == null)
        {
            throw new IllegalArgumentException("MonitorEvent must be non null.");
        }
        this.monitorEvent = monitorEvent;
    }


    @Override
    public int hashCode()
    {
        return monitorEvent.hashCode();
    }


    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(!(obj instanceof MonitorEventModificationKey))
            return false;
        MonitorEventModificationKey other = (MonitorEventModificationKey)obj;
        // Equality is by reference, so two distinct but equal events give different keys; hashCode
        // stays consistent because the same object always hashes the same.
        if(monitorEvent == other.monitorEvent)
            return true;
        return false;
    }

}

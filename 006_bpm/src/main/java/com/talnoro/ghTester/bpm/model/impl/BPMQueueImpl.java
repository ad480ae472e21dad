package com.talnoro.ghTester.bpm.model.impl;

import com.talnoro.ghTester.bpm.model.BPMQueue;

import java.util.Collection;
import java.util.TreeSet;

/**
 * The class for the <code>BPMQueue</code> interface.
 */
public class BPMQueueImpl implements BPMQueue {
    /** The queue name. */
    private final String m_name;
    /** The sorted set of search parameters. */
    private final Collection<String> searchParameters = new TreeSet<String>();
    /**
     * A constructor.
     * @param name the queue name.
     */
    public BPMQueueImpl(String name) {
        m_name = name;
    }
    
    @Override
    public void addSearchParameter(String searchParameter) {
        // The TreeSet keeps parameters sorted and drops duplicates, and a null parameter throws
        // NullPointerException.
        searchParameters.add(searchParameter);
    }
    
    @Override
    public int compareTo(BPMQueue o) {
        // Queues are ordered by name only, with case-sensitive String order.
        return m_name.compareTo(o.getName());
    }
    
    @Override
    public String getName() {
        return m_name;
    }
    
    @Override
    public Collection<String> getSearchParameters() {
        // This is the live set, so changes through it change the queue.
        return searchParameters;
    }
}

package com.talnoro.ghTester.bpm.model.impl;

import com.talnoro.ghTester.bpm.model.BPMIdentity;

/**
 * An implementation class for the <code>BPMIdentity</code> interface.
 */
public class BPMIdentityImpl implements BPMIdentity {
    /** The identity name. */
    private final String m_name;
    
    /**
     * A constructor.
     * @param name the name of the identity.
     */
    public BPMIdentityImpl(String name) {
        m_name = name;
    }
    
    @Override
    public int compareTo(BPMIdentity o) {
        // Identities are ordered by name only, using case-sensitive String order, and a null name
        // on either side throws NullPointerException.
        return m_name.compareTo(o.getName());
    }
    
    @Override
    public String getName() {
        return m_name;
    }
}

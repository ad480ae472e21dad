package com.talnoro.ghTester.bpm.model.impl;

import com.talnoro.ghTester.bpm.model.BPMGroup;
import com.talnoro.ghTester.bpm.model.BPMUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation class for the <code>BPMUser</code> interface.
 */
public class BPMUserImpl extends BPMIdentityImpl implements BPMUser {
    /** The list of user groups. */
    private final List<BPMGroup> m_userGroups = new ArrayList<BPMGroup>();
    /**
     * A constructor.
     * @param name the user name.
     */
    public BPMUserImpl(String name) {
        super(name);
    }
    
    @Override
    public void addGroup(BPMGroup group) {
        if (group != null) {
            // Duplicates are allowed, and adding the group here does not add this user to the
            // group.
            m_userGroups.add(group);
        }
    }
}

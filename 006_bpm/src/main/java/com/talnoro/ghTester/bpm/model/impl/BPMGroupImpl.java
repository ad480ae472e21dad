/*
 * Keeps a named group's users in the order they were added and picks one of them through a
 * round-robin selection strategy. The strategy is built over the live user list, and getAUser
 * gives it that list again on every call, so users added after construction take part in
 * selection.
 */
package com.talnoro.ghTester.bpm.model.impl;

import com.talnoro.ghTester.bpm.model.BPMGroup;
import com.talnoro.ghTester.bpm.model.BPMUser;
import com.talnoro.ghTester.bpm.util.RoundRobinStrategy;
import com.talnoro.ghTester.bpm.util.SelectionStrategy;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation class for the <code>BPMGroup</code> interface.
 */
public class BPMGroupImpl extends BPMIdentityImpl implements BPMGroup {
    /** The list of users. */
    private final List<BPMUser> m_users = new ArrayList<BPMUser>();
    /** The user selection strategy. */
    private SelectionStrategy<BPMUser> m_strategy = null;
    
    /**
     * A constructor.
     * @param name the group name.
     */
    public BPMGroupImpl(String name) {
        super(name);
        
        // The strategy gets the same list that getUsers returns, so the strategy and the group
        // share one list of users.
        m_strategy = new RoundRobinStrategy<BPMUser>(getUsers());
    }

    @Override
    public void addUser(BPMUser user) {
        m_users.add(user);
    }
    
    @Override
    public BPMUser getAUser() {
        if (m_strategy != null) {
            m_strategy.setModel(getUsers());
            
            BPMUser user = null;
            
            try {
                // If the strategy throws a GHException, the stack trace is printed and null is
                // returned instead of a user.
                user = m_strategy.getItem();
            } catch (GHException e) {
                e.printStackTrace();
            }
            
            return user;
        }
        
        throw new UnsupportedOperationException("strategy is null. please first set the strategy");
    }
    
    @Override
    public List<BPMUser> getUsers() {
        return m_users;
    }
}

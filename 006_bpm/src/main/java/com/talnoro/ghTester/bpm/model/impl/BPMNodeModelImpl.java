/*
 * Stores users, groups, procedures, queues and steps, each in its own map keyed by the object's
 * name. Every add method ignores null and replaces any earlier entry that has the same name. Every
 * lookup by name returns null for a null, blank or unknown name. The maps are TreeMaps, so the
 * collection getters give values in ascending name order: groups added as "b" then "a" come back
 * as "a", "b".
 */
package com.talnoro.ghTester.bpm.model.impl;

import com.talnoro.ghTester.bpm.model.BPMGroup;
import com.talnoro.ghTester.bpm.model.BPMNodeModel;
import com.talnoro.ghTester.bpm.model.BPMProcedure;
import com.talnoro.ghTester.bpm.model.BPMQueue;
import com.talnoro.ghTester.bpm.model.BPMStep;
import com.talnoro.ghTester.bpm.model.BPMUser;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * An implementation class for the <code>BPMNodeModel</code> interface.
 */
public class BPMNodeModelImpl implements BPMNodeModel {
    /** the users. */
    private final Map<String, BPMUser> m_users = new TreeMap<String, BPMUser>();
    /** the groups. */
    private final Map<String, BPMGroup> m_groups = new TreeMap<String, BPMGroup>();
    /** the procedures. */
    private final Map<String, BPMProcedure> m_procedures = new TreeMap<String, BPMProcedure>();
    /** the queues. */
    private final Map<String, BPMQueue> m_queues = new TreeMap<String, BPMQueue>();
    /** the steps. */
    private final Map<String, BPMStep> m_steps = new TreeMap<String, BPMStep>();
    
    /**
     * Constructor.
     */
    public BPMNodeModelImpl() {
        // do nothing.
    }
    
    @Override
    public void addGroup(BPMGroup group) {
        if (group != null) {
            // A TreeMap with natural ordering does not accept a null key, so a group whose getName
            // returns null throws NullPointerException here. The other add methods behave the same
            // way.
            m_groups.put(group.getName(), group);
        }
    }
    
    @Override
    public void addProcedure(BPMProcedure procedure) {
        if (procedure != null) {
            m_procedures.put(procedure.getName(), procedure);
        }
    }
    
    @Override
    public void addQueue(BPMQueue queue) {
        if (queue != null) {
            m_queues.put(queue.getName(), queue);
        }
    }
    
    @Override
    public void addStep(BPMStep step) {
        if (step != null) {
            m_steps.put(step.getName(), step);
        }
    }
    
    @Override
    public void addUser(BPMUser user) {
        if (user != null) {
            m_users.put(user.getName(), user);
        }
    }
    
    @Override
    public BPMGroup getGroup(String name) {
        if (StringUtils.isNotBlank(name)) {
            // isNotBlank turns away null, empty and whitespace-only names, so such a name never
            // reaches the TreeMap lookup, which would throw on a null key.
            return m_groups.get(name);
        }
        
        return null;
    }
    
    @Override
    public Collection<BPMGroup> getGroups() {
        // values() is a live view: entries added later show up in it, and removing through the
        // view removes them from the model.
        return m_groups.values();
    }
    
    @Override
    public BPMProcedure getProcedure(String name) {
        if (StringUtils.isNotBlank(name)) {
            return m_procedures.get(name);
        }
        
        return null;
    }
    
    @Override
    public Collection<BPMProcedure> getProcedures() {
        return m_procedures.values();
    }
    
    @Override
    public BPMQueue getQueue(String name) {
        if (StringUtils.isNotBlank(name)) {
            return m_queues.get(name);
        }
        
        return null;
    }
    
    @Override
    public Collection<BPMQueue> getQueues() {
        return m_queues.values();
    }
    
    @Override
    public BPMStep getStep(String name) {
        if (StringUtils.isNotBlank(name)) {
            return m_steps.get(name);
        }
        
        return null;
    }
    
    @Override
    public Collection<BPMStep> getSteps() {
        return m_steps.values();
    }
    
    @Override
    public Collection<BPMUser> getUsers() {
        // Users come back sorted by name here, unlike a group's own user list, which keeps
        // insertion order.
        return m_users.values();
    }
}

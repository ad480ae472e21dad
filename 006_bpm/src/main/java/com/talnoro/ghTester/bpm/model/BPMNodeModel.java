/*
 * Collects a node's groups, procedures, queues, users and steps, with lookup by name for every
 * kind except users.
 */
package com.talnoro.ghTester.bpm.model;

import java.util.Collection;

public interface BPMNodeModel {
	void addGroup(BPMGroup group);
	void addProcedure(BPMProcedure procedure);
	void addQueue(BPMQueue queue);
	void addUser(BPMUser user);
	
	BPMGroup getGroup(String name);
	Collection<BPMGroup> getGroups();
	
	BPMProcedure getProcedure(String name);
	Collection<BPMProcedure> getProcedures();
	
	BPMQueue getQueue(String name);
	Collection<BPMQueue> getQueues();
	Collection<BPMUser> getUsers();
	
	void addStep(BPMStep step);
	BPMStep getStep(String name);
	Collection<BPMStep> getSteps();
}

/*
 * A named user that can be added to groups.
 */
package com.talnoro.ghTester.bpm.model;

public interface BPMUser {
	void addGroup(BPMGroup group);
	String getName();
}

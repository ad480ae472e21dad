/*
 * A named procedure with a message type whose steps can be looked up by name; procedures compare
 * against each other.
 */
package com.talnoro.ghTester.bpm.model;

import com.talnoro.a3.messagetype.MessageType;

import java.util.Collection;

public interface BPMProcedure
extends Comparable<BPMProcedure> {
	void addStep(BPMStep step);
	
	String getName();
	BPMStep getStep(String name);
	Collection<BPMStep> getSteps();
	MessageType getMessage();
}

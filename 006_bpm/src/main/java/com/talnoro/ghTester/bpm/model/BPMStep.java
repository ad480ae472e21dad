/*
 * A named step with a short description and its input and output message types.
 */
package com.talnoro.ghTester.bpm.model;

import com.talnoro.a3.messagetype.MessageType;

public interface BPMStep {
	MessageType getInputMessage();
	MessageType getOutputMessage();
	
	String getName();
	String getShortDescription();
}

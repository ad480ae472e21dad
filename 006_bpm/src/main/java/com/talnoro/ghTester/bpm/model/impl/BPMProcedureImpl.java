/*
 * A named procedure with a message type and an ordered list of steps that skips a step already in
 * the list. Procedures compare by name.
 */
package com.talnoro.ghTester.bpm.model.impl;

import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.ghTester.bpm.model.BPMProcedure;
import com.talnoro.ghTester.bpm.model.BPMStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An implementation class for the <code>BPMProcedure</code> interface.
 */
public class BPMProcedureImpl implements BPMProcedure {
	private final List<BPMStep> m_steps = new ArrayList<BPMStep>();
	private final String m_name;
	private final MessageType m_message;

	public BPMProcedureImpl(String name, MessageType message) {
		m_name = name;
		m_message = message;
	}

	@Override
	public void addStep(BPMStep step) {
		// contains relies on equals, which BPMStepImpl does not override, so two separate step
		// objects with the same name are both kept.
		if (!m_steps.contains(step)) {
			m_steps.add(step);
		}
	}

	@Override
	public int compareTo(BPMProcedure o) {
		return m_name.compareTo(o.getName());
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public BPMStep getStep(String name) {
		// Scans the list in order and returns the first step whose name equals the argument. A
		// null argument matches nothing, so null is returned.
		for (BPMStep step : getSteps()) {
			if (step.getName().equals(name)) {
				return step;
			}
		}

		return null;
	}

	@Override
	public Collection<BPMStep> getSteps() {
		return m_steps;
	}

	@Override
	public MessageType getMessage() {
		return m_message;
	}
}

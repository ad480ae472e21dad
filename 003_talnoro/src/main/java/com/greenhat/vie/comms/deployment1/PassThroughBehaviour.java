package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.Enumerator;

/** What a switch of a stub does with the traffic it passes through. */
public enum PassThroughBehaviour implements Enumerator {
	DISCARD,
	DELAY;

	@Override
	public int getValue() {
		return ordinal();
	}

	@Override
	public String getName() {
		return name();
	}

	@Override
	public String getLiteral() {
		return name();
	}
}

/*
 * Agent states whose values come from ordinals, so OK is 0 and FAILED is 1; reordering the
 * constants changes those values.
 */
package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.common.util.Enumerator;

/** The state of an agent. */
public enum State implements Enumerator {
	OK,
	FAILED;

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

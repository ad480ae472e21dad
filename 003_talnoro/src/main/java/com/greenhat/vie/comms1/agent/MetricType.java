/*
 * Single-constant enum: STRING has value 0 from its ordinal, and its name and literal are both
 * "STRING".
 */
package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.common.util.Enumerator;

/** The type of a metric's value. */
public enum MetricType implements Enumerator {
	STRING;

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

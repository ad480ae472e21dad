/*
 * A pair of strings fixed at construction; it is Serializable so that lists of it can travel
 * inside messages such as EngineRunResource and EngineUpdateResource.
 */
package com.greenhat.comms.catalog.beans;

import java.io.Serializable;

/** A named value sent with an engine request. */
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public Property(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

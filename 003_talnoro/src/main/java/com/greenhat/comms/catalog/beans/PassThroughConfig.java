/*
 * Describes, for one switch of a stub, the transport type and the pass-through behaviour to use,
 * with that behaviour's settings as a list of name and value pairs. EngineRunResource carries a
 * list of these. All fields are fixed at construction, and the list is kept as given.
 */
package com.greenhat.comms.catalog.beans;

import java.io.Serializable;
import java.util.List;

/** How a stub's switch passes traffic through to the live system, and that behaviour's settings. */
public class PassThroughConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String switchId;
	private final String transportType;
	private final String behaviour;
	private final List<Property> properties;

	public PassThroughConfig(final String switchId, final String transportType, final String behaviour,
			final List<Property> properties) {
		this.switchId = switchId;
		this.transportType = transportType;
		this.behaviour = behaviour;
		this.properties = properties;
	}

	public String getSwitchId() {
		return switchId;
	}

	public String getTransportType() {
		return transportType;
	}

	public String getBehaviour() {
		return behaviour;
	}

	public List<Property> getProperties() {
		return properties;
	}
}

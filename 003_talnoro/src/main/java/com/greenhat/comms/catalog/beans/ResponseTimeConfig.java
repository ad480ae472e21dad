package com.greenhat.comms.catalog.beans;

import java.io.Serializable;
import java.util.List;

/** Response time settings for one operation of a stub, or for all ("*"). */
public class ResponseTimeConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;
	private final List<Property> properties;

	public ResponseTimeConfig(final String key, final List<Property> properties) {
		this.key = key;
		this.properties = properties;
	}

	public String getKey() {
		return key;
	}

	public List<Property> getProperties() {
		return properties;
	}
}

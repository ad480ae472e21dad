package com.talnoro.ghTester.project.automationserver;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A space (team space) of the automation server, as its spaces API returns it in JSON. Unknown
 * properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpaceDetails {

	private String id;
	private String displayName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}

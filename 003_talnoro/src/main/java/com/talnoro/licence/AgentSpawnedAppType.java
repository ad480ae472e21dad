package com.talnoro.licence;

/**
 * The applications an agent starts on request, by the type name the agent knows them by.
 */
public enum AgentSpawnedAppType {

	TEST_ENGINE("engine"),
	PROBE("probe");

	private final String typeName;

	private AgentSpawnedAppType(String typeName) {
		this.typeName = typeName;
	}

	public String typeName() {
		return typeName;
	}
}

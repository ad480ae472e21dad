/*
 * Read-only view of named properties: the names can be listed, and each value is fetched by name.
 */
package com.talnoro.ghTester.probe.model;

public interface ProbePropertySource {
	Iterable<String> getProperties();
	String getPropertyValue(String propertyName);
}

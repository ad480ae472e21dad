/*
 * Contract for components that hold monitors keyed by ID and expose their own ID.
 */
package com.talnoro.ghTester.domainmodel.utils;

import java.util.Map;

public interface LogicalComponent {

	Map<String, MonitorableResource> getMonitors();

	void setMonitors(Map<String, MonitorableResource> m);

	String getID();

}

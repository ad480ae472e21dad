/*
 * Management interface for EngineInterface. By the JMX standard MBean naming rule, parameterless
 * getters such as getRunningTaskIds and getProjectStatus appear as read-only attributes, and the
 * other methods appear as operations.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.mbean;

import java.util.Map;

public interface EngineInterfaceMBean {
	
	void closeWorkspace();

	int startTask(String environment, String resourceId);

	int stopTask(int taskId);

	Map<Integer, String> getRunningTaskIds();
	
	Map<String, Object> getTaskMetrics(int taskId);
	
	void resetMetrics(int taskId, String ... metricKeys);
	
	Map<String, Object> getProperties(int taskId, String ... properties);
	
	Map<String, String> setProperties(int taskId, Map<String, Object> properties);
	
	int getProjectStatus();
}

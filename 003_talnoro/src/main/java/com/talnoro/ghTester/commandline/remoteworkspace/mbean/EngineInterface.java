/*
 * Exposes a command-line workspace over JMX as a standard MBean, forwarding each operation to a
 * WorkspaceModel built from that workspace. register creates the bean and binds it under a fixed
 * object name, so a second registration on the same server throws InstanceAlreadyExistsException.
 * Most results from the model are returned as they are. Stop results and project status are turned
 * into plain ints that a JMX client can read without the model's types.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.mbean;

import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public class EngineInterface implements EngineInterfaceMBean {
	
	private final WorkspaceModel m_model;
	
	private EngineInterface(final CmdLineProjectWorkspace workspace) {
		m_model = new WorkspaceModel(workspace, null);
	}
	
	public static void register(final MBeanServer beanServer, final CmdLineProjectWorkspace workspace) throws MalformedObjectNameException, NullPointerException, InstanceAlreadyExistsException, MBeanRegistrationException, NotCompliantMBeanException {	
		final ObjectName on = new ObjectName("com.greenhat:name=Engine");
		final EngineInterfaceMBean obj = new EngineInterface(workspace);
		beanServer.registerMBean( obj, on);
	}

	@Override
	public void closeWorkspace() {
		m_model.close();
	}

	@Override
	public int startTask(final String environment, final String resourceId) {
		int taskId;
		try {
			// Starts the task with empty strings, empty collections and null for the remaining
			// arguments; any exception is printed and the caller gets -1 instead of a task id.
			taskId = m_model.startTask(environment, resourceId, "", "", new HashMap<>(0), new ArrayList<>(0), new HashMap<>(0), null);
			return taskId;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return -1;
	}

	@Override
	public int stopTask(final int taskId) {
		WorkspaceModel.StopTaskResult result = m_model.stopTask(taskId);
		// Only TASK_STOPPING maps to 0; every other result from the model maps to 1.
		return (result == WorkspaceModel.StopTaskResult.TASK_STOPPING) ? 0 : 1;
	}

	@Override
	public Map<Integer, String> getRunningTaskIds() {
		return m_model.getTaskIdToResourceIdMap();
	}
	
	@Override
	public Map<String, Object> getTaskMetrics(final int taskId) {
		return m_model.getTaskMetrics(taskId);
	}
	
	@Override
	public void resetMetrics(final int taskId, final String ... metricKeys) {
		m_model.resetMetrics(taskId, metricKeys);
	}

	@Override
	public Map<String, Object> getProperties(final int taskId, final String ... properties) {
		return m_model.getProperties(taskId, properties);
	}

	@Override
	public Map<String, String> setProperties(final int taskId, final Map<String, Object> properties) {
		return m_model.setProperties(taskId, properties);
	}

	@Override
	public int getProjectStatus() {
		// INITIALISING, RUNNING and CLOSED become 0, 1 and 2; any other status yields -1.
		switch(m_model.getProjectStatus()) {
		case INITIALISING:
			return 0;
		case RUNNING:
			return 1;
		case CLOSED:
			return 2;
		}
		return -1;
	}
}

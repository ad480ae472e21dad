/*
 * Describes a task for status reports: its scalar fields can only be set, except taskInstanceId,
 * and metrics, properties and behaviour parameters are filled through the lists returned.
 */
package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** A task that an engine runs. */
public interface Task extends EObject {
	void setId(int value);

	void setName(String value);

	void setUuid(String value);

	void setGroup(String value);

	String getTaskInstanceId();

	void setTaskInstanceId(String value);

	void setExecutionId(String value);

	void setSecurityToken(String value);

	EList<Metric> getMetrics();

	EList<Property> getProperties();

	EList<BehaviourParameter> getBehaviourParameters();
}

package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/** An error that an engine reports for a task. */
public interface InstanceError extends EObject {
	void setDeployedProject(String value);

	void setDomainName(String value);

	void setEnvironmentName(String value);

	void setErrorMessage(String value);

	void setInstanceUUID(String value);

	void setTaskInstanceId(String value);

	void setTaskUUID(String value);
}

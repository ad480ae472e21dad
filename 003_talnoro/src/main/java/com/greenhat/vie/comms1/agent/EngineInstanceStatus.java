package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/** The status that an engine reports: its tasks and its configuration. */
public interface EngineInstanceStatus extends EObject {
	void setName(String value);

	void setUuid(String value);

	EList<Task> getTasks();

	EMap<String, String> getConfigurationMetadata();
}

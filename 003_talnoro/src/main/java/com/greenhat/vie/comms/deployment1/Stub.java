/*
 * Declares setters for a stub's name, description, external id, and creation and update details,
 * with the times held as long values. Only the uuid can be read back. Tags, properties, operation
 * ids, test data sets, behaviours, environment tasks and events are each reached as lists.
 */
package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** A published stub. */
public interface Stub extends EObject {
	void setName(String value);

	String getUuid();

	void setUuid(String value);

	void setDescription(String value);

	void setExternalId(String value);

	void setCreated(long value);

	void setCreatedBy(String value);

	void setUpdated(long value);

	void setUpdatedBy(String value);

	EList<Tag> getInputTags();

	EList<Tag> getOutputTags();

	EList<Property> getProperties();

	EList<String> getOperationIds();

	EList<TestDataSet> getTestDataSets();

	EList<Behaviour> getBehaviours();

	EList<EnvironmentTask> getEnvironmentTasks();

	EList<Event> getEvents();
}

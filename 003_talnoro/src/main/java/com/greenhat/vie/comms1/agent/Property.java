package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/** A named value of a task. */
public interface Property extends EObject {
	String getName();

	void setName(String value);

	String getValue();

	void setValue(String value);

	void setType(PropertyType value);
}

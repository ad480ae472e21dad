package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/** An environment of a domain. */
public interface Environment extends EObject {
	String getName();

	void setName(String value);

	void setUuid(String value);
}

package com.greenhat.vie.comms1.domain;

import org.eclipse.emf.ecore.EObject;

/** A domain of the server. */
public interface Domain extends EObject {
	void setId(String value);

	String getName();

	void setName(String value);
}

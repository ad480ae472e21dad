package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** A domain and the environments that a project is published to. */
public interface Domain extends EObject {
	void setName(String value);

	EList<Environment> getEnvironments();
}

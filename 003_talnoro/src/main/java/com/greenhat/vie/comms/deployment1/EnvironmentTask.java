package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/** An environment task that a stub uses. */
public interface EnvironmentTask extends EObject {
	void setName(String value);

	void setResourceId(String value);
}

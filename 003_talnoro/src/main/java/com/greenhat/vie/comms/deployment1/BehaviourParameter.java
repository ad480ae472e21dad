/*
 * Declares only setters for a parameter's name, description and default value, all strings.
 */
package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/** A parameter of a behaviour. */
public interface BehaviourParameter extends EObject {
	void setName(String value);

	void setDescription(String value);

	void setDefaultValue(String value);
}

/*
 * Sets a stub behaviour's name, type and description. Its parameters are reached through the list
 * that getParameters returns.
 */
package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** A behaviour that a stub uses. */
public interface Behaviour extends EObject {
	void setName(String value);

	void setType(String value);

	void setDescription(String value);

	EList<BehaviourParameter> getParameters();
}

/*
 * Pairs a PassThroughBehaviour value with a delay period held as a string and a list of Property
 * name-value entries.
 */
package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The settings of a pass-through behaviour. */
public interface PassThroughBehaviourProperties extends EObject {
	PassThroughBehaviour getBehaviour();

	void setBehaviour(PassThroughBehaviour value);

	void setDelayPeriod(String value);

	EList<Property> getProperties();
}

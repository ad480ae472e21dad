/*
 * Holds a string name and a string value, each readable and settable.
 */
package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/** A named value. */
public interface Property extends EObject {
	String getName();

	void setName(String value);

	String getValue();

	void setValue(String value);
}

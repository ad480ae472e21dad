package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/** A tag of a stub and its default value. */
public interface Tag extends EObject {
	void setName(String value);

	void setValue(String value);
}

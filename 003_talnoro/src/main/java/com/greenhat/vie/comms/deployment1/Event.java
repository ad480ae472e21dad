package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/** An event handler of a stub. */
public interface Event extends EObject {
	void setName(String value);

	String getUuid();

	void setUuid(String value);

	PassThrough getPassThrough();

	void setPassThrough(PassThrough value);
}

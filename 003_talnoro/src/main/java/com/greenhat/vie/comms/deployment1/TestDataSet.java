package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.ecore.EObject;

/** Test data that a stub uses. */
public interface TestDataSet extends EObject {
	void setName(String value);

	void setPath(String value);

	void setResourceId(String value);
}

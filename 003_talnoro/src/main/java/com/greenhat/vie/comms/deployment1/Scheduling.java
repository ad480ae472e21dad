package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** Resources to run later on the server. */
public interface Scheduling extends EObject {
	EList<String> getToRun();

	void setEnvironmentId(String value);

	void setSlowFail(Boolean value);
}

package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/** A parameter value given to a behaviour of a task. */
public interface BehaviourParameter extends EObject {
	String getBehaviourName();

	void setBehaviourName(String value);

	String getParameterName();

	void setParameterName(String value);

	String getParameterValue();

	void setParameterValue(String value);
}

package com.greenhat.vie.comms1.agent;

import org.eclipse.emf.ecore.EObject;

/** A measured value of a task. */
public interface Metric extends EObject {
	void setName(String value);

	void setValue(String value);

	void setType(MetricType value);
}

package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** How a switch of a stub passes traffic to the live system. */
public interface PassThrough extends EObject {
	String getTransportType();

	void setTransportType(String value);

	PassThroughBehaviour getBehaviour();

	void setBehaviour(PassThroughBehaviour value);

	EList<PassThroughBehaviourProperties> getProperties();
}

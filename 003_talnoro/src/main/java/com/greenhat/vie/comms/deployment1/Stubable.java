package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** A part of a project that has stubs. */
public interface Stubable extends EObject {
	EList<Stub> getStubs();
}

package com.greenhat.vie.comms1.domain;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The environments of a domain. */
public interface EnvironmentContainer extends EObject {
	EList<Environment> getEnvironments();
}

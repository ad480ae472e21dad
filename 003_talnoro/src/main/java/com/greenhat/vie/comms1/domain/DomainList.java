package com.greenhat.vie.comms1.domain;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/** The server's domains, and whether the user may create one. */
public interface DomainList extends EObject {
	EList<Domain> getDomains();

	boolean isIsDomainCreationAvailable();
}

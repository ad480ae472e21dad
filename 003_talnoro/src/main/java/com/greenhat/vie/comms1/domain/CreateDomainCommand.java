package com.greenhat.vie.comms1.domain;

import org.eclipse.emf.ecore.EObject;

/** Asks the server to create a domain. */
public interface CreateDomainCommand extends EObject {
	void setDomain(Domain value);
}

package com.greenhat.vie.comms1.domain;

import com.greenhat.vie.comms1.domain.impl.DomainFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/** Creates the objects of the domain model: the domains of the server and their environments. */
public interface DomainFactory extends EFactory {

	DomainFactory eINSTANCE = DomainFactoryImpl.init();

	CreateDomainCommand createCreateDomainCommand();

	CreateDomainResult createCreateDomainResult();

	Domain createDomain();
}

package com.greenhat.vie.comms1.domain;

import org.eclipse.emf.ecore.EPackage;

/** The package of the domain model, registered under its namespace URI. */
public final class DomainPackage {

	public static final String eNS_URI = "http:///com/greenhat/vie/comms1/domain.ecore";

	public static final EPackage eINSTANCE = DomainFactory.eINSTANCE.getEPackage();

	private DomainPackage() {
	}
}

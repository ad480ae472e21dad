package com.greenhat.vie.comms.deployment1;

import org.eclipse.emf.ecore.EPackage;

/** The package of the deployment model, registered under its namespace URI. */
public final class DeploymentPackage {

	public static final String eNS_URI = "http:///com/greenhat/vie/comms/deployment1.ecore";

	public static final EPackage eINSTANCE = DeploymentFactory.eINSTANCE.getEPackage();

	private DeploymentPackage() {
	}
}

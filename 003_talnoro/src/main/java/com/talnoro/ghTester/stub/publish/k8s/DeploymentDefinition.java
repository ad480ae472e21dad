/*
 * Wraps a DeploymentSpec in an apps/v1 Deployment resource and passes the given name through as
 * its metadata name.
 */
package com.talnoro.ghTester.stub.publish.k8s;

public class DeploymentDefinition extends ResourceDefinition<DeploymentSpec> {

	public DeploymentDefinition(String name, DeploymentSpec spec) {
		super("apps/v1", "Deployment", name, spec);
	}
}

/*
 * Describes a Kubernetes core v1 Service resource by passing its apiVersion, kind, name and
 * ServiceSpec to ResourceDefinition.
 */
package com.talnoro.ghTester.stub.publish.k8s;

public class ServiceDefinition extends ResourceDefinition<ServiceSpec> {

    public ServiceDefinition(String name, ServiceSpec spec) {
        super("v1", "Service", name, spec); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

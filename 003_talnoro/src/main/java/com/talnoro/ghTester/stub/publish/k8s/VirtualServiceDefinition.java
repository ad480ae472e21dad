/*
 * Describes an Istio VirtualService resource by passing the networking.istio.io/v1alpha3
 * apiVersion, kind, name and VirtualServiceSpec to ResourceDefinition.
 */
package com.talnoro.ghTester.stub.publish.k8s;

public class VirtualServiceDefinition extends ResourceDefinition<VirtualServiceSpec> {

    public VirtualServiceDefinition(String name, VirtualServiceSpec spec) {
        super("networking.istio.io/v1alpha3", "VirtualService", name, spec); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

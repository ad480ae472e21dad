/*
 * Collects optional port fields and writes only those that were set, in a fixed order of port,
 * targetPort, containerPort, name and protocol. Each setter replaces any earlier value.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import java.util.Optional;

public class PortSpec extends K8sObjectSpec {

    private Optional<String> name = Optional.empty();
    private Optional<Integer> port = Optional.empty();
    private Optional<Integer> targetPort = Optional.empty();
    private Optional<Integer> containerPort = Optional.empty();
    private Optional<String> protocol = Optional.empty();

    public void setPort(final int port) {
        this.port = Optional.of(port);
    }

    public void setContainerPort(final int containerPort) {
        this.containerPort = Optional.of(containerPort);
    }

    public void setTargetPort(final int targetPort) {
        this.targetPort = Optional.of(targetPort);
    }

    public void setName(final String name) {
        this.name = Optional.of(name);
    }

    public void setProtocol(final String protocol) {
        this.protocol = Optional.of(protocol);
    }

    /**
     * Writes bare key/value pairs without opening an object of its own, so the keys go into
     * whatever object the writer currently has open. A spec with nothing set writes nothing.
     */
    @Override
    public void write(final YamlBuilder w) {
        port.ifPresent(p -> w.with(K8sConstants.PORT_KEY, p));
        targetPort.ifPresent(p -> w.with(K8sConstants.TARGET_PORT_KEY, p));

        containerPort.ifPresent(p -> w.with(K8sConstants.CONTAINER_PORT_KEY, p));

        name.ifPresent(n -> w.with(K8sConstants.NAME_KEY, n));

        protocol.ifPresent(p -> w.with(K8sConstants.PROTOCOL_KEY, p));
    }

}

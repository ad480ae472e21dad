/*
 * Holds the pod's init containers and main containers and writes them as a pod spec object, always
 * preceded by a single emptyDir volume named "project". Containers are written in the order they
 * were added; each list is omitted from the YAML when empty, while the volume is written in every
 * case.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import java.util.ArrayList;
import java.util.List;

public class PodSpec extends K8sObjectSpec {

    private final List<ContainerSpec> initContainers;
    private final List<ContainerSpec> containers;

    public PodSpec() {
        super();
        initContainers = new ArrayList<>();
        containers = new ArrayList<>();
    }

    public void addInitContainer(final ContainerSpec cs) {
        initContainers.add(cs);
    }

    public void addContainer(final ContainerSpec cs) {
        containers.add(cs);
    }

    @Override
    public void write(final YamlBuilder writer) {
        writer.startObject();

        writeVolumes(writer);
        writeInitContainers(writer);
        writeContainers(writer);

        writer.endObject();
    }

    private void writeVolumes(final YamlBuilder writer) {
        writer.startArrayField(K8sConstants.VOLUMES_KEY);
        writer.startObject();
        // This literal must match the name the containers use for their volume mounts.
        writer.with(K8sConstants.NAME_KEY, "project");

        writer.startField("emptyDir");
        // An empty object for emptyDir asks for the default scratch volume with no options.
        writer.withEmptyObject();
        writer.endObject();
        writer.endArray();
    }

    private void writeInitContainers(final YamlBuilder writer) {
        if (!initContainers.isEmpty()) {
            writer.startArrayField(K8sConstants.INIT_CONTAINERS_KEY);
            initContainers.forEach(c -> c.write(writer));
            writer.endArray();
        }
    }

    private void writeContainers(final YamlBuilder writer) {
        if (!containers.isEmpty()) {
            writer.startArrayField(K8sConstants.CONTAINERS_KEY);
            containers.forEach(c -> c.write(writer));
            writer.endArray();
        }
    }

}

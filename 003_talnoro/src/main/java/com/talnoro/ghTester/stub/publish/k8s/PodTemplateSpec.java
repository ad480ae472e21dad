/*
 * Pairs a PodSpec with labels and writes them as a pod template object: metadata with its labels
 * first, then the pod spec nested under the spec key.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import java.util.HashMap;
import java.util.Map;

public class PodTemplateSpec extends K8sObjectSpec {

    /**
     * A HashMap, so label order in the YAML follows hash order, not insertion order; adding a key
     * twice keeps the last value.
     */
    private final Map<String, String> labels = new HashMap<>();

    private final PodSpec spec;

    public PodTemplateSpec(final PodSpec spec) {
        super();
        this.spec = spec;
    }

    public void addLabel(final String key, final String value) {
        labels.put(key, value);
    }

    @Override
    public void write(final YamlBuilder writer) {
        writer.startObject();

        writer.startObjectWithField(K8sConstants.METADATA_KEY);
        writer.startObjectWithField(K8sConstants.LABELS_KEY);
        for (final Map.Entry<String, String> label : labels.entrySet()) {
            writer.with(label.getKey(), label.getValue());
        }
        writer.endObject();
        writer.endObject();

        writer.startField(K8sConstants.SPEC_KEY);
        // PodSpec.write opens its own object, so it lands as the value of the field started just
        // above.
        spec.write(writer);

        writer.endObject();
    }

}

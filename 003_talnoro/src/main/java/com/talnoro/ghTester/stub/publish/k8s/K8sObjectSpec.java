package com.talnoro.ghTester.stub.publish.k8s;

/**
 * Object that writes itself to a YAML document; toString renders it as a standalone document.
 */
public abstract class K8sObjectSpec implements YamlFragment {

    /**
     * Each call renders into a new builder, so repeated calls give the same output and never
     * accumulate.
     */
    @Override
    public String toString() {
        final YamlBuilder writer = new YamlBuilder();
        write(writer);
        return writer.buildDocument();
    }
}

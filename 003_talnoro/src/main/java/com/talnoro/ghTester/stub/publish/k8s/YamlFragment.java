/*
 * Single-method contract for anything that writes itself into a YamlBuilder.
 */
package com.talnoro.ghTester.stub.publish.k8s;

public interface YamlFragment {

    void write(YamlBuilder writer);
}

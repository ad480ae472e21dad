/*
 * Writes a Deployment spec object: a fixed replica count of one, an optional selector built from
 * match labels, and the pod template. Match labels are written in the order they were added.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeploymentSpec extends K8sObjectSpec {

	private final Map<String,String> selectors = new LinkedHashMap<>();
	private final PodTemplateSpec template;

	public DeploymentSpec(PodTemplateSpec podTemplate) {
		this.template = podTemplate;
	}

	@Override
	public void write(YamlBuilder writer) {

		writer.startObject();
		{
			// Always one replica; no setter changes it.
			writer.with("replicas", 1);

			writeSelectors(writer);
			writeTemplate(writer);
		}
		writer.endObject();
	}

	private void writeTemplate(YamlBuilder writer) {
		// No endObject follows because only the key is started here and the template's own write
		// supplies the value, the same pattern as writeSpec in ResourceDefinition.
		writer.startField("template");
		{
			template.write(writer);
		}
	}

	private void writeSelectors(YamlBuilder writer) {

		// Without any addMatchLabel call the selector block is left out entirely.
		if (!selectors.isEmpty()) {
			writer.startObjectWithField("selector");
			{
				writeMatchLabels(writer);
			}
			writer.endObject();
		}
	}

	private void writeMatchLabels(YamlBuilder writer) {

		writer.startObjectWithField("matchLabels");
		{
			for (Map.Entry<String, String> selector : selectors.entrySet()) {
				writer.with(selector.getKey(), selector.getValue());
			}
		}
		writer.endObject();
	}

	public void addMatchLabel(String name, String value) {
		selectors.put(name, value);
	}
}

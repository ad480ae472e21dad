/*
 * Writes a Service spec object: a ports array, an optional selector, and a fixed sessionAffinity
 * of ClientIP. Ports keep the order they were added in, each preceded by its optional comment.
 * Selectors also keep insertion order.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ServiceSpec extends K8sObjectSpec {

	private final List<PairValue<PortSpec, Optional<String>>> ports = new ArrayList<>();
	private final Map<String, String> selectors = new LinkedHashMap<>();

	public void addPort(PortSpec port, String comment) {
		this.ports.add(PairValue.of(port, Optional.ofNullable(comment)));
	}

	public void addSelector(String name, String value) {
		this.selectors.put(name, value);
	}

	@Override
	public void write(YamlBuilder writer) {

		writer.startObject();
		{
			writePorts(writer);
			writeSelectors(writer);

			writer.with("sessionAffinity", "ClientIP");
		}
		writer.endObject();
	}

	private void writePorts(YamlBuilder writer) {
		// Written even when no port was added, which gives an empty ports array.
		writer.startArrayField("ports");
		{
			for (PairValue<PortSpec, Optional<String>> portAndComment : ports) {
				portAndComment.getSecond().ifPresent(writer::withComment);

				// This class opens the object around each port and PortSpec.write fills in its
				// fields, as in ContainerSpec.
				writer.startObject();
				{
					portAndComment.getFirst().write(writer);
				}
				writer.endObject();
			}
		}
		writer.endArray();
	}

	private void writeSelectors(YamlBuilder writer) {

		// Omitted entirely when addSelector was never called.
		if (!selectors.isEmpty()) {
			writer.startObjectWithField("selector");
			{
				for (Map.Entry<String, String> selector : selectors.entrySet()) {
					writer.with(selector.getKey(), selector.getValue());
				}
			}
			writer.endObject();
		}
	}
}

/*
 * Writes one top-level resource: an optional comment, apiVersion and kind, a metadata block with
 * the name and any labels, then the spec under the spec key. Each spec type supplies its own
 * write, so one class serves every kind of resource.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ResourceDefinition<T extends YamlFragment> {

	private final String apiVersion;
	private final String kind;
	private final String name;
	private final T spec;
	private Optional<String> comment = Optional.empty();
	/**
	 * A HashMap, so labels are written in no fixed order and adding a key again replaces its
	 * value.
	 */
	private final Map<String, String> labels = new HashMap<>();

	public ResourceDefinition(String apiVersion, String kind, String name, T spec) {
		this.apiVersion = apiVersion;
		this.kind = kind;
		this.name = name;
		this.spec = spec;
	}

	public String getApiVersion() {
		return apiVersion;
	}

	public String getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public void addLabel(String key, String value) {
		this.labels.put(key, value);
	}

	public void setComment(String comment) {
		this.comment = Optional.of(comment);
	}

	public void write(YamlBuilder writer) {
		writer.startObject();
		{
			// Placed first inside the object so the comment sits above apiVersion.
			comment.ifPresent(writer::withComment);
			writer.with("apiVersion", apiVersion);
			writer.with("kind", kind);

			writeMetadata(writer);
			writeSpec(writer);
		}
		writer.endObject();
	}

	private void writeMetadata(YamlBuilder writer) {
		writer.startObjectWithField("metadata");
		{
			writer.with("name", name);
			writeLabels(writer);
		}
		writer.endObject();
	}

	private void writeLabels(YamlBuilder writer) {

		if (!labels.isEmpty()) {
			writer.startObjectWithField("labels");
			{
				for (Map.Entry<String, String> label : labels.entrySet()) {
					writer.with(label.getKey(), label.getValue());
				}
			}
			writer.endObject();
		}
	}

	private void writeSpec(YamlBuilder writer) {

		// Only the key is started here; the spec's write opens and closes its value, so no end
		// call follows.
		writer.startField("spec");
		{
			spec.write(writer);
		}
	}
}

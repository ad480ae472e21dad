/*
 * Collects the settings of one container and writes them as a single YAML object: name and image,
 * then command, args, ports, env and volumeMounts in that order. Optional parts are emitted only
 * once they are set. volumeMounts is the exception and always appears, possibly as an empty array.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ContainerSpec extends K8sObjectSpec {

	private final String name;
	private final String image;
	private Optional<String> command = Optional.empty();
	private Optional<String[]> args = Optional.empty();
	private Optional<String> argsComment = Optional.empty();
	/**
	 * A port may be null so that a comment-only entry can be added; writePorts then emits the
	 * comment with no port object after it.
	 */
	private final List<PairValue<Optional<PortSpec>, Optional<String>>> ports = new ArrayList<>();
	/**
	 * Keyed by variable name, so adding a name again replaces its value and comment. Because this
	 * is a HashMap, env entries are written in no fixed order.
	 */
	private final Map<String, PairValue<Optional<String>, Optional<String>>> envs = new HashMap<>();
	private final Map<String, String> volumeMounts = new HashMap<>();

	public ContainerSpec(String name, String image) {
		this.name = name;
		this.image = image;
	}

	public void addPort(PortSpec port, String comment) {
		this.ports.add(PairValue.of(Optional.ofNullable(port), Optional.ofNullable(comment)));
	}

	public void setCommand(String command) {
		this.command = Optional.of(command);
	}

	public void setArgs(String... args) {
		this.args = Optional.of(args);
	}

	public void setArgsComment(String comment) {
		this.argsComment = Optional.of(comment);
	}

	public void addVolumeMounts(String name, String path) {
		volumeMounts.put(name, path);
	}

	public void addEnv(String name, String value) {
		addEnv(name, value, null);
	}

	public void addEnv(String name, String value, String comment) {
		this.envs.put(name, PairValue.of(Optional.ofNullable(value), Optional.ofNullable(comment)));
	}

	@Override
	public void write(YamlBuilder writer) {

		writer.startObject();
		{
			writer.with("name", name);
			writer.with("image", image);
			writeCommand(writer);
			writeArgs(writer);
			writePorts(writer);
			writeEnvs(writer);
			writeVolumeMounts(writer);
		}
		writer.endObject();
	}

	private void writeCommand(YamlBuilder writer) {
		// The single command string is written as a one-element list.
		command.ifPresent(c -> writer.with("command", Arrays.asList(c)));
	}

	private void writeArgs(YamlBuilder writer) {

		if (args.isPresent()) {
			// The comment is written only alongside args; setting it without args emits nothing.
			argsComment.ifPresent(writer::withComment);
			writer.with("args", Arrays.asList(args.get()));
		}
	}

	private void writePorts(YamlBuilder writer) {

		if (!ports.isEmpty()) {
			writer.startArrayField("ports");
			{
				for (PairValue<Optional<PortSpec>, Optional<String>> portAndComment : ports) {
					// Each comment is written just before its own port object in the array.
					portAndComment.getSecond().ifPresent(writer::withComment);

					portAndComment.getFirst().ifPresent(ps -> {
						writer.startObject();
						{
							ps.write(writer);
						}
						writer.endObject();
					});
				}
			}
			writer.endArray();
		}
	}

	private void writeEnvs(YamlBuilder writer) {

		if (!envs.isEmpty()) {
			writer.startArrayField("env");
			{
				for (Map.Entry<String, PairValue<Optional<String>, Optional<String>>> env : envs.entrySet()) {
					PairValue<Optional<String>, Optional<String>> valueAndComment = env.getValue();

					valueAndComment.getSecond().ifPresent(writer::withComment);
					writer.startObject();
					{
						writer.with("name", env.getKey());
						// An env entry added with a null value is written with an empty string
						// value.
						writer.with("value", valueAndComment.getFirst().orElse(""));
					}
					writer.endObject();
				}
			}
			writer.endArray();
		}
	}

	private void writeVolumeMounts(YamlBuilder writer) {

		// Unlike ports and env, this array is written even when no mounts were added.
		writer.startArrayField("volumeMounts");
		{
			for (Map.Entry<String, String> volMount : volumeMounts.entrySet()) {
				writer.startObject();
				{
					writer.with("name", volMount.getKey());
					writer.with("mountPath", volMount.getValue());
				}
				writer.endObject();
			}
		}
		writer.endArray();
	}
}

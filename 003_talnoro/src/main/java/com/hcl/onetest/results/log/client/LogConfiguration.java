package com.hcl.onetest.results.log.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where a results log goes and how: {@code <target>[;<option>=<value>]...}, where the target is
 * an http(s) address the records are posted to, or a file (a path or {@code file:} URI) they are
 * appended to. Option {@code retries=<count>,<delay>} (delay such as {@code 30s} or
 * {@code 500ms}) says how often a failed delivery is tried again.
 */
public final class LogConfiguration {

	private final String target;
	private final Map<String, String> options;

	private LogConfiguration(String target, Map<String, String> options) {
		this.target = target;
		this.options = Collections.unmodifiableMap(options);
	}

	public static LogConfiguration parse(String text) {
		final String[] parts = text.trim().split(";");
		if (parts[0].trim().isEmpty()) {
			throw new IllegalArgumentException("The log configuration names no target: " + text);
		}
		final Map<String, String> options = new LinkedHashMap<>();
		for (int i = 1; i < parts.length; i++) {
			final int eq = parts[i].indexOf('=');
			if (eq <= 0) {
				throw new IllegalArgumentException("Not an option: " + parts[i]);
			}
			options.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
		}
		return new LogConfiguration(parts[0].trim(), options);
	}

	/** @return this configuration with the option set (replacing any value it had) */
	public LogConfiguration addOption(String name, String value) {
		final Map<String, String> o = new LinkedHashMap<>(options);
		o.put(name, value);
		return new LogConfiguration(target, o);
	}

	public String getTarget() {
		return target;
	}

	/** @return the option's value, or null */
	public String getOption(String name) {
		return options.get(name);
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder(target);
		options.forEach((k, v) -> b.append(';').append(k).append('=').append(v));
		return b.toString();
	}
}

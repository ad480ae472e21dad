/*
 * Collects the settings for launching the application through fluent setters that each return this
 * same instance, then turns them into a command-line argument list in toArguments. Named string
 * options are kept in first-set order, and setting one to null removes it. Boolean flags are kept
 * as a list of names with no repeats. Extra arguments and JVM arguments are kept apart and always
 * placed after the options and flags. The install directory, timeout and argument list are
 * package-private, so only classes in this package can read them.
 */
package com.greenhat.comms.controllers.runtests;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** How the RunTests application is started: where it is installed, the project and the options. */
public class RunTestsParameters {

	/**
	 * Read only through getInstallDirectory; it is null until set and is never written into the
	 * argument list.
	 */
	private String installDirectory;
	/**
	 * Replaced as a whole by withVmArgs rather than merged; its entries follow -vmargs in
	 * toArguments.
	 */
	private List<String> vmArgs = new ArrayList<>();
	/**
	 * Keys may be given with or without a leading dash; a null value makes the key appear alone.
	 */
	private final Map<String, String> additionalArgs = new LinkedHashMap<>();
	/**
	 * Keys carry no dash. Setting an existing key again changes its value but keeps its first
	 * position in the output.
	 */
	private final Map<String, String> options = new LinkedHashMap<>();
	private final List<String> flags = new ArrayList<>();
	/**
	 * Used as the startup limit unless withStartupTimeout replaces it.
	 */
	private int startupTimeoutSeconds = 60;
	/**
	 * When set, it becomes a -Djava.io.tmpdir system property after the other JVM arguments.
	 */
	private String baseTempDirectory;

	public RunTestsParameters withInstallDirectory(final String installDirectory) {
		this.installDirectory = installDirectory;
		return this;
	}

	public RunTestsParameters withVmArgs(final List<String> vmArgs) {
		// Copies the caller's list, so later changes to that list do not reach this object.
		this.vmArgs = new ArrayList<>(vmArgs);
		return this;
	}

	public RunTestsParameters withAdditionalArgs(final Map<String, String> additionalArgs) {
		// Merges with earlier calls: a repeated key takes the new value but keeps its old place.
		this.additionalArgs.putAll(additionalArgs);
		return this;
	}

	public RunTestsParameters withProject(final String project) {
		return option("project", project);
	}

	public RunTestsParameters withEnvironment(final String environment) {
		return option("environment", environment);
	}

	public String getProject() {
		return options.get("project");
	}

	public String getEnvironment() {
		return options.get("environment");
	}

	public RunTestsParameters withResultsServerLogging(final String resultsServerLogging) {
		return option("resultsServerLogging", resultsServerLogging);
	}

	public RunTestsParameters withProjectUser(final String projectUser) {
		return option("projectUser", projectUser);
	}

	public RunTestsParameters withProjectPassword(final String projectPassword) {
		// The option is written as -projectPass.
		return option("projectPass", projectPassword);
	}

	public RunTestsParameters withJunitDir(final String junitDir) {
		return option("junitDir", junitDir);
	}

	public RunTestsParameters withInput(final String input) {
		return option("input", input);
	}

	public RunTestsParameters withOutput(final String output) {
		return option("output", output);
	}

	public RunTestsParameters withHistory(final String history) {
		return option("history", history);
	}

	public RunTestsParameters withSecurityToken(final String securityToken) {
		return option("securityToken", securityToken);
	}

	public RunTestsParameters withUseResultsPublishers(final String useResultsPublishers) {
		return option("useResultsPublishers", useResultsPublishers);
	}

	public RunTestsParameters withOverrideSlowFail(final String overrideSlowFail) {
		return option("overrideSlowFail", overrideSlowFail);
	}

	public RunTestsParameters withLoginAsAdmin(final boolean loginAsAdmin) {
		return flag("loginAsAdmin", loginAsAdmin);
	}

	public RunTestsParameters withNoHTTP(final boolean noHTTP) {
		return flag("noHTTP", noHTTP);
	}

	public RunTestsParameters withNoResultsPublishers(final boolean noResultsPublishers) {
		return flag("noResultsPublishers", noResultsPublishers);
	}

	public RunTestsParameters withNoDB(final boolean noDB) {
		return flag("noDB", noDB);
	}

	/** @param seconds how long the application may take to start and open the project */
	public RunTestsParameters withStartupTimeout(final int seconds) {
		this.startupTimeoutSeconds = seconds;
		return this;
	}

	/** @param directory where the application writes its temporary files */
	public RunTestsParameters withBaseTempDirectory(final String directory) {
		this.baseTempDirectory = directory;
		return this;
	}

	String getInstallDirectory() {
		return installDirectory;
	}

	int getStartupTimeoutSeconds() {
		return startupTimeoutSeconds;
	}

	/** @return the application's arguments: options, flags, additional options, then -vmargs */
	List<String> toArguments() {
		// For example, withProject("P"), withNoDB(true) and withBaseTempDirectory("/t") give
		// -project P -noDB -vmargs -Djava.io.tmpdir=/t.
		final List<String> args = new ArrayList<>();
		options.forEach((name, value) -> {
			args.add("-" + name);
			args.add(value);
		});
		for (final String flag : flags) {
			args.add("-" + flag);
		}
		additionalArgs.forEach((name, value) -> {
			// Only adds a dash when it is missing, so "x" and "-x" both give -x.
			args.add(name.startsWith("-") ? name : "-" + name);
			if (value != null) {
				args.add(value);
			}
		});
		// Works on a copy so that adding the tmpdir entry leaves vmArgs unchanged, and repeated
		// calls give the same result.
		final List<String> vm = new ArrayList<>(vmArgs);
		if (baseTempDirectory != null) {
			vm.add("-Djava.io.tmpdir=" + baseTempDirectory);
		}
		// With no JVM arguments and no temp directory, -vmargs is left out completely.
		if (!vm.isEmpty()) {
			args.add("-vmargs");
			args.addAll(vm);
		}
		return args;
	}

	private RunTestsParameters option(final String name, final String value) {
		// Passing null clears an option that was set earlier.
		if (value == null) {
			options.remove(name);
		} else {
			options.put(name, value);
		}
		return this;
	}

	private RunTestsParameters flag(final String name, final boolean on) {
		// Removing first keeps each name at most once. Setting a flag true again moves it to the
		// end, and false clears it.
		flags.remove(name);
		if (on) {
			flags.add(name);
		}
		return this;
	}
}

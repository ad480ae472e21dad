/*
 * Lists the runtime options, each constant holding the string key that getName returns.
 */
package com.talnoro.ghTester.commandline.option;

/**
 * This lists the available runtime options supported by this package.
 *
 */
public enum OptionNames {

	PROJECT("project"),
	ENVIRONMENT("environment"),
	SERVER_URL("serverUrl"),
	DOMAIN("domain"),
	SECURITY_TOKEN("securityToken"),
	CONTAINER("container"),
	FSROOT("fsRoot"),
	DESTINATION("destination"),
	OUTPUT_DIRECTORY("outputDirectory"),
	STUB_FILTER("stubFilter"),
	UPDATE_MODE("updateMode"),
	MAJOR_VERSION("majorVersion"),
	MINOR_VERSION("minorVersion"),
	/**
	 * The key need not match the constant's name, as here, where CONFIG_FILE is keyed as
	 * optionsFile.
	 */
	CONFIG_FILE("optionsFile"),
	DOCKERFILE_TEMPLATE("dockerfileTemplate"),
	DOCKERFILE_COMMENT("dockerfileComment"),
	K8S_IDENTIFIER("k8sIdentifier"),
	LICENSING_SERVER("licensingServer"),
	LICENSING_SERVER_ID("licensingServerId"),
	DOCKER_REGISTRY("dockerRegistry"),
	NAME("name"),
	ID("id");

	private final String name;

	private OptionNames(String name) {
		this.name = name;
	}

	/**
	 * Returns the key given at construction, for example serverUrl for SERVER_URL.
	 */
	public String getName() {
		return name;
	}

}

package com.talnoro.ghTester.environment.model;

/**
 * Implementations turn a secret reference into its value within the given namespace.
 */
public interface SecretResolver {

	/**
	 * Returns the resolved value for the given secret reference.
	 *
	 * @param secretOpsUrl the internal secret reference
	 * @param namespace the namespace to use
	 * @return the resolved value
	 */
	String resolve(String secretOpsUrl, String namespace);

}

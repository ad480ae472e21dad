package com.talnoro.a3.a3utils.configurator;

/**
 * Chooses which user libraries are left out when the libraries of a host plug-in are published
 * with a stub.
 */
public interface UserLibsPublishFilter {

	/**
	 * @param jarsRootDirectoryName the user library root (the directory the jars are published under)
	 * @param providerId the id of the library provider ({@link Plugin#getId()})
	 * @return true to leave the provider's libraries out
	 */
	boolean exclude(String jarsRootDirectoryName, String providerId);
}

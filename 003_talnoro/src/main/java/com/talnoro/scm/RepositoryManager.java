package com.talnoro.scm;

/**
 * ConnectionProfile.serialise writes FILE_PROVIDER as every profile's repositoryProviderId.
 */
public class RepositoryManager {
	/**
	 * Provider id for file system repositories.
	 */
	public static final String FILE_PROVIDER="fileSystem";

}

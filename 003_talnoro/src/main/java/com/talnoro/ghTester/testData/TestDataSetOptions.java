package com.talnoro.ghTester.testData;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

/**
 * Optional items used in the creation of a test data set. Currently, this class can specify an environment or a set of tags used for
 * constructing defaults.
 *
 */
public class TestDataSetOptions {
	/**
	 * The constructor is private, so instances come only from these two factories and are
	 * immutable.
	 */
	static public TestDataSetOptions createFromEnvironment(
			TagDataStore tagDataStore, String environmentId) {
		return new TestDataSetOptions(tagDataStore, environmentId);
	}

	/**
	 * The environment ID is copied from the project's registry now. A later environment switch
	 * does not update this object.
	 */
	public static TestDataSetOptions createUsingProjectEnvironment(TagDataStore tagDataStore, Project project) {
		return new TestDataSetOptions(tagDataStore, project.getEnvironmentRegistry().getEnvironmentID());
	}

	private final TagDataStore tagDataStore;
	private final String environmentId;

	private TestDataSetOptions( TagDataStore tagDataStore, String environmentId) {
		this.tagDataStore = tagDataStore;
		this.environmentId = environmentId;
	}

	public TagDataStore getTagDataStore() {
		return tagDataStore;
	}
	public String getEnvironmentId() {
		return environmentId;
	}

}

package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

/**
 * A set of parameters which are used to configure Test Data Set configuration elements.
 */
public class TestDataSetOptions {

    /**
     * Both fields are final, so an options object never changes after it is created.
     */
    private final TagDataStore tagDataStore;

    private final String environmentId;

    /**
     * Initialises an options object with the specified environment from the tag data store.
     * @param tagDataStore the tag data store
     * @param envId The id of the environment to load from the tagDataStore
     */
    public static TestDataSetOptions createFromEnvironment(TagDataStore tagDataStore, String envId) {
        return new TestDataSetOptions(tagDataStore, envId);
    }

    /**
     * @param tagDataStore the tag data store
     * @param project The project whose active environment is used; must not be null.
     */
    public static TestDataSetOptions createUsingProjectEnvironment(TagDataStore tagDataStore, Project project) {
        // The environment ID is read once here; later changes to the project's environment do not
        // affect this object.
        return new TestDataSetOptions(tagDataStore, project.getEnvironmentRegistry().getEnvironmentID());
    }

    private TestDataSetOptions(TagDataStore tagDataStore, String environmentId) {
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

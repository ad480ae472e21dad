package com.talnoro.ghTester.regression;

import com.talnoro.ghTester.commandline.InputProperties;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.model.SecretResolver;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.AggregatedTagDataStore;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.system.SystemVariable;

/**
 * Creates a tag data store that provides access to environment parameters.
 * Environment parameters come from the environment model when running
 * from within GHTester. From the runner however the environment parameters come
 * from the EnvironmentOverrideTagDataStore - where they have been initially
 * set from the properties data file. The parameters may be overridden by input
 * properties, installed environment and locally inserted environment.
 */
public class AggregateEnvironmentTagDataStore extends AggregatedTagDataStore {

	/**
	 * @param project
	 *        the GH project, if any. May be <code>null</code>
	 */
	public AggregateEnvironmentTagDataStore(Project project) {
		// The EnvironmentTagDataStore must stay fourth in this array (index 3), because
		// getEnvironmentTagDataStore casts the store found at that position.
		super(new TagDataStore[] {
                new DefaultTagDataStore(),
				InputProperties.getEnvironmentOverrideTDS(),
				new ExternalEnvironmentTagDataStore(),
				new EnvironmentTagDataStore(project) });

		// The value is worked out on every read, so ENVIRONMENT/NAME follows any later
		// setEnvironment call instead of keeping the name seen at construction.
		add(new SystemTag(new SystemVariable("ENVIRONMENT/NAME") { //$NON-NLS-1$
			@Override
			public String getValue() {
				return EnvironmentUtils.getReadableName(getEnvironmentTagDataStore().getEnvironment());
			}
		}));
	}

	public AggregateEnvironmentTagDataStore(final Environment environment) {
		// The cast picks the Project constructor, since a bare null would match both. The explicit
		// environment set next means lookups never go through the absent project.
		this((Project) null);
		setEnvironment(environment);
	}

	public void setEnvironment(Environment environment) {
		getEnvironmentTagDataStore().setEnvironment(environment);
	}

	public void setSecretResolver(final SecretResolver secretResolver) {
		getEnvironmentTagDataStore().setSecretResolver(secretResolver);
	}

	/**
	 * The 3 matches the position of the EnvironmentTagDataStore in the array passed to super.
	 */
	private EnvironmentTagDataStore getEnvironmentTagDataStore() {
		return (EnvironmentTagDataStore) getTagDataStore(asScope(3));
	}

}

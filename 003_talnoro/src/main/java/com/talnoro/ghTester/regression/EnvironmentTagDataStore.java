package com.talnoro.ghTester.regression;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.model.SecretResolver;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.AdapterTagDataStore;
import com.talnoro.tags.TagConstants;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagType;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

/**
 * Exposes the properties of one environment as tags. That is the environment set explicitly or, if
 * none is set, the current environment of the project's registry.
 */
public class EnvironmentTagDataStore extends AdapterTagDataStore {

	private Environment	environment              = null;
	private final Project project;
	/**
	 * Volatile so that a resolver installed by one thread is seen by threads reading values.
	 */
	private volatile Supplier<SecretResolver> secretResolver;

	public EnvironmentTagDataStore(final Environment environment) {
		this(null, environment);
	}

	EnvironmentTagDataStore(final Project project) {
		this(project, null);
	}

	private EnvironmentTagDataStore(final Project project, final Environment environment) {
		this.project = project;
		this.environment = environment;
		/*
		 *  Without a project a secret key resolves to itself. With a project the resolver is
		 *  looked up from the project each time a secret is requested.
		 */
		this.secretResolver = (project == null)
				? () -> (namespace, key) -> key : () -> project.getSecretResolver();
	}

	/**
	 * Replaces the per-call project lookup with this fixed resolver; later changes to the
	 * project's resolver are no longer picked up.
	 */
	public void setSecretResolver(final SecretResolver secretResolver) {
		this.secretResolver = () -> secretResolver;
	}

	@Override
	public boolean contains(final String name) {
		return getEnvironment().containsProperty(name);
	}

	public FieldActionGroup getActionGroup(final String name) throws TagNotFoundException {
		assertContains(name);
		return null;
	}

	@Override
	public String getDescription(final String name) throws TagNotFoundException {
		assertContains(name);

		return getEnvironment().getDescription(name);
	}

	/**
	 * When no environment is set, the project must be non-null; the registry is asked on every
	 * call, so a change of current environment shows up at once.
	 */
	Environment getEnvironment() {
		return environment == null ? project.getEnvironmentRegistry().getEnvironment() : environment;
	}

	@Override
	public Set<String> getNames() {
		// Returns a copy, so callers can change the set without touching the environment.
		return new HashSet<String>(getEnvironment().getPropertyNames());
	}

	public TagFactory getFactory(final String name) throws TagNotFoundException {
		assertContains(name);
		return TagConstants.ENVIRONMENT_TAG_FACTORY;
	}

	public Object getValue(final String name, final FieldActionProcessingContext context, final ActionResultCollection resultSet,
			final FieldActionObject sourceObject) throws TagNotFoundException {
		assertContains(name);

		final String value = getEnvironment().getProperty(name);

		// Only values that are secret references are resolved, and with a project only when the
		// automation server settings are enabled. Otherwise the stored text is returned as it is.
		final Optional<String> key = EnvironmentUtils.getSecretKey(value);
		if (key.isPresent() && (project == null || project.getProjectDefinition().getServerSettings().getAutomationServerSettings().isEnabled())) {
			// the resolver is obtained at call time; unless one has been set explicitly it comes from the project
			String ret = secretResolver.get().resolve(getEnvironment().getSecretsNamespace(), key.get());
			// A null from the resolver falls back to the unresolved reference text rather than
			// returning null.
			if (ret != null) {
				return ret;
			}
			return value;
		}

		return value;
	}

	/**
	 * Passing null goes back to reading the environment from the project registry.
	 */
	public void setEnvironment(final Environment _environment) {
		this.environment = _environment;
	}

	@Override
	public int size() {
		return getEnvironment().size();
	}

	public TagDescriptor getDescriptor(final String tagName) throws TagNotFoundException {
		return TagConstants.ENVIRONMENT_TAG_DESCRIPTOR;
	}

	@Override
	public TagType getType(final String tagName) throws TagNotFoundException {
		return TagType.ENVIRONMENT;
	}
}

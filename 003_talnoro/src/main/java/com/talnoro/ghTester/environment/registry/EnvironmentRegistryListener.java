package com.talnoro.ghTester.environment.registry;

/**
 * Told by the {@link EnvironmentRegistry} when the project's environments change.
 */
public interface EnvironmentRegistryListener {

	void environmentAdded(String environmentID);

	void environmentRemoved(String environmentID);

	void environmentUpdated(String environmentID);

	/**
	 * The environment the workspace runs against was switched.
	 */
	void currentEnvironmentSelected(String environmentID);

	/**
	 * The set of environments offered to the user changed.
	 */
	void visibleEnvironmentsUpdated();
}

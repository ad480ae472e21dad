package com.talnoro.config;

/**
 * An object that saves itself into, and restores itself from, a {@link Config} node. Which
 * implementation a saved node holds is told by the {@link TypeId} of its class (see
 * {@link ConfigUtils}); implementations have a public no-argument constructor.
 */
public interface XMLObject {

	/**
	 * @return the node written to (normally the one given)
	 */
	Config saveState(Config config);

	void restoreState(Config config) throws ConfigException;
}

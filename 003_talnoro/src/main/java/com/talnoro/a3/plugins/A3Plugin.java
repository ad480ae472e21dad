package com.talnoro.a3.plugins;

/**
 * An A3 plug-in: it lists its extensions, each an extension point class and an ID, and builds the
 * object of each extension from its ID. The {@link ServiceRegistry} starts every plug-in and
 * registers its extensions.
 */
public abstract class A3Plugin {

	/** @return the text that describes the plug-in */
	public abstract String getDescription();

	/** @return the extensions that the plug-in contributes */
	public abstract Iterable<A3Extension> getExtensions();

	/** @return the object of the extension with that ID, or null for an ID the plug-in does not know */
	public abstract Object getInstance(String extensionID);

	/** @return the identifier of the plug-in; by default its class name */
	public String getUniqueIdentifier() {
		return getClass().getName();
	}

	/** Called once, before the extensions of the plug-in are registered. */
	public void startup() throws Exception {
	}

	/** Called once, when the registry shuts down. */
	public void shutdown() throws Exception {
	}

	@Override
	public String toString() {
		return getUniqueIdentifier();
	}
}

package com.talnoro.a3.a3core;

import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.a3.plugins.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks the extensions of the started A3 plug-ins up by the name of their extension point class.
 */
public final class A3Core {

	private A3Core() {
	}

	/** @return the extensions whose extension point class has that name */
	public static Iterable<A3Extension> getExtensions(final String extensionPointName) {
		final List<A3Extension> result = new ArrayList<>();
		for (final A3Plugin plugin : ServiceRegistry.getPlugins()) {
			for (final com.talnoro.a3.plugins.A3Extension extension : plugin.getExtensions()) {
				if (extension.getExtensionPoint().getName().equals(extensionPointName)) {
					result.add(new A3Extension(extension.getExtensionPoint(), extension.getUniqueIdentifier()));
				}
			}
		}
		return result;
	}

	/** @return a new object of the extension with that ID, or null when no plug-in lists it */
	public static Object getInstance(final String uniqueIdentifier) {
		for (final A3Plugin plugin : ServiceRegistry.getPlugins()) {
			for (final com.talnoro.a3.plugins.A3Extension extension : plugin.getExtensions()) {
				if (extension.getUniqueIdentifier().equals(uniqueIdentifier)) {
					return plugin.getInstance(uniqueIdentifier);
				}
			}
		}
		return null;
	}
}

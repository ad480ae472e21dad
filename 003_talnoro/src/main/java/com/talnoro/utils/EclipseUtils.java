package com.talnoro.utils;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Helpers for the Eclipse platform: extension registry and plug-in files.
 */
public final class EclipseUtils {

	private EclipseUtils() {
	}

	/** The contributions to the extension point; none when there is no registry. */
	public static IConfigurationElement[] getConfigurationElementsFor(final String extensionPointId) {
		if (Platform.getExtensionRegistry() == null) {
			return new IConfigurationElement[0];
		}
		return Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId);
	}

	/** A file of the plug-in, or of the class path outside OSGi; null when there is none. */
	public static URL findURL(final String bundleId, final String path) {
		return GeneralUtils.getResourceURL(bundleId, path);
	}

	/** Like {@link #findURL(String, String)}, but as a "file:" URL (extracting it when needed). */
	public static URL findFileURL(final String bundleId, final String path) throws IOException {
		final URL url = findURL(bundleId, path);
		if (url == null) {
			return null;
		}
		final Bundle bundle = Platform.isRunning() ? Platform.getBundle(bundleId) : null;
		return bundle == null ? url : FileLocator.toFileURL(url);
	}
}

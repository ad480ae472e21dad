package com.talnoro.a3.proxyextension;

import java.net.URI;

/** Starts and stops the proxy of a resource around a read of its URL. */
public final class ProxyExtensionUtils {

	private ProxyExtensionUtils() {
	}

	/**
	 * @return the started proxy, or null when the settings are null or don't ask for a proxy
	 */
	public static ProxyExtension.ProxyInstance startProxy(final URI uri, final ProxyExtension.ProxyDefinition definition)
			throws ProxyExtension.ProxyCreationFailedException {
		if (definition == null || !definition.isUseProxy()) {
			return null;
		}
		final ProxyExtension extension = ProxyExtensionRegistry.getExtension(definition.getType());
		if (extension == null) {
			throw new ProxyExtension.ProxyCreationFailedException("Unknown proxy type: " + definition.getType());
		}
		return extension.start(uri, definition);
	}

	/** Stops the proxy; null is ignored. */
	public static void stopProxy(final ProxyExtension.ProxyInstance proxy) {
		if (proxy != null) {
			proxy.stop();
		}
	}
}

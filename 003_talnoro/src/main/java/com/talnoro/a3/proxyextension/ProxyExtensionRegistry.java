package com.talnoro.a3.proxyextension;

import com.talnoro.config.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/** The proxy extensions that resources may use, by type. */
public final class ProxyExtensionRegistry {

	/** The attribute of a saved proxy setting that names its extension. */
	public static final String TYPE = "type";

	private static final K8sProxyExtension K8S_HTTP = new K8sProxyExtension(K8sProxyExtension.HTTP_TYPE, true);
	private static final K8sProxyExtension K8S_TCP = new K8sProxyExtension(K8sProxyExtension.TCP_TYPE, false);

	private static final Map<String, ProxyExtension> s_extensions = new LinkedHashMap<>();

	static {
		s_extensions.put(K8S_HTTP.getType(), K8S_HTTP);
		s_extensions.put(K8S_TCP.getType(), K8S_TCP);
	}

	private ProxyExtensionRegistry() {
	}

	/** @return the proxy through a Kubernetes cluster for HTTP(S) connections, such as a schema's URL */
	public static ProxyExtension getK8sHttpProxyExtension() {
		return K8S_HTTP;
	}

	/** @return the proxy through a Kubernetes cluster for plain TCP connections, such as a database's */
	public static ProxyExtension getK8sTcpProxyExtension() {
		return K8S_TCP;
	}

	/** @return the extension of the type, or null */
	public static ProxyExtension getExtension(final String type) {
		return type == null ? null : s_extensions.get(type);
	}

	/**
	 * @return the settings saved in the config by {@link ProxyExtension.ProxyDefinition#saveState},
	 *         read by the extension that the config names (the HTTP one when it names none)
	 */
	public static ProxyExtension.ProxyDefinition restore(final Config config) {
		ProxyExtension extension = getExtension(config.getString(TYPE, null));
		if (extension == null) {
			extension = K8S_HTTP;
		}
		final ProxyExtension.ProxyDefinition definition = extension.createDefinition();
		definition.restoreState(config);
		return definition;
	}
}

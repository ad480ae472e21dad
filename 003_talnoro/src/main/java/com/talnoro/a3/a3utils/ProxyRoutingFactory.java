package com.talnoro.a3.a3utils;

import java.util.ArrayList;
import java.util.List;

import com.talnoro.a3.a3core.ProxyRoutingRuleFactory;
import com.talnoro.a3.a3core.ProxyRoutingRuleTransportContributor;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;

/**
 * Finds how the traffic of a stub's transport is routed: the routing factories and contributors
 * that the A3 plug-ins contribute under the name of the transport's template.
 */
public final class ProxyRoutingFactory {

	private ProxyRoutingFactory() {
	}

	/** @return the factory of the routers of the transport, or null when its template has none */
	public static ProxyRoutingRuleFactory getProxyRoutingRuleFactory(final Transport transport) {
		final List<ProxyRoutingRuleFactory> factories = forTransport(ProxyRoutingRuleFactory.class, transport);
		return factories.isEmpty() ? null : factories.get(0);
	}

	/** @return the contributors of the routing rules of the transport; empty when its template has none */
	public static List<ProxyRoutingRuleTransportContributor> getProxyRoutingContributors(final Transport transport) {
		return forTransport(ProxyRoutingRuleTransportContributor.class, transport);
	}

	private static <T> List<T> forTransport(final Class<T> extensionPoint, final Transport transport) {
		final List<T> ret = new ArrayList<>();
		if (transport == null) {
			return ret;
		}
		for (final ServiceReference<T> reference : ServiceRegistry.getServiceReferences(extensionPoint)) {
			if (reference.getUniqueIdentifier().equals(transport.getType())) {
				final T service = reference.getService();
				if (service != null) {
					ret.add(service);
				}
			}
		}
		return ret;
	}
}

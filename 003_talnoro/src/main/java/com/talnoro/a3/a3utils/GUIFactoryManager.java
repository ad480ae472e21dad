package com.talnoro.a3.a3utils;

import java.util.Arrays;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;

/**
 * Finds the factory of the panes of a transport template among those the A3 plug-ins contribute.
 */
public final class GUIFactoryManager {

	private GUIFactoryManager() {
	}

	/** @return the factory that supports the template, or null */
	public static A3GUIFactory getA3GUIFactory(final String templateName) {
		for (final ServiceReference<A3GUIFactory> reference : ServiceRegistry.getServiceReferences(A3GUIFactory.EXTENSION_POINT_ID)) {
			final A3GUIFactory factory = reference.getService();
			if (factory != null && Arrays.asList(factory.getSupportedTemplateTypes()).contains(templateName)) {
				return factory;
			}
		}
		return null;
	}
}

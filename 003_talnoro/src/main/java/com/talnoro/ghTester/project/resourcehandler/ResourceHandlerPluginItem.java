/*
 * Wraps a set of resource type names and a resource handler behind one abstract pair of methods,
 * with two factory variants. One variant reads both from a plug-in configuration element on every
 * call. The other returns fixed values that are given up front.
 */
package com.talnoro.ghTester.project.resourcehandler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

abstract class ResourceHandlerPluginItem {

	/**
	 * Each getResourceTypes call re-reads the element's resourceType children, and each
	 * createResourceHandler call instantiates a new handler from the element's handler attribute.
	 */
	static ResourceHandlerPluginItem of(final IConfigurationElement element) {
		return new ResourceHandlerPluginItem() {
			@Override
			public Set<String> getResourceTypes() {
				return getTypes(element);
			}

			@Override
			public ResourceHandler createResourceHandler() throws CoreException {
				return getHandler(element);
			}
		};
	}

	/**
	 * Hands back the given set and handler as they are, so every createResourceHandler call yields
	 * the same handler instance.
	 */
	static ResourceHandlerPluginItem of(final Set<String> types, final ResourceHandler handler) {
		return new ResourceHandlerPluginItem() {
			@Override
			public Set<String> getResourceTypes() {
				return types;
			}

			@Override
			public ResourceHandler createResourceHandler() throws CoreException {
				return handler;
			}
		};
	}

	/**
	 * @return the configured resource handler
	 */
	private static ResourceHandler getHandler(IConfigurationElement element) throws CoreException {
		// The cast throws ClassCastException if the class named by the handler attribute is not a
		// ResourceHandler.
		return (ResourceHandler) element.createExecutableExtension("handler");
	}

	/**
	 * @return the resource types that the given element can handle
	 */
	private static Set<String> getTypes(IConfigurationElement element) {
		IConfigurationElement[] resourceTypes = element.getChildren("resourceType");
		if (resourceTypes.length == 0) {
			return Collections.emptySet();
		}

		Set<String> types = new HashSet<String>(resourceTypes.length);
		for (int i = 0; i < resourceTypes.length; i++) {
			// Repeated values collapse: three children with values a, a and b give a two-element
			// set.
			types.add(resourceTypes[i].getAttribute("value"));
		}

		// The caller gets a read-only view, so adding a type throws UnsupportedOperationException.
		return Collections.unmodifiableSet(types);
	}

	public abstract Set<String> getResourceTypes();

	public abstract ResourceHandler createResourceHandler() throws CoreException;
}

package com.talnoro.a3.plugins;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The A3 service registry. The A3 plug-ins are the contributions to the extension point
 * {@value #EXTENSION_POINT_ID}: a {@code plugin} element names an {@link A3Plugin} class, a
 * {@code provider} element an {@link A3PluginExtensionItemProvider} that builds further plug-ins.
 * They are read on first use; each plug-in is started, and each of its extensions is registered
 * under its extension point class. Readers look the extensions up by that class, or listen for
 * them.
 */
public final class ServiceRegistry {

	/** The Eclipse extension point that lists the A3 plug-ins. */
	public static final String EXTENSION_POINT_ID = "com.talnoro.a3.plugins";

	/**
	 * Called once for each extension of its extension point: for those already registered when it
	 * is added, and for each one registered later.
	 *
	 * @param <T> the extension point
	 */
	public abstract static class ServiceListener<T> {
		private final Class<T> m_extensionPoint;

		public ServiceListener(final Class<T> extensionPoint) {
			m_extensionPoint = extensionPoint;
		}

		public Class<T> getExtensionPoint() {
			return m_extensionPoint;
		}

		public abstract void callback(ServiceReference<T> reference);
	}

	private static final Logger LOG = Logger.getLogger(ServiceRegistry.class.getName());
	private static final List<A3Plugin> s_plugins = new ArrayList<>();
	private static final List<ServiceReference<?>> s_references = new ArrayList<>();
	private static final List<ServiceListener<?>> s_listeners = new ArrayList<>();
	private static boolean s_loaded;

	private ServiceRegistry() {
	}

	/** @return the extensions registered under the extension point, in the order of registration */
	@SuppressWarnings("unchecked")
	public static <T> List<ServiceReference<T>> getServiceReferences(final Class<T> extensionPoint) {
		load();
		final List<ServiceReference<T>> result = new ArrayList<>();
		synchronized (ServiceRegistry.class) {
			for (final ServiceReference<?> reference : s_references) {
				if (reference.getExtensionPoint() == extensionPoint) {
					result.add((ServiceReference<T>) reference);
				}
			}
		}
		return result;
	}

	/** Adds the listener, and calls it back for each extension of its point registered so far. */
	public static <T> void registerServiceListener(final ServiceListener<T> listener) {
		load();
		final List<ServiceReference<T>> existing;
		synchronized (ServiceRegistry.class) {
			s_listeners.add(listener);
			existing = getServiceReferences(listener.getExtensionPoint());
		}
		for (final ServiceReference<T> reference : existing) {
			listener.callback(reference);
		}
	}

	/** Creates the plug-in of the item, starts it and registers its extensions. */
	public static void registerExtensions(final A3PluginExtensionItem item) {
		final A3Plugin plugin;
		try {
			plugin = item.getPluginInstance();
			plugin.startup();
		} catch (final Exception | LinkageError e) {
			LOG.log(Level.WARNING, "Unable to start the A3 plug-in " + item.getName(), e);
			return;
		}
		register(plugin);
	}

	/** @return the plug-ins started so far */
	public static List<A3Plugin> getPlugins() {
		load();
		synchronized (ServiceRegistry.class) {
			return new ArrayList<>(s_plugins);
		}
	}

	/** Shuts every plug-in down and forgets them, their extensions and the listeners. */
	public static void shutdown() {
		final List<A3Plugin> plugins;
		synchronized (ServiceRegistry.class) {
			plugins = new ArrayList<>(s_plugins);
			s_plugins.clear();
			s_references.clear();
			s_listeners.clear();
			s_loaded = false;
		}
		for (final A3Plugin plugin : plugins) {
			try {
				plugin.shutdown();
			} catch (final Exception e) {
				LOG.log(Level.WARNING, "Unable to shut the A3 plug-in " + plugin.getUniqueIdentifier() + " down", e);
			}
		}
	}

	private static void register(final A3Plugin plugin) {
		final List<ServiceReference<?>> added = new ArrayList<>();
		final List<ServiceListener<?>> listeners;
		synchronized (ServiceRegistry.class) {
			s_plugins.add(plugin);
			for (final A3Extension extension : plugin.getExtensions()) {
				final ServiceReference<?> reference = new ServiceReference<>(plugin, extension);
				s_references.add(reference);
				added.add(reference);
			}
			listeners = new ArrayList<>(s_listeners);
		}
		for (final ServiceReference<?> reference : added) {
			for (final ServiceListener<?> listener : listeners) {
				notify(listener, reference);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> void notify(final ServiceListener<T> listener, final ServiceReference<?> reference) {
		if (listener.getExtensionPoint() == reference.getExtensionPoint()) {
			listener.callback((ServiceReference<T>) reference);
		}
	}

	/** Reads the contributions to {@value #EXTENSION_POINT_ID} once. */
	private static void load() {
		synchronized (ServiceRegistry.class) {
			if (s_loaded) {
				return;
			}
			s_loaded = true;
		}
		final List<A3PluginExtensionItem> items = new ArrayList<>();
		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		final IConfigurationElement[] elements = registry == null ? new IConfigurationElement[0] : registry.getConfigurationElementsFor(EXTENSION_POINT_ID);
		for (final IConfigurationElement element : elements) {
			if ("provider".equals(element.getName())) {
				try {
					items.addAll(((A3PluginExtensionItemProvider) element.createExecutableExtension("class")).get());
				} catch (final CoreException | RuntimeException | LinkageError e) {
					LOG.log(Level.WARNING, "Unable to read the A3 plug-in provider " + element.getAttribute("class"), e);
				}
			} else {
				items.add(new ConfigurationElementItem(element));
			}
		}
		for (final A3PluginExtensionItem item : items) {
			registerExtensions(item);
		}
	}

	/** A {@code plugin} element of the extension point. */
	private static final class ConfigurationElementItem implements A3PluginExtensionItem {
		private final IConfigurationElement m_element;

		ConfigurationElementItem(final IConfigurationElement element) {
			m_element = element;
		}

		@Override
		public String getName() {
			final String name = m_element.getAttribute("name");
			return name != null ? name : m_element.getAttribute("class");
		}

		@Override
		public A3Plugin getPluginInstance() throws CoreException {
			return (A3Plugin) m_element.createExecutableExtension("class");
		}
	}
}

package com.talnoro.schema;

import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The schema provider of the open project, which every part of the program shares. The schema
 * sources and schema types of the program itself, those the A3 plug-ins contribute included, are
 * registered here once and added to every provider created.
 */
public final class StaticSchemaProvider {

	private static SchemaProviderFactory s_factory = DefaultSchemaProvider::new;
	private static SchemaProvider s_provider;
	private static URI s_relativeURI;
	private static String s_projectName;
	private static final List<SchemaSource> s_registeredSources = new ArrayList<SchemaSource>();
	private static final List<SchemaTypePlugin> s_registeredTypePlugins = new ArrayList<SchemaTypePlugin>();
	private static final Logger LOG = Logger.getLogger(StaticSchemaProvider.class.getName());
	private static final Set<ServiceReference<?>> s_registeredReferences = Collections.newSetFromMap(new IdentityHashMap<>());

	private StaticSchemaProvider() {
	}

	/**
	 * @return the shared provider, created by the factory on first use, with the schema types and
	 *         sources that the A3 plug-ins contribute
	 */
	public static SchemaProvider getSchemaProvider() {
		registerPluginContributions();
		return provider();
	}

	private static synchronized SchemaProvider provider() {
		if (s_provider == null) {
			s_provider = s_factory.create();
			for (final SchemaTypePlugin plugin : s_registeredTypePlugins) {
				s_provider.addSchemaTypePlugin(plugin);
			}
			for (final SchemaSource source : s_registeredSources) {
				s_provider.addSource(source);
			}
		}
		return s_provider;
	}

	/** Registers each schema type and source of the A3 plug-ins started since the last call. */
	private static void registerPluginContributions() {
		register(SchemaTypePlugin.EXTENSION_POINT_ID, StaticSchemaProvider::registerSchemaTypePlugin);
		register(SchemaSource.EXTENSION_POINT_ID, StaticSchemaProvider::registerSchemaSource);
	}

	private static <T> void register(final Class<T> extensionPoint, final Consumer<T> registration) {
		for (final ServiceReference<T> reference : ServiceRegistry.getServiceReferences(extensionPoint)) {
			synchronized (StaticSchemaProvider.class) {
				if (!s_registeredReferences.add(reference)) {
					continue;
				}
			}
			try {
				registration.accept(reference.getService());
			} catch (final RuntimeException | LinkageError e) {
				LOG.log(Level.WARNING, "Unable to register " + reference, e);
			}
		}
	}

	/** Adds a schema type of the program to the shared provider, now and once it is created. */
	private static synchronized void registerSchemaTypePlugin(final SchemaTypePlugin plugin) {
		s_registeredTypePlugins.removeIf(p -> p.getSchemaType().equals(plugin.getSchemaType()));
		s_registeredTypePlugins.add(plugin);
		if (s_provider != null) {
			s_provider.addSchemaTypePlugin(plugin);
		}
	}

	/** Sets what creates the shared provider; a provider already created is replaced. */
	public static synchronized void setSchemaProviderFactory(final SchemaProviderFactory factory) {
		s_factory = factory;
		s_provider = null;
	}

	/** Adds a source of the program itself to the shared provider, now and once it is created. */
	public static synchronized void registerSchemaSource(final SchemaSource source) {
		s_registeredSources.removeIf(s -> s.getID().equals(source.getID()));
		s_registeredSources.add(source);
		if (s_provider != null) {
			s_provider.addSource(source);
		}
	}

	/** Makes the message schema, which names the schema types of a formatter's messages, known. */
	public static void registerMessageSchema(final MessageSchema messageSchema) {
		MessageFormatterManager.registerMessageSchema(messageSchema);
	}

	/** @return the URI that relative schema locations are resolved against: the project's root */
	public static synchronized URI getRelativeURI() {
		return s_relativeURI;
	}

	public static synchronized void setRelativeURI(final URI relativeURI) {
		s_relativeURI = relativeURI;
	}

	public static synchronized String getProjectName() {
		return s_projectName;
	}

	public static synchronized void setProjectName(final String projectName) {
		s_projectName = projectName;
	}

	/** Builds the source's schema again, warnings going to the handler. */
	public static Schema rebuildSchemaSource(final SchemaProvider provider, final String sourceID,
			final SchemaWarningHandler handler) {
		if (provider instanceof DefaultSchemaProvider) {
			return ((DefaultSchemaProvider) provider).rebuild(sourceID, handler);
		}
		final SchemaSource source = provider.getSource(sourceID);
		if (source == null) {
			return null;
		}
		source.setStale();
		return provider.getSchema(sourceID, handler);
	}
}

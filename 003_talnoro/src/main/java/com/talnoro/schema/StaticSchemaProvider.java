package com.talnoro.schema;

import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The schema provider of the open project, which every part of the program shares. The schema
 * sources of the program itself are registered here once and added to every provider created.
 */
public final class StaticSchemaProvider {

	private static SchemaProviderFactory s_factory = DefaultSchemaProvider::new;
	private static SchemaProvider s_provider;
	private static URI s_relativeURI;
	private static String s_projectName;
	private static final List<SchemaSource> s_registeredSources = new ArrayList<SchemaSource>();

	private StaticSchemaProvider() {
	}

	/** @return the shared provider, created by the factory on first use */
	public static synchronized SchemaProvider getSchemaProvider() {
		if (s_provider == null) {
			s_provider = s_factory.create();
			for (final SchemaSource source : s_registeredSources) {
				s_provider.addSource(source);
			}
		}
		return s_provider;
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

/*
 * Binds one schema type to the creation of its sources and to the panel that edits their config.
 * The two-argument create and the five-argument panel overloads delegate to the proxy-aware ones
 * with a null proxy. A subclass therefore implements the three-argument create, and overrides the
 * six-argument panel method to change the panel.
 */
package com.talnoro.schema.factory.swing;

import com.talnoro.a3.a3utils.schema.SchemaSourceTemplate;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.URISchemaSource;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;

/**
 * Creates the schema sources of one schema type from their config, and the panel that edits that
 * config.
 */
public abstract class SchemaSourceFactory extends SchemaSourceTemplate {

	private final SchemaType m_schemaType;

	protected SchemaSourceFactory(final SchemaType schemaType) {
		m_schemaType = schemaType;
	}

	public SchemaType getSchemaType() {
		return m_schemaType;
	}

	@Override
	public SchemaType getSourceType() {
		// Reports the same type as getSchemaType.
		return m_schemaType;
	}

	/** @param config the source's config, with its "id" and "displayname" */
	public abstract SchemaSource create(Config config, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition);

	@Override
	public SchemaSource create(final Config config, final IdentityProvider identityProvider) {
		// Sources created without proxy details get a null proxy definition.
		return create(config, identityProvider, null);
	}

	/** @return the location that the config names, or null */
	@Override
	public String getShortSelfDescribingString(final Config config) {
		// The short description is the raw location text from the config's "uri", not a resolved
		// URI.
		return config.getString(URISchemaSource.LOCATION, null);
	}

	public SchemaSourcePanel getSchemaSourcePanel(final TagSupport tagSupport, final MRUHistorySource history, final String identityLabel,
			final Component identityEditingComponent, final SchemaSourceLocationRenderer renderer,
			final ProxyExtension.ProxySettingsPanel proxyPanel) {
		// The history source is not passed on here; the panel receives the schema type's text as
		// its type.
		return new SchemaSourcePanel(tagSupport, m_schemaType.text(), identityLabel, identityEditingComponent, renderer, proxyPanel);
	}

	@Override
	public SchemaSourcePanel getSchemaSourcePanel(final TagSupport tagSupport, final MRUHistorySource history, final String identityLabel,
			final Component identityEditingComponent, final SchemaSourceLocationRenderer renderer) {
		// No proxy panel is given, so the panel shows only location and identity.
		return getSchemaSourcePanel(tagSupport, history, identityLabel, identityEditingComponent, renderer, null);
	}
}

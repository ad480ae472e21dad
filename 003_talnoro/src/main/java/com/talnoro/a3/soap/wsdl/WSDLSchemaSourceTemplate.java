package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.schemaCollection.gui.uriSelector.SchemaSelector;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.factory.swing.ExternalSchemaSourceFactory;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

/** Creates the sources of the WSDL resources of a project, and the panel that edits their location. */
public class WSDLSchemaSourceTemplate extends ExternalSchemaSourceFactory {

	public WSDLSchemaSourceTemplate() {
		super(WSDLSchemaSource.WSDL_SCHEMA, Arrays.asList("wsdl", "wsdl2"));
	}

	@Override
	public SchemaSource create(final Config config, final IdentityProvider identityProvider,
			final ProxyExtension.ProxyDefinition proxyDefinition) {
		// Not wrapped in a caching source: callers find WSDL sources by their class.
		return new WSDLSchemaSource(config, identityProvider, proxyDefinition);
	}

	@Override
	public SchemaSourcePanel getSchemaSourcePanel(final TagSupport tagSupport, final MRUHistorySource history,
			final String identityLabel, final Component identityEditingComponent, final SchemaSourceLocationRenderer renderer,
			final ProxyExtension.ProxySettingsPanel proxyPanel) {
		return new WSDLSchemaSourcePanel(tagSupport, getSchemaType().text(), identityLabel, identityEditingComponent, renderer,
				proxyPanel);
	}

	/**
	 * @return the dialog in which the user chooses where a WSDL is read from, starting from the
	 *         location of the config
	 */
	public SchemaSelector createSchemaSelector(final Component owner, final Config config, final TagSupport tagSupport,
			final MRUHistorySource history, final String identityLabel, final Component identityEditingComponent) {
		return new SchemaSelector(owner, getSchemaType().getDisplayName(), config, tagSupport, new ArrayList<String>(getExtensions()),
				identityLabel, identityEditingComponent);
	}
}

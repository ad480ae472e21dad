package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.schema.schemaCollection.gui.uriSelector.ISchemaSelectorExtension;
import com.talnoro.tags.TagSupport;

import java.awt.Component;

/** Edits the location of a WSDL source; a registry of the project may offer its WSDLs to pick from. */
public class WSDLSchemaSourcePanel extends SchemaSourcePanel {

	private ISchemaSelectorExtension m_schemaSelectorExtension;

	public WSDLSchemaSourcePanel(final TagSupport tagSupport, final String type, final String identityLabel,
			final Component identityComponent, final SchemaSourceLocationRenderer renderer,
			final ProxyExtension.ProxySettingsPanel proxyPanel) {
		super(tagSupport, type, identityLabel, identityComponent, renderer, proxyPanel);
	}

	/** @param extension the registry that the location may be picked from, or null for none */
	public void setSchemaSelectorExtension(final ISchemaSelectorExtension extension) {
		m_schemaSelectorExtension = extension;
	}

	public ISchemaSelectorExtension getSchemaSelectorExtension() {
		return m_schemaSelectorExtension;
	}
}

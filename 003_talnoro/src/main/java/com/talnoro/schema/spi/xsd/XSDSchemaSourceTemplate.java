/*
 * Makes the schema sources of the .xsd resources of a project: each config becomes an
 * XSDSchemaSource for the XML schema type, wrapped in a CachingSchemaSource.
 */
package com.talnoro.schema.spi.xsd;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.factory.swing.ExternalSchemaSourceFactory;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;

import java.util.Collections;

/** Creates the sources of the XML Schema (.xsd) resources of a project. */
public class XSDSchemaSourceTemplate extends ExternalSchemaSourceFactory {

	public XSDSchemaSourceTemplate() {
		// Only the extension "xsd" is offered.
		super(XMLSchemaSourceConstants.XML_SCHEMA_TYPE, Collections.singleton("xsd"));
	}

	@Override
	public SchemaSource create(final Config config, final IdentityProvider identityProvider,
			final ProxyExtension.ProxyDefinition proxyDefinition) {
		// Each call makes a new source and a new wrapper around it.
		return new CachingSchemaSource(new XSDSchemaSource(config, identityProvider));
	}
}

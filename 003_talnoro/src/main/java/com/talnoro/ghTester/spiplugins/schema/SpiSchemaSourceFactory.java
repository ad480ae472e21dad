/*
 * Schema source factory for one SPI provider. create returns a URI schema source wrapped in a
 * CachingSchemaSource, and that source's build step delegates to the provider's URISchemaProvider
 * before copying the result into the schema. The factory holds the provider and its builder,
 * shared by every source it creates, and builds its settings panel without a proxy panel.
 */
package com.talnoro.ghTester.spiplugins.schema;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.SpiSchemaSource;
import com.talnoro.schema.URISchemaSource;
import com.talnoro.schema.factory.SchemaSourceLocationRenderer;
import com.talnoro.schema.factory.swing.ExternalSchemaSourceFactory;
import com.talnoro.schema.factory.swing.SchemaSourcePanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;
import com.ibm.rational.rit.spi.schema.SchemaContext;
import com.ibm.rational.rit.spi.schema.uri.URISchemaProvider;

import java.awt.Component;
import java.net.URI;
import java.util.Collection;

class SpiSchemaSourceFactory extends ExternalSchemaSourceFactory {

	private final URISchemaProvider uriSchemaProvider;	
	private final SpiSchemaProvider.ISchemaProvider provider;
	SpiSchemaSourceFactory(SchemaType schemaType, Collection<String> extensions, URISchemaProvider uriSchemaProvider, SpiSchemaProvider.ISchemaProvider provider) {
		super(schemaType, extensions);
		this.uriSchemaProvider = uriSchemaProvider;
		this.provider = provider;
	}

	@Override
	public SchemaSource create(Config config, IdentityProvider identityProvider, ProxyExtension.ProxyDefinition proxyDefinition) {

		// Declared locally so each source reaches the enclosing factory's schema type, provider
		// and builder through SpiSchemaSourceFactory.this.
		class SPIURISchemaSource extends URISchemaSource implements SpiSchemaSource {

			SPIURISchemaSource(Config config, IdentityProvider identityProvider) {
				super(config, identityProvider, SpiSchemaSourceFactory.this.getSchemaType());
			}

			/**
			 * Reports the provider name from the configuration element that defined this factory's
			 * provider.
			 */
			public String getProviderName() {
				return SpiSchemaSourceFactory.this.provider.name();
			}

			/**
			 * The provider fills a fresh SchemaBuilderImpl from the URI and reports through a
			 * SpiSchemaLog tied to the schema, URI and warning handler; impl.build then writes the
			 * result into the schema, and is not reached when the provider throws.
			 */
			protected void build(Schema schema, URI uri, SchemaWarningHandler warningHandler) throws Exception {
				SchemaBuilderImpl impl = new SchemaBuilderImpl();
				SchemaContext context = new SpiSchemaLog(schema, uri, warningHandler);
				SpiSchemaSourceFactory.this.uriSchemaProvider.build(uri, impl, context);
				impl.build(schema);
			}
			
			@Override
			public boolean pushOnPerformanceTest() {
				return true;
			}
		}		
		// Each call yields a new source wrapped in a CachingSchemaSource.
		return new CachingSchemaSource(new SPIURISchemaSource(config, identityProvider));
	}

	@Override
	public SchemaSourcePanel getSchemaSourcePanel(TagSupport ts,
			MRUHistorySource source, String identityLabel,
			Component identityEditingComponent,
			SchemaSourceLocationRenderer renderer,
			ProxyExtension.ProxySettingsPanel proxyPanel) {
		// The inherited panel is built with null in place of the proxy panel argument.
		return super.getSchemaSourcePanel(ts, source, identityLabel, identityEditingComponent, renderer, null);
	}

}

/*
 * Makes a factory for .NET object schema resources, registered under DotNetObjectPlugin's schema
 * type and the .dll and .exe extensions. create wraps each new DotNetObjectSchemaSource in a
 * CachingSchemaSource.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.factory.swing.ExternalSchemaSourceFactory;

/** Creates the sources of the .NET object (.dll, .exe) schema resources of a project. */
public class DotNetObjectSchemaSourceTemplate extends ExternalSchemaSourceFactory {

	public DotNetObjectSchemaSourceTemplate() {
		super(DotNetObjectPlugin.DOTNET_SCHEMA_TYPE, DotNetObjectSchemaSource.EXTENSIONS);
	}

	@Override
	public SchemaSource create(final Config config, final IdentityProvider identityProvider,
			final ProxyExtension.ProxyDefinition proxyDefinition) {
		return new CachingSchemaSource(new DotNetObjectSchemaSource(config, identityProvider));
	}
}

/*
 * Makes a factory for Java object schema resources, registered under JavaObjectPlugin's schema
 * type and the .jar extension. create wraps each new JavaObjectSchemaSource in a
 * CachingSchemaSource.
 */
package com.talnoro.a3.javaobject;

import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.CachingSchemaSource;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.factory.swing.ExternalSchemaSourceFactory;

/** Creates the sources of the Java object (.jar) schema resources of a project. */
public class JavaObjectSchemaSourceTemplate extends ExternalSchemaSourceFactory {

	public JavaObjectSchemaSourceTemplate() {
		super(JavaObjectPlugin.JAVA_SCHEMA_TYPE, JavaObjectSchemaSource.RESOURCE_EXTENSIONS);
	}

	@Override
	public SchemaSource create(final Config config, final IdentityProvider identityProvider,
			final ProxyExtension.ProxyDefinition proxyDefinition) {
		return new CachingSchemaSource(new JavaObjectSchemaSource(config, identityProvider));
	}
}

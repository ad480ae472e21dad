package com.talnoro.schema;

import com.talnoro.schema.cache.StreamResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/** Opens a URI: a file or an entry of a jar as it stands, a network document from its stored copy. */
public class URIStreamResolver implements StreamResolver {

	@Override
	public InputStream open(final URI uri) throws IOException {
		return SchemaStore.isStored(uri) ? SchemaStore.getSchemaStore().open(uri) : uri.toURL().openStream();
	}
}

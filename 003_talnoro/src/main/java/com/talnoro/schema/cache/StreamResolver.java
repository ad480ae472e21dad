package com.talnoro.schema.cache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/** Opens what a schema and the documents that it includes or imports are read from. */
public interface StreamResolver {
	InputStream open(URI uri) throws IOException;
}

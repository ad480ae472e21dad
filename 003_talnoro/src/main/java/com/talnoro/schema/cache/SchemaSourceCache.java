package com.talnoro.schema.cache;

import com.talnoro.schema.SchemaWarningHandler;

/**
 * Copies of the documents that each schema source read, so that a schema can be built again when
 * its location cannot be reached.
 */
public interface SchemaSourceCache {

	/** Forgets the copies of a source. */
	void remove(String sourceId);

	/** @return a resolver that reads the source's copies, else opens and copies the documents */
	StreamResolver createResolver(String sourceId, StreamResolver streamResolver, SchemaWarningHandler handler);
}

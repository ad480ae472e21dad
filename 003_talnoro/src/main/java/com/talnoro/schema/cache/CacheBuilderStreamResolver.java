package com.talnoro.schema.cache;

/** A resolver that keeps a copy of everything it opens, and saves the copies into the cache. */
public interface CacheBuilderStreamResolver extends StreamResolver {
	void save();
}

package com.talnoro.schema.cache;

import com.talnoro.schema.SchemaWarningHandler;

/** The schema source cache of the open project. */
public final class SchemaSourceCacheManager {

	private static volatile SchemaSourceCache s_cache;

	private SchemaSourceCacheManager() {
	}

	/** @return the cache; one that keeps nothing until the project sets its own */
	public static SchemaSourceCache getCache() {
		final SchemaSourceCache cache = s_cache;
		return cache != null ? cache : NoCache.INSTANCE;
	}

	public static void setCache(final SchemaSourceCache cache) {
		s_cache = cache;
	}

	private enum NoCache implements SchemaSourceCache {
		INSTANCE;

		@Override
		public void remove(final String sourceId) {
		}

		@Override
		public StreamResolver createResolver(final String sourceId, final StreamResolver streamResolver, final SchemaWarningHandler handler) {
			return streamResolver;
		}
	}
}

package com.talnoro.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Gives the session store resolver of an environment; stubs in one environment share their sessions. */
public interface SharedTagDataStoreResolverFactory {

	SharedTagDataStoreResolver newInstance(String environmentName);

	/** Keeps one resolver, and so one set of sessions, per environment name, for the life of the program. */
	SharedTagDataStoreResolverFactory DEFAULT = new SharedTagDataStoreResolverFactory() {
		private final Map<String, SharedTagDataStoreResolver> m_resolvers = new ConcurrentHashMap<String, SharedTagDataStoreResolver>();

		@Override
		public SharedTagDataStoreResolver newInstance(final String environmentName) {
			return m_resolvers.computeIfAbsent(String.valueOf(environmentName), name -> {
				final Map<Map<String, Object>, TagDataStore> sessions = new ConcurrentHashMap<Map<String, Object>, TagDataStore>();
				return (key, local) -> sessions.putIfAbsent(new HashMap<String, Object>(key), local);
			});
		}
	};
}

package com.talnoro.tags;

import java.util.Map;

/** Finds the tag store shared by all stub invocations of one session. */
public interface SharedTagDataStoreResolver {

	/**
	 * The store of the session that the key tags name. The first invocation of a session gets null,
	 * and its local store becomes the session's store.
	 */
	TagDataStore getSharedStore(Map<String, Object> sessionKey, TagDataStore local);
}

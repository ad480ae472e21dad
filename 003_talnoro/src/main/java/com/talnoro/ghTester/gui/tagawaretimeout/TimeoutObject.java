package com.talnoro.ghTester.gui.tagawaretimeout;

import com.talnoro.tags.TagDataStore;

/** A timeout value, resolved against a tag data store when initialised. */
public interface TimeoutObject {

	/**
	 * Implementations report resolution failure as IllegalStateException; getTimeout is in
	 * milliseconds.
	 */
	void initialiseValue(TagDataStore tagDataStore) throws  IllegalStateException;
	Long getTimeout();
}

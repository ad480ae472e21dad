/*
 * Receives store change notices through a single callback method.
 */
package com.talnoro.tags;

public interface TagDataStoreListener {

	void tagDataChanged(TagDataStoreEvent event);
}

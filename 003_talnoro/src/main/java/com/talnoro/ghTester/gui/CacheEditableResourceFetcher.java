/*
 * Wraps another fetcher with an unbounded Guava loading cache keyed by item ID, so each ID is
 * loaded from the delegate once and then served from memory. Null IDs and null items return null
 * without using the cache.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ExecutionException;

public class CacheEditableResourceFetcher implements EditableResourceFetcher {
	private final LoadingCache<String, EditableResource> cache;
	
	public CacheEditableResourceFetcher(final EditableResourceFetcher delegate) {
		// No size limit or expiry is set, so entries stay for the life of this object.
		this.cache = CacheBuilder.newBuilder().build(new CacheLoader<String, EditableResource>() {
			@Override
			public EditableResource load(String key) {
				return delegate.fetch(key);
			}
		});
	}
	
	@Override
	public EditableResource fetch(final String itemId) {
		if (itemId == null) {
			return null;
		}
		
		try {
			return this.cache.get(itemId);
		} catch (ExecutionException e) {
			// Unwraps the loader's failure and rethrows its cause, wrapping it in a
			// RuntimeException when it is a checked exception.
			throw Throwables.propagate(e.getCause());
		}
	}

	@Override
	public EditableResource fetch(IApplicationItem applicationItem) {
		// Goes through the ID overload, so both overloads share one cache.
		return applicationItem == null ? null : fetch(applicationItem.getID());
	}
}

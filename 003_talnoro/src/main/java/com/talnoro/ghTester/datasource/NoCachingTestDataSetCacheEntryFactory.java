/*
 * Factory base for data sources that are never shared or cached.
 */
package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.datasource.cache.DataSourceCache;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class NoCachingTestDataSetCacheEntryFactory implements TransformedDataSourceFactory {

	@Override
	public final TransformedDataSource newInstance(IProgressMonitor monitor, boolean shared) throws DataSourceException {
		if (shared) {
			// Sharing would need a cache, which this factory never provides.
			throw new IllegalArgumentException();
		}
		
		return newInstance(monitor);
	}
	
	protected abstract TransformedDataSource newInstance(IProgressMonitor monitor) throws DataSourceException;

	@Override
	public Object getTagBasedKeys() {
		// Tag-based keys apply only to cached entries, so asking for them here is an error.
		throw new IllegalStateException();
	}
	
	@Override
	public DataSourceCache getCache() {
		return DataSourceCache.NONE;
	}

}

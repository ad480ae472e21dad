package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.datasource.cache.DataSourceCache;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates {@link TransformedDataSource} instances and gives access to the
 * cache used for them.
 */
public interface TransformedDataSourceFactory {
	
	DataSourceCache getCache();

	/**
	 * HSqlDbTestDataSetCache copies the data set only when initialDataSource is true;
	 * DataSourceCache.NONE always passes false.
	 */
	TransformedDataSource newInstance(IProgressMonitor monitor, boolean initialDataSource) throws DataSourceException;
	
	Object getTagBasedKeys();
}

package com.talnoro.ghTester.datasource.cache;

import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TransformedDataSourceFactory;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Holds data sources created through a {@link TransformedDataSourceFactory}
 * so that they can be looked up again by key.
 */
public interface DataSourceCache {

    /**
     * This is a null implementation that just creates data sources upon request.
     */
    DataSourceCache NONE = new DataSourceCache() {
        // Holds nothing, so close and expire have nothing to release or forget.
        @Override
        public void close() {
        }

        @Override
        public void expire(String dataSourceCreationKey) {
        }

        // Builds a fresh data source on every call. It passes false for initialDataSource, so
        // decorating factories skip their initial copy. It returns only the view, dropping any
        // stale evaluator.
        @Override
        public DataSource get(String dataSourceCreationKey, IProgressMonitor monitor, TransformedDataSourceFactory creator) throws DataSourceException {
            return creator.newInstance(monitor, false).getView();
        }
    };
    
    /**
     * Get a data source for the given key. The implementation should attempt to return an already cached
     * data source and if not available, to then use the creator to get one.
     */
    DataSource get(String dataSourceCreationKey, IProgressMonitor monitor, TransformedDataSourceFactory creator) throws DataSourceException;
    
    /**
     * Marks the data source for the given key as expired; it should not be returned in future get() requests.
     */
    void expire(String dataSourceCreationKey);
    
    /**
     * Closing this cache implies closing all extant data sources
     */
    void close();

}

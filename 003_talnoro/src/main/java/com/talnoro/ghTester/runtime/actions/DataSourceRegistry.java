/*
 * Supplies test runs with data sources by resource id. get returns a data source built by the
 * given factory, expire drops whatever is held for one id, and close drops everything held.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.datasource.DataSetParseException;
import com.talnoro.ghTester.datasource.DataSource;
import com.talnoro.ghTester.datasource.MaterializedTestDataSetFactory;

import org.eclipse.core.runtime.IProgressMonitor;

public interface DataSourceRegistry {

    /**
     * Holds nothing: each get builds a fresh data set, so expire and close have nothing to
     * release.
     */
    static DataSourceRegistry NONE = new DataSourceRegistry() {

        @Override
        public void expire(String id) {
        }

        @Override
        public void close() {
        }

        @Override
        public DataSource get(String resourceId, IProgressMonitor monitor, MaterializedTestDataSetFactory factory) throws DataSetParseException {
            return factory.newInstance(monitor, false).getTestDataSet();
        }

    };

    void close();

    void expire(String id);

    DataSource get(String resourceId, IProgressMonitor monitor, MaterializedTestDataSetFactory factory) throws DataSetParseException;

}

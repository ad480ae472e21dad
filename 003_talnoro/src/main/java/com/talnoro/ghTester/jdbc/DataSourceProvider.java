package com.talnoro.ghTester.jdbc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Contains the set of data sources associated with a JDBC provider
 */
class DataSourceProvider {

    /** The list of data sources. */
    private Collection<UserDataSource> dataSources =
    new ArrayList<UserDataSource>();

    /**
     * Returns the data sources.
     *
     * @return an unmodifiable collection of data sources.
     */
    Collection<UserDataSource> getDataSources() {
       // Callers get a read-only view backed by the list, so later additions show through; add
       // only through addDataSource.
       return Collections.unmodifiableCollection(dataSources);
    }

    /**
     * Add a data source.
     *
     * @param source
     *           the data source to add
     */
    void addDataSource(UserDataSource source) {
       dataSources.add(source);
    }
}

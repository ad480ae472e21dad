package com.talnoro.ghTester.datasource;

import java.util.Map;

/**
 * Implemented to allow easy and efficient filtering of datasets...
 */
public interface PrefilteredTestDataSetFactory {

    /**
     * Creates a copy of the current dataset such that all rows match the predicate
     * @param columnPredicates the map from column key to value that is required
     * @param deferedMatchRegex regular expressions for matches that are deferred
     * @return a copy of the test data set that is filtered, or null if filtering is not possible
     */
    RandomAccessDataSource createPrefilteredCopy(Map<String, String> columnPredicates, String[] deferedMatchRegex);
}

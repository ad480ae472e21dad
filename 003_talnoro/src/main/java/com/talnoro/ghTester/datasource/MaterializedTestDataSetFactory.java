/*
 * Contract for producing a MaterializedTestDataSet under a progress monitor, optionally optimised,
 * with access to tag-based keys and a registry cache.
 */
package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.runtime.actions.DataSourceRegistry;

import org.eclipse.core.runtime.IProgressMonitor;

public interface MaterializedTestDataSetFactory {
	MaterializedTestDataSet newInstance(IProgressMonitor monitor, boolean isOptimisedTestDataSetNeeded) throws DataSetParseException;

	Object getTagBasedKeys();

	DataSourceRegistry getTestDataSetCache();
}

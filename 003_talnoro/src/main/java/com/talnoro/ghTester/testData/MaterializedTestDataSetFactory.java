/*
 * Contract for producing a MaterializedTestDataSet from a progress monitor and a force flag,
 * failing with DataSetParseException, plus access to tag-based keys and a data set registry.
 */
package com.talnoro.ghTester.testData;

import com.talnoro.ghTester.runtime.actions.TestDataSetRegistry;

import org.eclipse.core.runtime.IProgressMonitor;

public interface MaterializedTestDataSetFactory {
	MaterializedTestDataSet newInstance(IProgressMonitor monitor, boolean force) throws DataSetParseException;
	Object getTagBasedKeys();
    TestDataSetRegistry getTestDataSetCache();
}

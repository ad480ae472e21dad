package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.MaterializedTestDataSetFactory;
import com.talnoro.ghTester.testData.TestDataSet;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides a way to access test data sets that will be available for the life
 * of the parent test case.
 */
public interface TestDataSetRegistry {

	/**
	 * A registry that never caches results.
	 */
	public static final TestDataSetRegistry NONE = new TestDataSetRegistry() {
	
		// This registry holds nothing, so closing and expiring have nothing to release.
		@Override
		public void close() {
		}
	
	
		@Override
		public void expire(final String resourceId) {
		}
	
	
		@Override
		public TestDataSet get(
			final String resourceId,
			final IProgressMonitor progressMonitor,
			final MaterializedTestDataSetFactory factory)
				throws DataSetParseException {
			// Every call goes to the factory and resourceId is ignored, so nothing is shared
			// between calls for the same id.
			return factory.newInstance(progressMonitor, false).getTestDataSet();
		}
	
	};

	/**
	 * Obtain the test data set corresponding to the supplied {@code
	 * resourceId}.
	 * 
	 * @param resourceId
	 *            The test data set's resource id.
	 * @param progressMonitor
	 *            For showing progress and supporting cancellation.
	 * @return The test data set.
	 * @throws DataSetParseException
	 *             If a test data set could not be built.
	 */
	public TestDataSet get(String resourceId, IProgressMonitor progressMonitor, MaterializedTestDataSetFactory factory) throws DataSetParseException;


	/**
	 * Close the registry, destroying the contained test data sets.
	 */
	public void close();


	/**
	 * Remove the test data set for a particular resource.
	 * 
	 * @param resourceId
	 *            The test data set's resource id.
	 */
	public void expire(String resourceId);

}

package com.talnoro.ghTester.testData;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Cache of test data sets keyed by a sequence of ID strings. The same sequence, in the same order,
 * must be used to store and to read an entry.
 */
public interface TestDataCache {

    /**
     * The implementations here return null when nothing is cached under the ID.
     */
    Long getLastModified(String... id);

    TestDataSet getTestData(TestDataProperties properties, String... id);

    /**
     * Cache test data.
     *
     * @param testDataSet
     *            <p>
     *            The <code>TestDataSet</code> that will be cached.
     *            </p>
     * @param progressMonitor
     *            Enables the method to monitor progress of the caching process
     *            and <strong>must not</strong> be <code>null</code>.
     * @param lastModified
     *            <p>
     *            The last modified date for the test data. The cached test data
     *            should also have this last modified date.
     *            </p>
     * @param id
     *            <p>
     *            Uniquely identifies the test data in the test data repository
     *            handled by this cache.
     *            </p>
     * @throws InterruptedException
     *             <p>
     *             If the caching process is interrupted (for example, due
     *             to cancellation).
     *             </p>
     */
    void setTestData(RandomAccessTestDataSet testDataSet, IProgressMonitor progressMonitor, Long lastModified, String... id) throws InterruptedException;

    /**
     * Releases what the cache holds, such as temporary files.
     */
    void shutDown();
}

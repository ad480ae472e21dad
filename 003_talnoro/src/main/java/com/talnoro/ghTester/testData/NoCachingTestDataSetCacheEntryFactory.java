package com.talnoro.ghTester.testData;

import com.talnoro.ghTester.runtime.actions.TestDataSetRegistry;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A {@link MaterializedTestDataSetFactory} which does not provide
 * any caching.
 */
public abstract class NoCachingTestDataSetCacheEntryFactory implements MaterializedTestDataSetFactory {

    /**
     * {@inheritDoc}
     *
     * @throws IllegalArgumentException
     *             if <code>forCache == true</code> as this factory does not provide any form of
     *             caching.
     */
    @Override
    public final MaterializedTestDataSet newInstance(final IProgressMonitor monitor, final boolean forCache) throws DataSetParseException {
        // A request for a cache entry fails fast, because nothing built here is ever registered in
        // a cache.
        if (forCache == true) {
            throw new IllegalArgumentException();
        }

        // Forwards only non-cached requests to the subclass. The monitor is passed unchanged and
        // may be null.
        return newInstance(monitor);
    }

    /**
     * Provides a new non-cached {@link MaterializedTestDataSet}.
     *
     * @param monitor
     *            used when creating the data set. This can be <code>null</code>
     * @return the created {@link MaterializedTestDataSet}. It will never be
     *         <code>null</code>.
     * @throws DataSetParseException
     *             which should only be thrown when parsed data is invalid in some way. This is
     *             different to exceptions resulting from environmental factors such as file not
     *             found.
     */
    protected abstract MaterializedTestDataSet newInstance(IProgressMonitor monitor) throws DataSetParseException;

    /**
     * @throws IllegalStateException
     *             as this implementation does no caching.
     */
    @Override
    public Object getTagBasedKeys() {
        // With no caching there are no tag-based keys to report.
        throw new IllegalStateException();
    }

    /**
     * @return {@link TestDataSetRegistry#NONE} as this implementation does no caching.
     */
    @Override
    public TestDataSetRegistry getTestDataSetCache() {
        // TestDataDefinition.createTestDataSet still calls get on this registry, so NONE must be
        // returned rather than null.
        return TestDataSetRegistry.NONE;
    }
}

/*
 * Delegates every TestDataCache call to a wrapped cache. Its constructor registers a JVM shutdown
 * hook that calls shutDown, so the wrapped cache is shut down when the virtual machine exits. Each
 * decorator instance registers its own hook.
 */
package com.talnoro.ghTester.testData;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestDataCacheWithAutoShutdownDecorator implements TestDataCache {

    private final TestDataCache m_decoratedCache;

    public TestDataCacheWithAutoShutdownDecorator(final TestDataCache decoratedCache) {
        m_decoratedCache = decoratedCache;
        // The hook's thread holds a reference to this decorator, which keeps it and the wrapped
        // cache reachable until exit.
        Runtime.getRuntime().addShutdownHook(new Thread("Remove Cached TestDataSets") {
            @Override
            public void run() {
                shutDown();
            }
        });
    }

    @Override
    public Long getLastModified(final String... id) {
        return m_decoratedCache.getLastModified(id);
    }

    @Override
    public TestDataSet getTestData(final TestDataProperties properties, final String... id) {
        return m_decoratedCache.getTestData(properties, id);
    }

    @Override
    public void setTestData(
            final RandomAccessTestDataSet testDataSet, final IProgressMonitor progressMonitor, final Long lastModified, final String... id) throws InterruptedException {
        m_decoratedCache.setTestData(testDataSet, progressMonitor, lastModified, id);
    }

    @Override
    public void shutDown() {
        m_decoratedCache.shutDown();
    }
}

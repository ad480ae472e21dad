/*
 * Lets several callers share one loaded TestDataSet per id by counting references. getTestData
 * loads from the delegate on the first request and records each caller with a new session token.
 * It returns a wrapper whose close removes that token. When the last token goes, the underlying
 * set is closed and dropped from the map. Every map and token change is made while holding the
 * lock on m_testDataSets.
 */
package com.talnoro.ghTester.testData;

import com.talnoro.utils.PairValue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestDataCacheWithSharingDecorator implements TestDataCache {

    private final TestDataCache m_delegate;
    /**
     * Keyed by the id varargs as a list, so ("a","b") and ("b","a") are different entries. Each
     * value pairs the shared set with the tokens of its open wrappers.
     */
    private final Map<List<String>, PairValue<TestDataSet, ActiveReferences>> m_testDataSets;

    public TestDataCacheWithSharingDecorator(final TestDataCache decoratedCache) {
        m_testDataSets = new HashMap<>();
        m_delegate = decoratedCache;
    }

    @Override
    public Long getLastModified(final String... id) {
        return m_delegate.getLastModified(id);
    }

    @Override
    public TestDataSet getTestData(final TestDataProperties properties, final String... id) {
        TestDataSet testDataSet;
        // Arrays.asList gives value-based equals and hashCode, which a raw array would not, so it
        // can serve as a map key.
        final List<String> keys = Arrays.asList(id);
        final ActiveReferences refs;
        final Object sessionKey;
        synchronized (m_testDataSets) {
            final PairValue<TestDataSet, ActiveReferences> pair = m_testDataSets.get(keys);
            // A null pair covers both an id that was never loaded and one that setTestData reset.
            if (pair == null) {
                testDataSet = m_delegate.getTestData(properties, id);
                if (testDataSet == null) {
                    // Nothing is recorded when the delegate has no data, so the next request asks
                    // the delegate again.
                    return null;
                }
                refs = new ActiveReferences();
                m_testDataSets.put(keys, PairValue.of(testDataSet, refs));
            } else {
                testDataSet = pair.getFirst();
                refs = pair.getSecond();
            }
            // A new Object on each call keeps the tokens distinct even for the same caller. For
            // example, two calls followed by one close leave one token, and the shared set stays
            // open.
            refs.add(sessionKey = new Object());
        }

        final Runnable onClose = new Runnable() {
            @Override
            public void run() {
                synchronized (m_testDataSets) {
                    // Closing the same wrapper a second time finds no token, so remove returns
                    // false and the shared set is not closed again from that wrapper.
                    if (refs.remove(sessionKey)  &&  refs.isEmpty()) {
                        m_testDataSets.remove(keys);
                        testDataSet.close();
                    }
                }
            }
        };

        // Keeps random access available to callers when the shared set supports it.
        if (testDataSet instanceof RandomAccessTestDataSet) {
            return new ForwardingRandomAccessTestDataSet() {

                @Override
                protected RandomAccessTestDataSet delegate() {
                    return (RandomAccessTestDataSet) testDataSet;
                }

                @Override
                public void close() {
                    onClose.run();
                }
            };
        }

        return new ForwardingTestDataSet() {

            @Override
            protected TestDataSet delegate() {
                return testDataSet;
            }

            @Override
            public void close() {
                onClose.run();
            }
        };
    }

    @Override
    public void setTestData(
            final RandomAccessTestDataSet testDataSet, final IProgressMonitor progressMonitor, final Long lastModified, final String... id) throws InterruptedException {

        final List<String> keys = Arrays.asList(id);
        synchronized (m_testDataSets) {
            // Puts null rather than removing the entry, so the next getTestData misses and loads
            // the new data from the delegate.
            m_testDataSets.put(keys, null);
            // The delegate write runs under the same lock, so no getTestData can load between the
            // reset and the write.
            m_delegate.setTestData(testDataSet, progressMonitor, lastModified, id);
        }
    }

    @Override
    public void shutDown() {
        m_delegate.shutDown();
    }

    private static class ActiveReferences extends HashSet<Object> {}
}

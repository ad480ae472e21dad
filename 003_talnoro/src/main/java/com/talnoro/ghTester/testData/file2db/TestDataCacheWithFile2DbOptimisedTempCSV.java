/*
 * Keeps a temporary CSV copy of a data source for each key and rebuilds an HSQLDB-backed data set
 * from it on each read. Keys are string arrays turned into lists, so two calls with equal strings
 * in the same order reach the same entry. The map's own lock is held only around lookups and
 * updates; file creation, reads and deletion happen outside it. Each CSV's file time is set to the
 * source's modification time, so getLastModified can report it back to callers.
 */
package com.talnoro.ghTester.testData.file2db;

import com.talnoro.ghTester.testData.RandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataCache;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.ghTester.testData.TestDataSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestDataCacheWithFile2DbOptimisedTempCSV implements TestDataCache {

    /**
     * Maps each key list to its descriptor; when an entry is replaced, its old file is deleted.
     */
    private final Map<List<String>, CachedFile2DbInfo> m_cachedFile2DbInfo = new HashMap<List<String>, CachedFile2DbInfo>();

    @Override
    public void shutDown() {
        // Deletes each cached file; the entries themselves stay in the map.
        synchronized (m_cachedFile2DbInfo) {
            Collection<CachedFile2DbInfo> cachedTds = m_cachedFile2DbInfo.values();
            if (!cachedTds.isEmpty()) {
                Logger.getLogger(TestDataCacheWithFile2DbOptimisedTempCSV.class.getName()).log(Level.FINE, "Deleting cached CSV TestDataSets");
                for (CachedFile2DbInfo cachedTdsData : cachedTds) {
                    cachedTdsData.getFile().delete();
                }
            }
        }
    }

    @Override
    public Long getLastModified(String... key) {
        CachedFile2DbInfo cachedTds;
        synchronized (m_cachedFile2DbInfo) {
            cachedTds = m_cachedFile2DbInfo.get(Arrays.asList(key));
        }
        if (cachedTds == null) {
            return null;
        }

        // File.lastModified gives 0 when the file no longer exists, for instance after shutDown.
        return cachedTds.getFile().lastModified();
    }

    @Override
    public TestDataSet getTestData(TestDataProperties properties, String... key) {
        CachedFile2DbInfo cachedTds;
        synchronized (m_cachedFile2DbInfo) {
            cachedTds = m_cachedFile2DbInfo.get(Arrays.asList(key));
        }
        if (cachedTds == null) {
            return null;
        }
        // Builds a fresh connection and data set from the same file on each call.
        TestDataSet file2DbTestDataSetfromTransformedCsv = CacheCsvUtils.getFile2DbTestDataSetfromTransformedCsv(cachedTds,properties);
        
        return file2DbTestDataSetfromTransformedCsv;
    }

    @Override
    public void setTestData(RandomAccessTestDataSet data, IProgressMonitor monitor, Long lastModified, String... key) throws InterruptedException {
        // Without a modification time nothing is stored.
        if (lastModified == null) {
            return;
        }
        // Data sets of any other type are ignored and leave the cache unchanged.
        if (data instanceof File2DbTestDataSetForCaching) {
            CachedFile2DbInfo temp = CacheCsvUtils.transformToFile2DbOptimisedCsv(((File2DbTestDataSetForCaching) data).getReader(),
                                                                             ((File2DbTestDataSetForCaching) data).getFixedColumnCount(),
                                                                             ((File2DbTestDataSetForCaching) data).getParser(),
                                                                             ((File2DbTestDataSetForCaching) data).getColumnNames(),
                                                                             monitor);
            // The transformation returns null when the data could not be read or written
            if (temp == null) {
                return;
            }
            // This stamped source time is the value getLastModified returns later.
            temp.getFile().setLastModified(lastModified);
            CachedFile2DbInfo stale;
            synchronized (m_cachedFile2DbInfo) {
                // put returns the entry it replaced, and that entry's file is deleted after the
                // lock is released.
                stale = m_cachedFile2DbInfo.put(Arrays.asList(key), temp);
            }
            if (stale == null) {
                return;
            }
            stale.getFile().delete();
        }
    }
}

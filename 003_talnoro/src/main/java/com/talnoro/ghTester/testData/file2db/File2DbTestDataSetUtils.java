/*
 * Loads a project data file as a random-access data set through a process-wide cache that stores
 * each file as a temporary CSV loaded into HSQLDB. The file's modification time is exchanged with
 * the project through Holder objects: the cached version's time goes in and the current time is
 * read back out. When the project returns a stream, the header is parsed to learn the columns, and
 * a caching descriptor is built and stored. The data set is then served from the cache. Progress
 * and cancellation are checked through the monitor at each stage.
 */
package com.talnoro.ghTester.testData.file2db;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.RandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataCache;
import com.talnoro.ghTester.testData.TestDataCacheWithAutoShutdownDecorator;
import com.talnoro.ghTester.testData.TestDataCacheWithSharingDecorator;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.ghTester.testData.TestDataSet;
import com.talnoro.ghTester.testData.TestDataSetOptions;
import com.talnoro.ghTester.testData.simple.SimpleDataSourceParser;
import com.talnoro.ghTester.testData.util.FixedColumnCountFilter;
import com.talnoro.ghTester.testData.util.HeaderColumnFactory;
import com.talnoro.ghTester.testData.util.InMemoryTestDataSet;
import com.talnoro.lang.ThrowingProvider;
import com.talnoro.tags.TagNotFoundException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.ws.Holder;

import org.eclipse.core.runtime.IProgressMonitor;

public class File2DbTestDataSetUtils {

    /**
     * The decorators wrap outward in this order: the temp CSV store, then sharing, then auto
     * shutdown; every call goes to the outermost one.
     */
    private static final TestDataCache CACHE = new TestDataCacheWithAutoShutdownDecorator(new TestDataCacheWithSharingDecorator(new TestDataCacheWithFile2DbOptimisedTempCSV()));

    public static RandomAccessTestDataSet createFile2DbTestDataSet(final Project project,
                                                                   final TestDataSetOptions options,
                                                                   final String fileName,
                                                                   final String encoding,
                                                                   SimpleDataSourceParser sds,
                                                                   int columnCount,
                                                                   IProgressMonitor monitor, TestDataProperties properties)
                                                                                                                           throws TagNotFoundException,
                                                                                                                           IOException,
                                                                                                                           DataSetParseException,
                                                                                                                           InterruptedException {
        // Null when this file name has never been cached.
        Long lastModifiedValueOfCachedVersion = CACHE.getLastModified(fileName);
        Holder<Long> modifiedForColumns = new Holder<Long>(lastModifiedValueOfCachedVersion);
        monitor.subTask(GHMessages.File2DbTestDataSetUtils_gettingTestData);
        // The holder starts with the cached time and is read back after the call; a null value
        // afterwards is treated as the file being missing.
        InputStream is = project.getDataInputStream(fileName, options.getTagDataStore(), modifiedForColumns, null);
        if (monitor.isCanceled()) {
            throw new InterruptedException("Interrupted whilst getting the test data");
        }
        monitor.worked(1);
        if (modifiedForColumns.value == null) {
            throw new DataSetParseException("The file "+fileName+" does not exist");
        }
        // A null stream skips parsing and re-caching, and the existing cache entry is returned
        // below.
        if (is != null) {
            monitor.subTask(GHMessages.File2DbTestDataSetUtils_readingTestDataColumns);
            Reader reader = new BufferedReader(new InputStreamReader(is, encoding));
            InMemoryTestDataSet tds;
            try {
                tds = new InMemoryTestDataSet(new HeaderColumnFactory(),properties);
                FixedColumnCountFilter filter = new FixedColumnCountFilter(columnCount, tds);
                // This parse only fills tds so that its columns can be handed to the caching
                // descriptor; the cache reads the rows again when it transforms the file.
                sds.parse(reader, 25L,  filter, monitor);
            } finally {
                reader.close();
            }

            if (monitor.isCanceled()) {
                throw new InterruptedException("Interrupted whilst reading the test data columns");
            }
            monitor.worked(1);
            
            Holder<Long> modifiedForBody = new Holder<Long>(lastModifiedValueOfCachedVersion);
            // A second call with a fresh holder only collects the body's modification time. The
            // stream is closed at once, and that time is what the cache stamps on its CSV.
            project.getDataInputStream(fileName, options.getTagDataStore(), modifiedForBody, null).close();

            // The provider opens a new stream each time it is asked, so the cache reads the file
            // itself during the transform.
            TestDataSet data = new File2DbTestDataSetForCaching(new ThrowingProvider<Reader, IOException>() {
                @Override
                public Reader get() throws IOException {
                    InputStream is = project.getDataInputStream(fileName, options.getTagDataStore());
                    return new BufferedReader(new InputStreamReader(is, encoding));
                }
            }, sds, columnCount, tds.getColumns(), properties);
            monitor.subTask(GHMessages.File2DbTestDataSetUtils_cachingTestData);
            // The inner store skips storing when the time is null or the transform fails, and in
            // that case it keeps any earlier entry.
            CACHE.setTestData((RandomAccessTestDataSet) data, monitor, modifiedForBody.value, fileName);

            if (monitor.isCanceled()) {
                throw new InterruptedException("Interrupted whilst caching the test data");
            }
            monitor.worked(1);
        }
        // Builds the returned data set from the cache with the caller's properties, not from the
        // descriptor stored above.
        return (RandomAccessTestDataSet) CACHE.getTestData(properties, fileName);
    }

    /**
     * Shuts down the whole decorator chain; the inner store deletes its temporary CSV files.
     */
    public static void clearCache() {
        CACHE.shutDown();
    }
}

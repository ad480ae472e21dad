/*
 * Caches test data sets as gzip-compressed UTF-8 CSV temp files, one per id. setTestData writes
 * the rows to a temp file through toCSV, stamps it with the caller's last-modified time and swaps
 * it into m_files, deleting any file it replaces. getTestData reads the whole file back into a
 * CachedCSVTestDataSet, and getLastModified reports the file's timestamp. shutDown deletes each
 * file still in the map. The map has its own lock, while the file reading and writing in get and
 * set run outside it.
 */
package com.talnoro.ghTester.testData;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.ghTester.nls.GHMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class TestDataCacheWithTempCSV implements TestDataCache {

    private static final String CACHED_FILE_ENCODING = "UTF-8";

    private static Reader asReader(final File file) throws IOException {
        return new InputStreamReader(new GZIPInputStream(new FileInputStream(file)), CACHED_FILE_ENCODING);
    }

    private static String[] asStrings(final int row, final RandomAccessTestDataSet data) {
        final String[] strings = new String[data.getColumnCount()];
        for (int i = 0; i < strings.length; i ++) {
            // String.valueOf turns each cell into text, so a null cell becomes the text "null".
            strings[i] = String.valueOf(data.getValueAt(row, i));
        }
        return strings;
    }

    private static String[] asStrings(final List<String> columns) {
        return columns.toArray(new String[columns.size()]);
    }

    private static Writer asWriter(final File file) throws IOException, FileNotFoundException {
        return new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), CACHED_FILE_ENCODING);
    }

    /**
     * Holds all CSV rows in memory, with entry 0 as the header row and the data rows after it.
     */
    private static class CachedCSVTestDataSet extends AbstractRandomAccessTestDataSet {

        private final List<?> m_rows;

        public CachedCSVTestDataSet(final List<?> rows, final TestDataProperties properties) {
            super(properties);
            m_rows = rows;
        }

        @Override
        public List<String> getColumns() {
            if (m_rows.isEmpty()) {
                return Collections.emptyList();
            }
            return Arrays.asList((String[]) m_rows.get(0));
        }

        @Override
        public int getSize() {
            // Subtracts the header row. For example, a file with a header and 3 data rows reads as
            // 4 entries and reports size 3, and an empty file reports 0.
            return m_rows.isEmpty() ? 0 : m_rows.size() - 1;
        }

        @Override
        public Object getValueAt(final int row, final int column) {
            // Offset by one to skip the header, so data row 0 is list entry 1.
            return ((String[]) m_rows.get(row + 1))[column];
        }

        @Override
        public void close() {
            // Clears the row list, after which getSize is 0 and getColumns is empty.
            m_rows.clear();
        }
    }

    private static TestDataSet fromCSV(final File file, final TestDataProperties properties) {
        CSVReader csv = null;
        try {
            // Uses a comma separator and double-quote quoting, read through the gzip UTF-8 reader.
            csv = new CSVReader(asReader(file), ',', '"', '\0');
            final List<?> rows = csv.readAll();
            return new CachedCSVTestDataSet(rows, properties);

        } catch (final IOException e) {
            // An unreadable file is reported as a miss, the same as an unknown id.
            return null;

        } finally {
            if (csv != null) {
                try {
                    csv.close();

                } catch (final IOException e) {
                    // Consume on best-effort basis
                }
            }
        }
    }

    private static File toCSV(final RandomAccessTestDataSet data, final IProgressMonitor monitor) throws InterruptedException {
        CSVWriter csv = null;
        File file = null;
        try {

            // File.createTempFile creates a new file on each call, so the sets do not overwrite
            // one another.
            file = File.createTempFile("testDataSet_", ".csv.gz");
            Logger.getLogger(TestDataCacheWithTempCSV.class.getName()).log(Level.FINE, "Created temp file for TestDataSet: " + file.getAbsolutePath());
            csv = new CSVWriter(asWriter(file));

            // Writes the header first, matching CachedCSVTestDataSet's use of entry 0 as the
            // column names.
            csv.writeNext(asStrings(data.getColumns()));
            for (int i = 0; i < data.getSize(); i++) {
                monitor.subTask(MessageFormat.format(GHMessages.TestDataCacheWithTempCSV_analusingTestDataRow, i));
                // Checked once per row, after the sub-task label is set. Cancellation surfaces as
                // an InterruptedException from setTestData.
                if (monitor.isCanceled()) {
                    throw new InterruptedException("Caching cancelled");
                }
                csv.writeNext(asStrings(i, data));
                // Reports one work unit per data row, so a task begun with getSize units reaches
                // completion.
                monitor.worked(1);
            }
            return file;

        } catch (final IOException e) {
            // On an I/O failure the partly written file is removed and the caller gets null.
            if (file != null) {
                file.delete();
            }
            return null;

        } finally {
            if (csv != null) {
                try {
                    csv.close();

                } catch (final IOException e) {
                    // Consume on best-effort basis
                }
            }
        }
    }

    /**
     * Maps each id list to its current temp file. Lookups build the key with Arrays.asList(id) so
     * that keys compare by value.
     */
    private final Map<List<String>, File> m_files;

    public TestDataCacheWithTempCSV() {
        m_files = new HashMap<>();
    }

    @Override
    public void shutDown() {
        synchronized (m_files) {
            final Collection<File> files = m_files.values();
            if (!files.isEmpty()) {
                Logger.getLogger(TestDataCacheWithTempCSV.class.getName()).log(Level.FINE, "Deleting cached CSV TestDataSets");
                for (final File file : files) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public Long getLastModified(final String... id) {
        final File file;
        synchronized (m_files) {
            file = m_files.get(Arrays.asList(id));
        }
        if (file == null) {
            return null;
        }
        return file.lastModified();
    }

    @Override
    public TestDataSet getTestData(final TestDataProperties properties, final String... id) {
        final File file;
        synchronized (m_files) {
            file = m_files.get(Arrays.asList(id));
        }
        if (file == null) {
            return null;
        }
        return fromCSV(file, properties);
    }

    @Override
    public void setTestData(final RandomAccessTestDataSet testDataSet, final IProgressMonitor progressMonitor, final Long lastModified, final String... id) throws InterruptedException {

        // Without a timestamp nothing is written and any existing entry stays as it was.
        if (lastModified == null) {
            return;
        }

        final File temp = toCSV(testDataSet, progressMonitor);
        if (temp == null) {
            return;
        }
        // Makes getLastModified return the caller's timestamp instead of the time of the write.
        temp.setLastModified(lastModified);

        final File stale;
        synchronized (m_files) {
            // put returns the file previously cached for this id, or null if there was none.
            stale = m_files.put(Arrays.asList(id), temp);
        }
        if (stale == null) {
            return;
        }

        // The old file is deleted after the lock is released, once the map no longer points to it.
        stale.delete();
    }
}

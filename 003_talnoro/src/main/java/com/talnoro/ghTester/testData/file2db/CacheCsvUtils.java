/*
 * Converts a test data source into a temporary UTF-8 CSV file and later opens that file as an
 * HSQLDB-backed data set. transformToFile2DbOptimisedCsv streams rows from the parser through a
 * fixed-column-count filter into ModifiedTestDataWriter, which puts each row's number in front of
 * its values. It then returns a CachedFile2DbInfo that describes the file.
 * getFile2DbTestDataSetfromTransformedCsv takes that descriptor, registers the file as a
 * comma-separated table with the file-to-database builder and wraps the resulting connection. Both
 * methods log failures and return null instead of throwing.
 */
package com.talnoro.ghTester.testData.file2db;

import au.com.bytecode.opencsv.CSVWriter;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.RandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.ghTester.testData.simple.SimpleDataSourceParser;
import com.talnoro.ghTester.testData.util.FixedColumnCountFilter;
import com.talnoro.ghTester.testData.util.SimpleDataSourceHandler;
import com.talnoro.lang.ThrowingProvider;
import com.talnoro.utils.FileUtilities;
import com.greenhat.util.file2db.AbstractFile2DbBuilder;
import com.greenhat.util.file2db.File2DbBuilderFactory;
import com.greenhat.util.file2db.FileDetails;
import com.greenhat.util.file2db.HSqlDbFile2DbBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class CacheCsvUtils {

    /**
     * Copies the list into a new array sized to the list, because CSVWriter.writeNext takes a
     * String array.
     */
    private static String[] asStrings(List<String> columns) {
        return columns.toArray(new String[columns.size()]);
    }

    /**
     * Creates or truncates the file and encodes characters as UTF-8 whatever the platform default
     * is.
     */
    private static Writer asWriter(File file) throws IOException, FileNotFoundException {
        return new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    }

    /**
     * Describes the CSV to the builder as a table named by the descriptor, with the descriptor's
     * columns, no extra mappings, a comma separator and one key column whose name
     * AbstractFile2DbBuilder derives from the columns. Each call builds a new connection, so
     * callers get separate data sets over the same file. Returns null if the connection cannot be
     * built.
     */
    public static RandomAccessTestDataSet getFile2DbTestDataSetfromTransformedCsv(CachedFile2DbInfo tdsStorage, TestDataProperties properties) {

        String[] columns = new String[tdsStorage.getColumns().size()];
        tdsStorage.getColumns().toArray(columns);
        FileDetails fd = FileDetails.create(tdsStorage.getTableName(), 
                                            columns,
                                            new HashMap<String, String>(),
                                            ",",
                                            Collections.singletonList(AbstractFile2DbBuilder.getRowColumnName(columns)),
                                            tdsStorage.getFile());

        HSqlDbFile2DbBuilder b = File2DbBuilderFactory.createHSqlDbBuilder();
        b.addFileDetails(fd);
        b.setControlMvcc(false);
        Connection conn = null;
        try {
            conn = b.buildConnection();
            // The row count comes from the descriptor rather than from a query, so it must agree
            // with what the writer recorded.
            return new File2DbTestDataSet(tdsStorage.getTableName(), Arrays.asList(columns), conn, tdsStorage.getRowCount(), properties);
        } catch (SQLException e) {
            Logger.getLogger(CacheCsvUtils.class.getName()).log(Level.SEVERE, null, e);
            return null;
        }
    }

    /**
     * Any exception from fetching the reader, creating the temp file or parsing is logged, the
     * partial temp file is deleted and null is returned. The reader and writer are closed in every
     * case.
     */
    public static CachedFile2DbInfo transformToFile2DbOptimisedCsv(ThrowingProvider<Reader, ? extends Exception> fetch, int fixedColumnCount, SimpleDataSourceParser parser, List<String> columnNames, IProgressMonitor monitor) {
        ModifiedTestDataWriter dataWriter = null;
        File file = null;
        Reader reader = null;
        try {
            reader = fetch.get();
            // createTempFile inserts a unique string between prefix and suffix, so concurrent
            // transforms do not write to the same file.
            file = File.createTempFile("testDataSet_", ".csv");
            Logger.getLogger(CacheCsvUtils.class.getName()).log(Level.FINE, "Created temp file for TestDataSet: " + file.getAbsolutePath());
            monitor.subTask(GHMessages.CacheCsvUtils_creatingTempCachedDataFile);
            dataWriter = new ModifiedTestDataWriter(file, columnNames);
            FixedColumnCountFilter filter = new FixedColumnCountFilter(fixedColumnCount, dataWriter);
            // The filter sits between the parser and the writer, so rows reach the CSV only after
            // passing through it with the fixed column count.
            parser.parse(reader, -1L,  filter, monitor);
            monitor.worked(1);
            // The table name is the temp file's base name in upper case, for example
            // testDataSet_123.csv becomes TESTDATASET_123.
            String fileTableName = FileUtilities.getFilenameWithoutExtension(file.getName(), File.separator).toUpperCase();
            return new CachedFile2DbInfo(file, columnNames, dataWriter.getRowCount(), fileTableName);

        } catch (Exception e) {
            Logger.getLogger(CacheCsvUtils.class.getName()).log(Level.SEVERE, null, e);
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
            if (dataWriter != null) {
                // Closing flushes the CSV, and this finally block runs before the caller receives
                // the descriptor, so the file is complete by then.
                dataWriter.close();
            }
        }
    }

    /**
     * Parser handler that writes only row data; the header and unknown-column callbacks do
     * nothing, so the CSV has no header line.
     */
    private static class ModifiedTestDataWriter implements SimpleDataSourceHandler {
        CSVWriter csv = null;
        private int m_rowCount = 0;
        
        public ModifiedTestDataWriter(File file, List<String> columns) throws FileNotFoundException, IOException {
            csv = new CSVWriter(asWriter(file));
        }

        public int getRowCount() {
            return m_rowCount;
        }

        @Override
        public void columns(String[] columnData) throws DataSetParseException {
        }

        @Override
        public void rowData(int rowNumber, String[] rowData) throws DataSetParseException {
            // Copies into an ArrayList because the fixed-size Arrays.asList view cannot take an
            // insertion. The row number goes first, so row 3 with values a and b is written as
            // 3,a,b.
            List<String> asList = new ArrayList<>(Arrays.asList(rowData));
            asList.add(0, String.valueOf(rowNumber));
            csv.writeNext(asStrings(asList));
            // The count is the last row number plus one, so rows numbered 0 to 4 give 5.
            m_rowCount = rowNumber + 1;
        }

        @Override
        public void unknownColumns(int columnCount) throws DataSetParseException {
        }

        /**
         * Close failures are ignored, so the caller's finally block cannot throw from here.
         */
        public void close() {
            if (csv != null) {
                try {
                    csv.close();
                } catch (IOException e) {
                }
            }
        }
    }
}

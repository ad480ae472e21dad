/*
 * Carries the recipe for re-reading a data source, made up of a reader provider, a parser, a fixed
 * column count and column names, so that a cache can build its own stored form from it. Every
 * data-access method of the data set interface throws AssertionError. An instance must therefore
 * only be handed to a cache's setTestData and never read as data; only the getters and the test
 * data properties work.
 */
package com.talnoro.ghTester.testData.file2db;

import com.talnoro.ghTester.testData.ColumnNotFoundException;
import com.talnoro.ghTester.testData.RandomAccessTestDataSet;
import com.talnoro.ghTester.testData.TestDataProperties;
import com.talnoro.ghTester.testData.simple.SimpleDataSourceParser;
import com.talnoro.lang.ThrowingProvider;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

@Deprecated
public class File2DbTestDataSetForCaching implements RandomAccessTestDataSet {

    private final SimpleDataSourceParser m_parser;
    private final int m_fixedColumnCount;
    private final List<String> m_columnNames;
    /**
     * Asked once per read, so each transform gets a fresh reader over the source.
     */
    private final ThrowingProvider<Reader, IOException> m_reader;
    private TestDataProperties properties;

    public File2DbTestDataSetForCaching(ThrowingProvider<Reader, IOException> reader, SimpleDataSourceParser parser, int fixedColumnCount, List<String> columnNames,TestDataProperties properties) {
        m_reader = reader;
        m_parser = parser;
        m_fixedColumnCount = fixedColumnCount;
        m_columnNames = columnNames;
        this.properties = properties;
    }

    public ThrowingProvider<Reader, IOException> getReader() {
        return m_reader;
    }

    public List<String> getColumnNames() {
        return m_columnNames;
    }
    
    public int getFixedColumnCount() {
        return m_fixedColumnCount;
    }
    
    public SimpleDataSourceParser getParser() {
        return m_parser;
    }

    @Override
    public TestDataProperties getTestDataProperties() {
        return this.properties;
    }
    
    /**
     * Package-private, so only code in this package can replace the properties after construction.
     */
    void setTestDataProperties(TestDataProperties data){
      this.properties = data;
    }

    @Override
    public List<String> getColumns() {
        // Throws an Error rather than an exception, so callers that catch Exception will not
        // swallow it.
        throw new AssertionError();
    }

    @Override
    public String getColumnName(int columnIndex) throws ColumnNotFoundException {
        throw new AssertionError();
    }

    @Override
    public int getColumnIndex(String columnName) throws ColumnNotFoundException {
        throw new AssertionError();
    }

    @Override
    public int getColumnCount() {
        throw new AssertionError();
    }

    @Override
    public void close() {
        throw new AssertionError();
    }

    @Override
    public int getSize() {
        throw new AssertionError();
    }

    @Override
    public Object getValueAt(int row, int column) {
        throw new AssertionError();
    }

}

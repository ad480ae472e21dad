/*
 * Loads a whole fixed-width text source into memory as string columns when constructed. The
 * constructor first creates one named column per configured definition, rejecting repeated names.
 * It then reads the reader line by line, cuts each non-blank line into one value per definition by
 * offset and width, optionally strips padding, and appends the values across the columns. The
 * table is then served by row and column index, with the row count taken from the first column.
 */
package com.talnoro.ghTester.datasource.fixedwidth;

import com.talnoro.ghTester.datasource.AbstractRandomAccessDataSource;
import com.talnoro.ghTester.datasource.DataColumn;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.DataSourceProperties;
import com.talnoro.ghTester.datasource.TestDataColumn;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FixedWidthDataSource extends AbstractRandomAccessDataSource {
    /**
     * Maps each configured column name to its index; this class uses it for detecting duplicate
     * names.
     */
    private final Map<String, Integer> m_columnMap = new HashMap<String, Integer>();

    private final List<TestDataColumn> m_columns = new ArrayList<TestDataColumn>();

    private final FixedWidthProperties m_properties;

    private final BufferedReader m_reader;

    public FixedWidthDataSource(final BufferedReader reader, final FixedWidthProperties properties, final TagDataStore tds, long maxRows, DataSourceProperties testDataProperties) throws IOException, DataSourceException {
        super(testDataProperties);

        m_reader = reader;
        m_properties = properties;

        X_setColumnNames(properties.getColumns());

        // Load the data.
        X_initData(maxRows);
    }

    @Override
    public List<String> getColumns() {
        List<String> rv = new ArrayList<String>();
        for (TestDataColumn col : m_columns) {
            rv.add(col.getName());
        }
        return rv;
    }

    @Override
    public int getSize() {
        // Every row appends one value to each column, so the first column's size is the row count.
        if (m_columns.size() > 0) {
            return m_columns.get(0).getSize();
        } else {
            return 0;
        }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return m_columns.get(columnIndex).getStringValue(rowIndex, this);
    }

    private void X_addRow(final ArrayList<String> data) {
        for (int i = 0; i < data.size(); i++) {
            TestDataColumn column = X_getOrCreateColumn(i, true);
            if (column != null) {
                column.addValue(data.get(i));
            }
        }
    }

    private void X_addRow(final String[] line, int lineNum) throws DataSourceException {
        // Make sure the row has the correct number of columns.
        if (m_columns.size() != 0 && m_columns.size() != line.length) {
            throw new DataSourceException(MessageFormat.format(GHMessages.FixedWidthTestDataSet_invalidNum, line.length, lineNum, m_columns.size()));
        }

        // Add the row.
        X_addRow(new ArrayList<String>(Arrays.asList(line)));
    }

    private TestDataColumn X_getOrCreateColumn(final int index, final boolean create) {
        if (index < m_columns.size()) {
            return m_columns.get(index);
        } else {
            if (!create) {
                return null;
            }
            
            // Appends empty columns for every missing position up to index, so asking for index 3
            // with one column present adds columns 1, 2 and 3.
            for (int i = m_columns.size(); i <= index; i++) {
                m_columns.add(new DataColumn());
            }
            return m_columns.get(index);
        }
    }

    private final void X_initData(long maxRows) throws IOException, DataSourceException {
        if (m_reader != null) {
            String line;
            try {
                int row = 0;
                while ((line = m_reader.readLine()) != null) {
                    // A maxRows of zero or less means no limit; row counts only non-blank lines,
                    // so blank lines neither stop nor advance the limit.
                    if (maxRows > 0 && row >= maxRows) {
                        break;
                    }
                    if (line.trim().length() > 0) {
                        // add the row data.
                        X_addRow(X_parseLine(line), row);
                        row++;
                    }
                }

            } finally {
                // The reader passed to the constructor is closed here even when a row fails.
                m_reader.close();
            }
        }
    }

    private String[] X_parseLine(String data) throws IOException {
        List<String> values = new ArrayList<String>();
        StringReader reader = new StringReader(data);
        Collection<FixedWidthColumn> cols = m_properties.getColumns();
        for (FixedWidthColumn col : cols) {
            char[] buffer = new char[col.getWidth()];
            int offset = col.getOffset();
            // reset returns the reader to the start of the line, since no mark is set here, so
            // each column is cut independently and definitions may overlap or come in any order.
            reader.reset();
            reader.skip(offset);
            int count = reader.read(buffer, 0, col.getWidth());
            // read returns -1 once the offset is past the line end, giving an empty value; a short
            // line gives a partial one, so offset 5 width 3 on "ABCDEF" yields "F".
            values.add(X_removePadding(new String(buffer, 0, Math.max(count, 0))));
        }
        return values.toArray(new String[0]);
    }
    
    private String X_removePadding(String data) {
        // Padding is removed only when trimming is enabled and a non-empty padding string is set.
        if (m_properties.isTrimCellPadding() && !m_properties.getCellPaddingChar().equals("")) {
            return StringUtils.stripEnd(data, m_properties.getCellPaddingChar());
        }
        return data;
    }

    private void X_setColumnNames(final Collection<FixedWidthColumn> columns) throws DataSourceException {
        int i = 0;
        for (FixedWidthColumn col : columns) {
            X_getOrCreateColumn(i, true).setName(col.getColumnName());
            
            // put returns the earlier index when the name was already mapped, which marks a
            // duplicate.
            final Object o = m_columnMap.put(col.getColumnName(), Integer.valueOf(i));
            if (o != null) {
                throw new DataSourceException(GHMessages.FixedWidthTestDataSet_duplicateCol + col.getColumnName());
            }
            i++;
        }
    }
}

/*
 * Reads fixed-width text into an in-memory, column-oriented data set during construction. The
 * constructor first creates and names one DataColumn per configured FixedWidthColumn. X_initData
 * then reads the lines, cuts each non-blank line into fields by offset and width, optionally
 * strips padding, and appends each field to its column. Rows are afterwards read by index through
 * getValueAt, and the row count is taken from the first column.
 */
package com.talnoro.ghTester.testData.fixedwidth;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testData.AbstractRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.DataColumn;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.TestDataColumn;
import com.talnoro.ghTester.testData.TestDataProperties;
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

public class FixedWidthTestDataSet extends AbstractRandomAccessTestDataSet
{	
    /**
     * Maps each configured name to its column index; here it serves to reject duplicate names.
     */
    private final Map<String, Integer> m_columnMap = new HashMap<String, Integer>();
	private final List<TestDataColumn> m_columns   = new ArrayList<TestDataColumn>();
	private final FixedWidthProperties        m_properties;
	private final BufferedReader              m_reader;
	
	public FixedWidthTestDataSet(final BufferedReader reader, final FixedWidthProperties properties,
                                 final TagDataStore tds, final long maxRows,
                                 final TestDataProperties testDataProperties)
    throws IOException, DataSetParseException
	{
	    super(testDataProperties);
	    
	    m_reader     = reader;
	    m_properties = properties;

	    // Naming must come first, because it fixes the number of columns that each parsed row is
	    // checked against.
	    X_setColumnNames(properties.getColumns());
        X_initData(maxRows);
	}
	
	public List<String> getColumns()
	{
		final List<String> columns = new ArrayList<String>();
        for (final TestDataColumn column : m_columns)
        {
            columns.add(column.getName());
        }
        return columns;
	}
	
	public int getSize()
	{
		if (m_columns.size() > 0)
		{
			// Every column receives one value per row, so the first column's size is the row
			// count.
			return m_columns.get(0).getSize();
		}
		return 0;
	}

	public Object getValueAt(final int row, final int column)
	{
	    return m_columns.get(column).getStringValue(row, this);
	}

	private void X_addRow(final ArrayList<String> data)
	{
		for (int i=0; i<data.size(); i++)
		{
			final TestDataColumn column = X_getOrCreateColumn(i, true);
			if (column != null)
			{
				column.addValue(data.get(i));
			}
		}
	}
	
    private void X_addRow(final String[] line, final int lineNum) throws DataSetParseException
    {
        if (m_columns.size() != 0 && m_columns.size() != line.length)
        {
            throw new DataSetParseException(MessageFormat.format(GHMessages.FixedWidthTestDataSet_invalidNum, 
                line.length, lineNum, m_columns.size()));
        }

        X_addRow(new ArrayList<String>(Arrays.asList(line)));
    }
	
	private TestDataColumn X_getOrCreateColumn(final int index, final boolean create)
	{
		if (index < m_columns.size())
		{
			return m_columns.get(index);
		}
		else if (create)
		{
			for (int i=m_columns.size(); i<=index; i++)
			{
				m_columns.add(new DataColumn());
			}
			return m_columns.get(index);
		}
		return null;
	}
	
	private final void X_initData(final long maxRows) throws IOException, DataSetParseException
	{
		if (m_reader != null)
		{
			try
			{
				String line;
				int row = 0;
				while ((line = m_reader.readLine()) != null)
				{
					// A maxRows of 0 or less means no limit; otherwise reading stops once that
					// many non-blank rows are stored.
					if (maxRows > 0 && row >= maxRows)
					{
						break;
					}
					// Blank or whitespace-only lines are skipped and do not advance the row
					// number.
					if (line.trim().length()>0)
					{
				        X_addRow(X_parseLine(line), row);
						row++;
					}
				}
			}
			finally
			{
				// The reader passed to the constructor is closed here, even when parsing fails.
				m_reader.close();
			}
		}
	}
	
    private String[] X_parseLine(final String data) throws IOException
    {
        final List<String> values = new ArrayList<String>();
        final StringReader reader = new StringReader(data);
        for (final FixedWidthColumn col : m_properties.getColumns())
        {
            final char[] buffer = new char[col.getWidth()];
            final int offset = col.getOffset();
            // StringReader.reset returns to the start of the line, so each column is cut
            // independently of the other columns' positions and order.
            reader.reset();
            reader.skip(offset);
            int count = reader.read(buffer, 0, col.getWidth());
            // A short line yields a shorter value: with a 10-character line, offset 8 and width 5,
            // read returns 2 characters. An offset past the end makes read return -1, which
            // Math.max turns into an empty value.
            values.add(X_removePadding(new String(buffer, 0, Math.max(count, 0))));
        }
        return values.toArray(new String[]{});
    }
    
    private String X_removePadding(String data)
    {
        // Trimming applies only when it is enabled and a padding string is set.
        if (m_properties.isTrimCellPadding() && !m_properties.getCellPaddingChar().equals(""))
        {
            data = StringUtils.stripEnd(data, m_properties.getCellPaddingChar());
        }
        return data;
    }
    
    private void X_setColumnNames(final Collection<FixedWidthColumn> columns)
    throws DataSetParseException
    {
        int i = 0;
        for (final FixedWidthColumn col : columns)
        {
            X_getOrCreateColumn(i, true).setName(col.getColumnName());
            // put returns the index already stored for a name, so a non-null result means a
            // duplicate and stops construction.
            final Object o = m_columnMap.put(col.getColumnName(), new Integer(i));
            if (o != null)
            {
            	throw new DataSetParseException(GHMessages.FixedWidthTestDataSet_duplicateCol + col.getColumnName());
            }
            i++;
        }
    }
}

package com.talnoro.ghTester.datasource.util;

import com.talnoro.ghTester.datasource.DataSourceException;

import java.util.Arrays;

/**
 * All column and row data passes through this filter.
 * 
 * If the required number of columns is specified then rows and column names with more or fewer entries than required are
 * truncated or padded before being passed to the contained delegate.
 * 
 * If the required number of columns is not specified then the number of columns will be tracked as the data passes along.  The 
 * delegate will only be notified of unknown columns if explicitly called, if data is received it will be padded out to the maximum
 * number of columns experienced.
 */
public class FixedColumnCountFilter implements SimpleDataSourceHandler {
	private int m_fixedColumnCount;
	private boolean m_adaptColumnCount = false;
	private final SimpleDataSourceHandler m_delegate;

	/**
	 * Create a filter that ensures that the columns sent to the delegate always have the specified number of columns.
	 * 
	 * @param fixedColumnCount ensures that any rows/columns passed to the delegate always contain this number of entries.
	 *        By setting this to 0 or less the actual column data received will be used to determine the number of columns.
	 * @param delegate the delegate that will be notified of columns and row data
	 */
	public FixedColumnCountFilter(int fixedColumnCount, SimpleDataSourceHandler delegate){
		m_fixedColumnCount = fixedColumnCount;
		m_delegate = delegate;

		// A count of 0 or less switches to adapting, where the width grows to the widest row seen.
		if (m_fixedColumnCount > 0){
			m_adaptColumnCount = false;
		}
		else{
			m_adaptColumnCount = true;
		}
	}

	@Override
	public void rowData(int rowNumber, String[] rowData) throws DataSourceException {
		// If the number of columns was not fixed, adapt the column count
		if (m_adaptColumnCount){
			// row is wider than the known number of columns so make columns the same width as data
			if (rowData.length > m_fixedColumnCount){
				// The width only grows. Rows already passed on keep the narrower width.
				m_fixedColumnCount = rowData.length;
			}
		}

		// correct the column count to match the required columns
		// NOTE: when adapting, this means that the data is only adjusted when we have too few columns
		if (rowData.length != m_fixedColumnCount ){
			// copyOf truncates or pads with null, and any null then becomes an empty string. For
			// example, width 4 turns {a,b} into {a,b,"",""}.
			rowData = Arrays.copyOf(rowData, m_fixedColumnCount);
			for (int i = 0; i < rowData.length; i++){
				if (rowData[i] == null){
					rowData[i] = "";
				}
			}
		}
		m_delegate.rowData(rowNumber, rowData);
	}

	@Override
	public void columns(String[] columnData) throws DataSourceException {
		// set the column count if not previously set
		if (m_fixedColumnCount < 1){
			m_fixedColumnCount = columnData.length;
		}
		if (columnData.length != m_fixedColumnCount){
			// Unlike row cells, padded column names stay null.
			columnData = Arrays.copyOf(columnData, m_fixedColumnCount);
		}
		m_delegate.columns(columnData);
	}

	@Override
	public void unknownColumns(int columnCount) throws DataSourceException {
		// set the column count if not previously set
		if (m_fixedColumnCount < 1){
			// The delegate gets the count passed in, not the filter's current width.
			m_fixedColumnCount = columnCount;
		}
		m_delegate.unknownColumns(columnCount);
	}

}

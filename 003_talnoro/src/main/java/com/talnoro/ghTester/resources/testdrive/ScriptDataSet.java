/*
 * Holds a tabular data set for a script: ordered column names, rows of string values and a global
 * flag. Rows arrive as tab-separated text or as arrays, and resolveRow pads or truncates each one
 * to the current column count, so columns must be appended before rows. saveState and restoreState
 * map the set to and from a Config tree of columns, rows and values. getTagResolvedDataSet and
 * deepClone produce copies for tag processing and for independent editing.
 */
package com.talnoro.ghTester.resources.testdrive;

import com.talnoro.config.Config;
import com.talnoro.tags.TagDataStoreTagReplacer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ScriptDataSet {

	/**
	 * The position of a name in this list is the index of its value in every row array.
	 */
	private List<String>	columnNames = new ArrayList<String>();
	private List<String[]>	data = new ArrayList<String[]>();
	private boolean 		isGlobal;
	
	private static final String ISGLOBAL = "isglobal";
	private static final String COLUMNS = "columns";
	private static final String COLUMN = "col";
	private static final String ROWS = "rows";
	private static final String ROW = "row";
	private static final String VALUE = "val";
	private static final String VALUES = "values";
	
	public ScriptDataSet() {
		// do nothing here
	}

	/**
	 * The given lists are stored as passed, not copied, so later changes by the caller show
	 * through. Rows given here are not fitted to the columns.
	 */
	public ScriptDataSet(final List<String> columnNames, final List<String[]> data, final boolean isglobal) {
		this.columnNames = columnNames;
		this.data        = data;
		this.isGlobal    = isglobal;
	}
	
	public void appendColumnName(final String columnName) {
		columnNames.add(columnName);
	}
	
	public void appendRowValues(final String dataRow) throws IllegalArgumentException {
		// An empty line is accepted only when there are no columns.
		if (dataRow == null || (dataRow.isEmpty() && columnNames.size() > 0)) {
			throw new IllegalArgumentException("The row data did not match the column data in the Script's Data Set.");
		}

		// String.split drops trailing empty fields, so "a\t\t" becomes ["a"], and resolveRow then
		// pads it back to the column count.
		final String[] row = dataRow.split("\t");
		
		// fit the row to the column count and insert it.
		data.add(resolveRow(row));
	}
	
	private void appendRowValues(final String[] row) {
		data.add(resolveRow(row));
	}
	
	/**
	 * With three columns, ["a"] becomes ["a", "", ""] and ["a","b","c","d"] becomes ["a","b","c"].
	 * A row of the right length is returned itself, not copied.
	 */
	private String[] resolveRow(final String[] row) {
		if (row.length != columnNames.size()) {
			final String[] newRow = new String[columnNames.size()];

			// Padding is needed only for a short row; a long row fills every slot from the copy.
			if (row.length < columnNames.size()) {
				Arrays.fill(newRow, "");
			}
			
			final int numToCopy = row.length < columnNames.size() ? row.length : columnNames.size();
			
			System.arraycopy(row, 0, newRow, 0, numToCopy);
			
			return newRow;
		}
		
		return row;
	}
	
	/**
	 * Returns null for an out-of-range index. Every value, including the last, is followed by a
	 * tab.
	 */
	public String getRowAsTabDelimited(final int rowIndex) {
		if (rowIndex < 0 || rowIndex>= data.size()) {
			return null;
		}
		
		final String[] row = data.get(rowIndex);
		
		final StringBuffer sb = new StringBuffer();
		for (final String fieldValue : row) {
			sb.append(fieldValue).append('\t');
		}
		
		return sb.toString();
	}
	
	/**
	 * The prefix starts the header line and each row line, and every line ends with a tab before
	 * its newline.
	 */
	public String dump(final String prefix) {
		final StringBuffer sb = new StringBuffer(prefix);

		for (final String name : columnNames) {
			sb.append(name).append('\t');
		}
		sb.append('\n');
		for (final String[] row : data) {
			sb.append(prefix);
			for (final String value : row) {
				sb.append(value).append('\t');				
			}
			sb.append('\n');
		}
		
		return sb.toString();
	}
	
	public List<String> getColumnNames() {
		return columnNames;
	}

	public List<String[]> getData() {
		return data;
	}

	public boolean isGlobal() {
		return isGlobal;
	}

	public void setGlobal(final boolean isGlobal) {
		this.isGlobal = isGlobal;
	}

	public Config saveState(final Config config) {
		final Config c = config.createNew();
		
		// An entirely empty set saves as a bare child with no isglobal entry, which restoreState
		// reads back as not global.
		if (columnNames.size() < 1 && data.size() < 1) {
			// don't save anything except an empty config as there is nothing in the dataset.
			return c;
		}
		
		c.set(ISGLOBAL, isGlobal);
		
		if (columnNames.size() > 0) {
			final Config columns = config.createNew(COLUMNS);
			c.addChild(columns);

			for (final String col : columnNames) {
				final Config name = columns.createNew(COLUMN);
				columns.addChild(name);

				name.set(VALUE, col);			
			}
		}

		// Rows are saved only when the first row has at least one value.
		if (data.size() > 0 && data.get(0).length > 0) {
			final Config dc = config.createNew(ROWS);
			c.addChild(dc);
	
			for (final String[] row : data) {
				final Config r = dc.createNew(ROW);
				dc.addChild(r);
	
				for (final String value : row) {
					// Each value becomes its own child keyed by VALUE, so the order of the
					// children carries the column order.
					final Config v = r.createNew(VALUES);
					r.addChild(v);
	
					v.set(VALUE, value);			
				}
			}
		}
		
		return c;
	}

	public void restoreState(final Config config) {
		if (config == null) {
			return;
		}

		// Existing contents are discarded before reading, so a restore replaces the data rather
		// than merging into it.
		columnNames.clear();
		data.clear();
		
		isGlobal = config.getBoolean(ISGLOBAL, false);
		
		final Config columns = config.getChild(COLUMNS);
		if (columns != null) {
			for (final Iterator<Config> columnsIter = columns.getChildren().iterator(); columnsIter.hasNext();) {
				final Config column = columnsIter.next();
				
				appendColumnName(column.getString(VALUE));
			}
		}
		
		final Config dc = config.getChild(ROWS);
		if (dc != null) {
			for (final Iterator<Config> dcIter = dc.getChildren().iterator(); dcIter.hasNext();) {
				final Config r = dcIter.next();
	
				final Iterator<Config> rowIter = r.getChildren().iterator();
				// Each row array is sized to the restored column count; a row with fewer saved
				// values keeps null in its remaining slots.
				final String[] row = new String[columnNames.size()];
				int i=0;
				while (rowIter.hasNext()) {
					final Config value = rowIter.next();
					
					row[i++] = value.getString(VALUE);
				}
				
				data.add(row);
			}
		}
	}
	
	public ScriptDataSet getTagResolvedDataSet(final TagDataStoreTagReplacer replacer) {
		final ScriptDataSet dataSet = new ScriptDataSet();

		dataSet.setGlobal(isGlobal());		
		// The column list object is shared with this set, so adding a column to either one changes
		// both. The row arrays are new.
		dataSet.columnNames = this.columnNames;
		dataSet.data = new ArrayList<String[]>();

		for (final String[] row : this.data) {
			final String[] newRow = new String[row.length];
			for (int i=0; i<row.length; i++) {
				// valueOf(Object) turns a null result into the string "null".
				newRow[i] = String.valueOf(replacer.processTaggedString(row[i]));
			}
			dataSet.data.add(newRow);
		}
		
		return dataSet;
	}
	
	/**
	 * Rows pass through appendRowValues and so through resolveRow, which fits each copied row to
	 * the column count.
	 */
	public ScriptDataSet deepClone() {
		final ScriptDataSet dataSet = new ScriptDataSet();

		dataSet.setGlobal(isGlobal);		

		for (final String colName : columnNames) {
			dataSet.appendColumnName(colName);
		}
		
		for (final String[] row : data) {
			final String[] newRow = new String[row.length];
			System.arraycopy(row, 0, newRow, 0, row.length);
			dataSet.appendRowValues(newRow);
		}
		
		return dataSet;
	}
	
}

package com.talnoro.ghTester.resources.sql;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A GHTester SQL test action output table model
 *
 */
public class SQLSelectDataModel {
	/**
	 * Keys for saveState and restoreState. Renaming any of them makes configs saved earlier
	 * unreadable.
	 */
	private final static String COLUMN_NAME = "columnName";
	private final static String COLUMN_TYPE = "columnType";
	private final static String COLUMN_DATA = "columnData";
	
	/**
	 * Storage is column-major. Each column owns its cell list, and all lists must have equal
	 * length, because getRowCount reads only the first.
	 */
	private final List<ColumnObject> m_data = new ArrayList<ColumnObject>();
	/**
	 * A HashSet, so a listener added twice is registered once, and notification order is not
	 * fixed.
	 */
	private final transient Collection<SQLSelectDataModelListener> m_listeners = new HashSet<SQLSelectDataModelListener>();
	
	public SQLSelectDataModel() {}
	
	/**
	 * Get a clone of this model
	 * @return A copy of this model
	 */
	public SQLSelectDataModel getClone() {
		// Cloning is a saveState/restoreState round trip. Listeners are not carried over, and
		// anything saveState does not write is lost.
		SQLSelectDataModel clone = new SQLSelectDataModel();
		Config current = new SimpleXMLConfig();
		this.saveState(current);
		clone.restoreState(current);
		return clone;
	}
	
	/**
	 * Remove all columns and cells from this model
	 */
	public void clearModel() {
		m_data.clear();
		X_fireModelStructureChanged();
	}
	
	/**
	 * A null array or a length mismatch is ignored without notice. A new column whose name and
	 * type match an old one keeps that column's saved validation config. Every column starts with
	 * no rows, and one structure event fires.
	 */
	public void setColumns(final String[] names, final Type[] types) {
		if (names == null || types == null || names.length != types.length) {
			return;
		}
		
		List<ColumnObject> existingCols = new ArrayList<ColumnObject>(m_data);
		m_data.clear();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			Type type = types[i];
			Config config = null;
			for (Iterator<ColumnObject> iterator = existingCols.iterator(); iterator.hasNext();) {
				ColumnObject colObj = iterator.next();
				TableColumn existingCol = colObj.getTableColumn();
				String existingName = existingCol.getColumnName();
				Type existingType = existingCol.getColumnType();
				if (StringUtils.equals(name, existingName) && ObjectUtils.equals(type, existingType)) {
					// Each old column is consumed once. Duplicate name/type pairs are matched in
					// order, e.g. two old "ID" columns pair with the first and second new "ID".
					iterator.remove();
					config = new SimpleXMLConfig();
					existingCol.saveState(config);
					break;
				}
			}
			
			TableColumn tableColumn = new TableColumn(name, type, config);
			m_data.add(new ColumnObject(tableColumn, new ArrayList<TableCell>()));
		}
		X_fireModelStructureChanged();
	}
	
	
	/**
	 * Clear and repopulate the model using the passed in result set.
	 * @param results The result set to populate the model with
	 * @throws SQLException thrown by the methods invoked on the result set.
	 */
	public void reload(final ResultSet results, final IProgressMonitor progress, FormattingStrategy formattingStrategy) throws SQLException {
		// No event fires here. The build fires one structure event after all rows are loaded.
		m_data.clear();
		X_buildModelFromResultSet(results, progress, formattingStrategy);
	}
	
	/**
	 * From this model extract and return all column attributes
	 * @return A list of {@link TableColumn}s in this model in order of becoming, left to right
	 */
	public List<TableColumn> getColumns() {
		// Live read-only view. Later column changes show through it.
		return Lists.transform(m_data, new Function<ColumnObject, TableColumn>() {

			@Override
			public TableColumn apply(ColumnObject arg0) {
				return arg0.getTableColumn();
			}

		});
	}
	
	/**
	 * @return The column count for this model
	 */
	public int getColumnCount() {
		return m_data.size();
	}
	
	/**
	 * Retrieve the attributes of the column an index
	 * @param index The index of the column to retrieve
	 * @return The columns attributes
	 */
	public TableColumn getColumn(final int index) {
		return m_data.get(index).getTableColumn();
	}

	public boolean containsColumn(String columnName, int match){
		if (findColumn(columnName, match) != -1){
			return true;
		}
		return false;
	}
	

	/** Provide a case senstive search for the given column name.
	 * @param columnName String containing the column name
	 * @param match To allow duplicated names, select the zero-based occurrence
	 */
	public int findColumn(String columnName, int match) {
		int currentIndex = 0;
		for (int index = 0; index < m_data.size(); index++) {
			ColumnObject columnObject = m_data.get(index);
			if (columnObject.getTableColumn().getColumnName().equals(columnName)) {
				if (currentIndex == match) {
					return index;
				}
				currentIndex++;
			}
		}
		return -1;
	}
	
	public boolean containsColumn(String columnName, Type type, int occurence){
		if (findColumn(columnName, type, occurence) != -1){
			return true;
		}
		return false;
	}

	/** Search for the given column name and type.
	 * @param columnName String containing the column name
	 * @param occurrence Select the zero-based nth occurrence, or a value of -1 to get the first occurrence
	 */
	public int findColumn(String columnName, Type type, int occurrence) {
		int currOccurence = 0;
		for (int index = 0; index < m_data.size(); index++) {
			TableColumn col  = m_data.get(index).getTableColumn();
			if (StringUtils.equals(col.getColumnName(), columnName) && ObjectUtils.equals(col.getColumnType(), type)) {
				if (occurrence == currOccurence || occurrence == -1) {
					return index;
				}
				currOccurence++;
			}
		}
		return -1;
	}
	
	/**
	 * Add a new column to this model
	 * @param tableColumn The attributes of the column to add
	 * @param rowData The row data of the column to add
	 */
	public void createNewColumn(final TableColumn tableColumn, final List<TableCell> rowData) {
		// The row list is used as given. Its size must equal getRowCount to keep columns aligned.
		m_data.add(new ColumnObject(tableColumn, rowData));
		X_fireColumnAdded(m_data.size() - 1);
	}
	
	/**
	 * Add an empty column at the end
	 */
	public void createNewEmptyColumn() {
		createNewEmptyColumn(getColumnCount());
	}
	
	/**
	 * Add an empty column a the given index
	 * @param columnIndex The index of the column to add
	 */
	public void createNewEmptyColumn(int columnIndex) {
		// The new column is a STRING column, padded with empty cells to the current row count. The
		// name can repeat; findColumn's occurrence argument tells repeats apart.
		final String columnName = "NEW_COLUMN";
		final Type columnType = NativeTypes.STRING.getInstance();
		
		List<TableCell> rowData = new ArrayList<TableCell>();
		for(int i=0;i < getRowCount();i++) {
			rowData.add(new TableCell("", columnType));
		}
		m_data.add(columnIndex, new ColumnObject(new TableColumn(columnName, columnType, null), rowData));
		X_fireColumnAdded(columnIndex);
	}
	
	/**
	 * Delete the column at the given index
	 * @param columnIndex The index of the column to delete
	 */
	public void removeColumn(int columnIndex) {
		m_data.remove(columnIndex);
		X_fireColumnRemoved(columnIndex);
	}

	/**
	 * Increment the index of the column at {@code columnIndex}. The column order data
	 * is physically inserted into is increased
	 * @param columnIndex The index of the column
	 */
	public void incrementColumnIndex(int columnIndex) {
		// Remove then reinsert one place later, e.g. [A, B, C] at 0 becomes [B, A, C]. The index
		// must be below the last.
		ColumnObject columnForMoving = m_data.remove(columnIndex);
		m_data.add(columnIndex + 1, columnForMoving);
		X_fireModelStructureChanged();
	}
	
	/**
	 * Decrement the index of the column at {@code columnIndex}. The column order data
	 * is physically inserted into is decreased
	 * @param columnIndex The index of the column
	 */
	public void decrementColumnIndex(int columnIndex) {
		// Remove then reinsert one place earlier, e.g. [A, B, C] at 2 becomes [A, C, B]. The index
		// must be at least 1.
		ColumnObject columnForMoving = m_data.remove(columnIndex);
		m_data.add(columnIndex - 1, columnForMoving);
		X_fireModelStructureChanged();
	}
	
	/**
	 * Get row transposed data for the column at an index
	 * @param columnIndex The index of the column
	 * @return All row data for the column at the given index
	 */
	public List<TableCell> getRowData(int columnIndex) {
		return m_data.get(columnIndex).getRowData();
	}
	 
	/**
	 * @return The number of rows (for an instance of this model, this
	 * number should not change for different columns)
	 */
	public int getRowCount() {
		// With no columns the model has no rows at all.
		if (m_data.size() > 0) {
			return m_data.get(0).getRowData().size();
		}
		return 0;
	}
	
	/**
	 * Add a row at the end of this model
	 */
	public void createNewEmptyRow() {
		createNewEmptyRow(getRowCount());
	}
	
	/**
	 * Add a row to the model at the given index
	 * @param rowIndex The index at which to add the row
	 */
	public void createNewEmptyRow(int rowIndex) {
		createNewRow(rowIndex, null);
	}
	
	/**
	 * With no columns nothing is inserted and no event fires. Values pair with columns by
	 * position. Missing values become null cells and extra values are ignored. Each cell takes its
	 * column's type.
	 */
	public void createNewRow(int rowIndex, Object[] values) {
		if (m_data.size()>0) {
            int columnIndex = 0;
            for (ColumnObject columnObject : m_data) {
            	Object value = null;
            	if(values != null && columnIndex < values.length){
            		value  = values[columnIndex++];
            	}
				
                columnObject.getRowData().add(rowIndex, new TableCell(value, columnObject.getTableColumn().getColumnType()));
            }
            X_fireRowsInserted(new int[] {rowIndex});
        }
	}
	
	/**
	 * Decrement the index of the row at {@code rowIndex}. The row order data
	 * is physically inserted into is decreased
	 * @param rowIndex The index of the row
	 */
	public void decrementRowIndex(int rowIndex) {
		// Swaps row rowIndex with the row above in every column. rowIndex must be at least 1.
		if (m_data.size()>0) {
			for (ColumnObject columnObject : m_data) {
				List<TableCell>	rowData = columnObject.getRowData();
				TableCell	cellData = rowData.remove(rowIndex);
				(columnObject.getRowData()).add(rowIndex - 1, cellData);
			}
			X_fireRowsUpdated(new int[] {rowIndex - 1, rowIndex});
        }
	}
	
	/**
	 * Increment the index of the row at {@code rowIndex}. The row order data
	 * is physically inserted into is increased
	 * @param rowIndex The index of the row
	 */
	public void incrementRowIndex(int rowIndex) {
		// Swaps row rowIndex with the row below in every column. rowIndex must be below the last
		// row.
		if (m_data.size()>0) {
			for (ColumnObject columnObject : m_data) {
				List<TableCell>	rowData = columnObject.getRowData();
				TableCell	cellData = rowData.remove(rowIndex);
				(columnObject.getRowData()).add(rowIndex + 1, cellData);
			}
			X_fireRowsUpdated(new int[] {rowIndex, rowIndex + 1});
        }
	}
	
	/**
	 * Remove the row at the given row number
	 * @param rowNumber The index of the row to remove
	 */
	public void deleteRow(int rowNumber) {
		for (ColumnObject columnObject : m_data) {
			columnObject.getRowData().remove(rowNumber);
		}
		X_fireRowsRemoved(new int[] {rowNumber});
	}
	
	/**
	 * Get the cell at the co-ordinates {@code column} and {@code row}
	 * @param column The index of the column
	 * @param row The index of the row
	 * @return The cell at this location
	 */
	public TableCell getTableCell(int column, int row) {
		return m_data.get(column).getRowData().get(row);
	}
	
	/**
	 * Save the attributes of the model into the given state storage object
	 * @param config The state storage object to serialise on
	 */
	public void saveState(Config config) {
		// Writes one child per column: name, type code, a COLUMN_DATA child for validation, then
		// one child per cell in row order.
		for (ColumnObject columnObject : m_data) {
			Config columnConfig = config.createNew();
			columnConfig.set(COLUMN_NAME, columnObject.getTableColumn().getColumnName());
			columnConfig.set(COLUMN_TYPE, columnObject.getTableColumn().getColumnType().getType());
			Config columnDataConfig = columnConfig.createNew(COLUMN_DATA);
			MessageFieldNodeConfigSerializer.saveState(columnObject.getTableColumn().getColumnValidationNode(), columnDataConfig);
			columnConfig.addChild(columnDataConfig);
			for (TableCell cell : columnObject.getRowData()) {
				Config rowConfig  = config.createNew();
				cell.saveState(rowConfig);
				columnConfig.addChild(rowConfig);
			}
			config.addChild(columnConfig);
		}
	}
	
	/**
	 * Restore the model from the given state serialisation object
	 * @param config The state object to read the model information from
	 */
	public void restoreState(Config config) {
		// The old columns are dropped first. A null config leaves an empty model, and the
		// structure event still fires.
		m_data.clear();
		
		if (config != null) {
			for (Iterator<Config> columns = config.getChildren().iterator(); columns.hasNext(); ) {
				Config columnConfig = columns.next();
				String columnName = columnConfig.getString(COLUMN_NAME, "");
				// A missing type code falls back to STRING.
				Type columnType = TypeManager.INSTANCE.getNativeType(columnConfig.getInt(COLUMN_TYPE, NativeTypes.STRING.getType()));
				
				// A column saved with an empty name is skipped along with its cells.
				if (StringUtils.isNotEmpty(columnName)) {
					Config columnData = null;
					List<TableCell> rowData = new ArrayList<TableCell>();
					for (Iterator<Config> rows = columnConfig.getChildren().iterator(); rows.hasNext();) {
						Config next = rows.next();
						// The COLUMN_DATA child is found by name. Every other child is read as a
						// cell, in order.
						if (COLUMN_DATA.equals(next.getName())) {
							columnData = next;
						} else {
							rowData.add(new TableCell(next));
						}
					}
					
					m_data.add(new ColumnObject(new TableColumn(columnName, columnType, columnData), rowData));
				}
			}
		}
		
		X_fireModelStructureChanged();
	}
	
	/**
	 * Add a SQL Select data model listener to the model
	 * @param listener The listener to add
	 */
	public void addSQLSelectDataModelListener(SQLSelectDataModelListener listener) {
		m_listeners.add(listener);
	}
	
	/**
	 * Remove a SQL Select data model listener from the model
	 * @param listener The listener to remove
	 */
	public void removeSQLSelectDataModelListener(SQLSelectDataModelListener listener) {
		m_listeners.remove(listener);
	}
	
	/**
	 * Gathers tag values referenced by cell validation nodes. Returns null rather than an empty
	 * store when none are found.
	 */
	public TagDataStore getTagValuesNow(TagDataStore store) {
		// get columns
		int columnCount = getColumnCount();
		TagDataStore usedTags = new DefaultTagDataStore();
		for (int col = 0; col < columnCount; ++col) {
			// get column rows
			List<TableCell> rowData = getRowData(col);
			// add tags found in the cells
			for (TableCell cell : rowData) {
				MessageFieldNode node = cell.getCellValidationNode();			
				TagDataStore tagValuesNow = MessageFieldNodes.getTagValuesNow(node, store);
				
				if (tagValuesNow != null) {
					TagDataStores.addMissing(usedTags, tagValuesNow);
				}				
			}
		}
		return (usedTags.size() > 0) ? usedTags : null;
	}
	
	// ----------------------------- PRIVATE -------------------------------
	
	/**
	 * Translate the given result set into this model 
	 * @param resultSet The result set to translate from
	 */
	private void X_buildModelFromResultSet(final ResultSet resultSet, IProgressMonitor progress, FormattingStrategy formattingStrategy) throws SQLException {
		ResultSetMetaData metaData = X_buildColumns(resultSet);
		// Columns must exist first, because rows are added to m_data by position.
		X_popuplateRecords(resultSet, metaData, progress, formattingStrategy);
		X_fireModelStructureChanged();
	}
	
	/**
	 * Populate the records held in the result set into this model
	 * @param resultSet The result set to take the records from
	 * @param metaData The meta data for the resultant rows
	 * @throws SQLException thrown by the call backs to the result
	 * set passed in.
	 */
	private void X_popuplateRecords(final ResultSet resultSet,
	                                final ResultSetMetaData metaData, IProgressMonitor progress, FormattingStrategy formattingStrategy) throws SQLException {
		int rows = 0;
		// Cancellation is checked before each row. A cancelled load keeps the rows already read.
		while (!progress.isCanceled() && resultSet.next()) {
			rows++;
			// Progress text updates every 100 rows, at 100, 200 and so on.
			if (rows % 100 == 0){
				progress.subTask(MessageFormat.format(GHMessages.SQLSelectDataModel_rowsFetched, rows));
			}
			for (int i = 1; i <= metaData.getColumnCount(); i++) {
				int columnType = metaData.getColumnType(i);
				// JDBC columns are numbered from 1 and the model from 0, hence i-1.
				ColumnObject columnObject = m_data.get(i-1);
				columnObject.getRowData().add(SQLActionUtils.createTableCell(i,columnType, resultSet, formattingStrategy));
			}
		}
	}
	
	/**
	 * Add a column to this model for each column of the result set
	 * @param resultSet The result set to take the columns from
	 * @return The meta data of the result set
	 * @throws SQLException thrown by the calls to the result set's meta data
	 */
	private ResultSetMetaData X_buildColumns(final ResultSet resultSet) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			String columnName; 
			try {
				// The label carries any SQL AS alias. The column name is used only when reading
				// the label throws.
				columnName = metaData.getColumnLabel(i);
			} catch (SQLException e) {
				columnName = metaData.getColumnName(i);
			}
			int columnType = metaData.getColumnType(i);
			TableColumn column = new TableColumn(columnName, SQLActionUtils.convertJDBCTypeToA3Type(columnType));
			m_data.add(new ColumnObject(column, new ArrayList<TableCell>()));
		}
		return metaData;
 	}
	
	// -- LISTENER METHODS --
	private void X_fireModelStructureChanged() {
		for (SQLSelectDataModelListener listener : m_listeners) {
			listener.modelStructureChanged();
		}
	}
	
	private void X_fireRowsInserted(int[] indexes) {
		for (SQLSelectDataModelListener listener : m_listeners) {
			listener.rowsInserted(indexes);
		}
	}
	
	private void X_fireRowsUpdated(int[] indexes) {
		for (SQLSelectDataModelListener listener : m_listeners) {
			listener.rowsUpdated(indexes);
		}
	}
	
	private void X_fireRowsRemoved(int[] indexes) {
		for (SQLSelectDataModelListener listener : m_listeners) {
			listener.rowsRemoved(indexes);
		}
	}
	
	/**
	 * Public because cells are edited in place through getTableCell, which the model cannot
	 * detect.
	 */
	public void fireCellUpdated() {
		for (SQLSelectDataModelListener listener : m_listeners) {
			listener.cellUpdated();
		}	
	}
	
	public void fireColumnUpdated() {
		for (SQLSelectDataModelListener listener : m_listeners) {
			listener.columnUpdated();
		}	
	}
	
	private void X_fireColumnAdded(int columnIndex) {
		for (SQLSelectDataModelListener listener : m_listeners) {
			listener.columnAdded(columnIndex);
		}
	}
	
	private void X_fireColumnRemoved(int columnIndex) {
		for (SQLSelectDataModelListener listener : m_listeners) {
			listener.columnRemoved(columnIndex);
		}
	}
	
	// -- PRIVATE CLASSES --
	
	private static class ColumnObject {
		private final TableColumn m_tableColumn;
		private final List<TableCell> m_rowData;
		
		public ColumnObject(TableColumn tableColumn, List<TableCell> rowData) {
			m_tableColumn = tableColumn;
			m_rowData = rowData;
		}
		
		public TableColumn getTableColumn() {
			return m_tableColumn;
		}
		
		public List<TableCell> getRowData() {
			return m_rowData;
		}
	}
	
	
}

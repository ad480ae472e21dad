package com.talnoro.ghv.jdbc.common.file;

import com.talnoro.ghv.jdbc.common.RowSource;

import java.util.List;

/**
 * Reads back the rows of a table that was edited in a file.
 */
public interface FileRowSource extends RowSource {

	/**
	 * @return the columns the edit added to the table
	 */
	List<ColumnDef> getAddedColumns();
}

package com.talnoro.ghv.jdbc.common.file;

import com.talnoro.ghv.jdbc.common.DataTypeHandler;
import com.talnoro.ghv.jdbc.common.RowSource;

import java.io.File;
import java.util.Map;

/**
 * Writes tables to a file for editing, one sheet a table.
 */
public interface FileRowSink {

	void consume(String sheetName, RowSource source, NonEditableCellValueStore nonEditable) throws Exception;

	/**
	 * @return the file written, once every table is consumed
	 */
	File getFile() throws Exception;

	void addEmptySheet(String sheetName);

	/**
	 * @return the handler that wrote the values of each column, by column name
	 */
	Map<String, DataTypeHandler> getColumnHandlers();
}

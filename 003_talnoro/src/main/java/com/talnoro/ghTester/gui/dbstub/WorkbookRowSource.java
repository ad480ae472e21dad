/*
 * Turns one sheet of a spreadsheet file back into rows for the file-based JDBC layer. The
 * constructor opens the workbook read-only, splits each header cell into a column name and an
 * optional type, and moves the cursor to the first non-empty row after the header. hasNext and
 * getNext then walk the remaining rows, and each getNext also skips the empty rows that follow.
 * Cell text becomes a value through the column's handler in the shared TableState, or through the
 * NonEditableCellValueStore for marked cells.
 */
package com.talnoro.ghTester.gui.dbstub;

import com.talnoro.ghv.jdbc.common.DataTypeHandler;
import com.talnoro.ghv.jdbc.common.file.ColumnDef;
import com.talnoro.ghv.jdbc.common.file.FileRowSource;
import com.talnoro.ghv.jdbc.common.file.NonEditableCellValueStore;
import com.talnoro.ghv.jdbc.common.file.NonEditableNull;
import com.talnoro.ghv.jdbc.common.file.TableState;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads back the rows of one table from the sheet that {@link WorkbookRowSink} wrote and the user
 * edited. The header cells are "NAME (TYPE(size))" (or a plain name in a sheet of the user's own);
 * each cell gives its column's value through the handler that wrote the column, "##NON_EDITABLE"
 * gives the value kept aside when the sheet was written, and an empty cell gives null. Wholly
 * empty rows are skipped.
 */
public class WorkbookRowSource implements FileRowSource
{
	/**
	 * A cell holding exactly this text stands for the value kept in the NonEditableCellValueStore
	 * under that row number and header.
	 */
	static final String NON_EDITABLE = "##NON_EDITABLE";
	/** The type of a column that the user added without naming its type. */
	static final String DEFAULT_TYPE = "VARCHAR(1000)";

	private final Workbook workbook;
	private final Sheet sheet;
	private final TableState state;
	private final NonEditableCellValueStore nonEditable;
	private final Connection connection;
	private final DataFormatter formatter = new DataFormatter();

	/**
	 * These are parallel lists, with one entry per header cell up to the first blank one. headers
	 * holds the full trimmed text, which keys both the handlers and the kept values; names and
	 * types hold its split parts.
	 */
	private final List<String> headers = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private final List<String> types = new ArrayList<String>();
	/**
	 * Sheet index of the row that getNext returns next; it stays 0 when the sheet has no header
	 * row.
	 */
	private int nextRow;

	public WorkbookRowSource(File file, String sheetName, TableState state, NonEditableCellValueStore nonEditable, Connection connection) throws Exception
	{
		// The workbook is opened read-only with no password. If the sheet is missing, the workbook
		// is closed before throwing, because no caller receives the object to close it.
		this.workbook = WorkbookFactory.create(file, null, true);
		this.sheet = workbook.getSheet(sheetName);
		if (sheet == null)
		{
			workbook.close();
			throw new IllegalArgumentException("The file has no sheet called " + sheetName);
		}
		this.state = state;
		this.nonEditable = nonEditable;
		this.connection = connection;

		Row header = sheet.getRow(sheet.getFirstRowNum());
		if (header != null)
		{
			// Reading stops at the first blank header cell, so columns to the right of a gap are
			// never read, even when they hold data.
			for (int i = 0; i < header.getLastCellNum(); i++)
			{
				String text = header.getCell(i) == null ? "" : formatter.formatCellValue(header.getCell(i)).trim();
				if (text.isEmpty())
				{
					break;
				}
				headers.add(text);
				int open = text.indexOf(" (");
				// For "NAME (VARCHAR(20))", " (" is at index 4, giving the name "NAME" and the
				// type "VARCHAR(20)". Text with no " (" after a name keeps the whole text as the
				// name and a null type.
				if (open > 0 && text.endsWith(")"))
				{
					names.add(text.substring(0, open).trim());
					types.add(text.substring(open + 2, text.length() - 1).trim());
				}
				else
				{
					names.add(text);
					types.add(null);
				}
			}
			nextRow = header.getRowNum() + 1;
		}
		// Skipping here lets hasNext answer false for a sheet whose data rows are all empty.
		skipEmptyRows();
	}

	@Override
	public List<ColumnDef> getAddedColumns()
	{
		List<ColumnDef> added = new ArrayList<ColumnDef>();
		for (int i = 0; i < names.size(); i++)
		{
			// Header names missing from the table's known columns, compared ignoring case, count
			// as columns the user added. A header without a type gets DEFAULT_TYPE.
			if (!containsIgnoreCase(state.columns, names.get(i)))
			{
				added.add(new ColumnDef(names.get(i), types.get(i) == null ? DEFAULT_TYPE : types.get(i)));
			}
		}
		return added;
	}

	private static boolean containsIgnoreCase(List<String> columns, String name)
	{
		for (String column : columns)
		{
			if (column.equalsIgnoreCase(name))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public int getColumnCount()
	{
		return names.size();
	}

	@Override
	public Iterable<String> getColumnNames()
	{
		return names;
	}

	/**
	 * @return the type names of the header cells, without their sizes (null where a header names
	 *         no type)
	 */
	@Override
	public Iterable<String> getColumnJDBCDataTypeNames()
	{
		List<String> typeNames = new ArrayList<String>();
		for (String type : types)
		{
			// The size is cut at the first '(' and the rest is upper-cased with the root locale,
			// so "varchar(20)" gives "VARCHAR".
			typeNames.add(type == null ? null : (type.indexOf('(') > 0 ? type.substring(0, type.indexOf('(')) : type).toUpperCase(Locale.ROOT));
		}
		return typeNames;
	}

	@Override
	public boolean canSupplyColumnJDBCDataTypeNames()
	{
		// A single untyped header makes this false.
		return !types.contains(null);
	}

	@Override
	public boolean hasNext()
	{
		return nextRow <= sheet.getLastRowNum();
	}

	@Override
	public Iterable<Object> getNext()
	{
		Row row = sheet.getRow(nextRow);
		List<Object> values = new ArrayList<Object>(headers.size());
		for (int i = 0; i < headers.size(); i++)
		{
			values.add(valueOf(row.getRowNum(), i, text(row.getCell(i))));
		}
		nextRow++;
		skipEmptyRows();
		return values;
	}

	private Object valueOf(int rowNum, int column, String text)
	{
		String header = headers.get(column);
		if (NON_EDITABLE.equals(text))
		{
			Object kept = nonEditable.getValue(rowNum, header);
			// NonEditableNull marks a kept null, which is returned as a plain null.
			return kept instanceof NonEditableNull ? null : kept;
		}
		// Only empty formatted text gives null; a cell of spaces is passed on untrimmed.
		if (text.isEmpty())
		{
			return null;
		}
		// Handlers are looked up by the full header text. A column without a handler yields the
		// cell text as a String.
		DataTypeHandler handler = state.handlers.get(header);
		return handler != null ? handler.toObject(text, connection) : text;
	}

	private String text(Cell cell)
	{
		return cell == null ? "" : formatter.formatCellValue(cell);
	}

	private void skipEmptyRows()
	{
		while (nextRow <= sheet.getLastRowNum() && isEmpty(sheet.getRow(nextRow)))
		{
			nextRow++;
		}
	}

	private boolean isEmpty(Row row)
	{
		if (row == null)
		{
			return true;
		}
		// Only cells under header columns count, so text further to the right leaves the row empty
		// and skipped.
		for (int i = 0; i < headers.size(); i++)
		{
			if (!text(row.getCell(i)).isEmpty())
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public void close() throws Exception
	{
		workbook.close();
	}
}

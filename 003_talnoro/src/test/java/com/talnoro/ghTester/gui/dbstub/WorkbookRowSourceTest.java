/*
 * Round-trips a database stub table through a spreadsheet. WorkbookRowSink writes the rows to a
 * workbook file, the test edits that file with Apache POI as a user would, and WorkbookRowSource
 * reads it back. NonEditableCellValueStore keeps the BLOB the sheet can't show. The sink's column
 * handlers, placed in a TableState, turn cell text back into typed values. A header the user adds
 * becomes an extra column whose type comes from the bracketed part.
 */
package com.talnoro.ghTester.gui.dbstub;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.talnoro.ghv.jdbc.common.RowSource;
import com.talnoro.ghv.jdbc.common.file.ColumnDef;
import com.talnoro.ghv.jdbc.common.file.NonEditableCellValueStore;
import com.talnoro.ghv.jdbc.common.file.TableState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

/**
 * A database stub's table goes out to a workbook for editing and comes back as rows to insert.
 */
class WorkbookRowSourceTest {

	/** A table of two rows: an INTEGER, a VARCHAR and a BLOB that the sheet can't show. */
	private static RowSource table(final List<List<Object>> rows) {
		return new RowSource() {
			// The iterator is created once for each source, so getNext hands out each row a single
			// time.
			private final Iterator<List<Object>> it = rows.iterator();

			@Override public int getColumnCount() { return 3; }
			@Override public Iterable<String> getColumnNames() { return Arrays.asList("ID", "NAME", "DATA"); }
			@Override public Iterable<String> getColumnJDBCDataTypeNames() { return Arrays.asList("INTEGER", "VARCHAR", "BLOB"); }
			@Override public boolean canSupplyColumnJDBCDataTypeNames() { return true; }
			@Override public Iterable<Integer> getColumnJDBCDataTypeSizes() { return Arrays.asList(10, 20, 0); }
			@Override public boolean hasNext() { return it.hasNext(); }
			@Override public Iterable<Object> getNext() { return it.next(); }
			@Override public void close() { }
		};
	}

	@Test
	void editedRowsComeBackTypedWithTheirHiddenValuesAndAddedColumns() throws Exception {
		byte[] blob = { 1, 2, 3 };
		List<List<Object>> rows = new ArrayList<>();
		rows.add(Arrays.asList(1, "first", blob));
		rows.add(Arrays.asList(2, "second", null));
		RowSource source = table(rows);

		WorkbookRowSink sink = new WorkbookRowSink(true);
		NonEditableCellValueStore nonEditable = new NonEditableCellValueStore();
		// The store is given the source's column types before the sink reads the rows.
		nonEditable.setColumnDataTypes(source);
		sink.consume("T", source, nonEditable);
		TableState state = new TableState();
		state.columns.addAll(Arrays.asList("ID", "NAME", "DATA"));
		state.handlers.putAll(sink.getColumnHandlers());
		File file = sink.getFile();

		// The user renames the second row, leaves a blank row and adds a column with its type.
		try (FileInputStream in = new FileInputStream(file); Workbook workbook = WorkbookFactory.create(in)) {
			Sheet sheet = workbook.getSheet("T");
			// Row 0 is the header. The new cell gives a name followed by a bracketed type, which
			// getAddedColumns splits into EXTRA and VARCHAR(5).
			sheet.getRow(0).createCell(3).setCellValue("EXTRA (VARCHAR(5))");
			// Row 2 is the second data row, below the header and the first data row.
			sheet.getRow(2).getCell(1).setCellValue("renamed");
			// Moves row 2 down to row 3, leaving row 2 blank between the two data rows.
			sheet.shiftRows(2, 2, 1);
			Row moved = sheet.getRow(3);
			// Only the moved row gets a value in the new column, so the first row's EXTRA reads
			// back as null.
			moved.createCell(3).setCellValue("x");
			try (FileOutputStream out = new FileOutputStream(file)) {
				workbook.write(out);
			}
		}

		WorkbookRowSource back = new WorkbookRowSource(file, "T", state, nonEditable, null);
		try {
			List<ColumnDef> added = back.getAddedColumns();
			assertEquals(1, added.size());
			assertEquals("EXTRA", added.get(0).getName());
			assertEquals("VARCHAR(5)", added.get(0).getType());
			assertEquals(Arrays.asList("ID", "NAME", "DATA", "EXTRA"), back.getColumnNames());

			// RowSource.getNext is declared to return an Iterable, so the row is cast to a List so
			// it can be read by index.
			List<Object> first = (List<Object>) back.getNext();
			assertEquals(1, first.get(0), "the column's handler gives the value its type back");
			assertEquals("first", first.get(1));
			assertArrayEquals(blob, (byte[]) first.get(2), "the value the sheet could not show is restored");
			assertEquals(null, first.get(3));

			List<Object> second = (List<Object>) back.getNext();
			assertEquals(Arrays.asList(2, "renamed", null, "x"), second, "the blank row between them is skipped");
			assertFalse(back.hasNext());
		} finally {
			// Closing in finally releases the source even when an assertion throws.
			back.close();
		}
	}
}

/*
 * Reads fixed-width text from an in-memory reader as a data source does for a preview, and checks
 * the row limit, a short line and trimming of cell padding.
 */
package com.talnoro.ghTester.datasource.fixedwidth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import com.talnoro.ghTester.datasource.DataSourceProperties;

/** Fixed-width test data read as a file data source reads it for a preview of some rows. */
class FixedWidthDataSourceTest {

	@Test
	void aLimitedReadKeepsThatManyRowsAndAShortLineGivesOnlyItsOwnText() throws Exception {
		final FixedWidthProperties properties = new FixedWidthProperties();
		properties.setTrimCellPadding(true);
		properties.setCellPaddingChar(" ");
		properties.addColumn(FixedWidthColumn.createColumn("code", 0, 4));
		// Each column is given by two offsets from the start of the line.
		properties.addColumn(FixedWidthColumn.createColumn("name", 4, 10));
		// The second line stops after Bo, inside the name column's span.
		final String data = "A1  Anna      \nB2  Bo\nC3  Cyril     \n";

		// The 2 is the row limit, so the third line, Cyril, is not kept.
		final FixedWidthDataSource source = new FixedWidthDataSource(new BufferedReader(new StringReader(data)), properties, null, 2, new DataSourceProperties());

		assertEquals(2, source.getSize());
		assertEquals("Anna", source.getValueAt(0, 1));
		// The short line yields only the text it has, with no padding added.
		assertEquals("Bo", source.getValueAt(1, 1));
	}

	@Test
	void trimWithNoPaddingCharacterKeepsEachCellAsItIs() throws Exception {
		final FixedWidthProperties properties = new FixedWidthProperties();
		properties.setTrimCellPadding(true);
		properties.addColumn(FixedWidthColumn.createColumn("code", 0, 4));

		// No padding character is set, so trimming has nothing to strip and the trailing spaces
		// stay. A limit of 0 still yields this row, so 0 does not cap the read.
		final FixedWidthDataSource source = new FixedWidthDataSource(new BufferedReader(new StringReader("A1  \n")), properties, null, 0, new DataSourceProperties());

		assertEquals("A1  ", source.getValueAt(0, 0));
	}
}

/*
 * Reads two lines of fixed-width text with two columns while trimming is on, and checks the row
 * count and two cells.
 */
package com.talnoro.ghTester.testData.fixedwidth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import com.talnoro.ghTester.testData.TestDataProperties;

/** Fixed-width test data read as a simple data source's definition reads it. */
class FixedWidthTestDataSetTest {

	@Test
	void trimWithNoPaddingCharacterKeepsEachCellAsItIs() throws Exception {
		final FixedWidthProperties properties = new FixedWidthProperties();
		properties.setTrimCellPadding(true);
		properties.addColumn(FixedWidthColumn.createColumn("code", 0, 4));
		properties.addColumn(FixedWidthColumn.createColumn("name", 4, 6));

		final FixedWidthTestDataSet data = new FixedWidthTestDataSet(new BufferedReader(new StringReader("A1  Anna  \nB2  Bo\n")), properties, null, 0, new TestDataProperties());

		assertEquals(2, data.getSize());
		// Trimming is set but no padding character is given, so the two trailing spaces of "A1  "
		// stay in the cell.
		assertEquals("A1  ", data.getValueAt(0, 0));
		// The second line ends right after "Bo", so its short last cell comes back as the text
		// that is there.
		assertEquals("Bo", data.getValueAt(1, 1));
	}
}

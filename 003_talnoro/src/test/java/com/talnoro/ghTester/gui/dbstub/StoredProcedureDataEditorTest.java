/*
 * Builds a snapshot Config of tables in a database stub's layout and checks which tables
 * StoredProcedureDataEditor finds for one invocation. The catalogue lists GET_ORDER twice, with
 * one parameter and with two, and each overload has its own result table. An invocation is named
 * by its PROC_RESULT_ID, and a result-sets table links that id to tables by index.
 */
package com.talnoro.ghTester.gui.dbstub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghv.jdbc.common.FixedRowSource;
import com.talnoro.ghv.jdbc.common.file.ConfigRowSink;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The tables a stored procedure invocation's edit exports, found in the stub's snapshot.
 */
class StoredProcedureDataEditorTest {

	@Test
	void anInvocationOfAnOverloadedProcedureIsFoundInItsOwnResultTableWithItsResultSetsInOrder() throws Exception {
		Config snapshot = new SimpleXMLConfig("snapshot");
		table(snapshot, "COM_IBM_STPR", new String[] { "NAME", "NUM_PARAMS", "RESULT_TABLE", "FLAGS" },
				new Object[][] { { "GET_ORDER", 1, "COM_IBM_STPR_RESULT_1", "" }, { "GET_ORDER", 2, "COM_IBM_STPR_RESULT_2", "" } });
		table(snapshot, "COM_IBM_STPR_RESULT_1", new String[] { "IN_ID", "RESULT_CODE", "PROC_RESULT_ID", "MARKER" },
				new Object[][] { { 5, 0, "3", null } });
		table(snapshot, "COM_IBM_STPR_RESULT_2", new String[] { "IN_ID", "IN_NAME", "RESULT_CODE", "PROC_RESULT_ID", "MARKER" },
				new Object[][] { { 5, "a", 0, "4", null }, { 6, "b", 0, "7", null } });
		table(snapshot, "COM_IBM_STPR_RESULTSETS", new String[] { "PROC_RESULT_ID", "RS_INDEX", "RS_TABLE" },
				new Object[][] { { "7", 2, "RS_7_B" }, { "4", 1, "RS_4" }, { "7", 1, "RS_7_A" } });

		// Id 7 appears only in the second result table, so that table is chosen although both
		// overloads share the name. Its result-set rows, listed with index 2 first, come back in
		// index order.
		StoredProcedureDataEditor editor = new StoredProcedureDataEditor(null, "GET_ORDER", "7", snapshot);
		assertEquals("COM_IBM_STPR_RESULT_2", editor.findResultTable());
		assertEquals(List.of("RS_7_A", "RS_7_B"), editor.findResultSetTables());

		// Id 9 is in no result table, giving null and an empty list rather than an error.
		StoredProcedureDataEditor unknown = new StoredProcedureDataEditor(null, "GET_ORDER", "9", snapshot);
		assertNull(unknown.findResultTable());
		assertEquals(List.of(), unknown.findResultSetTables());
	}

	/**
	 * Writes one table element, made of its name and a rowHeader of colHeader children, then the
	 * rows through ConfigRowSink. Values therefore line up with the columns array by position.
	 */
	private static void table(Config snapshot, String name, String[] columns, Object[][] rows) throws Exception {
		Config table = snapshot.createNew("table");
		snapshot.addChild(table);
		table.set("name", name);
		Config header = table.createNew("rowHeader");
		table.addChild(header);
		for (String column : columns) {
			Config colHeader = header.createNew("colHeader");
			header.addChild(colHeader);
			colHeader.set("name", column);
		}
		new ConfigRowSink(table).consume(new FixedRowSource(rows));
	}
}

/*
 * Checks that a script variable table still has a cell editor on every column after rows change
 * through its model. A two-column data set with one row is shown, then the model adds, inserts and
 * removes a row, and each column is checked for a non-null editor.
 */
package com.talnoro.ghTester.resources.gui.testdrive;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.talnoro.ghTester.resources.testdrive.ScriptDataSet;
import com.talnoro.tags.DefaultTagDataStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The rows of a shown data set changed through its model. */
class ScriptVariableTableTest {

	@Test
	void rowsAddedAndRemovedKeepTheTagAwareEditors() {
		final ScriptVariableTable table = new ScriptVariableTable(new DefaultTagDataStore());
		final List<String[]> rows = new ArrayList<>();
		rows.add(new String[] { "alice", "1" });
		table.setDataSet(new ScriptDataSet(new ArrayList<>(List.of("user", "id")), rows, false));
		final ScriptVariableTableModel model = (ScriptVariableTableModel) table.getModel();

		model.add(new String[] { "bob", "2" });
		model.insertRow(0, new String[] { "carol", "3" });
		model.remove(1);

		// Every column is checked, not just the first, since any one of them could lose its editor
		// when the model changes.
		for (int i = 0; i < table.getColumnCount(); i++) {
			assertNotNull(table.getColumnModel().getColumn(i).getCellEditor(), "column " + i + " keeps its editor");
		}
	}
}

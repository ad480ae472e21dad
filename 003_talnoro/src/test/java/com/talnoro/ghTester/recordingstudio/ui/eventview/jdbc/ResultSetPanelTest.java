package com.talnoro.ghTester.recordingstudio.ui.eventview.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.greenhat.vie.comms.proxy.Proxy.ParameterInfo;
import com.greenhat.vie.comms.proxy.Proxy.ResultSetInfo;
import com.talnoro.eventmonitor.JDBCResultProperties;

import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** A result set's panel shows one table, which gains the rows that later events bring. Headless. */
class ResultSetPanelTest {

	private static JDBCResultProperties results(final ResultSetInfo... parts) {
		return new JDBCResultProperties("select", 0, 1, List.of(parts), 0, Collections.<ParameterInfo>emptyList());
	}

	private static ResultSetInfo row(final String id, final String name) {
		return ResultSetInfo.newBuilder().setResultSetId("rs").addValueString(id).addValueString(name).build();
	}

	@Test
	void updatedResultsShowInTheOneTable() throws Exception {
		final JDBCResultProperties results = results(ResultSetInfo.newBuilder().setResultSetId("rs").addColumnNames("ID").addColumnNames("NAME").build(),
				row("1", "apple"));
		final ResultSetPanel panel = new ResultSetPanel(results, 1);
		results.addResults(results(row("2", "pear")));
		SwingUtilities.invokeAndWait(panel::updateResults);

		assertEquals(1, panel.getComponentCount());
		final JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
		assertEquals(2, table.getRowCount());
		assertEquals("pear", table.getValueAt(1, 1));
	}

	@Test
	void rowsOfTheSameValuesAreEachShownOnce() throws Exception {
		final ResultSetPanel panel = new ResultSetPanel(results(ResultSetInfo.newBuilder().setResultSetId("rs").addColumnNames("ID").addColumnNames("NAME").build(),
				row("1", "apple"), row("1", "apple")), 1);
		SwingUtilities.invokeAndWait(panel::updateResults);

		assertEquals(2, ((JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView()).getRowCount());
	}
}

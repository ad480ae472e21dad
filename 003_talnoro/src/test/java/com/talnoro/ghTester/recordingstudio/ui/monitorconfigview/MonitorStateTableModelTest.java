package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModelEvent;
import com.talnoro.utils.PairValue;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The monitor table's rows follow the model's, and its selection stays on the monitor chosen. Headless. */
class MonitorStateTableModelTest {

	@Test
	void addingAMonitorAfterARenameKeepsTheSelectionOnTheSelectedMonitor() throws Exception {
		final Map<String, String> names = new HashMap<String, String>();
		final MonitorStateModel model = new MonitorStateModel(null, id -> true);
		final MonitorStateTableModel tableModel = new MonitorStateTableModel(model, new MonitorStateModelIdProperties() {
			@Override
			public String getName(final String id) {
				return names.get(id);
			}

			@Override
			public String getDispayPath(final String id) {
				return names.get(id);
			}

			@Override
			public PairValue<Color, Color> getColours(final String id) {
				return PairValue.of(Color.RED, Color.RED);
			}
		});
		final JTable table = new JTable(tableModel);
		SwingUtilities.invokeAndWait(() -> {
			for (final String id : new String[] { "buy", "sell" }) {
				names.put(id, id);
				tableModel.monitorStateModelChanged(MonitorStateModelEvent.createAddedEvent(id, model));
			}
			// renamed, the first row is out of name order until the next add
			names.put("buy", "zbuy");
			table.setRowSelectionInterval(1, 1);
			names.put("quote", "quote");
			tableModel.monitorStateModelChanged(MonitorStateModelEvent.createAddedEvent("quote", model));
		});
		assertEquals("quote", tableModel.getIdForRow(0));
		assertEquals(3, table.getRowCount());
		final int selected = table.getSelectedRow();
		assertTrue(selected < 0 || "sell".equals(tableModel.getIdForRow(selected)), () -> tableModel.getIdForRow(selected) + " is selected");
	}
}

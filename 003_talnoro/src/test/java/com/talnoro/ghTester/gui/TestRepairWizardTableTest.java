/*
 * Builds a TestRepairWizardTable from one failed-assertion event and checks that each cell keeps
 * its own renderer after the user drags the action column to the front. Dynamic proxies answer the
 * calls the table makes for the item name and for the action's display type and technical
 * description.
 */
package com.talnoro.ghTester.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.ui.actions.AbstractConsoleAction;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class TestRepairWizardTableTest {

	@SuppressWarnings("unchecked")
	private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
		// Every method returning a primitive boolean answers false, because a null from the map
		// could not be unboxed. Every other method returns the map's value for its name, or null
		// when the name is absent.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(p, m, a) -> m.getReturnType() == boolean.class ? Boolean.FALSE : answers.get(m.getName()));
	}

	@Test
	void resourceColumnDraggedAwayKeepsEachColumnsRenderer() {
		final IApplicationItem item = proxy(IApplicationItem.class, Collections.singletonMap("getName", "Orders test"));
		final IApplicationModel model = proxy(IApplicationModel.class, Collections.singletonMap("getItem", item));
		final Map<String, Object> descriptor = new LinkedHashMap<>();
		descriptor.put("getDisplayType", "Send");
		descriptor.put("getTechnicalDescription", "queue A");
		final TestActionConsoleEvent event = new TestActionConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(),
				ConsoleEventType.ASSERT_FAILED, "failed", proxy(ActionDefinitionDescriptor.class, descriptor), "r1");
		// Only one event is given, with an empty list of console actions, and both assertions read
		// row 0.
		final Map<TestActionConsoleEvent, List<AbstractConsoleAction>> events = Collections.singletonMap(event, Collections.emptyList());

		final JTable table = new TestRepairWizardTable(model, events).createAndPopulateTable();
		// the user drags the action column header to the first place
		table.moveColumn(1, 0);

		// moveColumn changes only the view order, so view column 0 now shows model column 1. Its
		// text is the display type and the technical description joined by a colon.
		assertEquals("Send:queue A", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getText());
		// View column 1 now holds the test name that the item proxy returns from getName.
		assertEquals("Orders test", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getText());
	}
}

/*
 * Builds an engine panel over a fresh agent model and reaches the JList inside its first child, a
 * scroll pane. It records the list model's size at every data event and then sets two engines. It
 * expects a single event at size 3 and the agent's engine list to equal the two engines given.
 */
package com.talnoro.ghTester.performance.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

/** The engines of an agent, shown in a list under the default engine. */
class EnginePanelTest {

	@Test
	void newEnginesReachTheListsListenersAndTheAgent() {
		final AgentModel model = new AgentModel();
		final EnginePanel panel = new EnginePanel("changed", model);
		// The cast assumes the panel's first child is a scroll pane whose viewport holds the list;
		// otherwise it throws ClassCastException.
		final JList<?> list = (JList<?>) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
		final List<Integer> sizes = new ArrayList<Integer>();
		list.getModel().addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(final ListDataEvent e) {
				sizes.add(list.getModel().getSize());
			}

			@Override
			public void intervalRemoved(final ListDataEvent e) {
				sizes.add(list.getModel().getSize());
			}

			@Override
			public void contentsChanged(final ListDataEvent e) {
				sizes.add(list.getModel().getSize());
			}
		});
		final List<String> engines = new ArrayList<String>(Arrays.asList("engine1", "engine2"));

		panel.setValue(engines);

		// One event only, with three rows: the two engines plus one more entry, which the class
		// comment calls the default engine.
		assertEquals(Arrays.asList(3), sizes);
		assertEquals(engines, model.getAgentProperties().getEngines());
	}
}

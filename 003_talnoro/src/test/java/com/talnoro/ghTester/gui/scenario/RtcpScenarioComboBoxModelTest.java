/*
 * Checks that RtcpScenarioComboBoxModel's ListDataEvents let a view keep a correct row count. The
 * listener adds or subtracts the size of each interval, so loading two scenarios must leave 2 and
 * setLoading must bring the count back to 0.
 */
package com.talnoro.ghTester.gui.scenario;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.ant.vie.scenarios.ScenarioReference;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

/**
 * The RTCP scenario selector's list, as a view that counts rows from its events sees it.
 */
class RtcpScenarioComboBoxModelTest {

	@Test
	void aViewCountsEveryScenarioLoadedAndEveryOneClearedOnReload() {
		final RtcpScenarioComboBoxModel model = new RtcpScenarioComboBoxModel();
		final int[] rows = { 0 };
		model.addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				// Index0 and index1 are both inclusive, so an interval from 0 to 1 counts as two
				// rows.
				rows[0] += e.getIndex1() - e.getIndex0() + 1;
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				rows[0] -= e.getIndex1() - e.getIndex0() + 1;
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
			}
		});

		model.setScenarios(new ArrayList<>(Arrays.asList(
				new RtcpScenarioReference(new ScenarioReference("2", null, "Payments")),
				new RtcpScenarioReference(new ScenarioReference("1", null, "Orders")))));
		assertEquals(2, rows[0]);
		// Orders was passed second but is element 0, so the model reorders the scenarios it is
		// given.
		assertEquals("Orders", model.getElementAt(0).getName());

		model.setLoading();
		assertEquals(0, rows[0]);
	}
}

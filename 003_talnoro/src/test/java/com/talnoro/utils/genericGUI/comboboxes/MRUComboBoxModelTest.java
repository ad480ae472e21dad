/*
 * Backs the models with an in-memory map of history lists, so the tests can check both what the
 * combo box shows and what is written back to the source.
 */
package com.talnoro.utils.genericGUI.comboboxes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Most-recently-used lists: the newest first, none twice, no more than the maximum, kept in the
 * history source; moving the selected item keeps it selected.
 */
class MRUComboBoxModelTest {

	/**
	 * History lists keyed by id; a list put here before a model is built is what that model loads.
	 */
	private final Map<String, List<String>> histories = new HashMap<String, List<String>>();
	/**
	 * Creates an empty list on the first request for an id, so a new id starts with no history.
	 */
	private final MRUHistorySource source = id -> histories.computeIfAbsent(id, k -> new ArrayList<String>());

	/**
	 * Reads the model's items in display order so they can be compared as a list.
	 */
	private static List<String> items(MRUComboBoxModel m) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < m.getSize(); i++) {
			items.add(m.getElementAt(i));
		}
		return items;
	}

	@Test
	void addedItemsGoFirstOnceAndTheOldestDropOff() {
		histories.put("files", new ArrayList<String>(Arrays.asList("a", "b", "c", "d")));
		MRUComboBoxModel m = new MRUComboBoxModel("files", source, 3);
		// Four stored items and a maximum of 3 show only the first three.
		assertEquals(Arrays.asList("a", "b", "c"), items(m));
		m.setSelectedItem("c");
		m.addElement("c");
		assertEquals(Arrays.asList("c", "a", "b"), items(m));
		assertEquals("c", m.getSelectedItem());
		m.addElement("new");
		// A new distinct item pushes out the oldest one, b, to stay at three.
		assertEquals(Arrays.asList("new", "c", "a"), items(m));
		assertEquals(Arrays.asList("new", "c", "a"), histories.get("files"));
		// A fresh model on the same id reads the saved list back in the same order.
		assertEquals(Arrays.asList("new", "c", "a"), items(new MRUComboBoxModel("files", source, 3)));
	}

	@Test
	void theBrowseEntryStaysLastAndOutOfTheHistory() {
		MRUBrowseComboBoxModel m = new MRUBrowseComboBoxModel("projects", source, 2);
		m.addElement("p1");
		m.addElement("p2");
		m.addElement("p3");
		// The browse entry is appended after the two kept items and does not count against the
		// maximum of 2.
		assertEquals(Arrays.asList("p3", "p2", MRUBrowseComboBoxModel.BROWSE_ITEM), items(m));
		assertEquals(Arrays.asList("p3", "p2"), histories.get("projects"));
		assertTrue(m.contains("p2"));
	}
}

/*
 * Checks that replacing the dependency model's filter properties with an empty set lifts the
 * filter they held and notifies the listeners once.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/** Clearing every dependency filter of the diagram shows the links that they hid. */
class DependencyFilterModelTest {

	@Test
	void clearingEveryFilterTellsTheDiagram() {
		final Properties filters = new Properties();
		// The key stub maps to the both-ways filter type, so a dependency between test and stub
		// starts hidden.
		filters.setProperty("stub", DependencyFilterModel.FilterType.BOTH_TO_AND_FROM_FILTER.getType());
		final DependencyFilterModel model = new DependencyFilterModel(filters);
		final AtomicInteger changes = new AtomicInteger();
		model.addLinkFilterModelListener(changes::incrementAndGet);
		assertFalse(model.getDependencyVisibility("test", "stub"));

		// An empty Properties clears every filter; the counter must then read 1, so the
		// replacement fires one notice.
		model.setProperties(new Properties());
		assertEquals(1, changes.get());
		assertTrue(model.getDependencyVisibility("test", "stub"));
	}
}

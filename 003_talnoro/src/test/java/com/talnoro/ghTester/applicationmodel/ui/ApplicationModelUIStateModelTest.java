/*
 * Checks that the tree state model passes a new visible node id on to its listeners: a listener
 * records each visible id it hears of in a list, and after one setVisibleID call the list must
 * hold just that id.
 */
package com.talnoro.ghTester.applicationmodel.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A view told of the visible node of the shared tree state. */
class ApplicationModelUIStateModelTest {

	@Test
	void aListenerHearsOfANewVisibleID() {
		final List<String> visible = new ArrayList<String>();
		// The constructor's argument is null here, since the test uses only the listener path.
		final ApplicationModelUIStateModel state = new ApplicationModelUIStateModel(null);
		// Only visibleIDUpdated records anything; the other callbacks are left empty, so
		// expansion, collapse or selection events would not show in the list.
		state.addApplicationModelUIStateModelListener(new ApplicationModelUIStateModelListener() {
			@Override
			public void visibleIDUpdated(final String id) {
				visible.add(id);
			}

			@Override
			public void expansionIDAdded(final String id) {
			}

			@Override
			public void expansionIDRemoved(final String id) {
			}

			@Override
			public void collapsedIDAdded(final String id) {
			}

			@Override
			public void collapsedIDRemoved(final String id) {
			}

			@Override
			public void selectedIDsUpdated(final List<String> selectionIDs) {
			}
		});

		state.setVisibleID("test1");

		// An exact list compare, so a second notice of the same id, or any other id, fails it.
		assertEquals(List.of("test1"), visible);
	}
}

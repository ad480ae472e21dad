/*
 * Checks that a finder repeats its last search when its source reports changed criteria, and tells
 * the source through ENABLED_STATE_CHANGED whether matches were found. It also checks that the
 * finder stops listening once its source is replaced.
 */
package com.talnoro.find;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The finder and a source with options of its own, such as the recording studio's event search. */
class FinderPanelTest {

	private static final class OptionSource extends AbstractSearchSource {
		final List<String> searches = new ArrayList<String>();
		final List<Object> enabledStates = new ArrayList<Object>();
		/**
		 * The count the next performSearch returns.
		 */
		int matches;

		@Override
		public int performSearch(final String target) {
			searches.add(target);
			return matches;
		}

		@Override
		public void selectSearchResult(final int searchResult) {
		}

		@Override
		public void clearResults() {
		}

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			if (ENABLED_STATE_CHANGED.equals(evt.getPropertyName())) {
				enabledStates.add(evt.getNewValue());
			}
		}

		void optionToggled() {
			firePropertyChange(new PropertyChangeEvent(this, SEARCH_CRITERIA_CHANGED, true, false));
		}
	}

	@Test
	void changedCriteriaSearchAgainAndTheSourceLearnsWhetherAnythingWasFound() {
		final OptionSource source = new OptionSource();
		final FinderPanel finder = new FinderPanel(source);

		source.optionToggled();
		// Before any text has been searched, a criteria change has nothing to repeat.
		assertEquals(0, source.searches.size(), "nothing searched yet, nothing to repeat");

		source.matches = 2;
		finder.getTextField().setText("order");
		finder.next();
		source.matches = 0;
		source.optionToggled();

		assertEquals(List.of("order", "order"), source.searches);
		// true after the first search with 2 matches, false after the repeat, which found 0.
		assertEquals(List.of(true, false), source.enabledStates);

		finder.setSearchSource(null);
		source.optionToggled();
		// The count stays at the two searches made while the source was attached.
		assertEquals(2, source.searches.size(), "a source no longer shown is not listened to");
	}
}

package com.talnoro.find;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.BlockingQueue;

/**
 * Something the finder bar can search: a tree, a table, a diagram. A search finds the matches
 * of a text; each match can then be selected (shown) by its index.
 */
public interface SearchSource extends PropertyChangeListener {

	String ENABLED_STATE_CHANGED = "enabled_state_changed"; //$NON-NLS-1$
	String SEARCH_CRITERIA_CHANGED = "search_criteria_changed"; //$NON-NLS-1$

	/** Searches for the text (a substring, case ignored, or a regular expression); returns the number of matches. */
	int performSearch(String target);

	/** Shows the match of this index (0 for the first). */
	void selectSearchResult(int searchResult);

	void clearResults();

	/** What is searched, for the finder's label; null for none. */
	default String getShortDescription() {
		return null;
	}

	/** Whether the search runs through the queue-based performSearch off the Swing thread. */
	default boolean isPerformSearchOnBackgroundThread() {
		return false;
	}

	/**
	 * Runs a background search: puts the running count of matches, and the SearchPhase markers
	 * (as their ints), on resultQueue, and the number of items searched on progressQueue.
	 */
	default void performSearch(final String target, final BlockingQueue<Integer> resultQueue, final BlockingQueue<Integer> progressQueue) {
		throw new UnsupportedOperationException();
	}

	default void cancelSearch() {
	}

	/** A panel around the searched component that is scrolled too, so a shown match is visible in it. */
	default void setSecondaryScrollableComponent(final javax.swing.JPanel panel) {
	}

	/** The finder was closed: the source may drop what it holds for searching. */
	default void deactivateSearch() {
	}

	/**
	 * Called by the finder: {@link #ENABLED_STATE_CHANGED} with whether the last search found
	 * anything.
	 */
	@Override
	default void propertyChange(final PropertyChangeEvent evt) {
	}

	/** The finder listens for {@link #SEARCH_CRITERIA_CHANGED}, and then searches again. */
	default void addPropertyChangeListener(final PropertyChangeListener listener) {
	}

	default void removePropertyChangeListener(final PropertyChangeListener listener) {
	}
}

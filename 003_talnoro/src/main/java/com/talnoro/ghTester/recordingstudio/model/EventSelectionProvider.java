package com.talnoro.ghTester.recordingstudio.model;

/**
 * A view of recorded events that can say which events the user has selected.
 */
public interface EventSelectionProvider {

	/**
	 * @return the event the selection is anchored on, or null when nothing is selected
	 */
	RecordingStudioEvent getPrimarySelection();

	/**
	 * @return the selected events in view order; empty when nothing is selected
	 */
	RecordingStudioEvent[] getSelection();

	/** Adds a listener told of every change of the selection; adding one twice has no effect. */
	void addEventSelectionListener(EventSelectionListener listener);

	void removeEventSelectionListener(EventSelectionListener listener);
}

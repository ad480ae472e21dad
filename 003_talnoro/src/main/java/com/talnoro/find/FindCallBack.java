package com.talnoro.find;

/** Told each time the finder shows a match, and when the search stops. */
public interface FindCallBack {

	void onFound();

	/** The finder was closed, ending the search; nothing to do by default. */
	default void onStopSearch() {
	}
}

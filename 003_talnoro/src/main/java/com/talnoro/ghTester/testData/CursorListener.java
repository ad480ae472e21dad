package com.talnoro.ghTester.testData;

import java.util.EventListener;

/**
 * Listener interface for cursor change events
 */
public interface CursorListener extends EventListener {
	/**
	 * DefaultCursor calls this on the reading thread, before the row is returned.
	 */
	void onCursorEvent(CursorEvent event);
}

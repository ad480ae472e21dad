/*
 * Listener notified through onCursorEvent of events raised by cursors.
 */
package com.talnoro.ghTester.datasource;

import java.util.EventListener;

public interface CursorListener extends EventListener {

	public void onCursorEvent(CursorEvent event);

}

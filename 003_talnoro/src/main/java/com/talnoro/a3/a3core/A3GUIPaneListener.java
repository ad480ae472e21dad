package com.talnoro.a3.a3core;

/**
 * Told of the events of an {@link A3GUIPane}.
 */
public interface A3GUIPaneListener {

	void onA3GUIPanelEvent(A3GUIPaneEvent event);
}

package com.talnoro.utils.genericGUI;

/**
 * Enables or disables a group of components together.
 */
public interface ComponentEnabler {

	void enableComponent(boolean enable);
}

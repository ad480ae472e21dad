package com.talnoro.utils.genericGUI.statepersistence;

/**
 * A component whose view state has two parts: one shared by every instance of its kind and one
 * kept for each instance (such as one scenario).
 */
public interface SerialisableComponentGroup {

	String serialiseInternalState(boolean isPerInstance);

	void restoreInternalState(String state, boolean isPerInstance);
}

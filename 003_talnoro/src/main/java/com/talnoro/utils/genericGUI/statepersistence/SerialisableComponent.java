package com.talnoro.utils.genericGUI.statepersistence;

/**
 * A component that can write its view state (column widths, selected tab, divider position...) as
 * text and later take it back.
 */
public interface SerialisableComponent {

	String serialiseInternalState();

	/**
	 * @param state text from {@link #serialiseInternalState()}; may come from an older layout.
	 */
	void restoreInternalState(String state);
}

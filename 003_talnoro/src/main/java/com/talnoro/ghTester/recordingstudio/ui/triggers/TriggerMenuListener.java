package com.talnoro.ghTester.recordingstudio.ui.triggers;

/**
 * Told when the toolbar trigger menu gains or loses a trigger resource ID.
 */
public interface TriggerMenuListener {
	
	/**
	 * A trigger has been removed from the toolbar trigger menu
	 */
	void triggerRemovedFromMenu(String triggerResourceID);
	
	/**
	 * A trigger has been added to the toolbar trigger menu
	 */
	void triggerAddedToMenu(String triggerResourceID);
}

package com.talnoro.ghTester.gui;

/**
* Classes that have a left-right pair and more specifically, hold the ID of
* their right action.
*/
public interface LinkedAction {

	/**
	* Get the ID of the action's right hand action.
	* @return an ID
	*/
	String getLinkedActionId();

	/**
	* Set the ID of the action's right hand action.
	* @param linkedActionId an ID
	*/
	void setLinkedActionId(String linkedActionId);

}

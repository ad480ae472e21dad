package com.talnoro.ghTester.gui;

/**
* An action that is linked to its linked message partner.
* @see LinkedAction
*/
public interface LinkedMessagingAction extends LinkedAction {

	/**
	* Get the ID of the corresponding linked message partner.
	* @return the linked message partner's ID
	*/
	String getLinkedTransportId();

}

package com.talnoro.ghTester.gui;

import java.util.List;

/**
 * Defines the operations required by a controller which maintains information
 * about the receive requests available to the subscribe action.
 */
public interface ReceiveRequestProvider {

	/**
	 * Obtain the description associated with the receive request.
	 * 
	 * @param receiveRequestID
	 *            The receive request identifier.
	 * @return The description, may be <code>null</code>.
	 */
	String getReceiveRequestDescription(final String receiveRequestID);
	
	/**
	 * Obtain the name of the receive request.
	 * 
	 * @param receiveRequestID
	 *            The receive request identifier.
	 * @return The name of the receive request.
	 */
	String getReceiveRequestName(String receiveRequestID);
	
	/**
	 * Check whether the receive request ID still exists.
	 * 
	 * @param receiveRequestID
	 *            The ID of the resource to check.
	 * @return <code>true</code> if the resource can still be found,
	 *         <code>false</code> otherwise.
	 */
	boolean receiveRequestExists(final String receiveRequestID);

	/**
	 * Check whether the receive request ID can still be found. This could occur
	 * if the resource was deleted or the application model changed such that
	 * the resource should be in a different location.
	 * 
	 * @param receiveRequestID
	 *            The ID of the resource to check.
	 * @return <code>true</code> if the resource can still be found in its
	 *         expected location in the application model, <code>false</code>
	 *         otherwise.
	 */
	boolean isValidReceiveRequestMapping(final String receiveRequestID);
	
	/**
	 * Obtain the properties associated with this receive request.
	 * 
	 * @param receiveRequestID
	 *            The receive request.
	 * @return The properties, could be null.
	 */
	SubscribeActionDefinitionProperties getReceiveRequestProperties(final String receiveRequestID);

	/**
	 * Obtain all receive requests preceding, in the tree, the selected part.
	 * 
	 * @return The collection of available IDs.
	 */
	List<String> getPrecedingAvailableReceiveRequestIDs();
}

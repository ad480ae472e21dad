package com.talnoro.ghTester.socket;

import java.io.IOException;

public interface Server
{
	/**
	 * Create the server
	 * 
	 * @return true if successful
	 * @throws IOException  if there was an issue opening a new socket without an explicit port number
	 * @throws ServerCreationFailedException  if there was an issue opening a new socket without an explicit port number
	 */
	boolean create() throws IOException, ServerCreationFailedException;

	/**
	 * Stop the server
	 */
	void close();

	/**
	 * Determine if the server is listening on a port
	 * 
	 * @return true if so.
	 */
	boolean isListening();
	
	/**
	 * Add a callback to process arguments from a client socket.
	 * @param callback the callback to add
	 */
	void addReceiveCallback(ArgumentsProcessor callback); 
	
	/**
	 * Remove a callback to process arguments from a client socket.
	 * @param callback the callback to remove
	 */
	void removeReceiveCallback(ArgumentsProcessor callback); 
	
	/**
	 * 
	 * @return the port being listened on, or null if the server is not listening
	 */
	Integer getPort();
}

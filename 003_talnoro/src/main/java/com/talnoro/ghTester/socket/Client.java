package com.talnoro.ghTester.socket;

import java.io.IOException;

public interface Client
{
	/**
	 * Connect to the server
	 * @return true if successful
	 */
	boolean connect() throws IOException;

	/**
	 * Send a message to the instance of the server socket.
	 * @param args The arguments to send.
	 * @return True if successful
	 * @throws IOException if there is an I/O problem
	 */
	public boolean send( String[] args) throws IOException ;

	/**
	 * Get the response code for any command sent to the server
	 * @return the response code
	 */
	int getResponse() throws IOException;

	/**
	 * Close the connection to the server if not already closed.
	 */
	public void close();
}

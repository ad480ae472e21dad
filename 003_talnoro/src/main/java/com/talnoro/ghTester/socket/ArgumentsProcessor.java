package com.talnoro.ghTester.socket;

import java.net.Socket;

public interface ArgumentsProcessor
{
	/**
	 * Process the supplied arguments.
	 * @param args The arguments to process
	 * @param sck The socket used, in case a response is needed.  <b>Warning:</b> if no processor returns true, the socket will be closed without a response
	 * @return true if the arguments were handled and the socket should be left open 
	 */
	public boolean processArguments(String[] args, Socket sck);
}

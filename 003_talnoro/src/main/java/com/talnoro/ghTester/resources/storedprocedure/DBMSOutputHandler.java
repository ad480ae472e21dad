package com.talnoro.ghTester.resources.storedprocedure;

/** Handler for DBMS output
 */
public interface DBMSOutputHandler {

	/** Handle a chunk of DBMS output
	 */
	void handleChunk(String chunk);

	/** Process complete
	 */
	void completed();
}

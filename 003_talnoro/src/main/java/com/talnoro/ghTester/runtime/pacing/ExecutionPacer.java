package com.talnoro.ghTester.runtime.pacing;

/**
 * The system is setup to encourage transaction sequence initiation on a regular
 * beat. For instance, to encourage 5 transaction sequences per second the 
 * user can specify a pacing of <i>200ms</i>. This causes the system to 
 * encourage a new transaction sequence to begin every 200 ms. Transaction
 * sequences which take longer will not be interrupted, instead the next
 * transaction sequence will start as soon as possible.
 */
public interface ExecutionPacer {
	/**
	 * Call before a new transaction sequence is initiated to observe the current pacing
	 * configuration. Another transaction sequence is allowed to initiate only after
	 * this method returns. This method is expected to be called from only one thread
	 */
	void executionStarting();
}

package com.talnoro.ghTester.filemonitor.engine;

/**
 * Receives one notification when reinitialisation has finished.
 */
public interface ReinitialiseCallback {
	/**
	 * Called when the reinitialising process is complete
	 */
	public abstract void done();
}

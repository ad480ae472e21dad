package com.talnoro.ghTester.performance;

/**
 * Receives probe container events. The origin is the probe container URL as a string.
 */
public interface ProbeControllerEventListener {
	
	/**
	 * Called when a message comes back
	 * from a probe container
	 * 
	 * @param p_probeOrigin
	 * @param p_message
	 * @param p_messageType
	 */
	public void onProbeMessage(String p_probeOrigin, String p_message, int p_messageType);
	
	/**
	 * Called when a probe container has
	 * exited
	 * 
	 * @param p_probeOrigin
	 * @param exitCode
	 */
	public void onProbeExiting(String p_probeOrigin, int exitCode);

	
}

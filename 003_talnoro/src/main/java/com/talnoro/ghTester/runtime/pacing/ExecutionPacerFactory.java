package com.talnoro.ghTester.runtime.pacing;

public class ExecutionPacerFactory {
	/**
	 * This pacer holds no state, so one shared instance can serve every caller.
	 */
	private static ExecutionPacer NO_PAUSE_PACER = new ExecutionPacer() {
		@Override
		public void executionStarting() {
			// no-op
		}
	};
	
	/**
	 * Returns a pacer that does nothing and can be reused any number of times
	 */
	public static ExecutionPacer createNoPausePacer() {
		return NO_PAUSE_PACER;
	}
	
	/**
	 * Returns a pacer that waits msDelay between calls to executionStarting
	 */
	public static ExecutionPacer createDelayPacer(long msDelay) {
		// Each call builds a new pacer because it tracks its own first call.
		return new DelayPacer(msDelay);
	}
	
	/**
	 * Returns a pacer that makes sure the minimum duration (in ms) between calls
	 * to executionStarting is always msMinDuration
	 */
	public static ExecutionPacer createMinDurationPacer(long msMinDuration) {
		// This is a new instance for the same reason: the first call must not wait.
		return new MinDurationPacer(msMinDuration);
	}
}

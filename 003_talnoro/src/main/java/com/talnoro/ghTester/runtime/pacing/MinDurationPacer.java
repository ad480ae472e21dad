/*
 * The first call only starts the sleeper. Each later call first calls sleep on it and then starts
 * it again, so each call restarts its timing.
 */
package com.talnoro.ghTester.runtime.pacing;

import com.talnoro.utils.TargetSleeper;

class MinDurationPacer implements ExecutionPacer {
	private boolean m_firstCall = true;
	private final TargetSleeper m_sleeper;
	
	public MinDurationPacer(long msDelay) {
		m_sleeper = new TargetSleeper(msDelay);
	}
	
	@Override
	public void executionStarting() {
		if (!m_firstCall) {
			m_sleeper.sleep();
		}
		else {
			m_firstCall = false;
		}
		
		m_sleeper.start();
	}
}

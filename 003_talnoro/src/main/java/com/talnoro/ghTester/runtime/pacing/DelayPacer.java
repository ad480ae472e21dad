/*
 * Before every execution start except the first, sleeps a fixed number of milliseconds; an
 * interrupt cuts the sleep short and sets the thread's interrupt flag again.
 */
package com.talnoro.ghTester.runtime.pacing;

class DelayPacer implements ExecutionPacer {
	private final long m_msDelay;
	
	private boolean m_firstCall;
	
	public DelayPacer(long msDelay) {
		m_msDelay = msDelay;
		m_firstCall = true;
	}
	
	@Override
	public void executionStarting() {
		if (!m_firstCall) {
			try {
				Thread.sleep(m_msDelay);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} 
		else {
			m_firstCall = false;
		}
	}
}

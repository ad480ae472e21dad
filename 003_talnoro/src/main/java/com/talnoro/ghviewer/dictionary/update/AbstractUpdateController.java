package com.talnoro.ghviewer.dictionary.update;

import com.talnoro.ghviewer.dictionary.ISQLHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs {@link #runUpdate()} on a timer thread of its own, every polling interval while started.
 */
public abstract class AbstractUpdateController {

	private final ISQLHandler m_sqlHandler;
	private final long m_pollingMillis;
	private Timer m_timer;

	protected AbstractUpdateController(ISQLHandler sqlHandler, long pollingMillis) {
		m_sqlHandler = sqlHandler;
		m_pollingMillis = pollingMillis;
	}

	public abstract void runUpdate();

	protected ISQLHandler getSQLHandler() {
		return m_sqlHandler;
	}

	/**
	 * Starts polling, first after one interval; does nothing if already started.
	 */
	protected synchronized void startTimer() {
		if (m_timer == null) {
			m_timer = new Timer(getClass().getSimpleName(), true);
			m_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					runUpdate();
				}
			}, m_pollingMillis, m_pollingMillis);
		}
	}

	protected synchronized void stopTimer() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
}

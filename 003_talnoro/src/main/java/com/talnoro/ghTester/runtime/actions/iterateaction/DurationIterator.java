/*
 * Keeps iterating until a set number of milliseconds has passed since the first hasNext call after
 * construction or reset. Progress is reported as the elapsed share of that time. No
 * total-iterations callback is supplied.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.mapper.CursorMapper;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.utils.HRTimer;

/**
 * Iterates until the given duration in milliseconds has elapsed since the
 * first check.
 *
 */
public class DurationIterator extends TestIterator {

	private final long m_duration;
	/**
	 * Null until the first hasNext call. Reset clears it so the clock restarts.
	 */
	private Long m_start;

	public DurationIterator(CursorMapper mapper, long duration) {
		super(mapper, null);
		m_duration = duration;
	}

	@Override
	public void reset(TestTask task) {
		m_start = null;
		super.reset(task);
	}

	@Override
	boolean hasNext(Node<?> node, TestTask task) {
		long time = (long)HRTimer.getMillis();
		if(m_start == null) {
			m_start = time;
		}

		if (time - m_start < m_duration) {
			return true;
		}
		return false;
	}

	@Override
	public Integer getPercentageComplete(TestTask task) {
		if (m_start == null) {
			return 0;
		}

		long time = (long)HRTimer.getMillis();
		if (time - m_start < m_duration && m_duration > 0) {
			// For example, a 2000 ms duration with 500 ms elapsed gives 25. A zero duration skips
			// the division and reports 100.
			return (int) ((time - m_start) *100 / m_duration);
		}
		return 100;
	}
}

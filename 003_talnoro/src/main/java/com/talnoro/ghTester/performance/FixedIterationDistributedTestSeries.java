package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.Console;

import java.text.MessageFormat;

/**
 * A class that allows the iterative creation of equal load distributed tests
 *
 */

public class FixedIterationDistributedTestSeries implements DistributedTestSeries {

    private int m_currentPhase = 0;

    private int m_currentTarget;

    private final int m_phaseCount;

    private final int m_stepValue;

    private final int m_period;

    private final String m_resourceID;

    private final String m_name;

    private final AgentProvider m_slaves;

    private boolean m_canPrepare = true;

    private final int m_phaseDuration;

    private int m_maximumLoad;

    /**
     * Phase n, counted from 1, runs at startTarget + (n - 1) * stepValue per period.
     */
    public FixedIterationDistributedTestSeries(AgentProvider slaves, String resourceID, String name, int startTarget, int stepValue, int phaseCount, int period, int phaseDuration) {
    	m_currentTarget = startTarget;
        m_phaseCount = phaseCount;
        m_stepValue = stepValue;
        m_period = period;
        m_slaves = slaves;
        m_resourceID = resourceID;
        m_name = name;
        m_phaseDuration = phaseDuration;
        
        // Maximum load is the largest phase target: the last phase when stepping up, the first
        // phase otherwise. It is then divided, as an integer, by the period in whole seconds, or
        // scaled to a per-second rate when the period is shorter than one second. For
        // example, start 10, step 5, 4 phases and period 2000 give 25 / 2 = 12.
        if (stepValue >= 0) {
        	m_maximumLoad = startTarget + (phaseCount - 1) * stepValue;
        } else {
        	m_maximumLoad = startTarget;
        }
        
        if (period >= 1000) {
        	m_maximumLoad /= (period / 1000);
        } else if (period > 0) {
        	m_maximumLoad = (int) ((long) m_maximumLoad * 1000 / period);
        }
    }

    @Override
    public int getPercentageComplete() {
        if (m_phaseCount <= 0) {
            return 100;
        }

        // Rounded down: after 1 of 3 phases this returns 33.
        return (m_currentPhase * 100) / m_phaseCount;
    }

    @Override
    public boolean hasNext() {
        if (m_currentPhase >= m_phaseCount) {
            return false;
        }

        if (!m_canPrepare) {
            return false;
        }

        return true;
    }

    @Override
    public DistributedTest next(MasterController mc, Console console, long performanceTestId) {

        if (!m_canPrepare || m_phaseCount == 0) {
            console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.FixedIterationDistributedTestSeries_noMoreTestInSeries, m_resourceID)));
            throw new IllegalStateException(GHMessages.FixedIterationDistributedTestSeries_noMoreTest);
        }

        // Incremented first so phase numbers start at 1 and the final-phase flag is true when the
        // phase equals m_phaseCount.
        ++m_currentPhase;

        DistributedTest test = new EqualLoadDistributedTest(performanceTestId, mc, m_slaves.getSlaves(), m_resourceID, m_name, m_currentTarget, m_period, m_currentPhase,
                m_currentPhase == m_phaseCount, m_phaseDuration);

        // A failed prepare ends the series: this call returns null and hasNext returns false from
        // then on.
        if (!test.prepare(console)) {
            m_canPrepare = false;
            test = null;
        }

        // The target advances even when prepare failed.
        m_currentTarget += m_stepValue;

        return test;
    }

	@Override
	public int getMaximumLoad() {
		return m_maximumLoad;
	}
}

/*
 * Turns a load-profile data set into a series of equal-load distributed tests, one per selected
 * row. The constructor reads every selected row up front, parsing a duration and a target count
 * from the named columns into PhaseParameters, and computes the maximum per-second load. next then
 * builds and prepares one EqualLoadDistributedTest per phase in list order. hasNext and
 * getPercentageComplete track progress through the same counter, and a failed preparation ends the
 * series.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.utils.NumericSet;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.ArrayList;

public class LoadProfileDistributedTestSeries implements DistributedTestSeries {

    /**
     * Values from one row: the row number used as phase number, the duration in phase time units
     * and the target count per target period.
     */
    private static class PhaseParameters {

        private final int m_phaseNumber;

        private final int m_phaseDuration;

        private final int m_targetCount;

        public PhaseParameters(int phaseNumber, int phaseDuration, int targetCount) {
            m_phaseNumber = phaseNumber;
            m_phaseDuration = phaseDuration;
            m_targetCount = targetCount;
        }

        public int getPhaseDuration() {
            return m_phaseDuration;
        }

        public int getTargetCount() {
            return m_targetCount;
        }

        public int getPhaseNumber() {
            return m_phaseNumber;
        }
    }

    private int m_currentPhase = 0;

    private final int m_phaseCount;

    private final TimeUnit m_phaseTimeUnit;

    private final int m_targetPeriod;

    private final String m_resourceID;

    private final String m_name;

    private final AgentProvider m_slaves;

    private boolean m_canPrepare = true;

    private final int m_maximumLoad;

    private final ArrayList<PhaseParameters> m_phaseParams;

    public LoadProfileDistributedTestSeries(AgentProvider slaves, String resourceID, String name, Cursor loadProfileDataSet, String phases, TimeUnit phaseTimeUnit, String phaseColumn,
            TimeUnit targetTimeUnit, String targetColumn) throws GHException {
        m_slaves = slaves;
        m_resourceID = resourceID;
        m_name = name;
        m_phaseTimeUnit = phaseTimeUnit;
        // The target column counts iterations per one target time unit, so that unit in
        // milliseconds becomes each test's target period.
        m_targetPeriod = (int) targetTimeUnit.toMilliseconds(1);

        m_phaseParams = new ArrayList<PhaseParameters>();

        // we grab phase data if the input string is empty
        // or the string is a set of range of numbers.
        if (phases.trim().equals("")) {
            // With no phase list, every row becomes a phase, numbered from 1, until the cursor
            // returns null.
            int phaseNumber = 1;

            Object[] row = null;

            while ((row = loadProfileDataSet.getAndIncrement()) != null) {
                X_addPhaseParams(loadProfileDataSet, phaseNumber++, phaseColumn, targetColumn, row);
            }
        } else {
            // rows are numbered as phases from 1; only the rows whose
            // number is in ranges are used
            try {
                // A parse failure surfaces as IllegalArgumentException.
                // An empty set yields no phases.
                NumericSet ranges = new NumericSet(phases);
                if (ranges.first() != null) {
                    // 0 or negative is not valid phase number
                    if (ranges.first().longValue() < 1L) {
                        throw new GHException(GHMessages.LoadProfileDistributedTestSeries_phaseNumber);
                    }

                    // The cursor advances once per number up to the last in the set, so phase n
                    // always reads row n, and rows outside the set are read but dropped; for "2,4"
                    // rows 1 to 4 are read and phases 2 and 4 kept.
                    for (int phaseNumber = 1; phaseNumber <= ranges.last().longValue(); ++phaseNumber) {
                        Object[] row = loadProfileDataSet.getAndIncrement();
                        if (ranges.contains(new Long(phaseNumber))) {
                            X_addPhaseParams(loadProfileDataSet, phaseNumber, phaseColumn, targetColumn, row);
                        }
                    }
                }
            } catch (IllegalArgumentException ex) {
                throw new GHException(GHMessages.LoadProfileDistributedTestSeries_invalidRange, ex);
            }
        }

        // The count is the number of rows kept, not the highest phase number, so "2,4" gives two
        // phases.
        m_phaseCount = m_phaseParams.size();

        // With no phases the maximum stays -1.
        int maxTarget = -1;
        for (PhaseParameters p : m_phaseParams) {
            p.getTargetCount();
            maxTarget = Math.max(maxTarget, p.m_targetCount);
        }

        // Integer division by the seconds in one target unit; if that unit is 60 seconds, a
        // maximum target of 600 gives 10.
        m_maximumLoad = maxTarget / (int) targetTimeUnit.toSeconds(1);
    }

    @Override
    public int getMaximumLoad() {
        return m_maximumLoad;
    }

    private void X_addPhaseParams(Cursor loadProfileDataSet, int phaseNumber, String phaseColumn, String targetColumn, Object[] row) throws GHException {
        int phaseDuration = X_getColumnInt(GHMessages.LoadProfileDistributedTestSeries_phaseDuration, loadProfileDataSet, phaseColumn, row);
        int targetIterations = X_getColumnInt(GHMessages.LoadProfileDistributedTestSeries_targetIteration, loadProfileDataSet, targetColumn, row);

        m_phaseParams.add(new PhaseParameters(phaseNumber, phaseDuration, targetIterations));
    }

    /**
     * Reads the column as text and parses it as a decimal int. A missing value fails with a
     * message naming the performance test and the distributed test, and also the column unless its
     * name is empty. A value that is not an int fails with a GHException wrapping the
     * NumberFormatException.
     */
    private int X_getColumnInt(String desc, Cursor loadProfileDataSet, String column, Object[] row) throws GHException {
        int rval;

        String strIntVal = loadProfileDataSet.getString(row, column);
        if (strIntVal == null) {
            // construct the user viewable form of the distributed test from the resource ID
            int ptrIndex = m_resourceID.indexOf(".ptr/");

            StringBuilder errorText = new StringBuilder();
            String distTest = null;
            String perfTest = null;
            if (ptrIndex >= 0) {
                // For a resource ID "x.ptr/y" the distributed test is "y" and the performance test
                // "x"; the 5 skips the ".ptr/" marker, and without the marker both stay null.
                distTest = m_resourceID.substring(ptrIndex + 5);
                perfTest = m_resourceID.substring(0, ptrIndex);
            }

            if ("".equals(column)) {
                errorText.append(MessageFormat.format(GHMessages.LoadProfileDistributedTestSeries_distributedTest, desc, distTest, perfTest));

            } else {
                errorText.append(MessageFormat.format(GHMessages.LoadProfileDistributedTestSeries_columnUsed, column, desc, distTest, perfTest));
            }

            throw new GHException(errorText.toString());
        }


        try {
            rval = Integer.parseInt(strIntVal);
        } catch (NumberFormatException ex) {
            throw new GHException(MessageFormat.format(GHMessages.LoadProfileDistributedTestSeries_valueInColumn, strIntVal, column), ex);
        }

        return rval;
    }

    @Override
    public int getPercentageComplete() {
        if (m_phaseCount <= 0) {
            return 100;
        }

        // Completed phases as a whole percentage, rounded down: 1 of 3 gives 33.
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

        // Precondition: hasNext is true; past the last phase the get below throws
        // IndexOutOfBoundsException.
        if (!m_canPrepare || m_phaseCount == 0) {
            console.writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.LoadProfileDistributedTestSeries_noMoreTestInSeries, m_resourceID)));
            throw new IllegalStateException(GHMessages.LoadProfileDistributedTestSeries_noMore);
        }

        PhaseParameters params = m_phaseParams.get(m_currentPhase);

        // Incremented before the test is built, so it equals m_phaseCount for the last entry and
        // marks the final phase, while the phase number passed on is the row number.
        ++m_currentPhase;

        // first convert our phase duration to seconds
        int phaseDuration = (int) m_phaseTimeUnit.toSeconds(params.getPhaseDuration());

        DistributedTest test = new EqualLoadDistributedTest(performanceTestId, mc, m_slaves.getSlaves(), m_resourceID, m_name, params.getTargetCount(), m_targetPeriod, params
                .getPhaseNumber(), m_currentPhase == m_phaseCount, phaseDuration);

        // A failed preparation returns null and makes hasNext false, ending the series.
        if (!test.prepare(console)) {
            m_canPrepare = false;
            test = null;
        }

        return test;
    }
}

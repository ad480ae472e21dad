/*
 * Adapts a list of PerformanceTestHistoryItem rows to an eight-column table of start time, end
 * time, iteration count, iteration average and maximum, transaction count, and transaction average
 * and maximum. getValueAt, getColumnName and getColumnClass share the same column numbering, so a
 * new column must be added to all three and counted in getColumnCount. EndTimeComparator orders
 * the end-time column, whose cells mix Date values with the Running marker.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.results.model.AbstractListTableModel;

import java.sql.Date;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("serial")
public class PerformanceTestHistoryTableModel extends AbstractListTableModel<PerformanceTestHistoryItem> {

    /**
     * Compares two Dates chronologically; otherwise a String in the first argument gives -1 and
     * one in the second gives 1, so a Running cell sorts before any finished run's date, and any
     * other pair counts as equal.
     */
    public static class EndTimeComparator implements Comparator<Object> {

        @Override
        public int compare(final Object t1, final Object t2) {
            if ((t1 instanceof Date) && (t2 instanceof Date)) {
                return ((Date) t1).compareTo((Date) t2);
            } else if (t1 instanceof String) {
                return -1;
            } else if (t2 instanceof String) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public PerformanceTestHistoryTableModel(final List<PerformanceTestHistoryItem> history) {
        super(history);
    }

    @Override
    public int getColumnCount() {
        return 8;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final PerformanceTestHistoryItem testResult = getBacking().get(rowIndex);

        switch (columnIndex) {
        // Column -1 lies outside getColumnCount and hands back the whole item rather than a single
        // cell value.
        case -1:
            return testResult;
        case 0:
            return testResult.getStartTime();
        case 1:
            // A null end time, or one whose getTime() is 0 or less, means the run has not
            // finished, so the cell shows Running instead of a date.
            if ((testResult.getEndTime() != null) && (testResult.getEndTime().getTime() > 0)) {
                return testResult.getEndTime();
            } else {
                return "Running";
            }
        case 2:
            return testResult.getIterations();
        case 3:
            return testResult.getAverageIterationDuration();
        case 4:
            return testResult.getMaximumIterationDuration();
        case 5:
            return testResult.getTransactions();
        case 6:
            return testResult.getAverageTransactionDuration();
        case 7:
            return testResult.getMaximumTransactionDuration();
        }

        return null;
    }

    @Override
    public String getColumnName(final int column) {
        switch (column) {
        case 0:
            return GHMessages.PerformanceTestHistoryTableModel_startTime;
        case 1:
            return GHMessages.PerformanceTestHistoryTableModel_endTime;
        case 2:
            return GHMessages.PerformanceTestHistoryTableModel_iterations;
        case 3:
            return GHMessages.PerformanceTestHistoryTableModel_iterationAvgTime;
        case 4:
            return GHMessages.PerformanceTestHistoryTableModel_iterationMaxTime;
        case 5:
            return GHMessages.PerformanceTestHistoryTableModel_transactions;
        case 6:
            return GHMessages.PerformanceTestHistoryTableModel_transAvgTime;
        case 7:
            return GHMessages.PerformanceTestHistoryTableModel_transMaxTime;
        }

        return null;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        if (columnIndex == 0) {
            return Date.class;
        } else if (columnIndex == 1) {
            return EndTimeComparator.class;
        } else {
            return Long.class;
        }
    }

    /**
     * Indexes the backing list directly, so the caller must pass a model row index, not the row as
     * shown in a sorted view.
     */
    public String getResourceId(int modelRow) {
        return getBacking().get(modelRow).getResourceId();
    }
}

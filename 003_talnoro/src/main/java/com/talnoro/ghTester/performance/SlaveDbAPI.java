/*
 * Records the outcome of one test iteration. addIterationData collects the transactions logged
 * during the iteration and passes them, with the iteration timing, to the subclass's
 * saveDistributedTestData. It then feeds each transaction and the iteration into the
 * TaskStatsCollector. A single static TransactionProcessor turns logged transactions into
 * TransactionDetail rows, filling whatever collection arrives as userData. Subclasses also supply
 * test ID setting, agent registration and job-queue draining.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.performance.db.DbConstants;
import com.talnoro.ghTester.performance.db.TransactionDetail;
import com.talnoro.ghTester.performance.stats.TaskStatsCollector;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Future;

/**
 * An API which hides access to either a SlaveController, or a MasterController
 * (in the case that the Master can also do work).
 *
 */
public abstract class SlaveDbAPI {

	private final TaskStatsCollector m_stats;

	protected SlaveDbAPI(TaskStatsCollector stats) {
		super();
		m_stats = stats;
	}

	/**
	 * Create the listener which lets us capture the transaction results of a slave.
	 */
	private static final TransactionLogger.TransactionProcessor s_transactionProcessor = new TransactionLogger.TransactionProcessor() {
    	@Override
		public void transactionDetails(Object userData, String name, long start, long end, long duration, int result) {
        	// The cast holds only while userData is a collection of TransactionDetail, as
        	// addIterationData supplies.
        	@SuppressWarnings("unchecked")
			Collection<TransactionDetail> col = (Collection<TransactionDetail>)userData;

        	// FAILED maps to FAILED and CANCELLED to TIMED_OUT; every other status is stored as
        	// SUCCESSFUL.
        	int dbResult = DbConstants.SUCCESSFUL;
            switch(result) {
            case Status.FAILED:
            	dbResult = DbConstants.FAILED;
                break;
            case Status.CANCELLED:
            	dbResult = DbConstants.TIMED_OUT;
                break;
            default:
            	break;
            }
            col.add(new TransactionDetail(name, start, end, duration, dbResult));
		}
    };

    public abstract void setPerformanceTestId(long performanceTestId);

    public abstract Future<Long> addAgentToTest(String agentURL) throws GHException;

    public abstract void waitForEmptyJobQueue() throws InterruptedException;

    public final void addIterationData(Long dtFK, final long iterStart, final long iterEnd, final long iterNum, final long tdRow, final int iterResult, TransactionLogger transactionLogger) {

    	// The static processor fills this list through userData, and the same list is then saved
    	// and replayed into the stats.
    	final Collection<TransactionDetail> transactions = new ArrayList<TransactionDetail>();

    	long iterDuration = iterEnd - iterStart;

    	// Get the transaction times and record them
    	if (transactionLogger != null) {
    		// The duration is the larger of the value returned by process and end minus start. For
    		// example, start 100, end 150 and a returned 70 give 70.
    		long transDuration = (long) transactionLogger.process(s_transactionProcessor, transactions);
    		iterDuration = Math.max(transDuration, iterDuration);
    	}

    	// Saving comes before the stats update, so if the save throws, nothing from this iteration
    	// reaches the stats.
    	saveDistributedTestData(dtFK, iterNum, tdRow, iterStart, iterEnd, iterDuration, iterResult, transactions);

		for (TransactionDetail tran : transactions) {
			m_stats.addTransactionInfo(tran.m_name, tran.m_duration, tran.m_result);
		}

		// This passes the adjusted duration, which can exceed end minus start when transactions
		// ran longer.
		m_stats.addIterationData(iterDuration, iterResult);
    }


	protected abstract void saveDistributedTestData(
			Long dtFK, 
			final long iterNum, 
			final long tdRow, 
			final long iterStart,
			final long iterEnd, 
			long iterDuration, 
			final int iterResult,
			final Collection<TransactionDetail> transactions);
}

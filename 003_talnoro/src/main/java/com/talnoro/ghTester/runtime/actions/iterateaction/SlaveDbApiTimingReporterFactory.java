/*
 * Builds per-task timing reporters that send one row per iteration to a SlaveDbAPI. newInstance
 * creates a TransactionLogger only when transaction definitions are given. When it does, it also
 * registers a task listener that copies the task's iteration status into that logger on task
 * completion. Each reporter records the start time in iterationStarting and forwards timing point
 * events to the logger. In iterationComplete it maps the status to a database result code, waits
 * on the first element of dtFk, passes start, end, result and logger to the API, then resets the
 * logger. iterationStarting must run before iterationComplete, otherwise the stored start time is
 * zero.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.performance.SlaveDbAPI;
import com.talnoro.ghTester.performance.TransactionDefinition;
import com.talnoro.ghTester.performance.TransactionLogger;
import com.talnoro.ghTester.performance.db.DbConstants;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.TimingPointSource;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SlaveDbApiTimingReporter writes the data to the slaveDBAPI which
 * puts data in a queue and writes it to the database asynchronously
 */
public class SlaveDbApiTimingReporterFactory implements TimingReporterFactory {
    private static final Logger logger = Logger.getLogger(SlaveDbApiTimingReporterFactory.class.getName());
    private final SlaveDbAPI dbApi;
    /**
     * Only element 0 is read, and its get() blocks each iterationComplete until the value is
     * available.
     */
    private final Future<Long> [] dtFk;
    private final TransactionDefinition [] transactionDefinitions;

    public SlaveDbApiTimingReporterFactory(SlaveDbAPI dbApi, Future<Long> [] dtFk, TransactionDefinition [] transactionDefinitions){
        this.dbApi = dbApi;
        this.dtFk = dtFk;
        this.transactionDefinitions = transactionDefinitions;
    }

    @Override
    public TimingReporter newInstance(final TestTask task) {
        // Null when there are no definitions; the reporter then says it is not reporting
        // transactions and passes a null logger to addIterationData.
        final TransactionLogger transactionLogger =
                (transactionDefinitions == null || transactionDefinitions.length == 0) ? null : new TransactionLogger(transactionDefinitions);
        if (transactionLogger != null) {
            // Registered only when a logger exists, since the listener's sole job is to set that
            // logger's overall status when the task completes.
            task.addTaskListener(new TaskListener() {

                @Override
                public void taskStatus(TaskEvent e) {
                    // the task has completed
                    if (e.getEventType() == TaskEvent.TASK_COMPLETE) {
                        transactionLogger.setOverallStatus(task.getIterationStatus());
                    }
                }
            });
        }
        return new SlaveDbApiTimingReporter(transactionLogger);
    }

    /**
     * Non-static inner class, so each reporter reads the factory's dbApi and dtFk while keeping
     * its own logger and start time.
     */
    public class SlaveDbApiTimingReporter implements TimingReporter {

        private final TransactionLogger transactionLogger;
        /**
         * Set by iterationStarting; stays 0 if that was never called.
         */
        private long iterStart;

        public SlaveDbApiTimingReporter(TransactionLogger transactionLogger) {
            this.transactionLogger = transactionLogger;
        }


        /*
         * (non-Javadoc)
         * @see com.talnoro.ghTester.runtime.actions.iterateaction.TimingReporter#timingPointHit(com.talnoro.ghTester.runtime.TimingPoint)
         */
        @Override
        public void timingPointHit(TimingPoint timingPoint) {
            transactionLogger.timingPointHit(timingPoint);
        }


        /*
         * (non-Javadoc)
         * @see com.talnoro.ghTester.runtime.actions.iterateaction.TimingReporter#timingPointStateUpdate(com.talnoro.ghTester.runtime.TimingPointSource, int)
         */
        @Override
        public void timingPointStateUpdate(TimingPointSource src, int status) {
            transactionLogger.timingPointStateUpdate(src, status);
        }

        /*
         * (non-Javadoc)
         * @see com.talnoro.ghTester.runtime.actions.iterateaction.TimingReporter#iterationComplete(int)
         */
        @Override
        public void iterationComplete(int iterationStatus) {
            long iterEnd = System.currentTimeMillis();
            // Statuses other than FAILED and CANCELLED are stored as SUCCESSFUL.
            int result = DbConstants.SUCCESSFUL;
            // map the iteration status to the result code stored in the database
            switch (iterationStatus) {
                case Status.FAILED: {
                    result = DbConstants.FAILED;
                    break;
                }
                // A cancelled iteration is recorded as timed out, not as failed.
                case Status.CANCELLED: {
                    result = DbConstants.TIMED_OUT;
                    break;
                }
            }

            try {
                dbApi.addIterationData(dtFk[0].get(), iterStart, iterEnd, 0, 0, result, this.transactionLogger);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up the stack still sees the
                // interruption; the row for this iteration is not written.
                Thread.currentThread().interrupt();
                logger.log(Level.WARNING, "iterrupted writing to database queue", e);
            } catch (ExecutionException e) {
                logger.log(Level.WARNING, "Exception writing to database queue", e);
            }

            // Runs whether or not the write succeeded, so a failed write still leaves the logger
            // reset for the reporter's next iteration.
            if (this.transactionLogger != null) {
                transactionLogger.reset();
            }
        }


        /*
         * (non-Javadoc)
         * @see com.talnoro.ghTester.runtime.actions.iterateaction.TimingReporter#isReportingTransactions()
         */
        @Override
        public boolean isReportingTransactions() {
            // True exactly when the factory created a logger, that is, when the transaction
            // definitions were non-null and non-empty.
            if (this.transactionLogger != null) {
                return true;
            }
            return false;
        }

        /*
         * (non-Javadoc)
         * @see com.talnoro.ghTester.runtime.actions.iterateaction.TimingReporter#iterationStarting()
         */
        @Override
        public void iterationStarting() {
            // Wall-clock milliseconds, paired with iterEnd taken the same way in
            // iterationComplete.
            iterStart = System.currentTimeMillis();
        }

    }

}

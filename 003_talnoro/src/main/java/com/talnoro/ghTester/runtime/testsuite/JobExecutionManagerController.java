package com.talnoro.ghTester.runtime.testsuite;

import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobExecutor;
import com.talnoro.ghTester.runtime.jobs.JobState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A way of sequencing a series of job executions
 */
public class JobExecutionManagerController {

    public interface Callback {
        /**
         * Invoked when an execution manager has been executed.
         * @param  jobidx The index of the manager in relation to this instance.
         * @param  jem The executed manager
         * @return <code>true</code> if this controller should carry on executing any 
         * subsequent managers
         */
        public boolean managerExecuted(int jobidx, JobExecutionManager jem);
        
        /**
         * Invoked immediately after the specified manager has been terminated.
         * @param jobidx The index of the manager in relation to this instance.
         * @param jem The terminated manager.
         */
        public void managerTerminated(int jobidx, JobExecutionManager jem);
    }

    /**
     * Wraps cb so that, before cb is told, each executed manager is first awaited until it is
     * ready or complete. Termination is passed straight through.
     */
    public static Callback awaitReadyOrComplete(final Callback cb) {
        return new Callback() {
            @Override
            public void managerTerminated(int jobidx, JobExecutionManager jem) {
                cb.managerTerminated(jobidx, jem);
            }
            
            @Override
            public boolean managerExecuted(int jobidx, JobExecutionManager jem) {
                jem.awaitReadyOrComplete();
                return cb.managerExecuted(jobidx, jem);
            }
        };
    }
    
    
    private static final class ManagerAndCallback {
        public final Callback callback;
        public final JobExecutionManager manager;

        public ManagerAndCallback(final JobExecutionManager manager, final Callback callback) {
            this.callback = callback;
            this.manager = manager;
        }
    }

    private final List<ManagerAndCallback> managers = new ArrayList<>();

    /**
     * -1 means execute has not been called. From then on it is the index of the manager being run,
     * or one past the last manager run once execute returns.
     */
    private int jobIndex = -1;

    public void add(JobExecutionManager manager, Callback callback) {
        this.managers.add(new ManagerAndCallback(manager, callback));
    }

    public void add(JobExecutor exec, ILaunch job, Callback callback) {
        add(JobExecutionManager.create(exec, Collections.singletonList(job)), callback);
    }

    public void add(JobExecutor exec, Collection<ILaunch> jobs, Callback callback) {
        add(JobExecutionManager.create(exec, jobs), callback);
    }

    /**
     * Runs the managers one at a time in the order they were added. It may be called only once.
     */
    public void execute() {
        if (jobIndex != -1) {
            throw new IllegalStateException("Already executed");
        }

        jobIndex = 0;
        while (jobIndex < managers.size()) {
            ManagerAndCallback m = managers.get(jobIndex);
            m.manager.execute();
            // A false return stops the sequence, so later managers never run and jobIndex moves
            // just past this manager so that terminate still stops it.
            if (!m.callback.managerExecuted(jobIndex, m.manager)) {
                jobIndex++;
                break;
            }
            jobIndex++;
        }
    }

    /**
     * Stops the managers below jobIndex in reverse order. It waits for each one to finish
     * terminating before moving on to the one added before it. Throws unless jobIndex is at least
     * 1.
     */
    public void terminate() {
        if (jobIndex < 1) {
            throw new IllegalStateException("Not executed");
        }

        jobIndex--;
        while (jobIndex >= 0) {
            ManagerAndCallback m = managers.get(jobIndex);
            m.manager.terminate();
            m.manager.awaitTermination();
            m.callback.managerTerminated(jobIndex, m.manager);
            jobIndex--;
        }
    }

    /**
     * Wait for the start of the job executor
     * @return <code>true</code> if no failures occurred
     */
    public boolean awaitStart(final int index) {
        final JobExecutionManager m = managers.get(index).manager;
        m.awaitReadyOrComplete();
        // Any cancelled or failed job counts as a failure to start.
        return !m.hasJobsInStates(JobState.CANCELLED, JobState.FAILED);
    }
}

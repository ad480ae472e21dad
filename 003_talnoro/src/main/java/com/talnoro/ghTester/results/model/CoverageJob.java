package com.talnoro.ghTester.results.model;

import com.talnoro.ghTester.console.model.TestConsole;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.jobs.BlockingJob;
import com.talnoro.utils.throwable.GHException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A blocking job whose work is started by before() and finished by after().
 */
public abstract class CoverageJob<T> extends BlockingJob {

    /**
     * Every instance starts with a new TestTask and a TestConsole.
     */
    public CoverageJob() {
        setData(new JobData(new TestTask(), JobData.createReferenceConsoleProvider(new TestConsole())));
    }

    @Override
    protected final void doExecute() throws GHException {
        T t = null;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            t = before(executor);
            blockUntilTerminated();
        } finally {
            // after() still runs when before() throws or blocking fails. In that case it receives
            // null.
            try {
                after(t);
            } finally {
                executor.shutdown();
            }
        }
    }

    /**
     * Starts the work on the given executor. The returned value is passed to {@link #after(Object)}
     * once the job has terminated.
     *
     * @param e   the executor.
     * @return    the state handed to {@link #after(Object)}.
     * @throws GHException    where the work cannot be started.
     */
    protected abstract T before(ExecutorService e) throws GHException;

    /**
     * Receives before()'s value, or null if before() threw.
     */
    protected abstract void after(T result);
}

package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.utils.throwable.GHException;

import java.util.concurrent.CountDownLatch;

/**
 * Responsible for starting {@link ILaunch}es. Should be created by {@link #newExecutor()} and configured by using
 * the configurator methods {@link #beforeRun(PreJobExecution)}, {@link #inOwnThread()} and {@link #pauseUntil(CountDownLatch)}.
 * Finally an {@link ILaunch} should be submitted for execution using {@link #execute(ILaunch)}.
 *
 */
public abstract class JobExecutor {

	/**
	 * Specifies a component to be executed before the job is started (within the
	 * calling thread)
	 *
	 * @param preJobExecution
	 *            the component to execute before the job runs
	 * @return a configured executor
	 */
	public abstract JobExecutor beforeRun(PreJobExecution preJobExecution);

	/**
	 * Executes the specified job (synchronously) according to the supplied
	 * {@link JobExecutor}
	 *
	 * @param job
	 *            the job to launch
	 * @throws GHException
	 *             if execution fails
	 */
	public abstract void execute(final ILaunch job) throws GHException;

	/**
	 * No latch, so the job starts as soon as its thread runs.
	 */
	public final void executeInOwnThread(final ILaunch job) {
		executeInOwnThread(job, null);
	}
	/**
	 * Executes the job in its own thread (leaving the caller
	 * thread free)
	 *
	 * @param job
	 * @param pauseUntil a {@link CountDownLatch} that the job should wait on before beginning execution. If {@code null}
	 * 					 then the job will start immediately
	 */
	public void executeInOwnThread(final ILaunch job, final CountDownLatch pauseUntil) {
		// A new thread per call. Any throwable, including errors, goes to the job's
		// handleException rather than to the thread's uncaught-exception handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					job.execute(pauseUntil);
				} catch(Throwable t) {
					job.handleException(t);
				}
			}
		}, getJobName(job)).start();
	}

	private String getJobName(final ILaunch job) {
		// Anonymous classes have an empty simple name, so the binary name is used instead, giving
		// names like "Outer$1-7"; otherwise "Launch-7".
		if(job.getClass().getSimpleName().length() == 0) {
			return job.getClass().getName() + "-" + job.getId();
		} else {
			return job.getClass().getSimpleName() + "-" + job.getId();
		}

	}

	/**
	 * Specifies that the job should be executed in its own thread (leaving the caller
	 * thread free)
	 *
	 * @return a configured executor
	 */
	public abstract JobExecutor inOwnThread();

	/**
	 * For pausing a job until some condition elsewhere is met.
	 *
	 * @param sync
	 * @return a configured executor
	 */
	public abstract JobExecutor pauseUntil(CountDownLatch sync);

	/**
	 * The base executor runs the job synchronously with no latch. Each configurator returns a new
	 * ConfiguredExecutor with only that one option set.
	 */
	public static JobExecutor newExecutor() {
		return new JobExecutor() {

			@Override
			public void execute(ILaunch job) throws GHException {
				// Runs in the caller's thread, without waiting on any latch.
				job.execute(null);
			}

			@Override
			public JobExecutor beforeRun(PreJobExecution preJobExecution) {
				return new ConfiguredExecutor(false, preJobExecution, null);
			}

			@Override
			public JobExecutor inOwnThread() {
				return new ConfiguredExecutor(true, PreJobExecution.NONE, null);
			}

			@Override
			public JobExecutor pauseUntil(CountDownLatch sync) {
				return new ConfiguredExecutor(false, PreJobExecution.NONE, sync);
			}
		};
	}
}

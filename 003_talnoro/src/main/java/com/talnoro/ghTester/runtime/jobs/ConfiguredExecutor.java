/*
 * Immutable executor setup in which each builder method returns a new ConfiguredExecutor with one
 * setting changed, and beforeRun combines the existing hook with inner through andThen. execute
 * runs the hook and then the job on the caller's thread, passing the pause latch. When inOwnThread
 * is set it defers to executeInOwnThread instead.
 */
package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.utils.throwable.GHException;

import java.util.concurrent.CountDownLatch;

public class ConfiguredExecutor extends JobExecutor {
	private final boolean inOwnThread;
	private final PreJobExecution beforeRun;
	private final CountDownLatch pauseUntil;

	public ConfiguredExecutor(final boolean async, final PreJobExecution outer, final CountDownLatch pauseUntil) {
		this.inOwnThread = async;
		this.beforeRun = outer;
		this.pauseUntil = pauseUntil;
	}

	@Override
	public JobExecutor beforeRun(final PreJobExecution inner) {
		return new ConfiguredExecutor(inOwnThread, beforeRun.andThen(inner), pauseUntil);
	}

	@Override
	public final void execute(final ILaunch job) throws GHException {
		if (inOwnThread) {
			executeInOwnThread(job, pauseUntil);
		} else {
			beforeRun.accept(job);
			job.execute(pauseUntil);
		}
	}

	@Override
	public final void executeInOwnThread(final ILaunch job, final CountDownLatch pauseUntil) {
		// The hook runs here, before handing off, so it runs exactly once on either path.
		beforeRun.accept(job);
		super.executeInOwnThread(job, pauseUntil);
	}
	
	@Override
	public JobExecutor inOwnThread() {
		return new ConfiguredExecutor(true, beforeRun, pauseUntil);
	}

	@Override
	public JobExecutor pauseUntil(final CountDownLatch pauseUntil) {
		return new ConfiguredExecutor(inOwnThread, beforeRun, pauseUntil);
	}
}

/*
 * Holds BlockingJob's private lock, read by reflection, while the job's thread starts and blocks
 * on it. The job is then terminated from inside that lock. Once the lock is released, the job must
 * see the terminate instead of waiting, so its thread has to end within five seconds.
 */
package com.talnoro.ghTester.runtime.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class BlockingJobTest {

	@Test
	void aTerminateBetweenTheCheckAndTheWaitEndsTheJob() throws Exception {
		final BlockingJob job = new BlockingJob() {
			@Override
			protected void doExecute() {
				blockUntilTerminated();
			}
		};
		final Field field = BlockingJob.class.getDeclaredField("lock");
		field.setAccessible(true);
		final Thread thread = new Thread(() -> {
			try {
				job.execute(null);
			} catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// the job's thread stops at the lock, and the terminate comes before it can wait
		synchronized (field.get(job)) {
			thread.start();
			// Polls every 10 ms until the job's thread is blocked, which here is on the lock this
			// thread holds.
			while (thread.getState() != Thread.State.BLOCKED) {
				Thread.sleep(10);
			}
			job.terminate(null);
		}
		thread.join(5000);
		assertFalse(thread.isAlive(), "the job still waits");
	}
}

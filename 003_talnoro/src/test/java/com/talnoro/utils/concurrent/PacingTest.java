/*
 * Exercises TargetSleeper pacing and ObjectSemaphore waiting against real wall-clock time, with a
 * second thread releasing the semaphore.
 */
package com.talnoro.utils.concurrent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.talnoro.utils.ObjectSemaphore;
import com.talnoro.utils.TargetSleeper;

class PacingTest {

	@Test
	void evenPacingSpreadsStepsOverThePeriod() {
		// Four steps over 400 gives 100 ms per step, so two sleeps after start should take about
		// 200 ms, hence the 195 to 380 ms window.
		final TargetSleeper sleeper = new TargetSleeper(4, 400);
		final long start = System.nanoTime();
		sleeper.start();
		sleeper.sleep();
		sleeper.sleep();
		final long elapsedMs = (System.nanoTime() - start) / 1000000;
		assertTrue(elapsedMs >= 195 && elapsedMs < 380, "two of four steps took " + elapsedMs + " ms");
		sleeper.cancelSleep();
		// After cancelSleep, the next sleep still reports a positive remaining time.
		assertTrue(sleeper.sleep() > 0, "a cancelled sleep still reports the time it skipped");
	}

	@Test
	void overrunIsReportedAsNegative() throws Exception {
		final TargetSleeper sleeper = new TargetSleeper(10);
		Thread.sleep(30);
		// The 30 ms pause outlasts the target given to the constructor, so sleep returns a
		// negative value.
		assertTrue(sleeper.sleep() < 0);
	}

	@Test
	void waitersAreReleasedWhenTheLastTaskLeaves() throws Exception {
		final ObjectSemaphore running = new ObjectSemaphore();
		final Object task = new Object();
		running.add(task);
		// While the task is still registered, the short wait gives up and returns false.
		assertFalse(running.waitForSemaphore(20));
		new Thread(() -> running.remove(task)).start();
		// Removing the task from another thread releases the waiter, which returns true within the
		// long timeout.
		assertTrue(running.waitForSemaphore(5000));
	}
}

/*
 * Makes a timing reporter for a test task, one per worker.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.runtime.TestTask;

public interface TimingReporterFactory {
	public TimingReporter newInstance(TestTask task);
}

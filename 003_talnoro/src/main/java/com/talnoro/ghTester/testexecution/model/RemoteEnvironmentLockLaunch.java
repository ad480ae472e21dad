/*
 * Holds a lock on a server-side environment for as long as the job runs. The constructor wraps the
 * locker's environment name in a placeholder application item so the job factory can build the job
 * data. doExecute calls runScenario, which locks through startup, parks the executing thread on
 * this object's monitor until doTerminate sets the terminated flag, and then unlocks through
 * shutdown. The terminated flag is the only state shared between the terminating thread and the
 * executing thread, and it is read and written only under the monitor. A failed lock ends the job
 * FAILED and COMPLETED without any unlock attempt.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentLocker;
import com.talnoro.ghTester.ant.vie.stubs.environment.EnvironmentUnLocker;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.performance.db.TestExecutionSummary;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.AbstractJob;
import com.talnoro.ghTester.runtime.jobs.JobFactory;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Date;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RemoteEnvironmentLockLaunch extends AbstractJob {

	private static final Logger log = Logger.getLogger(RemoteEnvironmentLockLaunch.class.getName());

	private final Console console;
	/**
	 * Set by doTerminate and polled by runScenario's wait loop; every access is under this
	 * object's monitor, so no volatile is needed.
	 */
	private boolean terminated;
	private final String environmentName;
	private final EnvironmentLocker locker;
	private final EnvironmentUnLocker unlocker;

	public RemoteEnvironmentLockLaunch(String scenarioId, IApplicationItem parentSuite, EnvironmentLocker locker, EnvironmentUnLocker unlocker, JobFactory taskCreator, Console console) {
		
		this.console = console;
		// Read once from the locker and used both in console messages and as the placeholder
		// item's name.
		this.environmentName = locker.getEnvironmentName();
		this.locker = locker;
		this.unlocker = unlocker;

		// The lock has no application item of its own, so this placeholder, tagged
		// "remoteEnvironmentLock" with the scenario id and parent suite, is what the job factory
		// builds the job data from.
		IApplicationItem item = new FakeApplicationItem(environmentName, scenarioId, parentSuite, "remoteEnvironmentLock");
		JobData data = taskCreator.createJobData(item);
		setData(data);
	}

	@Override
	public boolean doTerminate(TerminationTrigger trigger) {
		// The flag is set and notify is called under the same monitor the waiter holds, so the
		// wake-up cannot fall between the waiter's check and its wait.
		synchronized (this) {
			terminated = true;
			notify();
		}

		return true;
	}

	@Override
	protected void doExecute() throws GHException {

		logMessage(ConsoleEventType.SESSION_INFO, "Locking environment ''{0}'' on Server", environmentName);

		long startTime = System.currentTimeMillis();
		ResultsWriter writer = null;
		Future<Object> stubExecutionId = null;
		Future<Object> actionExecutionId = null;
		try {
			// Blocks until termination when the lock succeeds, and returns at once when it fails.
			runScenario();
		} finally {
			if (writer != null) {

				long endTime = System.currentTimeMillis();
				TestExecutionSummary summary = new TestExecutionSummary(endTime, endTime - startTime, getState(), 0, 0, "");
				writer.saveStubExecution(stubExecutionId, actionExecutionId, summary);

				try {
					writer.flush();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private void runScenario() throws GHException {

		if (startup()) {

			synchronized (this) {
				// Rechecking in a loop covers spurious wake-ups and swallowed interrupts, and the
				// 5000 ms timeout rechecks the flag at least every five seconds even without a
				// notify.
				while (!terminated) {
					try {
						this.wait(5000);
					} catch (InterruptedException e) {
					}
				}
			}

			// Runs after the monitor is released, so the unlock call does not hold the lock that
			// doTerminate needs.
			shutdown();
		}
	}

	private boolean startup() {
		boolean result = false;
		setPhase(JobPhase.INITIALISING);

		try {
			// Any Throwable from lock is caught below, so a failing lock becomes a failed job and
			// does not propagate out of doExecute.
			ExitCode exitCode = locker.lock();
			if (exitCode == ExitCode.SUCCESS) {
				result = true;
			} else {
				logMessage(ConsoleEventType.FAILED, "Failed to lock environment with exit code: " + exitCode.name());
			}
		} catch (Throwable t) {
			logMessage(ConsoleEventType.FAILED, "Caught exception while locking environment: ''{0}'' on Server.", t.getLocalizedMessage());
			log.log(Level.SEVERE, "Caught exception while locking environment on Server", t);
		}
		
		// On success the job stays READY while the lock is held; on failure FAILED and COMPLETED
		// are set here, and runScenario skips both the wait and the unlock.
		if (result) {
			logMessage(ConsoleEventType.SESSION_INFO, "Locked.");
			setPhase(JobPhase.READY);
		} else {
			setState(JobState.FAILED);
			setPhase(JobPhase.COMPLETED);
		}

		return result;
	}

	private void shutdown() {

		logMessage(ConsoleEventType.SESSION_INFO, "Unlocking environment ''{0}'' on Server", environmentName);

		try {
			// Only a SUCCESS exit code moves the phase to FINALISING; any other code leaves the
			// state unchanged, and the job still ends COMPLETED.
			ExitCode exitCode = unlocker.unlock();
			if (exitCode == ExitCode.SUCCESS) {
				setPhase(JobPhase.FINALISING);
			}
		} catch (Throwable t) {
			logMessage(ConsoleEventType.FAILED, "Caught exception while unlocking environment: ''{0}'' on Server.", t.getLocalizedMessage());
			log.log(Level.SEVERE, "Caught exception while unlocking environment on Server", t);
			// The method continues after this, so the job ends FAILED but COMPLETED.
			setState(JobState.FAILED);
		}

		logMessage(ConsoleEventType.SESSION_INFO, "Unlocked.");
		setPhase(JobPhase.COMPLETED);
	}

	/**
	 * Patterns go through MessageFormat, so a doubled single quote prints as one: ''{0}'' with
	 * "dev" gives 'dev'.
	 */
	private void logMessage(ConsoleEventType type, String data, Object... inserts) {
		String message = MessageFormat.format(data, inserts);
		ConsoleEvent event = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(), type, message);
		console.writeln(event);
	}
}

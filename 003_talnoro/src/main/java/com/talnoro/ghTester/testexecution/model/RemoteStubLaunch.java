/*
 * Keeps a stub running on the server for as long as the job runs. The constructor wraps the stub
 * name in a placeholder application item so the job factory can build the job data. doExecute
 * calls runScenario, which starts the stub through startup, waits on this object's monitor until
 * doTerminate sets the terminated flag, and then stops the stub through shutdown. doTerminate also
 * passes termination on to both the starter and the stopper. A failed start ends the job FAILED
 * and COMPLETED and skips the stop.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.ant.vie.stubs.StubStarter;
import com.talnoro.ghTester.ant.vie.stubs.StubStopper;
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

public class RemoteStubLaunch extends AbstractJob {

	private static final Logger log = Logger.getLogger(RemoteStubLaunch.class.getName());

	private final Console console;
	/**
	 * Written by doTerminate and polled by runScenario's wait loop; every access is under this
	 * object's monitor.
	 */
	private boolean terminated;
	private final StubStarter starter;
	private final StubStopper stopper;
	private final String stubName;

	public RemoteStubLaunch(String scenarioId, IApplicationItem parentSuite, String stubName, StubStarter starter, StubStopper stopper, JobFactory taskCreator, Console console) {

		this.console = console;
		this.starter = starter;
		this.stopper = stopper;
		this.stubName = stubName;

		// The placeholder item, tagged "remoteStub" with the scenario id and parent suite, is what
		// the job factory builds the job data from.
		IApplicationItem item = new FakeApplicationItem(stubName, scenarioId, parentSuite, "remoteStub");
		JobData data = taskCreator.createJobData(item);
		setData(data);
	}

	@Override
	public boolean doTerminate(TerminationTrigger trigger) {
		synchronized (this) {
			this.terminated = true;

			// Both the starter and the stopper are terminated while this monitor is held, before
			// the waiting thread is woken.
			starter.terminate();
			stopper.terminate();
			notify();
		}

		return true;
	}

	@Override
	protected void doExecute() throws GHException {

		// stubName may be null here; the message then shows "Unknown".
		logMessage(ConsoleEventType.INFORMATION, "Starting stub ''{0}'' on Server", stubName == null ? "Unknown" : stubName);

		long startTime = System.currentTimeMillis();
		ResultsWriter writer = null;
		Future<Object> stubExecutionId = null;
		Future<Object> actionExecutionId = null;
		try {
			// Returns at once if the stub fails to start; otherwise blocks until termination.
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
				// The loop guards against spurious wake-ups and swallowed interrupts, and the 5000
				// ms timeout rechecks the flag every five seconds even without a notify.
				while (!terminated) {
					try {
						this.wait(5000);
					} catch (InterruptedException e) {
					}
				}
			}

			// Called outside the synchronized block, so stopping the stub does not hold the
			// monitor that doTerminate takes.
			shutdown();
		}
	}

	private boolean startup() {

		boolean result = false;
		setPhase(JobPhase.INITIALISING);

		try {
			// Any Throwable from startStub is caught below and turned into a failed job.
			ExitCode exitCode = starter.startStub();
			if (exitCode == ExitCode.SUCCESS) {
				result = true;
			} else {
				logMessage(ConsoleEventType.FAILED, "Failed to start stub environment with exit code: " + exitCode.name());
			}
		} catch (Throwable t) {
			logMessage(ConsoleEventType.FAILED, "Caught exception while starting stub: ''{0}'' on Server.", t.getLocalizedMessage());
			log.log(Level.SEVERE, "Caught exception while starting stub on Server", t);
		}
		
		// On success the job stays READY while the stub runs; on failure FAILED and COMPLETED are
		// set, so runScenario skips the wait and the stop.
		if (result) {
			logMessage(ConsoleEventType.INFORMATION, "Started.");
			setPhase(JobPhase.READY);
		} else {
			setState(JobState.FAILED);
			setPhase(JobPhase.COMPLETED);
		}

		return result;
	}

	private void shutdown() {

		logMessage(ConsoleEventType.INFORMATION, "Stopping stub ''{0}'' on Server", stubName);

		try {
			// Only a SUCCESS exit code sets FINALISING; with any other code the job still ends
			// COMPLETED.
			ExitCode exitCode = stopper.stopStub();
			if (exitCode == ExitCode.SUCCESS) {
				setPhase(JobPhase.FINALISING);
			}
		} catch (Throwable t) {
			logMessage(ConsoleEventType.FAILED, "Caught exception while stopping stub: ''{0}'' on Server.", t.getLocalizedMessage());
			log.log(Level.SEVERE, "Caught exception while stopping stub on Server", t);
			// Execution continues afterwards, so the job ends FAILED and COMPLETED.
			setState(JobState.FAILED);
		}

		logMessage(ConsoleEventType.INFORMATION, "Stopped.");
		setPhase(JobPhase.COMPLETED);
	}

	/**
	 * MessageFormat turns ''{0}'' with "orders" into 'orders', wrapping the inserted name in
	 * single quotes.
	 */
	private void logMessage(ConsoleEventType type, String data, Object... inserts) {
		String message = MessageFormat.format(data, inserts);
		ConsoleEvent event = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(), type, message);
		console.writeln(event);
	}
}

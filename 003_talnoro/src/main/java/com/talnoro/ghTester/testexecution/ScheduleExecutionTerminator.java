/*
 * Stops a launched job once it has run for a configured time. When the job reaches its STARTED
 * phase, a one-shot task is scheduled on the given executor. If that task fires first, it writes a
 * stop message to the job's console and terminates the job with LIMIT_REACHED. Reaching
 * FINALISING, FINALISED or COMPLETED cancels the pending task instead. The scheduledTermination
 * handle is shared by the listener callback and the executor thread, so it is only touched under
 * the instance lock, and null means nothing is pending.
 */
package com.talnoro.ghTester.testexecution;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.system.console.Console;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Tasked with stopping a stub running when the schedule is configured with
 * a limit on the duration.
 */
public class ScheduleExecutionTerminator implements Runnable, JobStatusListener {

	private interface StartAndStopMessageSupport {
		void writeStartMessage(Console console);
		void writeStopMessage(Console console);
	}

	private static final StartAndStopMessageSupport STUB_MESSAGES = new StartAndStopMessageSupport() {

		@Override
		public void writeStartMessage(Console console) {
			console.writeln(ConsoleEventFactory.warn(GHMessages.ScheduleExecutionTerminator_runFor5Mins));
		}

		@Override
		public void writeStopMessage(Console console) {
			console.writeln(ConsoleEventFactory.warn(GHMessages.ScheduleExecutionTerminator_stoppedAfter5Mins));
		}
	};

	private final ILaunch job;

	private final StartAndStopMessageSupport startAndStopMessages;

	private Future<?> scheduledTermination;

	private final ScheduledExecutorService scheduledExecutor;

	private final long delay;

	private final TimeUnit unit;

	private ScheduleExecutionTerminator(ScheduledExecutorService scheduledExecutor, ILaunch job, StartAndStopMessageSupport startAndStopMessages, long delayInMins, TimeUnit unit) {
		this.scheduledExecutor = scheduledExecutor;
		this.job = job;
		this.startAndStopMessages = startAndStopMessages;
		this.delay = delayInMins;
		this.unit = unit;
	}

	/**
	 * The listener is only registered for a positive duration, so zero or negative means no limit;
	 * the value is always read as minutes.
	 */
	public static void forStub(ScheduledExecutorService scheduledExecutor, long maxDuration, ILaunch job) {
		if (maxDuration > 0) {
			job.addJobStatusListener(new ScheduleExecutionTerminator(scheduledExecutor, job, STUB_MESSAGES, maxDuration, TimeUnit.MINUTES));
		}
	}

	@Override
	public synchronized void run() {
		// A null handle here means the job finished and cancelled the task after it was
		// dispatched, so the job is left running.
		if (scheduledTermination == null) {
			return;
		}

		// Without job data only the message is skipped; termination still happens.
		if (job.getData() != null) {
			startAndStopMessages.writeStopMessage(job.getData().getConsole());
		}
		job.terminate(TerminationTrigger.LIMIT_REACHED);
		scheduledTermination = null;
	}

	@Override
	public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
		switch(currentPhase) {
		case STARTED:
			synchronized(this) {
				if (scheduledTermination == null) {
					// A repeated STARTED keeps the existing deadline rather than restarting the
					// clock.
					scheduledTermination = scheduledExecutor.schedule(this, delay, unit);
				}
			}
			if (job.getData() != null) {
				startAndStopMessages.writeStartMessage(job.getData().getConsole());
			}
			break;

		case FINALISING:
		case FINALISED:
		case COMPLETED:
			synchronized(this) {
				if (scheduledTermination != null) {
					// Passing false does not interrupt a run already underway; that run then sees
					// the null handle and returns.
					scheduledTermination.cancel(false);
					scheduledTermination = null;
				}
			}
			break;
		default:
			break;
		}
	}
}

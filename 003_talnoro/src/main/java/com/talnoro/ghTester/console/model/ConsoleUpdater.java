package com.talnoro.ghTester.console.model;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.CancellablePreparedStatementExecutor;
import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.results.model.ResultsReader;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.SuiteContext;
import com.talnoro.ghTester.runtime.TestTaskJobAdapter;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Updates the supplied {@link TestConsole} with the console events for the given
 * execution id.
 *
 */
public class ConsoleUpdater implements Runnable {
	/**
	 * Counter used to give each update thread a unique name.
	 */
	private static AtomicInteger s_threadId = new AtomicInteger(0);

	private final ResultsReader m_resultsReader;
	private final Future<Object> m_executionId;
	private final TestConsole m_console;
	/**
	 * m_cancelled and m_updateThread are read and written only inside the synchronized start() and
	 * cancel().
	 */
	private boolean m_cancelled = false;
	private Thread m_updateThread = null;
	private final ResultContext m_resultContext;
	private final CancellablePreparedStatementExecutor m_statementExecutor;

	/**
	 * Create a new {@link ConsoleUpdater}
	 *
	 * @param resultsReader
	 *            The reader the console events are retrieved from.
	 * @param executionId
	 *            The executionId of the job.
	 * @param console
	 *            The console to update.
	 * @param resultContext
	 *            The suite and resource execution context of the job.
	 */
	private ConsoleUpdater(ResultsReader resultsReader, Future<Object> executionId, TestConsole console,
			ResultContext resultContext) {
		m_resultsReader = resultsReader;
		m_executionId = executionId;
		m_console = console;
		m_statementExecutor = new CancellablePreparedStatementExecutor();
		m_resultContext = resultContext;
	}

	public static ConsoleUpdater create(ILaunch job, Project project, TestConsole console) {
		project.getDatabaseResultWriter();
		ResultContext resultContext = createResultContextFrom(job);
		return new ConsoleUpdater(project.getResultReader(), job.getData().getTestTask().getExecutionId(), console,
				resultContext);
	}

	private static ResultContext createResultContextFrom(ILaunch job) {
		String suiteId = null;
		String suiteExecutionId = null;
		String resourceExecutionId = null;

		// Only a TestTaskJobAdapter that is also an ExecutionIdExposer yields ids; any other job
		// gets a context with all three ids null.
		if (job instanceof ExecutionIdExposer && ((ExecutionIdExposer) job) instanceof TestTaskJobAdapter) {
			ExecutionIdExposer executionIdExposer = (ExecutionIdExposer) job;

			TestTaskJobAdapter testTaskJobAdapter = (TestTaskJobAdapter) executionIdExposer;

			JobData testTaskJobData = testTaskJobAdapter.getData();
			// We can only calculate some of these if the job is a TestTask.

			SuiteContext suiteContext = testTaskJobData.getTestTask().getContext().getAncestor(SuiteContext.class);
			// With no enclosing suite context, only a SuiteJob supplies suite ids. The resource
			// execution id stays null.
			if (suiteContext == null) {
				if (executionIdExposer instanceof SuiteJob) {
					SuiteJob suiteJob = (SuiteJob) executionIdExposer;

					JobData suiteJobData = suiteJob.getData();
					IApplicationItem suiteItem = suiteJobData.getApplicationItem();

					// The id for this Suite item. Importantly not the execution
					// id.
					suiteId = suiteItem.getID();
					// Waits up to 10 seconds for the suite's execution id.
					suiteExecutionId = suiteJob.getExecutionId(10, TimeUnit.SECONDS);
					resourceExecutionId = null;

				}
			} else {
				suiteId = suiteContext.getSuiteId();

				// The unique id for the execution of the suite.
				Object suiteExecutionObject = null;
				try {
					suiteExecutionObject = suiteContext.getExecutionID().get(10L, TimeUnit.SECONDS);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed or timed-out wait returns a null context rather than a partial one.
					return null;
				}
				suiteExecutionId = suiteExecutionObject == null ? null : String.valueOf(suiteExecutionObject);

				// The unique id of this execution for this resource/test task
				// combination
				resourceExecutionId = testTaskJobAdapter.getExecutionId(10, TimeUnit.SECONDS);
			}
		}

		return new ResultContext(suiteId, suiteExecutionId, resourceExecutionId);
	}

	public synchronized void start() {
		// Once cancelled, start never launches a thread, and a second start never launches
		// another.
		if (m_cancelled) {
			return;
		}

		if (m_updateThread == null) {
			m_updateThread = new Thread(this, new StringBuilder("ConsoleUpdater-").append(s_threadId.getAndIncrement()).toString());
			m_updateThread.start();
		}
	}

	public synchronized void cancel() {
		m_cancelled = true;
		// Cancelling the executor aborts a query still in progress; the interrupt stops the event
		// loop in run().
		m_statementExecutor.cancel();

		if (m_updateThread != null) {
			m_updateThread.interrupt();
		}

		m_updateThread = null;
	}

	@Override
	public void run() {

		// Blocks until the execution id is known and the query completes. On failure the console
		// keeps its "retrieving" message.
		Iterable<ConsoleEvent> events = X_retrieveConsoleEvents();
		if (events == null) {
			return;
		}
		// Clearing first replaces the placeholder message with the retrieved events.
		m_console.clear();
		
		for (ConsoleEvent event : events) {
			// Thread.interrupted also clears the flag. After cancel the console may hold only some
			// of the events.
			if (Thread.interrupted()) {
				break;
			}

			m_console.writeln(event);
		}

	}

	private Iterable<ConsoleEvent> X_retrieveConsoleEvents() {
		try {
			// get() has no timeout; cancel's interrupt ends the wait as InterruptedException.
			return m_resultsReader.getConsoleEvents(m_executionId.get(), m_statementExecutor, m_resultContext);
		} catch (ExecutionException e) {

		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		return null;
	}
}

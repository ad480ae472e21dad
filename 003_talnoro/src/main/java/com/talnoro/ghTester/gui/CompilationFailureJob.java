/*
 * Represents a test that failed to compile. The job is created already in the COMPLETED phase and
 * FAILED state. When executed, it writes a compilation-failed error followed by the compile
 * context's console errors to the test console, then runs its own task. That nested task records
 * the failure in the results writer as one test execution with one action execution and a failed
 * summary, but only once a parent execution ID has been set. Termination is declined for every
 * trigger.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.common.Version;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.TestExecutionSummary;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.SummaryLogNode;
import com.talnoro.ghTester.runtime.jobs.AbstractJob;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.problems.Problem;
import com.talnoro.utils.throwable.GHException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class CompilationFailureJob extends AbstractJob {

	/**
	 * Built once and placed first in every list returned by getErrorEvents.
	 */
	private static final ConsoleEvent FAILED_EVENT = ConsoleEventFactory.error( GHMessages.CompilationFailureJob_compilationFailed );

	private final JobData.JobDataConsoleProvider m_testConsoleProvider;
	private final CompileContext m_compileContext;
	private final IApplicationItem m_resource;

	public CompilationFailureJob(final String resourceID, final IApplicationModel model,  final CompileContext compileContext, final TestContext testContext, final JobData.JobDataConsoleProvider testConsoleProvider) {
		m_compileContext = compileContext;
		m_testConsoleProvider = testConsoleProvider;
		// The item is looked up once by ID, and the same item is handed to the task and to
		// X_writeErrors.
		m_resource = model.getItem(resourceID);
		final TestTask task = new CompilationFailureTestTask(m_resource, model, compileContext, testContext);
		final JobData data = new JobData( task , testConsoleProvider );
		setData(data);
		// Set in the constructor so the job already reads as finished and failed before doExecute
		// runs.
		setPhase(JobPhase.COMPLETED);
		setState(JobState.FAILED);
	}

	@Override
	protected void doExecute() throws GHException {
		// The console is written before the task runs, so the errors appear even when the task
		// records nothing because no parent ID was set.
		X_writeErrors( m_testConsoleProvider.getConsole(), m_compileContext, m_resource );
		getData().getTestTask().execute();
		// FAILED is set again after the task runs, so the job ends in that state.
		setState(JobState.FAILED);
	}

	@Override
	public boolean doTerminate(final TerminationTrigger trigger) {

		// Returns false for any trigger and stops nothing.
		return false;
	}

	private void X_writeErrors(final Console console, final CompileContext c, final IApplicationItem res) {
		for ( final ConsoleEvent m : getErrorEvents( c ) ) {
			console.writeln( m );
		}
	}

	public List<Problem> getCompileErrors() {
		return this.m_compileContext.getCompileErrors();
	}

	/**
	 * Static so the nested task can save the same events with its action execution. The order is
	 * the failure event first, then the compile context's errors.
	 */
	private static List<ConsoleEvent> getErrorEvents( final CompileContext c ) {
		final List<ConsoleEvent> ret = new ArrayList<>();
		ret.add( FAILED_EVENT );
		ret.addAll( c.getConsoleEventErrors() );
		return ret;
	}

	private static class CompilationFailureTestTask extends TestTask {

		private final IApplicationModel m_model;
		private final CompileContext m_compileContext;
		private final ResultsWriter m_reportsWriter;

		/**
		 * Stays null until setParentExecutionID is called; while it is null, X_reportFailureJob
		 * writes nothing.
		 */
		private Future<Object> m_parentID;

		public CompilationFailureTestTask(final IApplicationItem resource, final IApplicationModel model,
				final CompileContext compileContext, final TestContext testContext) {
			// An empty action tree is passed, because this task runs no actions and only reports.
			super(ActionNodeProvider.class, new Node<Action>(), testContext, resource, compileContext.getSecurityToken());
			m_model = model;
			m_compileContext = compileContext;
			m_reportsWriter= testContext.getResultsWriter();
		}

		@Override
		public void setParentExecutionID(final Future<Object> parentID) {
			m_parentID = parentID;
		}

		@Override
		public void execute() {
			X_reportFailureJob();
		}

		@Override
		public void executeInOwnThread() {
			// Both entry points run the same reporting directly, and no separate thread is started
			// here.
			X_reportFailureJob();
		}

		private void X_reportFailureJob() {

			if (m_parentID != null) {
				final String uriPath = ApplicationModelPathUtils.getPathForItem( getApplicationItem(), m_model );
				final long testStartTime = System.currentTimeMillis();

				// The same parent ID is passed for both of the two parent arguments. The
				// environment item is looked up from the compile context's environment ID.
				final Future<Object> exeID = m_reportsWriter.getNextTestExecutionPk(getApplicationItem(),
																			  m_model.getItem(m_compileContext.getEnvironmentID()),
																			  m_parentID, m_parentID,
																			  testStartTime);
				final Future<Object> actionID = m_reportsWriter.getNextActionExecutionPk(null, null, getApplicationItem());
				// The summary records zero duration and FAILED, using the same start time as the
				// execution key above.
				final TestExecutionSummary summary = new TestExecutionSummary(testStartTime, 0L, JobState.FAILED, 1, 1, null);
				final DefaultLogNode logNode = newSpan(LogType.Container, null, GHMessages.CompilationFailureJob_test);
	            logNode.setAttribute( "testPath", uriPath );
	            logNode.setAttribute( "rootExecution", m_reportsWriter.getUri(exeID) );
	            logNode.setAttribute( "version", Version.VERSION_STRING );
	            // The summary span is started and ended at the same time, giving it zero length.
	            // Its node is then attached under the container span.
	            final DefaultLogNode log = this.newSpan(LogType.Summary, null, "summary", testStartTime);
	            final SummaryLogNode summaryNode = new SummaryLogNode(log, 1, 1, "1", false, false, 0, 0, 1, JobState.FAILED);
	            log.end(testStartTime);
				logNode.appendChild(summaryNode.getLogNode());
				// The action execution stores the container log and the same error events that
				// doExecute wrote to the console. The test execution is saved next, linking the
				// execution key to the action key and the summary.
				m_reportsWriter.saveActionExecution(actionID, logNode, CompilationFailureJob.getErrorEvents(m_compileContext));
				m_reportsWriter.saveTestExecution(exeID, actionID, summary);
			}
		}
	}
}

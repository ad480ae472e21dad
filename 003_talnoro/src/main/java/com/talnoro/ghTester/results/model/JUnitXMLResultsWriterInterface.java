package com.talnoro.ghTester.results.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.performance.db.TestExecutionSummary;
import com.talnoro.ghTester.performance.db.TransactionDetail;
import com.talnoro.ghTester.performance.model.NameValuePair;
import com.talnoro.ghTester.performance.model.NameValueType;
import com.talnoro.ghTester.performance.stats.AgentDBStats;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.io.ChartWriterDAO;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Extends ResultsWriter with set* methods that take an explicit parent or last handle, plus
 * writeResultsToFile. Keys are passed around as Futures, so a child can be requested or saved
 * before its parent's key has resolved.
 */
public interface JUnitXMLResultsWriterInterface extends ResultsWriter {

	@Override
	void addAgentStats(AgentDBStats stat);

	@Override
	void addMeasurementStats(
			long startTime,
			long endTime,
			List<NameValuePair<String, String>> p_dims,
			List<NameValueType<String, Object>> p_meas);

	@Override
	void close(boolean finalising);

	/**
	 * Declared to throw InterruptedException, so a caller interrupted during the flush must handle
	 * or restore the interrupt.
	 */
	@Override
	void flush() throws InterruptedException;

	@Override
	Future<Object> getNextActionExecutionPk(Future<Object> suiteStateExecutionPk,
			GHTesterAction action, IApplicationItem parentItem);

	/**
	 * Distributed-test keys are typed Future<Long>, unlike the Future<Object> handles used by the
	 * other executions.
	 */
	@Override
	Future<Long> getNextDistributedTestPk(Future<Long> agentPk, String owner, String resourcePath);

	@Override
	Future<Object> getNextPerformanceExecutionPk(IApplicationItem projectItem, IApplicationItem instanceItem, long time);

	@Override
	Future<Object> getNextScenarioExecutionPk(
			IApplicationItem projectItem,
			IApplicationItem instanceItem, Future<Object> testFuture, Future<Object> stubPk, String trigger,
			String rootUri, long startTime);

	/**
	 * Despite their names, projectPk and testPk are application items, not keys.
	 */
	@Override
	Future<Object> getNextStubExecutionPk(IApplicationItem projectPk, IApplicationItem testPk, Future<Object> suiteStateExecutionPk, Future<Object> testExecutionPk, long stubCreationTime);

	@Override
	Future<Object> getNextTestExecutionPk(IApplicationItem projectItem, IApplicationItem instanceItem, Future<Object> testPk, Future<Object> suiteStateExecutionPk, long time);

	/**
	 * Writes some pending operations that need to complete before the next item in the path can be
	 * written and then returns the PK for the new item.
	 *
	 * @param p_item
	 *            the model item in the path
	 * @return the PK for the new path item
	 */
	@Override
	Future<Object> getNextApplicationItemPk(IApplicationItem p_item);

	@Override
	int getNumOfPendingOperations();

	@Override
	String getUri(Future<Object> scenarioExecutionId);

	@Override
	void saveActionExecution(
			Future<Object> executionPk,
			DefaultLogNode log,
			Iterable<ConsoleEvent> channels);

	/**
	 * Takes the resolved Long key rather than its Future, so the Future<Long> returned for the
	 * distributed test has to be resolved before this call.
	 */
	@Override
	void saveDistributedTestData(
			Long scenarioTestPk,
			long start,
			long end,
			long minTranTime,
			long maxTranTime,
			long totalTranTime,
			int numFailedTrans,
			Collection<TransactionDetail> p_transactions);

	@Override
	void saveExecutionTime(Future<Object> instancePk, long startTime, long endTime, JobState jobState);

	@Override
	void savePerformanceExecution(Future<Object> executionPk, long time);

	@Override
	void saveStubExecution(Future<Object> executionPk, Future<Object> stubPk, TestExecutionSummary summary);

	@Override
	void saveSuiteExecution(Future<Object> executionPk, IApplicationItem item, Date startTimeStamp);

	@Override
	void saveTestExecution(Future<Object> executionPk, Future<Object> stubFuture, TestExecutionSummary summary);

	@Override
	void saveProbeConfig(Future<Object> executionPk, Config probeConfiguration);

	/**
	 * Sets the current application model item's PK to the given handle
	 *
	 * @param parent
	 *            the parent application model item
	 * @param item
	 *            the application model item
	 */
	Future<Object> setNextApplicationItemPk(Future<Object> parent, IApplicationItem item);

	/**
	 * Sets the most recently executed PK to the given handle. This can be used as a
	 * shared ancestor PK when messages are logged.
	 *
	 * @param parentPk
	 *            an optional parent pk
	 * @param lastPk
	 *            the most recently executed pk
	 * @param action
	 *            the action for which the event pk is being set
	 * @param parentItem
	 *            the parent application item of the executed action
	 */

	Future<Object> setNextActionExecutionPk(Future<Object> parentPk, Future<Object> lastPk, GHTesterAction action, IApplicationItem parentItem);

	/**
	 * Set the PK for the current distributed test case when manually added
	 * 
	 * @param owner
	 *            owner
	 * @param resourcePath
	 *            name
	 */
	Future<Long> setNextDistributedTestPk(Future<Long> agentPk, Future<Long> lastPk, String owner, String resourcePath);

	/**
	 * Sets the current performance execution PK to the given handle.
	 */
	Future<Object> setNextPerformanceExecutionPk(Future<Object> parent, IApplicationItem projectItem, IApplicationItem performanceItem, long time);
	/**
	 * Sets the current scenario execution PK to the given handle.
	 */
	Future<Object> setNextScenarioExecutionPk(Future<Object> parent, IApplicationItem projectItem, IApplicationItem scenarioItem, Future<Object> runmodeExecutionPk, Future<Object> suiteExecutionPk, String trigger, String rootUri, long startTime);
	/**
	 * Sets the current stub execution PK to the given handle.
	 */
	Future<Object> setNextStubExecutionPk(Future<Object> parent, IApplicationItem projectItem, IApplicationItem testItem, Future<Object> suiteStateExecutionPk, Future<Object> testExecutionPk, long stubCreationTime);
	/**
	 * Sets the current test execution PK to the given handle.
	 */
	Future<Object> setNextTestExecutionPk(Future<Object> parent, IApplicationItem projectItem, IApplicationItem testItem, Future<Object> testPk, Future<Object> suiteStateExecutionPk, long time);

	/**
	 * Creates a chart writer configured to write chart data
	 * for the given chart manager to the underlying results
	 * store for this instance.
	 *
	 * @param chartManager Chart Manager for which to create
	 *                     the writer.
	 * @return The chart writer.
	 */
	@Override
	public ChartWriterDAO getChartWriter(ChartManager chartManager);

	@Override
	void setLabel(Future<Object> executionPk, String label);

	/**
	 * Besides the set* methods, this is the only method here not inherited from ResultsWriter. It
	 * takes no arguments, so everything it writes must already have been passed in through the
	 * other calls.
	 */
	public void writeResultsToFile();
}

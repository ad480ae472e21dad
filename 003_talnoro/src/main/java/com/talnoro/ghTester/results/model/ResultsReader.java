/*
 * Declares the operations on a results database. These cover reading console events and executed
 * scenario details, saving probe state, archiving, locking and notes. Deletion, purging and
 * suite-run history or archive-policy work are handed back as Eclipse Job objects rather than
 * carried out by the call.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.ui.DeletableTestResults;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunQuerySettings;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.xml.transform.URIResolver;

import org.eclipse.core.runtime.jobs.Job;

public interface ResultsReader {
	/**
	 * Fixed string keys, one for each kind of execution data: action, scenario, stub, test and
	 * performance test.
	 */
	String ACTION_EXECUTION_DATA = "action-execution-data"; //$NON-NLS-1$
    String SCENARIO_EXECUTION_DATA = "scenario-execution-data"; //$NON-NLS-1$
    String STUB_EXECUTION_DATA = "stub-execution-data"; //$NON-NLS-1$
    String TEST_EXECUTION_DATA = "test-execution-data"; //$NON-NLS-1$
    String PERF_TEST_EXECUTION_DATA = "perf-execution-data"; //$NON-NLS-1$


	void close();


    /**
     * Declares InterruptedException, so callers must handle a read of console events being
     * interrupted.
     */
    Iterable<ConsoleEvent> getConsoleEvents(ExecutedResourceDetails resourceDetails) throws InterruptedException;

	Iterable<ConsoleEvent> getConsoleEvents(Object executionPk, CancellablePreparedStatementExecutor executor, ResultContext resultContext) throws InterruptedException;


	/*
	 * Queries
	 */
	ExecutedScenarioDetails getExecutedSuiteDetailsOfExecutionPk(Object executionPk);

	/**
	 * SQL failures are reported to errorHandler, since the method declares no checked exceptions.
	 */
	java.util.List<ExecutedScenarioDetails> getExecutedSuiteDetailsOfApplicationModelItem(IApplicationItem item, Project project, Consumer<SQLException> errorHandler);

	java.util.List<ExecutedScenarioDetails> getExecutedSuiteDetailsOfApplicationModelItemPk(Object itemPk);


	Config saveProbeState(ExecutedScenarioDetails details);

	URIResolver getURIResolver();

	void setArchived(IApplicationItem item, Project project);

	void lock(ExecutedSuiteDetails details, String lockedBy, Date during);

	void unlock(ExecutedSuiteDetails details);

	/**
	 * Returns a boolean for the outcome of storing notes against the given key.
	 */
	boolean setNotes(Object pk, String notes);

	String getNotes(Object executionPk);

	Job createDeleteInstancesJob(String name, String projectId, Date startDate, AbstractDeleteInstancesJob.DeletionCriteria deletionCriteria, DeletableTestResults.DeletableResultType resultType);

	/**
	 * Takes a project id string; PurgeResultsDatabaseJob in this package treats a null or blank id
	 * as every project.
	 */
	Job createPurgeResultsDatabaseJob(String projectId);

    Job createDeleteInstanceJob(Object pk);

    AbstractResultsReader.ScenarioDetailsFactory getScenarioDetailsFactoryLazyChildren();

	Job createDeleteSpecifiedInstancesJob(Collection<Object> instanceIds);

	Job createQuerySuiteRunHistoryItemsJob(Project project, SuiteRunQuerySettings settings);

	Job createQuerySuiteRunArchivePolicyJob(Object instanceId);

	/**
	 * expireDate is a boxed Long, so a caller may pass null.
	 */
	Job createUpdateSuiteRunPolicyExpirationJob(Collection<Object> suiteRunIds, Long expireDate);

	boolean isValidConnection();

}

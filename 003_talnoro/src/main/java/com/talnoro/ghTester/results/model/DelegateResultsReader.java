/*
 * Wraps another ResultsReader and forwards each call to it with the same arguments. It returns the
 * delegate's result and lets the delegate's exceptions pass through. No state is held beyond the
 * delegate reference, so any order or threading rules for the calls are whatever the delegate
 * requires. Because the class is not final, a subclass can override individual methods to change
 * their behaviour while every other call keeps reaching the delegate.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunQuerySettings;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.transform.URIResolver;

import org.eclipse.core.runtime.jobs.Job;

public class DelegateResultsReader implements ResultsReader {

	/**
	 * Set once in the constructor and used by every method. The constructor does not check it, so
	 * a null delegate only fails with a NullPointerException on the first forwarded call.
	 */
	private final ResultsReader delegate;

	public DelegateResultsReader( ResultsReader delegate ) {
		this.delegate = delegate;
	}

	@Override
	public void close() {
		// Closing is passed on, so after this call the delegate's closed state governs every later
		// call made through this wrapper.
		this.delegate.close();
	}

	@Override
	public Iterable<ConsoleEvent> getConsoleEvents(
	        ExecutedResourceDetails execution ) throws InterruptedException {
		// The InterruptedException declared here comes from the delegate and is neither caught nor
		// wrapped.
		return this.delegate.getConsoleEvents( execution );
	}

	@Override
	public List<ExecutedScenarioDetails> getExecutedSuiteDetailsOfApplicationModelItem(
	        IApplicationItem duplicatedItem, Project project, java.util.function.Consumer<java.sql.SQLException> errorHandler ) {
		// The error handler is handed over unchanged, so SQL errors reach the caller's consumer
		// through the delegate rather than through this class.
		return this.delegate.getExecutedSuiteDetailsOfApplicationModelItem(
		        duplicatedItem, project, errorHandler );
	}

	@Override
	public List<ExecutedScenarioDetails> getExecutedSuiteDetailsOfApplicationModelItemPk(
	        Object item ) {
		return this.delegate.getExecutedSuiteDetailsOfApplicationModelItemPk( item );
	}

	@Override
	public ExecutedScenarioDetails getExecutedSuiteDetailsOfExecutionPk(
	        Object suiteExecutionId ) {
		return this.delegate.getExecutedSuiteDetailsOfExecutionPk( suiteExecutionId );
	}

	@Override
	public Config saveProbeState( ExecutedScenarioDetails execution ) {
		return this.delegate.saveProbeState( execution );
	}

	@Override
	public URIResolver getURIResolver() {
		// Returns the delegate's resolver object itself, not a new wrapper around it.
		return this.delegate.getURIResolver();
	}
	@Override
	public void setArchived( IApplicationItem projectResource,Project project ) {
		this.delegate.setArchived( projectResource,project );
	}

	@Override
	public boolean setNotes( Object executionPk, String notes ) {
		return this.delegate.setNotes( executionPk, notes );
	}

	@Override
	public void unlock( ExecutedSuiteDetails root ) {
		this.delegate.unlock( root );
	}
	@Override
	public String getNotes( Object ref ) {
		return this.delegate.getNotes( ref );
	}

	@Override
	public Job createDeleteInstanceJob(Object pkOfSuiteOrCaseTestExecutionRow) {
		// Each create...Job method returns the delegate's Job without scheduling or changing it,
		// so running the job is up to the caller.
		return this.delegate.createDeleteInstanceJob(pkOfSuiteOrCaseTestExecutionRow);
	}

	@Override
	public Job createDeleteInstancesJob( String projectUniqueId, String resourceId, Date date, AbstractDeleteInstancesJob.DeletionCriteria dateSpecifier, com.talnoro.ghTester.results.ui.DeletableTestResults.DeletableResultType resultType ) {
		return this.delegate.createDeleteInstancesJob( projectUniqueId, resourceId, date, dateSpecifier, resultType );
	}

	@Override
	public void lock( ExecutedSuiteDetails root, String string, Date currentDate ) {
		// Lock and unlock both forward the given root as is, so pairing them correctly is left to
		// the caller and the delegate.
		this.delegate.lock( root, string, currentDate );
	}

	@Override
	public Iterable<ConsoleEvent> getConsoleEvents( Object testExecutionUUID, CancellablePreparedStatementExecutor executor, ResultContext resultContext ) throws InterruptedException {
		return this.delegate.getConsoleEvents( testExecutionUUID, executor, resultContext );
	}

	@Override
	public AbstractResultsReader.ScenarioDetailsFactory getScenarioDetailsFactoryLazyChildren() {
		return this.delegate.getScenarioDetailsFactoryLazyChildren();
	}

	@Override
	public Job createQuerySuiteRunHistoryItemsJob(Project project,SuiteRunQuerySettings settings) {
		return this.delegate.createQuerySuiteRunHistoryItemsJob(project,settings);
	}

	@Override
	public Job createUpdateSuiteRunPolicyExpirationJob(Collection<Object> suiteExecutionRefIds, Long toValue) {
    	return this.delegate.createUpdateSuiteRunPolicyExpirationJob(suiteExecutionRefIds, toValue);
	}

	@Override
	public Job createDeleteSpecifiedInstancesJob(Collection<Object> ids) {
		return this.delegate.createDeleteSpecifiedInstancesJob(ids);
	}

	@Override
	public Job createQuerySuiteRunArchivePolicyJob(Object root) {
		return this.delegate.createQuerySuiteRunArchivePolicyJob( root );
	}

	@Override
	public boolean isValidConnection() {
		return this.delegate.isValidConnection();
	}

	@Override
	public Job createPurgeResultsDatabaseJob(String projectId) {
		return this.delegate.createPurgeResultsDatabaseJob(projectId);
	}
}

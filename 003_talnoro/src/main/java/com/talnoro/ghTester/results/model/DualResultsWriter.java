/*
 * Records one stream of test-run results in two places by passing each call to a database writer
 * and a JUnit XML writer, always in that order. For calls that create an execution key, the
 * database writer makes the key and the same Future is then handed to the JUnit writer's matching
 * set method, so both writers file results under one key. Save, stats, label, flush and close
 * calls reach both writers with the same arguments. Queries about pending work, URIs, the project,
 * charts, keys and logging level, plus rename, move and item updates, go to the database writer
 * alone.
 */
package com.talnoro.ghTester.results.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A results writer which delegates to two sub classes and combines the results into a single
 * write process, so that results are written to two locations.
 *
 */
public class DualResultsWriter implements ResultsWriter {
    /**
     * Writer whose Future keys are returned to callers, and the only target of the query, rename,
     * move and update calls.
     */
    private final ResultsWriter databaseResultsWriter;
    /**
     * Second target for every save call; it never creates keys itself here, but is told through
     * its set methods which database Future each new execution uses.
     */
    private final JUnitXMLResultsWriterInterface junitResultsWriter;
    
    /**
     * Constructor 
     * @param databaseResultsWriter the results writer for the database
     * @param junitResultsWriter the results writer for the junit format
     */
    public DualResultsWriter(final ResultsWriter databaseResultsWriter,
            final JUnitXMLResultsWriterInterface junitResultsWriter) {
       
       // No null checks are made: every forwarding method dereferences both fields, so a null
       // writer would fail at its first call rather than here.
       this.databaseResultsWriter = databaseResultsWriter;
       this.junitResultsWriter = junitResultsWriter;
    }
    
    @Override
    public void addAgentStats(final AgentDBStats stats) {
        // The database writer always runs first; if it throws, the exception propagates and the
        // JUnit writer is not called for that record.
        this.databaseResultsWriter.addAgentStats(stats);
        this.junitResultsWriter.addAgentStats(stats);
    }

    @Override
    public void addMeasurementStats(final long agentStatsFk,
            final long timestamp,
            final List<NameValuePair<String, String>> evalAttributes,
            final List<NameValueType<String, Object>> evalCounters) {
        // The same lists go to both writers, so a change one writer makes to them is seen by the
        // other.
        this.databaseResultsWriter.addMeasurementStats(agentStatsFk, timestamp, evalAttributes, evalCounters);
        this.junitResultsWriter.addMeasurementStats(agentStatsFk, timestamp, evalAttributes, evalCounters);
    }
    
    @Override
    public void close(final boolean closeConnection) {
        // The same flag goes to both writers; the JUnit writer is closed only after the database
        // close returns without an exception.
        this.databaseResultsWriter.close(closeConnection);
        this.junitResultsWriter.close(closeConnection);
    }

    @Override
    public void flush() throws InterruptedException {
        // Flushing is sequential: the JUnit flush starts only after the database flush returns,
        // and an InterruptedException from the first skips the second.
        this.databaseResultsWriter.flush();
        this.junitResultsWriter.flush();
    }

    @Override
    public Future<Object> getNextActionExecutionPk(final Future<Object> parentExecution, 
            final GHTesterAction action,
            final IApplicationItem resource) {
        // The database writer creates the key first because the JUnit writer needs that exact
        // Future to link the action to its parent and resource.
        final Future<Object> dbkey = this.databaseResultsWriter.getNextActionExecutionPk(parentExecution, action, resource);
        // The caller later passes the returned dbkey to save methods such as saveActionExecution,
        // and both writers look results up by that one Future.
        this.junitResultsWriter.setNextActionExecutionPk(dbkey, parentExecution, action, resource);
        return dbkey;
    }

    @Override
    public Future<Long> getNextDistributedTestPk(final Future<Long> parentExecutionPk, 
            final String scId, 
            final String agentName) {
        // Same pattern as action keys, but typed as Future of Long; the parent key passed in is
        // forwarded unchanged to both writers.
        final Future<Long> dbkey = this.databaseResultsWriter.getNextDistributedTestPk(parentExecutionPk, scId, agentName);
        this.junitResultsWriter.setNextDistributedTestPk(dbkey, parentExecutionPk, scId, agentName);
        return dbkey;
    }

    @Override
    public Future<Object> getNextPerformanceExecutionPk(final IApplicationItem scenario, 
            final IApplicationItem environment,
            final long loadPatternInterval) {
        
        // The load pattern interval goes to both writers unchanged; the database writer's Future
        // is the performance execution's key.
        final Future<Object> dbkey = this.databaseResultsWriter.getNextPerformanceExecutionPk(scenario, environment, loadPatternInterval);
        this.junitResultsWriter.setNextPerformanceExecutionPk(dbkey, scenario, environment, loadPatternInterval);
        return dbkey;
    }

    @Override
    public Future<Object> getNextScenarioExecutionPk(final IApplicationItem originalCallingResource,
            final IApplicationItem environment, 
            final Future<Object> rootExecution,
            final Future<Object> parentExecution, 
            final String uniqueIdentifier, 
            final String scPk, 
            final long startTimestamp) {
        
        // Root and parent Futures were produced earlier by this same class, so both writers
        // already know them as keys.
        final Future<Object> dbkey = this.databaseResultsWriter.getNextScenarioExecutionPk(originalCallingResource,
                environment, rootExecution, parentExecution, uniqueIdentifier, scPk, startTimestamp);
        // The JUnit writer gets the new key ahead of the original arguments, so it can match later
        // saves made with that key.
        this.junitResultsWriter.setNextScenarioExecutionPk(dbkey, originalCallingResource, environment,
                rootExecution, parentExecution, uniqueIdentifier, scPk, startTimestamp);
        return dbkey;
    }
    
    @Override
    public Future<Object> getNextStubExecutionPk(final IApplicationItem originalCallingResource,
                final IApplicationItem environment, 
                final Future<Object> rootExecution, 
                final Future<Object> parentExecution, 
                final long startTimestamp) {
        // Stub executions follow the test-execution pattern: database key first, then the JUnit
        // writer is told about it.
        final Future<Object> dbkey = this.databaseResultsWriter.getNextStubExecutionPk(originalCallingResource, environment, rootExecution, parentExecution, startTimestamp);
        this.junitResultsWriter.setNextStubExecutionPk(dbkey, originalCallingResource, environment, rootExecution, parentExecution, startTimestamp);
        return dbkey;
    }

    @Override
    public Future<Object> getNextTestExecutionPk(final IApplicationItem originalCallingResource, 
            final IApplicationItem environment,
            final Future<Object> rootExecution,
            final Future<Object> parentExecution,
            final long startTimestamp) {
        // The key returned here is what the caller later hands to saveTestExecution and
        // saveExecutionTime.
        final Future<Object> dbkey = this.databaseResultsWriter.getNextTestExecutionPk(originalCallingResource, environment, rootExecution, parentExecution, startTimestamp);
        this.junitResultsWriter.setNextTestExecutionPk(dbkey, originalCallingResource, environment, rootExecution, parentExecution, startTimestamp);
        return dbkey;
    }

    @Override
    public Future<Object> getNextApplicationItemPk(final IApplicationItem resource) {
        // Application item keys come only from the database writer; getUri later resolves such a
        // key through that writer alone.
        final Future<Object> dbkey = this.databaseResultsWriter.getNextApplicationItemPk(resource);
        this.junitResultsWriter.setNextApplicationItemPk(dbkey, resource);
        return dbkey;
    }

    @Override
    public int getNumOfPendingOperations() {
        // Only database operations are counted, so a zero here says nothing about work still
        // queued in the JUnit writer.
        return this.databaseResultsWriter.getNumOfPendingOperations();
    }

    /**
     * URIs are resolved by the database writer alone, from keys it created itself.
     */
    @Override
    public String getUri(final Future<Object> appItemPK) {
        return this.databaseResultsWriter.getUri(appItemPK);
    }

    @Override
    public Long getProjectPk() {
        // The project key comes only from the database writer; the JUnit writer is never asked.
        return this.databaseResultsWriter.getProjectPk();
    }

    @Override
    public void saveActionExecution(final Future<Object> actionExectionPk, 
            final DefaultLogNode rootNode,
            final Iterable<ConsoleEvent> consoleEvents) {
        // Both writers receive the same log tree and console events; the Iterable is passed on as
        // is, not copied.
        this.databaseResultsWriter.saveActionExecution(actionExectionPk, rootNode, consoleEvents);
        this.junitResultsWriter.saveActionExecution(actionExectionPk, rootNode, consoleEvents);
    }

    @Override
    public void saveExecutionTime(final Future<Object> executionPk, 
            final long endTimestamp, 
            final long executionTime,
            final JobState jobState) {
         // The job state and timings reach both writers so each can mark the execution finished.
         this.databaseResultsWriter.saveExecutionTime(executionPk, endTimestamp, executionTime, jobState );
         this.junitResultsWriter.saveExecutionTime(executionPk, endTimestamp, executionTime, jobState);
    }

    @Override
    public void savePerformanceExecution(final Future<Object> executionPk, 
            final long executionTime) {
        this.databaseResultsWriter.savePerformanceExecution(executionPk, executionTime);
        this.junitResultsWriter.savePerformanceExecution(executionPk, executionTime);
    }

    @Override
    public void saveStubExecution(final Future<Object> executionPk, 
            final Future<Object> actionExecutionPk,
            final TestExecutionSummary testExecutionSummary) {
       this.databaseResultsWriter.saveStubExecution(executionPk, actionExecutionPk, testExecutionSummary);
       this.junitResultsWriter.saveStubExecution(executionPk, actionExecutionPk, testExecutionSummary);
    }

    @Override
    public void saveSuiteExecution(final Future<Object> affPk,
            final IApplicationItem originalCallingResource,
            final Date createdTimestamp) {
        this.databaseResultsWriter.saveSuiteExecution(affPk, originalCallingResource, createdTimestamp);
        this.junitResultsWriter.saveSuiteExecution(affPk, originalCallingResource, createdTimestamp);
    }

    @Override
    public void saveTestExecution(final Future<Object> executionPk, 
            final Future<Object> actionExecutionPk, 
            final TestExecutionSummary testExecutionSummary) {
        
        this.databaseResultsWriter.saveTestExecution(executionPk, actionExecutionPk, testExecutionSummary);
        this.junitResultsWriter.saveTestExecution(executionPk, actionExecutionPk, testExecutionSummary);
    }

    @Override
    public void saveProbeConfig(final Future<Object> executionPk, final Config logConfig) {
        this.databaseResultsWriter.saveProbeConfig(executionPk, logConfig);
        this.junitResultsWriter.saveProbeConfig(executionPk, logConfig);
    }

    @Override
    public ChartWriterDAO getChartWriter(final ChartManager chartManager) {
        // Charts are written only through the database writer; the JUnit writer has no chart path.
        return this.databaseResultsWriter.getChartWriter(chartManager);
    }

    @Override
    public void setLabel(final Future<Object> executionId, final String label) {
        this.databaseResultsWriter.setLabel(executionId, label);
        this.junitResultsWriter.setLabel(executionId, label);
    }

    @Override
    public void saveDistributedTestData(final Long dtfk, 
            final long iterNum, 
            final long tdRow, 
            final long iterStartTime, 
            final long actualExecutionTime,
            final long lastUpdateTimestamp, 
            final int iterResult, 
            final Collection<TransactionDetail> transactions) {
        this.databaseResultsWriter.saveDistributedTestData(dtfk, iterNum, tdRow, iterStartTime, actualExecutionTime, lastUpdateTimestamp, iterResult, transactions);
        this.junitResultsWriter.saveDistributedTestData(dtfk, iterNum, tdRow, iterStartTime, actualExecutionTime, lastUpdateTimestamp, iterResult, transactions);
    }

    @Override
    public Future<Object> getFutureForLong(final Long executionPk) {
        // Turns a stored numeric key into a Future using the database writer only, so the result
        // can be passed to the other methods here.
        return this.databaseResultsWriter.getFutureForLong(executionPk);
    }

    @Override
    public boolean willWrite() {
        // True if either writer will write; the || short-circuits, so the JUnit writer is not
        // asked when the database writer already answers true.
        return this.databaseResultsWriter.willWrite() || this.junitResultsWriter.willWrite();
    }

    @Override
    public List<String> getWriterErrors() {
        // Errors from both writers are merged, database errors first: for example two database
        // errors and one XML error give a three-item list in that order.
        final List<String> dbResults = this.databaseResultsWriter.getWriterErrors();
        final List<String> xmlResults = this.junitResultsWriter.getWriterErrors();
        // Sized to the total, so the two addAll calls never make the list grow.
        final List<String> combined = new ArrayList<>(dbResults.size() + xmlResults.size());
        combined.addAll(dbResults);
        combined.addAll(xmlResults);
        // Wrapped read-only, so callers cannot change the merged list.
        return Collections.unmodifiableList(combined);
    }

    @Override
    public ResultLoggingLevel getResultLoggingLevel() {
        // Reports only the database writer's level, even though setResultLoggingLevel updates both
        // writers.
        return this.databaseResultsWriter.getResultLoggingLevel();
    }
    
    @Override
    public void overrideLogLevelFromComandLine(final boolean overriden) {
        // The command-line override flag is given only to the database writer.
        this.databaseResultsWriter.overrideLogLevelFromComandLine(overriden);
    }

    @Override
    public void setResultLoggingLevel(final ResultLoggingLevel resultLoggingLevel) {
        // Both writers get the new level so they record the same amount of detail.
        this.databaseResultsWriter.setResultLoggingLevel(resultLoggingLevel);
        this.junitResultsWriter.setResultLoggingLevel(resultLoggingLevel);
    }

    @Override
    public void rename(final IApplicationItem item) {
        // Rename, move and item updates concern stored items, so only the database writer is told.
        this.databaseResultsWriter.rename(item);
    }

    @Override
    public void move(final IApplicationItem item, final Runnable afterMovedTask) {
        this.databaseResultsWriter.move(item, afterMovedTask);
    }

    @Override
    public void updateAppmodelitems(final IApplicationModel appModel, final AppmodelItemUpdateHandler updateHandler) {
        this.databaseResultsWriter.updateAppmodelitems(appModel, updateHandler);
    }

}

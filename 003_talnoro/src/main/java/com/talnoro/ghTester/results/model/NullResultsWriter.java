/*
 * Stands in for a ResultsWriter when nothing is to be recorded: each void method does nothing,
 * each key, URI, project, chart and level getter returns null, pending operations are 0, willWrite
 * is false and the error list is empty. Callers that receive a null key from it and pass it back
 * into its save methods meet no failure, since those methods ignore their arguments.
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

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Null object implementation of the ResultsWriter interface
 *
 */
public class NullResultsWriter implements ResultsWriter {

    @Override
    public void addAgentStats(final AgentDBStats stats) {
    }

    @Override
    public void addMeasurementStats(final long agentStatsFk,
            final long timestamp,
            final List<NameValuePair<String, String>> evalAttributes,
            final List<NameValueType<String, Object>> evalCounters) {
        
    }
    
    @Override
    public void close(final boolean discardOperations) {

    }

    @Override
    public void flush() throws InterruptedException {

    }

    @Override
    public ChartWriterDAO getChartWriter(final ChartManager chartManager) {
        // Callers must handle a null chart writer when results are not recorded.
        return null;
    }

    @Override
    public Future<Object> getNextActionExecutionPk(final Future<Object> parent, 
            final GHTesterAction action, 
            final IApplicationItem resource) {
        // Each key method returns null rather than a Future, so code that calls get() on the key
        // must check for null first.
        return null;
    }

    @Override
    public Future<Long> getNextDistributedTestPk(final Future<Long> executionId, 
            final String name, 
            final String agentUrl) {
        return null;
    }

    @Override
    public Future<Object> getNextPerformanceExecutionPk(final IApplicationItem resource, 
            final IApplicationItem environment, 
            final long start) {
        return null;
    }

    @Override
    public Future<Object> getNextScenarioExecutionPk(final IApplicationItem item, 
            final IApplicationItem environment, 
            final Future<Object> rootExecId, 
            final Future<Object> parentExecId, 
            final String name, 
            final String id, 
            final long start) {
        return null;
    }

    @Override
    public Future<Object> getNextStubExecutionPk(final IApplicationItem resource, 
            final IApplicationItem environment, 
            final Future<Object> rootExecId, 
            final Future<Object> parentExecId, 
            final long start) {
        return null;
    }

    @Override
    public Future<Object> getNextTestExecutionPk(final IApplicationItem resource, 
            final IApplicationItem environment, 
            final Future<Object> rootExecId, 
            final Future<Object> parentExecId, 
            final long start) {
        return null;
    }

    @Override
    public int getNumOfPendingOperations() {
        // Zero tells waiting callers there is nothing to drain.
        return 0;
    }

    @Override
    public String getUri(final Future<Object> executionId) {
        // No key leads to a URI, so every lookup gives null.
        return null;
    }

    @Override
    public Long getProjectPk() {
        return null;
    }

    @Override
    public void move(final IApplicationItem item, final Runnable afterMovedTask) {
        
    }
    
    @Override
    public void rename(final IApplicationItem item) {

    }
    
    @Override
    public void saveActionExecution(final Future<Object> actionExecutionID, 
            final DefaultLogNode received, 
            final Iterable<ConsoleEvent> console) {

    }

    @Override
    public void saveDistributedTestData(final Long dtfk, 
            final long iterNum, 
            final long tdRow, 
            final long start, 
            final long finish, 
            final long duration, 
            final int iterResult, 
            final Collection<TransactionDetail> transactions) {

    }

    @Override
    public void saveExecutionTime(final Future<Object> executionId, 
            final long finish, 
            final long duration, 
            final JobState state) {

    }

    @Override
    public void savePerformanceExecution(final Future<Object> executionId, 
            final long finish) {

    }

    @Override
    public void saveProbeConfig(final Future<Object> executionId, 
            final Config config) {
    }

    @Override
    public void saveStubExecution(final Future<Object> executionId, 
            final Future<Object> actionId, 
            final TestExecutionSummary summary) {

    }

    @Override
    public void saveSuiteExecution(final Future<Object> executionId, 
            final IApplicationItem item, 
            final Date expiration) {

    }

    @Override
    public void saveTestExecution(final Future<Object> executionId, 
            final Future<Object> actionId, 
            final TestExecutionSummary summary) {

    }

    @Override
    public void setLabel(final Future<Object> executionId, 
            final String label) {

    }

    @Override
    public Future<Object> getFutureForLong(final Long fk) {
        // Gives null for any numeric key, including null.
        return null;
    }

    @Override
    public Future<Object> getNextApplicationItemPk(final IApplicationItem resource) {
        return null;
    }

    @Override
    public boolean willWrite() {
        // False tells callers that no results will be stored, so they can skip building them.
        return false;
    }

    @Override
    public List<String> getWriterErrors() {
        // An empty list rather than null, so callers can iterate or addAll the result without a
        // check.
        return Collections.emptyList();
    }

    @Override
    public ResultLoggingLevel getResultLoggingLevel() {
        // Null, not a level: callers reading the level must handle null.
        return null;
    }

    /**
     * The level is not stored, so getResultLoggingLevel still returns null afterwards.
     */
    @Override
    public void setResultLoggingLevel(final ResultLoggingLevel resultLoggingLevel) {
    }

    @Override
    public void overrideLogLevelFromComandLine(final boolean overriden) {
    
    }

    @Override
    public void updateAppmodelitems(final IApplicationModel appModel, final AppmodelItemUpdateHandler updateHandler) {
        
    }
}

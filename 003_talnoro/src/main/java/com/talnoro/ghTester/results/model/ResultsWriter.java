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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Keys come first, then results. The getNext...Pk methods hand out Futures for keys, and the
 * save... methods take those Futures back, so a record can be queued before its key is resolved.
 */
public interface ResultsWriter {

    /**
     * One shared no-op writer. It keeps no state, so a single instance serves every caller.
     */
    public static final NullResultsWriter NONE = new NullResultsWriter();

    /**
     * Overrides the result logging level of the existing writer from the command line.
     * @param isCommandLineOverride
     */
    public void overrideLogLevelFromComandLine(boolean isCommandLineOverride);

    public void addAgentStats(AgentDBStats stats);

    public void addMeasurementStats(long agentStatsFk, long timestamp, List<NameValuePair<String, String>> evalAttributes, List<NameValueType<String, Object>> evalCounters);

    /**
     * Each implementation decides what the flag means. The dual writer passes it on to both
     * writers, and the null writer ignores it.
     */
    public void close(boolean permitImmediateShutdown);

    /**
     * May block until queued work is written, hence InterruptedException.
     */
    public void flush() throws InterruptedException;

    /**
     *
     * @param parentExecution
     * @param action
     *            the {@link GHTesterAction}
     * @param resourcePk
     */
    public Future<Object> getNextActionExecutionPk(Future<Object> parentExecution, GHTesterAction action, IApplicationItem resourcePk);

    /**
     * Unlike the other keys, distributed test keys are typed Long, and saveDistributedTestData
     * takes the resolved Long rather than a Future.
     */
    public Future<Long> getNextDistributedTestPk(Future<Long> parentExecutionPk, String scId, String agentName);

    public Future<Object> getNextPerformanceExecutionPk(IApplicationItem scenario, IApplicationItem environment, long loadPatternInterval);

    public Future<Object> getNextScenarioExecutionPk(IApplicationItem originalCallingResource, IApplicationItem environment, Future<Object> rootExecution,
            Future<Object> parentExecution, String uniqueIdentifier, String scPk, long startTime);

    public Future<Object> getNextStubExecutionPk(IApplicationItem originalCallingResource, IApplicationItem environment, Future<Object> rootExecution,
            Future<Object> parentExecution, long startTime);

    public Future<Object> getNextTestExecutionPk(IApplicationItem originalCallingResource, IApplicationItem environment, Future<Object> rootExecution,
            Future<Object> parentExecution, long startTime);

    public Future<Object> getNextApplicationItemPk(IApplicationItem resource);

    /**
     * Counts queued operations that have not yet run. The null writer always reports 0.
     */
    public int getNumOfPendingOperations();

    /**
     * Returns the URI for the associated application item
     *
     * @param af
     */
    public String getUri(Future<Object> af);

    public Long getProjectPk();

    public void saveActionExecution(Future<Object> actionExectionPk, DefaultLogNode rootNode, Iterable<ConsoleEvent> consoleEvents);

    /**
     * The long arguments are positional. DualResultsWriter passes iteration start time, actual
     * execution time and last update timestamp in the start, finish and duration slots.
     */
    public void saveDistributedTestData(Long dtfk, long iterNum, long tdRow, long start, long finish, long duration, int iterResult, Collection<TransactionDetail> transactions);

    public void saveExecutionTime(Future<Object> executionPk, long endTimestamp, long executionTime, JobState jobState);

    public void savePerformanceExecution(Future<Object> pkPerExec, long executionTime);

    public void saveProbeConfig(Future<Object> executionPk, Config logConfig);

    public void saveStubExecution(Future<Object> executionPk, Future<Object> actionExecutionPk, TestExecutionSummary testExecutionSummary);

    public void saveSuiteExecution(Future<Object> executionPk, IApplicationItem parentPk, Date timestamp);

    /**
     *
     * @param executionPk
     *            the results associated with the test
     * @param actionExecutionPk
     * @param summary
     */
    public void saveTestExecution(Future<Object> executionPk, Future<Object> actionExecutionPk, TestExecutionSummary summary);

    public ChartWriterDAO getChartWriter(ChartManager chartManager);

    public void setLabel(Future<Object> af, String label);

    /**
     * Get the future for the execution PK
     *
     * @param fk
     */
    public Future<Object> getFutureForLong(Long fk);

    /**
     * False means nothing will be recorded. The dual writer reports true if either of its writers
     * writes.
     */
    public boolean willWrite();

    /**
     * @return A list of error messages returned from the execution of pending writer operations.
     */
    public List<String> getWriterErrors();

    /**
     * @return the existing level of logging that the writer will attempt to record.
     */
    public ResultLoggingLevel getResultLoggingLevel();

    
    /**
     * Set the level of detail in which results will be saved.
     * @param resultLoggingLevel
     */
    public void setResultLoggingLevel(ResultLoggingLevel resultLoggingLevel);

    /**
     * Notify the writer that the associated resource was renamed.
     */
    public void rename(IApplicationItem item);

    /**
     * Notify the writer that the associated resource was moved.
     * @param item
     * @param finalSplJUnitSubmitTask - the task to be carried out after the final submit
     */
    public void move(IApplicationItem item, Runnable finalSplJUnitSubmitTask);
    
    /**
     * Notify the writer that the dependency items within the associated application item were updated. 
     * @param appModel 
     * @param updateHandler 
     */
    public void updateAppmodelitems(IApplicationModel appModel, 
                                    AppmodelItemUpdateHandler updateHandler);
    
    /**
     * The null writer returns neither value from getResultLoggingLevel, only null.
     */
    public static enum ResultLoggingLevel {

        FULL,
        SUMMARY
    }
    
    /**
     * A callback to perform an update on an application model item
     *  
     *
     */    
    public static interface AppmodelItemUpdateHandler {
        /**
         * 
         * @param thisAffPk the application item being updated
         * @param rename should update the name
         * @param removeChild should remove the dependency 
         * @param oldPk item being updated dependency pk
         * @param newPk the replacement dependency item pk 
         */
        public void accept(final IApplicationItem thisAffPk,  
                final boolean rename, 
                final boolean removeChild, 
                final String oldPk, 
                final String newPk);
    }
}

/*
 * Runs one database stub as a job through a JDBC proxy, from setup to teardown. The constructor
 * picks a proxy helper, finds the owning database transport and encodes the stored-procedure
 * flags. doExecute reserves result keys, then calls runStub, and afterwards always deletes the
 * proxy rule and saves results. runStub calls startup, then polls the proxy rule's counts while
 * holding this object's monitor until doTerminate sets terminated and notifies, or a time limit
 * passes, and then calls shutdown. startup sets params and context, and setProxyMode and shutdown
 * read them later, so startup must run first.
 */
package com.talnoro.ghTester.testexecution.model;

import com.talnoro.a3.a3core.SecurityContexts;
import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.console.model.TestConsole;
import com.talnoro.ghTester.dtcn.DTCNEditableResourceRegistry;
import com.talnoro.ghTester.dtcn.DTCNProfileSettings;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.DatabaseStubResourceEditor;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.db.TestExecutionSummary;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.proxy.JDBCProxyHelper;
import com.talnoro.ghTester.proxy.JDBCProxyMode;
import com.talnoro.ghTester.proxy.RtcpJdbcProxyHelper;
import com.talnoro.ghTester.proxy.ServerEngineJdbcProxyHelper;
import com.talnoro.ghTester.recordingstudio.providers.VIELoggingPoller;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.jobs.AbstractJob;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.server.ServerLicenseCheck;
import com.talnoro.ghTester.server.cisterna.CisternaStubMetrics;
import com.talnoro.ghTester.server.cisterna.StubMetricsSchema;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.ghv.jdbc.common.StoredProcedureConstants;
import com.talnoro.ghv.jdbc.common.StoredProcedureHelper;
import com.talnoro.ghv.jdbc.common.tester.DBSnapshotHelper;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.licence.Product;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.GHException;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.greenhat.logging.util.LoggingUtil;

import java.sql.SQLSyntaxErrorException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A job that is capable of running a database stub.
 */
public class DatabaseStubLaunch extends AbstractJob {
    /**
     * Goes to the platform logger for diagnostics; messages meant for the user go through
     * logMessage to the job console instead.
     */
    private static final Logger log = Logger.getLogger(DatabaseStubLaunch.class.getName());

    /**
     * Used only by delayTeardown and only when the parameters select the integrated database; a
     * system property can override it.
     */
    private static final int DEFAULT_IDB_STUB_TEARDOWN_DELAY_SECS = 6;

    private final CompileContext compileContext;
    private final DatabaseStubResource resource;
    private final String logicalDatabaseId;
    /**
     * A new random value for each job instance. It names the proxy rule in setMode, alterMode,
     * checkRule and deleteRule, so two launches of the same stub keep separate rules and counts.
     */
    private final String launchId = UUID.randomUUID().toString();
    /**
     * Keeps every event written to it, so doExecute can pass the whole session to
     * saveActionExecution through getContexts.
     */
    private final DatabaseStubConsole console = new DatabaseStubConsole();
    /**
     * Null until startup resolves it; setProxyMode passes this field to alterMode, so it must be
     * set before the first mode switch.
     */
    private DbConnectionPoolParameters params;
    /**
     * Guarded by this object's monitor; doTerminate writes it and the polling loop in runStub
     * reads it.
     */
    private boolean terminated;
    /**
     * Returned by resource.startStub in startup and passed back to loadDatabase when shutdown
     * takes the snapshot.
     */
    private DBSnapshotHelper.DBSnapshotContext context;
    /**
     * When true, runStub ends the stub after five minutes and startup logs a throughput warning.
     */
    private final boolean restricted;
    private final String stubName;
    private final String stubId;
    private final String flags;
    private final JDBCProxyHelper proxyHelper;
    /**
     * Null unless the compile context holds a String under the execution-ID property.
     */
    private final String serverExecutionId;

    /**
     * Creates a new job that runs the given database stub.
     * 
     * @param compileContext
     *            the context the stub was compiled in.
     * @param resource
     *            the database stub to run.
     * @param securityToken
     *            the token used to talk to the proxy.
     */
    public DatabaseStubLaunch(CompileContext compileContext, DatabaseStubResource resource,
            ObjectCommunicatorImpl.SecurityToken securityToken) {
        this.compileContext = compileContext;
        Project project = resource.getProject();
        // A server execution ID may be passed in the compile context.
        Object serverExecutionIdObject = compileContext.getProperty("stub.server.executionId");
        // The instanceof test turns an absent or non-String property into null instead of a
        // ClassCastException.
        this.serverExecutionId = serverExecutionIdObject instanceof String ? (String) serverExecutionIdObject : null;
        
        // A project with a server engine client gets the server-engine helper, which also receives
        // the execution ID; all other projects use the RTCP helper.
        if (project.getServerEngineClient() != null) {
            proxyHelper = new ServerEngineJdbcProxyHelper(project, SecurityContexts.of(securityToken),
                    project.getServerEngineClient(), serverExecutionId);
        } else {
            proxyHelper = new RtcpJdbcProxyHelper(project, SecurityContexts.of(securityToken));
        }
        IApplicationModel model = project.getApplicationModel();
        IApplicationItem item = model.getItem(resource.getID());

        // The job data is built around this launch's recording console rather than a new one.
        JobData.JobDataConsoleProvider consoleProvider = JobData.createReferenceConsoleProvider(console);
        JobData data = new JobData(item, consoleProvider);
        setData(data);

        this.resource = resource;
        // Walks up the item tree to the nearest ancestor of type
        // infrastructure_component_resource. Its ID becomes logicalDatabaseId, which startup and
        // shutdown pass to resolveParameters. If no such ancestor exists, the ID stays null, a
        // warning is logged, and construction still succeeds.
        IApplicationItem parent = item.getParent();
        while (parent != null && !parent.getType().equals("infrastructure_component_resource")) {
            parent = parent.getParent();
        }
        if (parent != null) {
            logicalDatabaseId = parent.getID();
        } else {
            logicalDatabaseId = null;
            log.log(Level.WARNING, "The Database Stub is not a descendant of a database transport.");
        }

        // The product licence decides this, and the answer depends on whether the compile context
        // is a workbench one.
        this.restricted = Product.getProduct().isDatabaseStubRestricted(compileContext.isWorkbench());

        this.stubName = item.getName();
        this.stubId = item.getID();
        // Each mode that is set adds one entry. For example, RETURN_REPLAY with RETURN_TO_APP
        // gives RESPONSE_BEHAVIOUR "2" and ERROR_BEHAVIOUR "2". Any other mode leaves its flag
        // out, so the map can be empty before encodeFlags turns it into the string sent with every
        // alterMode call.
        Map<StoredProcedureConstants.FLAG, String> flags = new HashMap<>();
        switch (resource.getProcCallMode()) {
        case RETURN_FIRST_MATCH:
            flags.put(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR, "1");
            break;
        case RETURN_REPLAY:
            flags.put(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR, "2");
            break;
        default:
            break;
        }

        switch (resource.getProcErrorMode()) {
        case FAIL_ON_ERROR:
            flags.put(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR, "1");
            break;
        case RETURN_TO_APP:
            flags.put(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR, "2");
            break;
        default:
            break;
        }
        this.flags = StoredProcedureHelper.encodeFlags(flags);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean doTerminate(TerminationTrigger trigger) {
        // Setting the flag and calling notify under the monitor wakes the polling loop at once
        // instead of after its current wait of up to five seconds. Because the loop holds the
        // monitor except while waiting, this call blocks until the loop is in wait. It always
        // reports true.
        synchronized (this) {
            terminated = true;
            notify();
        }
        return true;
    }

    /**
     * Runs the stub and records its execution in the results, in the same way
     * as any other test action.
     */
    @Override
    protected void doExecute() throws GHException {
        IApplicationItem item = getData().getApplicationItem();
        GHTester.console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.DatabaseStubLaunch_runningStub,
                item.getName())));

        Project project = resource.getProject();
        long startTime = System.currentTimeMillis();

        // we don't record this if the stub's configured not to do logging
        ResultsWriter writer = null;
        Future<Object> stubExecutionId = null;
        Future<Object> actionExecutionId = null;
        // Result keys are reserved only when the stub's logging level is not NONE. Otherwise
        // writer stays null and the finally block saves nothing.
        if (resource.getLoggingConfiguration().getLoggingLevel() != ConsoleWriter.Level.NONE) {
            String environmentId = project.getEnvironmentRegistry().getEnvironmentID();
            IApplicationItem environment = project.getApplicationModel().getItem(environmentId);
            writer = compileContext.getResultsWriter();
            stubExecutionId = writer.getNextStubExecutionPk(item, environment, null, null, startTime);

            // This action's execute only returns null; here it gives the results an action
            // execution record that the console events are attached to.
            GHTesterAction action = new DatabaseStubAction();
            actionExecutionId = writer.getNextActionExecutionPk(null, action, item);

        }

        // The finally block runs whether runStub returns, fails during startup or throws, so the
        // rule is always deleted and any reserved results are written.
        try {
            runStub();
        } finally {
            try {
                // Deleting the rule can fail when the activity was interrupted or the rule is
                // already gone; such errors are logged only at FINEST.
                proxyHelper.deleteRule(launchId);
            } catch (Exception e) {
                // ignore, either interrupted or already unbound
                log.log(Level.FINEST, "Caught exception deleting rule", e);
            }

            GHTester.console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.DatabaseStubLaunch_stubEnded,
                    item.getName())));
            if (writer != null) {
                long endTime = System.currentTimeMillis();
                // The duration is end minus start; for example, a start at 1000 ms and an end at
                // 61000 ms records 60000 ms together with the job's final state.
                TestExecutionSummary summary = new TestExecutionSummary(endTime, endTime - startTime, getState(), 0, 0, "");
                writer.saveActionExecution(actionExecutionId, null, console.getContexts());

                // The stub execution record is saved with the action execution key, which links
                // the two records.
                writer.saveStubExecution(stubExecutionId, actionExecutionId, summary);
                try {
                    // An interruption while flushing is ignored, and doExecute still returns
                    // normally.
                    writer.flush();
                } catch (InterruptedException e) {
                    // stay calm
                }
            }
        }
    }

    private void runStub() throws GHException {
        // When startup fails it has already set FAILED and COMPLETED, so there is no polling, no
        // metric reporting and no shutdown; only the cleanup in doExecute runs.
        if (startup()) {

            boolean connected = true;

            long endTime = 0;
            // endTime is a deadline 300000 ms (five minutes) after startup; 0 means there is no
            // deadline.
            if (restricted) {
                endTime = System.currentTimeMillis() + 300000;
            }

            // Invoke CISTERNA logging 
            StubMetricsSchema.Stub cisternaStub = null;
            // Usage metrics are reported only on a licensed server. A null schema or a failure
            // leaves cisternaStub null, and every later metric call is skipped. Warnings are
            // rate-limited per key to one every ten minutes, and a success calls endSuppression on
            // that key.
            if (ServerLicenseCheck.isServerLicensed()) {
                String projectId = ServerExecutionHelper.getInstance().getProjectId();
                try {
                    StubMetricsSchema schema = CisternaStubMetrics.getSchema();
                    cisternaStub = schema != null ? schema.startStub(null, projectId, serverExecutionId) : null;
                    LoggingUtil.endSuppression("DatabaseStubLaunch.runStub.cisterna");
                } catch (Exception e) {
                    if (LoggingUtil.shouldLogSuppressableMessage("DatabaseStubLaunch.runStub.cisterna", TimeUnit.MINUTES.toMillis(10))) {
                        log.log(Level.WARNING, "Failed to initialize stub usage logging. Stub usage will not be captured. Exception was " + e);
                    }
                }
            }

            // These hold the last totals returned by checkRule: the first value counts invocations
            // and the second counts passthroughs.
            int oldInvocations = 0;
            int oldPassthroughs = 0;

            // Initially, check very soon after launch.
            boolean first = true;

            // The loop holds the monitor throughout, and wait releases it so doTerminate can get
            // in. The first wait is 1 s and later ones are 5 s. A timeout, a notify and a spurious
            // wake-up all fall through to checkRule, so one more check runs after termination
            // before the loop condition sees the flag.
            synchronized (this) {
                while (!terminated) {
                    try {
                        this.wait(first ? 1000 : 5000);
                        first = false;

                        // Returns running totals for this launch's rule. It can throw the
                        // unreachable-server or interrupted-activity exceptions handled below.
                        PairValue<Integer, Integer> newCounts = proxyHelper.checkRule(launchId);
                        int diffCounts = 0; // to update CISTERNA 
                        // Example: the old total is 3 and the new total is 7. Then diffCounts is
                        // 4, the job count becomes 7 and the state becomes SUCCESSFUL. The -1
                        // passed to setCounts goes with the new total.
                        if (newCounts.getFirst().intValue() > oldInvocations) {
                            diffCounts = newCounts.getFirst().intValue() - oldInvocations;    // update CISTERNA with number of invocations that have occured for this activity
                            oldInvocations = newCounts.getFirst().intValue();
                            setCounts(newCounts.getFirst().intValue(), -1);

                            // at least one invocation has happened in this rule
                            // therefore set the status to SUCCESSFUL (unless
                            // terminated)
                            setState(JobState.SUCCESSFUL);
                        } else if (newCounts.getFirst().intValue() < oldInvocations) {
                            // this can happen if the stub is restarted, or if the rule is purged
                            oldInvocations = newCounts.getFirst().intValue();
                            diffCounts = oldInvocations;    // all invocations have occured since the stub was restarted/rule was purged, ask CISTERNA for that so it's in sync with console
                        }

                        // Report invocation events to CISTERNA
                        if( cisternaStub != null ) {
                            try {
                                // Example of a reset: the old total is 10 and the new total is 2.
                                // oldInvocations becomes 2 and diffCounts 2, while the job count
                                // and state stay as they were. When the total is unchanged,
                                // diffCounts is 0 and nothing is sent.
                                for( int i = 0; i < diffCounts; i++ ) {
                                    cisternaStub.invoked();
                                }
                                LoggingUtil.endSuppression("DatabaseStubLaunch.runStub.invoked");
                            } catch( Exception e ) {
                                if (LoggingUtil.shouldLogSuppressableMessage("DatabaseStubLaunch.runStub.invoked", TimeUnit.MINUTES.toMillis(10))) {
                                    log.log(Level.WARNING, "Exception adding stub invocation metric "+e );
                                }
                            }
                        }

                        // Example: the old total is 1 and the new total is 3, so two passthrough
                        // lines are logged. A lower total is ignored and the old high mark is
                        // kept, so after a reset nothing is logged until the count passes that
                        // mark again.
                        if (newCounts.getSecond().intValue() > oldPassthroughs) {
                            for (int i = oldPassthroughs; i < newCounts.getSecond().intValue(); i++) {
                                logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_dbPassthroughIndicator);
                            }
                            oldPassthroughs = newCounts.getSecond().intValue();
                        }

                        // connected becomes false only in the unreachable-server handler, so the
                        // first successful check after an outage logs the resumed message once.
                        if (!connected) {
                            connected = true;
                            logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_rtcpCommsResumed);
                        }

                        // The deadline is checked only after a successful checkRule, so while the
                        // server is unreachable the stub does not expire. With 5 s waits, expiry
                        // can also come up to about 5 s late. break leaves the loop without
                        // setting terminated, but the stopped metric and shutdown still run.
                        if (endTime != 0) {
                            long now = System.currentTimeMillis();
                            if (now > endTime) {
                                logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_stubExpired);
                                break;
                            }
                        }
                    } catch (JDBCProxyHelper.UnableToContactGHServerException e) {
                        // The lost-connection warning, with the project's server URL, is logged
                        // once per outage, and polling goes on.
                        if (connected) {
                            connected = false;
                            String serverURL = resource.getProject().getProjectDefinition().getGHServerURL();
                            logMessage(ConsoleEventType.SESSION_WARNING, MessageFormat.format(
                                    GHMessages.DatabaseStubLaunch_rtcpCommsLost, serverURL));
                        }

                    } catch (JDBCProxyHelper.InterruptedActivityException e) {
                        // When the rule has been removed, runStub sets COMPLETED and FAILED and
                        // returns without the stopped metric or shutdown; the cleanup in doExecute
                        // still runs. An InterruptedException, by contrast, is ignored and the
                        // loop checks terminated again.
                        logMessage(ConsoleEventType.INFRASTRUCTURE, ConsoleCategory.WARNING,
                                GHMessages.DatabaseStubLaunch_ruleDeleted);
                        logMessage(ConsoleEventType.FAILED, GHMessages.DatabaseStubLaunch_stubInterrupted);
                        logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_stubStopped);
                        setPhase(JobPhase.COMPLETED);
                        setState(JobState.FAILED);
                        return;
                    } catch (InterruptedException e) {
                        // stay calm...
                    }
                }
            }
            // update CISTERNA that the stub has been stopped
            if( cisternaStub != null ) {
                try {
                    // Sent whether the loop ended by termination or by expiry.
                    cisternaStub.stopped();
                    LoggingUtil.endSuppression("DatabaseStubLaunch.runStub.stopped");
                } catch( Exception e ) {
                    if (LoggingUtil.shouldLogSuppressableMessage("DatabaseStubLaunch.runStub.stopped", TimeUnit.MINUTES.toMillis(10))) {
                        log.log(Level.WARNING, "Exception invoking stub metric stopped event "+e );
                    }
                }
            }
            shutdown();
        }
    }

    private boolean startup() {
        boolean result = true;
        setPhase(JobPhase.INITIALISING);
        logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_startingStub);

        try {
            Project project = resource.getProject();

            // The warning is logged only for a DB2z stub whose profile ID is set and whose profile
            // asks for a warning.
            if (StubV2Utils.isDB2zStub(project, resource.getID())) {
                String filterId = resource.getDB2zProfileId();
                if (filterId != null) {
                    DTCNProfileSettings filter = DTCNEditableResourceRegistry.getInstance().getProfileById(filterId);
                    if (filter.requiresWarning()) {
                        logMessage(ConsoleEventType.SESSION_WARNING, DTCNProfileSettings.DTCN_TOO_GENERIC);
                    }
                }
            }

            // Stored in the field before any proxy call, because setProxyMode reads the field.
            params = JDBCProxyHelper.resolveParameters(project, logicalDatabaseId);
            
            proxyHelper.verifyStubSettings(params);
            // Order of setup: verify the settings, register the rule as INACTIVE, start the stub's
            // data and keep its context, then switch the rule to SIMULATE.
            proxyHelper.setMode(JDBCProxyMode.INACTIVE, resource, params, launchId, stubName, stubId, true);
            context = resource.startStub(params, getData().getConsole());
            setProxyMode(JDBCProxyMode.SIMULATE);

            if (restricted) {
                logMessage(ConsoleEventType.SESSION_WARNING, GHMessages.DatabaseStubLaunch_throughputLimited);
            }
            
            if (isPassthruAutholearnEnabled()) {
                logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_passthruEnabled);                
            }
        } catch (JDBCProxyHelper.InterruptedActivityException e) {
            result = false;
            logMessage(ConsoleEventType.FAILED, GHMessages.DatabaseStubLaunch_stubSetupInterrupted);
        } catch (SQLSyntaxErrorException e) {
            result = false;
            // The failure message differs depending on whether the resolved parameters select the
            // integrated database or a real vendor database.
            if (params.getUseIntegratedDB()) {
                logMessage(ConsoleEventType.FAILED, GHMessages.DatabaseStubLaunch_SQLSyntaxErrorUsingIDB, e.getLocalizedMessage());
            } else {
                logMessage(ConsoleEventType.FAILED, GHMessages.DatabaseStubLaunch_SQLSyntaxErrorUsingRealVendor, e.getLocalizedMessage());
            }
        } catch (Exception e) {
            result = false;
            logMessage(ConsoleEventType.FAILED, GHMessages.DatabaseStubLaunch_exceptionStarting, e.getLocalizedMessage());
            log.log(Level.SEVERE, "Caught exception while starting stub.", e);
        }

        // Success moves the job to READY. Failure sets FAILED before COMPLETED, and runStub then
        // skips polling.
        if (result) {
            logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_stubReady);
            setPhase(JobPhase.READY);
        } else {
            setState(JobState.FAILED);
            setPhase(JobPhase.COMPLETED);
        }
        return result;
    }
    
    /**
     * True only when the resource is persistent, passthrough is enabled and auto-learn is on, and
     * also either passthrough tables are set or the empty-result table list has entries; a null
     * list counts as empty.
     */
    private boolean isPassthruAutholearnEnabled() {
        if (resource.isPersistent() && resource.isPassthruEnabled() && resource.isPassthruAutoLearn()) {            
            List<String> s = resource.getEmptyResultTables();
            if (resource.isPassthruTables() || (s != null && !s.isEmpty())) {
                return true;
            }
        }
        return false;
    }

    private void shutdown() {
        setPhase(JobPhase.FINALISING);
        logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_stoppingStub);

        try {
                    
            /*
             * if there are changes to the underlying data model we want to
             * avoid overwriting changes to the resource so we go looking for
             * an editor pane open on the resource first. If we find it we save
             * the changes to it, otherwise we load the stub resource from disk,
             * perform the change and resave.
             */
            boolean hasWorkbench = false;
            // Stays the launched resource unless the editor lookup below finds an open editor or
            // fetches a fresh copy.
            DatabaseStubResource realResource = resource;
            DatabaseStubResourceEditor openEditor = null;
            // Any failure in this lookup leaves hasWorkbench false and realResource as the
            // launched resource. This includes having no workbench; editors that are not a
            // ResourceEditorPart are skipped. In that case nothing is snapshotted or saved.
            try {

                // Searches the active page's editors for a resource editor with the same ID. If
                // there are several, the last one wins. A matching editor of another type throws
                // ClassCastException, and the catch below absorbs it.
                List<IEditorPart> editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditors();
                for (IEditorPart editor : editors) {
                    if (!(editor instanceof ResourceEditorPart)) {
                        continue;
                    }
                    ResourceViewer<?> resourceEditor = ((ResourceEditorPart) editor).getResourceViewer();
                    EditableResource editableResource = resourceEditor.getResource();
                    if (editableResource.getID().equals(resource.getID())) {
                        openEditor = (DatabaseStubResourceEditor) resourceEditor;
                    }
                }
                // With an open editor, the snapshot goes into the editor's in-memory copy. Without
                // one, a copy is fetched from the application model so it can be saved directly.
                if (openEditor != null) {
                    realResource = openEditor.getResource();
                } else {
                    Project project = resource.getProject();
                    IApplicationModel model = project.getApplicationModel();
                    ProjectEditableResourceFetcher fetcher = new ProjectEditableResourceFetcher(model);
                    realResource = (DatabaseStubResource) fetcher.fetch(model.getItem(resource.getID()));
                }
                // Reached only when the whole lookup succeeds without throwing.
                hasWorkbench = true;
            } catch (Throwable e) {
            }

            // The rule is switched to INACTIVE before the snapshot and the teardown.
            setProxyMode(JDBCProxyMode.INACTIVE);

            Project project = realResource.getProject();
            // Resolved again from the project of realResource; this local hides the field set in
            // startup.
            DbConnectionPoolParameters params = JDBCProxyHelper.resolveParameters(project, logicalDatabaseId);

            if (hasWorkbench && realResource.isPersistent()) {
                logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_snapshotting);
                // Copies the stub's current data back into realResource, using the context from
                // startStub.
                realResource.loadDatabase(params, getData().getConsole(), context);
                
                // With an open editor, the snapshot stays unsaved there and the user is asked to
                // save it. The learned-data warning reads the settings of the launched resource,
                // not of the editor copy.
                if (openEditor != null) {
                    logMessage(ConsoleEventType.SESSION_WARNING, GHMessages.DatabaseStubLaunch_pleaseSaveStub);
                    if (isPassthruAutholearnEnabled()) {
                        logMessage(ConsoleEventType.SESSION_WARNING, GHMessages.DatabaseStubLaunch_learnedDataLost);            
                    }
                   
                    
                } else {
                    IApplicationModel model = project.getApplicationModel();
                    // Without an editor, the fetched copy with its snapshot is saved straight to
                    // the model.
                    model.saveEditableResource(realResource.getID(), realResource);
                }

            }

            // The delay comes before stopStub, which acts on the launched resource rather than
            // realResource.
            delayTeardown(params);

            // tidy up the database stub
            resource.stopStub(params, getData().getConsole());

        } catch (JDBCProxyHelper.InterruptedActivityException e) {
            // A failure here marks the job FAILED, but the stopped message and COMPLETED still
            // follow.
            logMessage(ConsoleEventType.FAILED, GHMessages.DatabaseStubLaunch_stopInetrrupted);
            setState(JobState.FAILED);
        } catch (Exception e) {
            logMessage(ConsoleEventType.FAILED, GHMessages.DatabaseStubLaunch_exceptionStopping, e.getLocalizedMessage());
            log.log(Level.SEVERE, "Caught exception while stopping stub", e);
            setState(JobState.FAILED);
        }

        logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_stopped);
        setPhase(JobPhase.COMPLETED);
    }

    /*
     * Delay the teardown; the integrated database gets a default delay, which
     * the greenhat.simdb.teardown.delay.secs system property overrides.
     */
    private void delayTeardown(DbConnectionPoolParameters params) {
        // Examples: integrated database with no property waits 6 s; property "0" waits not at all;
        // property "abc" keeps the default (6 or 0) and logs an error; a negative value also means
        // no wait.
        int delay = 0;

        if (params.getUseIntegratedDB()) {
            delay = DEFAULT_IDB_STUB_TEARDOWN_DELAY_SECS;
        }

        try {
            String delayStr = System.getProperty("greenhat.simdb.teardown.delay.secs");
            if (delayStr != null && delayStr.length() > 0) {
                delay = Integer.parseInt(delayStr);
            }
        } catch (NumberFormatException e) {
            log.log(Level.SEVERE, "greenhat.simdb.teardown.delay.secs has been specified incorrectly. defaulting to " + delay, e);
        }

        if (delay > 0) {
            logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_CleanupPreparation);
            try {
                // The delay is in seconds, so it is multiplied by 1000 for milliseconds; an
                // interruption ends the wait early.
                Thread.sleep(delay * 1000);
            } catch (InterruptedException e) {
            }
        }
    }


    private void setProxyMode(JDBCProxyMode mode) throws Exception {
        logMessage(ConsoleEventType.SESSION_INFO, GHMessages.DatabaseStubLaunch_switchingMode, mode.getDisplayName());
        // Sends the new mode along with this launch's rule ID, parameters, restriction and flags.
        // The listener passes the proxy's log events on to the job console.
        proxyHelper.alterMode(mode, resource, params, launchId, stubName, stubId, restricted, flags, new VIELoggingPoller.LogEventListener() {
            @Override
            public void onLogEvent(String activityID, String source, String message, int level) {
                ConsoleCategory category;
                // Level 1 becomes WARNING, level 2 becomes ERROR, and any other value becomes
                // INFORMATION.
                switch (level) {
                case 1: // Warning
                    category = ConsoleCategory.WARNING;
                    break;
                case 2: // Error
                    category = ConsoleCategory.ERROR;
                    break;
                default:
                    category = ConsoleCategory.INFORMATION;
                    break;

                }
                // Events are dropped while there is no job data or console.
                if (getData() != null && getData().getConsole() != null) {
                    getData().getConsole().writeln(
                            ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, category, message));
                }

            }

        });
    }

    /**
     * MessageFormat is applied only when inserts are given, so a message logged without inserts is
     * written exactly as it is, braces and quotes included.
     */
    private void logMessage(ConsoleEventType type, String data, Object... inserts) {
        if (inserts != null && inserts.length > 0) {
            data = MessageFormat.format(data, inserts);
        }
        Console console = getData().getConsole();
        ConsoleEvent event = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(), type, data);
        console.writeln(event);
    }

    /**
     * Same as the other overload, except that the event carries an explicit console category.
     */
    private void logMessage(ConsoleEventType type, ConsoleCategory category, String data, Object... inserts) {
        if (inserts != null && inserts.length > 0) {
            data = MessageFormat.format(data, inserts);
        }

        Console console = getData().getConsole();
        ConsoleEvent event = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, new Date(), type, category, data);
        console.writeln(event);
    }

    /**
     * Stores each event in the order written and still passes it on to TestConsole. The list grows
     * for the whole life of the job, and getContexts returns it directly.
     */
    private class DatabaseStubConsole extends TestConsole {

        private final List<ConsoleEvent> events = new ArrayList<ConsoleEvent>();

        @Override
        protected void writeln(ConsoleEvent event, String message) {
            events.add(event);
            super.writeln(event, message);
        }

        @Override
        public Iterable<ConsoleEvent> getContexts() {
            return events;
        }

    }

    /**
     * Describes the stub for the results records: its ID is the stub resource's ID and its log
     * type is "Database Stub".
     */
    private class DatabaseStubActionDescriptor implements ActionDefinitionDescriptor {
        @Override
        public String getLogType() {
            return "Database Stub";
        }

        @Override
        public String getID() {
            return resource.getID();
        }

        @Override
        public String getDisplayType() {
            return GHMessages.DatabaseStubLaunch_databaseStub;
        }

        @Override
        public String getBusinessDescription() {
            return GHMessages.DatabaseStubLaunch_databaseStub;
        }

        @Override
        public String getTechnicalDescription() {
            return GHMessages.DatabaseStubLaunch_databasestub;
        }
    }

    private class DatabaseStubAction extends GHTesterAction {

        public DatabaseStubAction() {
            super(new DatabaseStubActionDescriptor());
        }

        @Override
        public TaskControl execute(TestTask task, Node<Action> subActions) {
            // Never run as a test step; doExecute uses this action only to reserve an action
            // execution key.
            return null;
        }
    }
}

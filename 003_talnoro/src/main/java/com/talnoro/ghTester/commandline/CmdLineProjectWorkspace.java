/*
 * Runs project resources from a command-line workspace and turns each outcome into an integer exit
 * code. Opening logs on to the project, unless this is a controller-backed agent engine. It then
 * loads the project and fires the opened event. Closing terminates running jobs, waiting up to one
 * minute, and then closes the project. runWithoutSwallowingLicensingError looks up the target item
 * and dispatches on its type string to a runner for that kind. Each runner builds a
 * CompileContext, creates a job, attaches result, JUnit XML and tracer listeners, and hands the
 * job to a JobExecutor. Suite root execution IDs arrive through propertyChange and feed the
 * results links, and enableRemoteClients needs the agent setters called first.
 */
package com.talnoro.ghTester.commandline;

import static com.talnoro.ghTester.runtime.ConsoleEventFactory.error;
import static com.talnoro.ghTester.runtime.ConsoleEventFactory.info;

import com.talnoro.a3.a3core.SecurityContexts;
import com.talnoro.ghTester.ShutdownJob;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.commandline.container.StubInfoServer;
import com.talnoro.ghTester.commandline.remoteworkspace.JobInfo;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.properties.StubLogLevelPropertyHandler;
import com.talnoro.ghTester.commandline.rqm.ParallelConsoleManager;
import com.talnoro.ghTester.commandline.rqm.RQMMainConsole;
import com.talnoro.ghTester.commandline.rqm.RQMParallelTestConsole;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.compilation.sequences.CompileContextFactory;
import com.talnoro.ghTester.compilation.suites.SuiteAutoSaver;
import com.talnoro.ghTester.compilation.suites.SuiteCompilationUtils;
import com.talnoro.ghTester.compilation.suites.SuiteCyclicDependencyException;
import com.talnoro.ghTester.compilation.suites.SuiteInvalidScenarioPacingException;
import com.talnoro.ghTester.compilation.suites.SuiteNestedParallelException;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EnvironmentTaskDefinition;
import com.talnoro.ghTester.gui.EnvironmentTasksSelectionProperties;
import com.talnoro.ghTester.gui.EnvironmentTasksUtiliser;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.workspace.environment.model.WorkspaceEnvironmentUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.PerformanceTestExecutor;
import com.talnoro.ghTester.permission.PermissionUtils;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.core.NonInteractiveLogonParameterFactory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.project.core.ProjectWorkspaceEvent;
import com.talnoro.ghTester.project.resultpublisher.PublishableResource;
import com.talnoro.ghTester.results.model.DualResultsWriter;
import com.talnoro.ghTester.results.model.JUnitXMLResultsWriter;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.results.model.unitOutput.TestSuites;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.ScenarioContext;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction;
import com.talnoro.ghTester.runtime.jobs.AbstractJob;
import com.talnoro.ghTester.runtime.jobs.FailableJob;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobExecutor;
import com.talnoro.ghTester.runtime.jobs.JobFactory;
import com.talnoro.ghTester.runtime.jobs.JobModel;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.jobs.PreJobExecution;
import com.talnoro.ghTester.runtime.jobs.TaskJobFactory;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.logging.LoggingParameters;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherProblem;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherRunner;
import com.talnoro.ghTester.runtime.testsuite.LabelGenerator;
import com.talnoro.ghTester.runtime.testsuite.MultiOpStubSuiteJob;
import com.talnoro.ghTester.runtime.testsuite.SuiteJob;
import com.talnoro.ghTester.runtime.vApp.VAppToTestSuiteAdaptor;
import com.talnoro.ghTester.server.RuntimeClient;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.server.ServerLicenseCheck;
import com.talnoro.ghTester.suite.custom.model.SuiteExecutionFilter;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.ghTester.system.console.StandardConsole;
import com.talnoro.ghTester.testexecution.model.DatabaseStubLaunch;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor.EnvironmentTaskCompileContext;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor.EnvironmentTaskContext;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor.EnvironmentTaskPhase;
import com.talnoro.ghTester.testexecution.model.VirtualAppExecutor;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.unifiedreporting.model.URTestResultDetails;
import com.talnoro.ghTester.unifiedreporting.publisher.URPublisher;
import com.talnoro.lang.Factory;
import com.talnoro.lang.Providers;
import com.talnoro.lang.Visitor;
import com.talnoro.licence.ContainerUtils;
import com.talnoro.licence.ExecutionIdentifiers;
import com.talnoro.licence.LicenceUnavailableException;
import com.talnoro.licence.Product;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Function;
import com.greenhat.agent.processes.OSProcessIDFinder;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl.SecurityToken;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.agents.AgentCommandPoller;
import com.ibm.rational.rit.rtcpclient.agents.AgentLogger;
import com.ibm.rational.rit.rtcpclient.agents.AgentsClient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Suite jobs built here are handed this instance in several roles. As JobFactory it creates test,
 * failure and job-data objects through createTaskJob, createFailureJob and createJobData. As
 * PropertyChangeListener it collects suite root execution IDs. As ParallelScenarioProvider it
 * holds the scenario ID that is read when a test context is first built.
 */
public class CmdLineProjectWorkspace extends ProjectWorkspace implements JobFactory, ErrorFlags, PropertyChangeListener, ParallelScenarioProvider {

    /**
     * Printed before each progress ratio by newRQMProgressReporter; a job with 3 of 4 completions
     * prints the marker followed by 0.75.
     */
    public static final String PROGRESS_MARKER = "***Progress*** ";
    /**
     * Input property key copied into compile contexts when present. runDatabaseStub requires it to
     * be a String whenever the project has a server engine client.
     */
    public static final String STUB_SERVER_EXECUTION_ID = "stub.server.executionId";
    /**
     * Input property key that addManagedStubIdToContext copies unchanged into compile contexts
     * when the input properties contain it.
     */
    private static final String MANAGED_STUB_ID = "stub.server.managedStubId";

    private static final Logger log = LoggerFactory.getLogger(CmdLineProjectWorkspace.class.getName());
    /**
     * Created on first use by getApplicationConsole and reused after that;
     * writeResultsURLToConsole reads this field directly instead of going through that getter.
     */
    private CmdLineConsole m_systemConsole;

    private final ExecutionHistory m_executionHistory;
    /**
     * Notified in registration order by fireJobCreated and fireJobDone.
     */
    private final List<JobListener> m_jobListeners = new ArrayList<JobListener>();

    /**
     * Maps a suite or virtual-app job to the Future of its root execution ID. propertyChange puts
     * entries, getExecutionId reads them, and testSuiteEnded or virtualAppEnded removes them, so
     * an entry lives only while its job is being reported.
     */
    private final Map<ILaunch, Future<Object>> s_executionIds = new HashMap<ILaunch, Future<Object>>();
    /**
     * A ConcurrentHashMap when settings name an output properties path; the job executor's
     * beforeRun hook then fills it with user output tags. Otherwise it is an immutable empty map,
     * so callers of getAllOutputTags must not add to it.
     */
    private final Map<String, String> m_allOutputTags;
    /**
     * Built lazily by getJobDataConsoleProvider from the application console, then shared by every
     * JobData and job factory created here.
     */
    private JobData.JobDataConsoleProvider m_consoleProvider = null;
    /**
     * When set through setSecurityToken, doProjectLogon copies its value into the project
     * definition as the access token and skips the logon.
     */
    private SecurityToken m_securityToken;
    /**
     * Stays null unless setupJUnitReporting gets a directory in non-legacy mode.
     * createResultsWriter and the JUnit listeners check for null before using it.
     */
    private JUnitXMLResultsWriter jUnitXMLResultsWriter;
    private boolean noDb;
    /**
     * Cached writer handed to compile contexts. runWithoutSwallowingLicensingError clears it at
     * the start of each run, and getResultsWriter rebuilds it lazily.
     * createCompileContext(boolean) overwrites it with the writer chosen for that context.
     */
    private ResultsWriter resultsWriter;
    /**
     * Registered with the runtime at most once, by setUseVMShutdownHook.
     */
    private VMExitHandler vmShutdownHook;
    /**
     * Job registry that stores JobInfo wrappers. add wraps each launch so terminateJob can later
     * look up its initial properties by job ID, and toJob unwraps it for getJobs.
     */
    private final JobModel<JobInfo> m_jobModel = new JobModel<JobInfo>() {
        @Override
        protected ILaunch toJob(JobInfo info) {
            return info.getJob();
        }

        @Override
        public void add(ILaunch job) {
            addInfo(new JobInfo(job));
        }
    };
    /**
     * IGNORE suppresses the root execution ID listener and every results URL. RELATIVE makes
     * getResultsURL return only the fragment without the server URL. The short constructor passes
     * ABSOLUTE.
     */
    private final ResultsServerUrlCmdLineLogging m_resultsServerUrlOptions;
    /**
     * These identity fields are filled only through the public setters. shouldLogon,
     * enableRemoteClients and startProcessingRTCPAgentCommands read them, so the setters must run
     * before open and before remote clients are enabled.
     */
    private String m_serverURL;
    private String m_agentId;
    private String m_instanceName;
    private String m_instanceUUID;
    private String m_environmentName;
    private String m_domainName;
    private String m_version;
    private String m_projectString;
    private ProjectLogonParameters m_logonParams;
    /**
     * True only when the execution settings report a controller. Together with the agent ID,
     * instance name and instance UUID it turns off project logon. It also makes performance test
     * runs start the HTTP server.
     */
    private final boolean hasController;

    /**
     * Convenience constructor that logs absolute results server URLs.
     */
    public CmdLineProjectWorkspace(Project project,
                                   ExecutionHistory history,
                                   ExecutionSettings settings, boolean doSetConsole) {
        this(project, history, settings, ResultsServerUrlCmdLineLogging.ABSOLUTE, doSetConsole);
    }

    public CmdLineProjectWorkspace(Project project,
                                   ExecutionHistory history,
                                   ExecutionSettings settings,
                                   ResultsServerUrlCmdLineLogging resultsServerUrlOptions, boolean doSetConsole) {
        super(project, doSetConsole);

        m_executionHistory = history;
        m_resultsServerUrlOptions = resultsServerUrlOptions;
        // Output tags are gathered only when settings give an output properties path. In that case
        // the executor is replaced by one whose beforeRun step copies each job's user output tags
        // into m_allOutputTags when the job completes.
        if (settings != null && settings.getOutputPropertiesPath() != null) {
            m_allOutputTags = new ConcurrentHashMap<>();
            setJobExecutor(getJobExecutor()
                    .beforeRun(PreJobExecution.putAllUserOutputTagsWhenJobCompletes(m_allOutputTags)));
        } else {
            m_allOutputTags = Collections.emptyMap();
        }
        // Null settings mean no controller and no engine ID; getExecutionIdentifiers then reports
        // the engine ID as null.
        hasController = settings == null ? false : settings.hasController();
        engineId = settings == null ? null : settings.getInstanceUUID();
    }

    /**
     * Under a Docker test run, a stub information server that serves the jobs currently in the job
     * model is started before the normal open. If it fails to start, the error goes to the console
     * and opening continues.
     */
    @Override
    public void open() throws ProjectException {
        //start stub info server for docker based stubs
        if (ContainerUtils.isDockerRunTests()) {
            try {
                new StubInfoServer() {
                    @Override
                    protected Stream<ILaunch> getJobs() {
                        return getJobModel().getJobs();
                    }
                }.start();
            } catch (Exception e) {
                getApplicationConsole().writeln(error("Error starting stub information server", e));
            }
        }
        super.open();
    }

    /**
     * Returns false only for an agent engine: a controller plus a non-null agent ID, instance name
     * and instance UUID. For example, with a controller but no instance UUID set, logon still
     * happens.
     */
    protected boolean shouldLogon() {

        boolean isAgentEngine = hasController && m_agentId != null && m_instanceName != null && m_instanceUUID != null;

        return !isAgentEngine;
    }

    /**
     * Tries three ways to authenticate, in order. It keeps an existing security token on the
     * project definition, or copies a token given through setSecurityToken into the definition, or
     * performs a non-interactive logon with m_logonParams and stores the result on the project.
     */
    private void doProjectLogon() throws ProjectException {
        try {
            PermissionsSettings ps = getProject().getProjectDefinition().getPermissionsSettings();

            // For an agent engine the permissions settings are dropped, so any logon that follows
            // receives null settings.
            if (!shouldLogon()) {
                ps = null;
            }

            ProjectDefinition pd = getProject().getProjectDefinition();

            if (pd.getSecurityToken() != null) {
                return;
            }

            if (m_securityToken != null) {

                pd.setAccessToken(m_securityToken.securityToken);
                return;
            }
            ProjectLogon pl = ProjectLogon.performLogon(pd, ps, new NonInteractiveLogonParameterFactory(m_logonParams), getProject());
            getProject().setProjectLogon(pl);
        } catch (ProjectLogon.ProjectLogonException e) {
            // Logon failures are logged with their cause and rethrown as a ProjectException
            // carrying only a fixed message, so the cause appears only in the log.
            LoggerFactory.getLogger(getClass().getName()).log(Level.ERROR, e, "Could not logon to project");
            throw new ProjectException("Could not logon to project");
        }
    }

    /**
     * The console is created once. It is an RQMMainConsole when the RQM_INVOCATION environment
     * variable is true, otherwise whatever createCmdLineConsole returns, and later calls return
     * the same instance.
     */
    @Override
    public Console getApplicationConsole() {
        if (m_systemConsole == null) {
            if (isRQM) {
                m_systemConsole = new RQMMainConsole();
            } else {
                m_systemConsole = createCmdLineConsole();
            }
        }
        return m_systemConsole;
    }

    /**
     * Factory hook so subclasses can supply their own command-line console; getApplicationConsole
     * calls it at most once.
     */
    protected CmdLineConsole createCmdLineConsole() {
        return new CmdLineConsole();
    }

    /**
     * Logon, project loading and the opened event run strictly in this order. A cancelled logon or
     * an interrupted load becomes a ProjectException, and the opened event is then not fired.
     */
    @Override
    protected void doOpen() throws ProjectException {
        try {
            doProjectLogon();
        } catch (OperationCanceledException e) {
            throw new ProjectException(e.getMessage());
        }

        try {
            openProject();

        } catch (InterruptedException e) {
            throw new ProjectException(e.toString());
        }

        fireWorkspaceOpened();
    }

    /**
     * Prints the initialised message, filled with the project name and current environment that
     * getDescription builds.
     */
    void outputInitialzedMessage() {
        getApplicationConsole().writeln(info(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_intialised, getDescription())));
    }

    /**
     * Shuts down in three steps: close the runtime client, stop any jobs still in the job model,
     * then close the project and fire the closed event. Stopping jobs is bounded to one minute,
     * while the project close is joined without a limit.
     */
    @Override
    protected void doClose() {
        RuntimeClient runtimeClient = getProject().getRuntimeClient();
        if (runtimeClient != null) runtimeClient.close();

        if (getJobModel().getJobCount() > 0) {
            log.log(Level.INFO, new StringBuilder().append("Stopping ").append(getJobModel().getJobCount()).append(" tasks").toString());

            // The job-done listener releases the latch, which lets this thread wait for
            // ShutdownJob as it calls terminateJob on each job.
            final CountDownLatch latch = new CountDownLatch(1);
            ShutdownJob job = new ShutdownJob(getJobModel().getJobs(), new Function<ILaunch, Boolean>() {
                @Override
                public Boolean apply(ILaunch job) {
                    return terminateJob(job);
                }
            });

            job.addJobChangeListener(new JobChangeAdapter() {
                @Override
                public void done(IJobChangeEvent event) {
                    latch.countDown();
                }
            });

            job.schedule();

            // If the jobs have not all stopped within one minute, the shutdown job is cancelled.
            // An interrupt during this wait is dropped, and closing goes on to the project close.
            try {
                if (!latch.await(1L, TimeUnit.MINUTES)) {
                    log.log(Level.WARNING, "Timeout while waiting for tasks to stop");
                    job.cancel();
                }

            } catch (InterruptedException e1) {
                // nothing to do here
            }
        }

        // The project may return no close job, and then nothing is scheduled. Otherwise its
        // completion is awaited; on interrupt the flag is restored and the closed event still
        // fires.
        Job close = getProject().close();
        if (close != null) {
            try {
                close.schedule();
                close.join();

            } catch (InterruptedException e1) {
                Thread.currentThread().interrupt();
            }
        }

        fireWorkspaceClosed();
    }

    /**
     * Entry point that uses the workspace's own executor, no behaviour configs and no pass-through
     * overrides. A missing licence is recorded as the first failure message for the server helper
     * and mapped to exit code 64 instead of propagating.
     */
    public int run(RunTarget target, Properties inputProperties, SecurityToken securityToken) {
        try {
            return runWithoutSwallowingLicensingError(target, inputProperties, getJobExecutor(), new ArrayList<BehaviourConfig>(0), securityToken, null);
        } catch (LicenceUnavailableException e) {
            ServerExecutionHelper.getInstance().setFirstFailureErrorMessage(e.getLocalizedMessage());
            return 64;
        }
    }

    /**
     * Checks run permission, resolves the target to an application item, then dispatches on the
     * item's type string. It returns NOT_PERMITTED, or INVALID_TEST_RESOURCE for an unknown
     * resource, an unsupported type or any exception; otherwise it returns whatever the chosen
     * runner returns. A missing licence is reported and rethrown.
     */
    public int runWithoutSwallowingLicensingError(RunTarget target, Properties inputProperties, JobExecutor executor, List<BehaviourConfig> behaviourConfigs, SecurityToken securityToken, Map<String, PassThroughProperties> passThroughOverrides) {
        if (!PermissionUtils.permittedToRun()) {
            getApplicationConsole().writeln(error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_userNotPermissionedToExecute, CurrentUser.getInstance().getUserName())));
            return NOT_PERMITTED;
        }

        String resourceID = target.getResourceID(getProject());
        IApplicationItem item = getProject().getApplicationModel().getItem(resourceID);
        if (item == null) {
            getApplicationConsole().writeln(error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_theSpecifiedRes, resourceID)));
            return INVALID_TEST_RESOURCE;
        }

        // Clearing the cached writer makes the next getResultsWriter call rebuild it from the
        // current noDb and JUnit settings for this run.
        resultsWriter = null;

        try {
            // Under RQM, the parallel console manager is told the item type before the run starts.
            if (isRQM) {
                ParallelConsoleManager.getInstance().setExecutionTargetType(item.getType());
            }
            Environment environment = target.getEnvironment(getProject());
            // Tests keep their run target, wrapped so the log-level input is applied to the test
            // definition. The other kinds load their editable resource through getResource, which
            // applies the same log-level input. Performance tests receive only the environment ID.
            switch (item.getType()) {
            case "test_resource":
                return runTest(item, environment, inputProperties, executor, securityToken, decorateRunTargetWithLogLevel(target, inputProperties));
            case "test_suite_resource":
                return runTestSuite(item, environment, inputProperties, executor, securityToken, getResource(TestSuiteResource.class, item, inputProperties));
            case "stub_resource":
                return runStub(item, inputProperties, executor, behaviourConfigs, securityToken, environment, getResource(StubDefinition.class, item, inputProperties), passThroughOverrides);
            case "performance_test_resource":
                return runPerformanceTest(item, executor, environment.getId(), securityToken, getResource(PerformanceTestResource.class, item, inputProperties));
            case "datbase_stub_resource":
                return runDatabaseStub(executor, environment, securityToken, getResource(DatabaseStubResource.class, item, inputProperties), inputProperties);
            default:
                break;
            }
            // Reached when the type string matches none of the cases.
            getApplicationConsole().writeln(error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_notValidTest, ApplicationModelPathUtils.getDisplayPathForItem(item))));
            return INVALID_TEST_RESOURCE;
        } catch (LicenceUnavailableException e) {
            // The licence exception is rethrown so run can map it to its own exit code. Any other
            // exception is reported with the item name and mapped to INVALID_TEST_RESOURCE.
            reportExectionException(item, e);
            throw e;
        } catch (Exception e) {
            reportExectionException(item, e);
            return INVALID_TEST_RESOURCE;
        }
    }

    /**
     * Loads the item's editable resource and casts it to the requested class; a type mismatch
     * throws ClassCastException, which the dispatcher reports as INVALID_TEST_RESOURCE. A log
     * level parsed from the input is written into the resource's logging configuration. A null
     * parsed level leaves that configuration as it was.
     */
    private <T extends AbstractEditableResource> T getResource(Class<T> target, IApplicationItem item, Properties input) {
        T resource = target.cast(getProject().getApplicationModel().getEditableResource(item.getID()));
        ConsoleWriter.Level level = StubLogLevelPropertyHandler.parseLevel(input);
        if (level != null) {
            resource.getLoggingConfiguration().setLoggingLevel(level);
        }
        return resource;
    }

    /**
     * Wraps the target so that each call to getActionNodeProvider parses the log level from the
     * input again and sets it on the provider. This happens only when the provider is a
     * TestDefinition; other providers pass through unchanged.
     */
    private RunTarget decorateRunTargetWithLogLevel(RunTarget target, final Properties input) {
        return new ForwardingRunTarget(target) {

            @Override
            public ActionNodeProvider getActionNodeProvider(Project project) {
                ActionNodeProvider anp = super.getActionNodeProvider(project);
                if (anp instanceof TestDefinition) {
                    ConsoleWriter.Level level = StubLogLevelPropertyHandler.parseLevel(input);
                    if (level != null) {
                        ((TestDefinition) anp).getLoggingConfiguration().setLoggingLevel(level);
                    }
                }
                return anp;
            }
        };
    }

    /**
     * A stub marked to run as a virtual app goes through runVirtualApp. Otherwise it runs as a
     * single test whose compile context always asks to write to the database and carries a stub
     * statistics reporter and any pass-through overrides. No new tracer or UR parent ID is used.
     */
    private int runStub(IApplicationItem item, Properties inputProperties, JobExecutor executor, List<BehaviourConfig> behaviourConfigs, SecurityToken securityToken, Environment environment, StubDefinition stubDefinition, Map<String, PassThroughProperties> passThroughOverrides) throws Exception {
        if (stubDefinition.isExecutedAsVirtualApp()) {
            return runVirtualApp(item, stubDefinition, inputProperties, executor, behaviourConfigs, passThroughOverrides);
        } else {
            CompileContext cxt = createCompileContext(true, environment, inputProperties, securityToken);
            cxt.setProperty("__stubStatsReporterFactory", getStubStatReportManager());

            addPassThroughOverridesToContext(cxt, passThroughOverrides);

            Future<Object> testCycleExecutionId = getTestCycleExecutionId();

            // The stub definition itself becomes the run target, decorated for log level. The
            // test-cycle ID, when present, links the stub's results to the cycle.
            return runTest(item, executor, decorateRunTargetWithLogLevel(createRunTarget(stubDefinition, environment), inputProperties), cxt, testCycleExecutionId, null, false);
        }
    }

    /**
     * Fixed run target: its resource ID, action node provider and environment come from the given
     * test and environment, whatever project is passed.
     */
    private static RunTarget createRunTarget(final TestDefinition test, final Environment environment) {
        return new RunTarget() {

            @Override
            public String getResourceID(Project project) {
                return test.getID();
            }

            @Override
            public ActionNodeProvider getActionNodeProvider(Project project) {
                return test;
            }

            @Override
            public Environment getEnvironment(Project project) {
                return environment;
            }
        };
    }

    public void addJobListener(JobListener l) {
        m_jobListeners.add(l);
    }

    public void removeJobListener(JobListener l) {
        m_jobListeners.remove(l);
    }

    /**
     * Called from the test-cycle branch of runTest and for suite, virtual-app and database stub
     * jobs. Plain tests outside a test cycle do not produce this event.
     */
    private void fireJobCreated(ILaunch job) {
        for (JobListener l : m_jobListeners) {
            l.jobCreated(job);
        }
    }

    /**
     * Called from testSuiteEnded, virtualAppEnded and runDatabaseStub; testEnded for single tests
     * does not call it.
     */
    private void fireJobDone(ILaunch job) {
        for (JobListener l : m_jobListeners) {
            l.jobFinished(job);
        }
    }

    /**
     * Hook that createJob calls for each job that has a test task, passing the provider and
     * resource ID. This class does nothing with it, so overriding it is how transactions get
     * attached.
     */
    public void addTransactions(ActionNodeProvider provider, TestTask task, String resourceId) {
        // Nothing to do here
    }

    /**
     * When a controller is present and getHttpServerPort returns -1, port 0 is set and the HTTP
     * server is started before anything else. If the product lacks performance tests, 8 is
     * returned. Compile problems are printed with their source and give INVALID_TEST_RESOURCE.
     */
    private int runPerformanceTest(IApplicationItem item, JobExecutor executor, String environmentId, SecurityToken securityToken, PerformanceTestResource resource) throws GHException {
        if (hasController && GHTester.getHttpServerPort() == -1) {
            GHTester.setHttpServerPort(0);
            startHttpServer();
        }

        if (!Product.getProduct().hasPerformanceTests()) {
            getApplicationConsole().writeln(error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_cannotExecutePerformanceTests, item.getName())));
            return 8;
        }

        // The executor gets a new StandardConsole each time it asks the factory for a console. It
        // runs under a security context made from the given token.
        PerformanceTestExecutor pte = new PerformanceTestExecutor(getJobExecutor(), Providers.of(getProject()), this, new Factory<Console>() {
            @Override
            public Console newInstance() {
                return new StandardConsole();
            }
        }, item, environmentId, SecurityContexts.of(securityToken));

        ProblemsModel pm = pte.getCompileProblems();
        if (pm.getCount() != 0) {
            for (Problem p : pm.getAllProblems()) {
                getApplicationConsole().writeln(error(p.getReport() + " (" + p.getSource() + ")"));
            }
            return INVALID_TEST_RESOURCE;
        }

        // Result publishing and JUnit output are attached only after compilation has succeeded.
        pte.addJobStatusListener(newResultPublisher(resource));
        pte.addJobStatusListener(newJUnitXMLResultsPublisher());
        executor.execute(pte);
        // Returns 0 once the executor returns, whatever the final job state. Unlike runTest, there
        // is no mapping to HAS_FAILED_TESTS here.
        return 0;
    }

    /**
     * Database writing is requested only when an external test cycle supplies an execution ID. The
     * UR parent ID comes from the ur.parentID input only when that value is a String; any other
     * value counts as absent.
     */
    private int runTest(IApplicationItem item, Environment env, Properties inputProperties, JobExecutor executor, SecurityToken securityToken, RunTarget resource) throws GHException {
        Future<Object> testCycleExecutionId = getTestCycleExecutionId();
        boolean wouldNormallyWriteToDatabase = testCycleExecutionId != null;
        CompileContext cxt = createCompileContext(wouldNormallyWriteToDatabase, env, inputProperties, securityToken);

        Object id = inputProperties.get("ur.parentID");
        return runTest(item, executor, resource, cxt, testCycleExecutionId, id instanceof String ? (String) id : null, true);
    }

    /**
     * Returns null unless the test cycle manager is enabled for external tools. Otherwise it
     * returns the cycle's execution ID as a Future that callers resolve later.
     */
    protected Future<Object> getTestCycleExecutionId() {
        Future<Object> testCycleExecutionId = null;
        if (TestCycleManager.getInstance().isEnabledForExternalTools()) {
            testCycleExecutionId = TestCycleManager.getInstance().getExecutionId();
        }
        return testCycleExecutionId;
    }

    /**
     * Sets up the tracer and creates the job, linking it to the test cycle when one is active. It
     * then runs PREPARE environment tasks, attaches listeners and executes the job. endHandled
     * makes testEnded act once, although both the completion listener and the finally block call
     * it.
     */
    private int runTest(IApplicationItem item, JobExecutor executor, RunTarget resource, CompileContext cxt, Future<Object> testCycleExecutionId, String urParentId, boolean createTracer) throws GHException {
        final AtomicBoolean endHandled = new AtomicBoolean();

        log.log(Level.DEBUG, "Running test: %s", item.getName());
        String msg;
        // The executing message names the environment only when the compile context has one.
        if (cxt.getEnvironment() != null) {
            msg = MessageFormat.format(GHMessages.CmdLineProjectWorkspace_executingWithEnv, item.getName(), EnvironmentUtils.getReadableName(cxt.getEnvironment()));
        } else {
            msg = MessageFormat.format(GHMessages.CmdLineProjectWorkspace_executing, item.getName());
        }

        getApplicationConsole().writeln(info(msg));

        // A fresh tracer built from logging parameters for the UR parent ID is set as the compile
        // context's logger. Stub runs pass createTracer false and skip this step.
        if (createTracer) {
            LoggingParameters parameters = LoggingParameters.getInstance(urParentId != null ? urParentId : "");
            cxt.setLogger(TestTask.newTracer(parameters));
        }

        // create the job
        ILaunch job;
        // With a test cycle, the job gets a scenario context that carries the cycle's execution ID
        // and a start time. Its environment comes from the project's environment registry, not the
        // compile context. The task is given the cycle ID as its parent, and only this branch
        // fires jobCreated.
        boolean recordTestCycleResults = testCycleExecutionId != null;
        if (recordTestCycleResults) {
            log.log(Level.DEBUG, "Running inside test cycle: %s (ID %s)", TestCycleManager.getInstance().getTestRunAssociation().getTestRun().getName(), testCycleExecutionId);

            // scenario context linking the test to the test cycle execution
            final ScenarioContext testRunCxt = new ScenarioContext(null, cxt);

            testRunCxt.setEnvironment(getProject().getEnvironmentRegistry().getEnvironmentID(), getProject().getEnvironmentRegistry().getEnvironment());
            testRunCxt.setExecutionID(testCycleExecutionId);
            testRunCxt.setStartNanoTime(System.nanoTime());

            job = createTestTask(resource, cxt, testRunCxt, cxt.getSecurityToken());
            if (job != null) {
                job.getData().getTestTask().setParentExecutionID(testCycleExecutionId);
            }
            fireJobCreated(job);
        } else {
            // Without a test cycle, the target is wrapped so the job uses the compile context's
            // environment, and no execution context is passed.
            job = createTestTask(new ForwardingRunTarget(resource) {
                @Override
                public Environment getEnvironment(Project project) {
                    return cxt.getEnvironment();
                }
            }, cxt, null, cxt.getSecurityToken());
        }
        // The job's tag data store is pushed into the user input properties before any compile
        // errors are shown.
        if (job != null) {
            InputProperties.updateUserTagDataStore(job.getData().getTestTask().getContext().getTagDataStore());
        }
        // Compile errors are printed whether or not a job was created; a null job then ends the
        // run as INVALID_TEST_RESOURCE.
        showTestCompileErrors(cxt.getCompileErrors());
        if (job == null) {
            getApplicationConsole().writeln(error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_notCreateRes, item.getName())));
            return INVALID_TEST_RESOURCE;
        }

        // Environment tasks run only when the target's provider uses them. Each selected task
        // reference gets its own task context, and the same list is reused for cleanup, so a
        // task's PREPARE and cleanup phases share one context.
        boolean environmentTasksPreventedStart = false;
        List<PairValue<ResourceReference, EnvironmentTaskExecutor.EnvironmentTaskContext>> environmentTasks = new ArrayList<PairValue<ResourceReference, EnvironmentTaskContext>>();
        ActionNodeProvider def = resource.getActionNodeProvider(getProject());
        if (def instanceof EnvironmentTasksUtiliser) {
            EnvironmentTasksSelectionProperties etProps = ((EnvironmentTasksUtiliser) def).getEnvironmentTasksSelectionProperties();
            for (ResourceReference taskRef : etProps.getSelectedTaskReferences()) {
                environmentTasks.add(PairValue.of(taskRef, new EnvironmentTaskContext(null, cxt)));
            }

            // Execute PREPARE actions on environment tasks
            final boolean tasksOK = executeEnvironmentTasks(environmentTasks, EnvironmentTaskCompileContext.createPrepareContext(cxt));
            // A blocked start needs both a failed PREPARE and the prevent-on-failure option. The
            // created job is failed, or terminated if it cannot be failed, and is replaced by a
            // failure job that is then executed so listeners still record the run. When tasks fail
            // with the option off, the job runs and cleanup is still scheduled.
            if (!tasksOK && etProps.isPreventExecutionOnFailure()) {
                if (job instanceof FailableJob) {
                    ((FailableJob) job).fail("Stub was not started due to error executing required environment tasks");
                } else {
                    terminateJob(job);
                }
                job = createFailureJob(cxt, resource, null);

                environmentTasksPreventedStart = true;
            } else {
                addCleanupTaskStarter(job, environmentTasks, cxt);
            }
        }

        // Listeners are added in this order before execution: completion handler, JUnit writer,
        // RQM progress under RQM, then server result or tracer handling. The finally block runs
        // testEnded even when execute throws, so the links are handled once in every case.
        try {
            job.addJobCompleteListener(j -> testEnded(item, j, endHandled));
            job.addJobStatusListener(newJUnitXMLResultsPublisher());
            if (isRQM) {
                job.addJobStatusListener(newRQMProgressReporter());
            }
            configureServerTestExecutionResultHandling(job, item);
            executor.execute(job);
        } catch (LicenceUnavailableException e) {
            // A missing licence marks the job as licensing-failed before rethrowing; terminateJob
            // reads that flag during VM exit.
            if (job instanceof AbstractJob) {
                ((AbstractJob) job).setLicensingFailed();
            }
            throw e;
        } finally {
            testEnded(item, job, endHandled);
        }

        // A run counts as failed (HAS_FAILED_TESTS) when environment tasks blocked the start, when
        // compilation reported any errors (even though a job was still created), or when the job
        // ended FAILED.
        if (environmentTasksPreventedStart || (cxt.getCompileErrors() != null && cxt.getCompileErrors().size() != 0) || JobState.FAILED == job.getState()) {
            return HAS_FAILED_TESTS;
        }
        return 0;
    }

    /**
     * Server result publishing applies only when the server is licensed, the item's type is
     * test_resource and a server project ID is known. A stub item therefore takes the second
     * branch, which only closes the tracer at completion.
     */
    private void configureServerTestExecutionResultHandling(final ILaunch job, final IApplicationItem item) {
        if (ServerLicenseCheck.isServerLicensed() && "test_resource".equals(item.getType()) &&
            ServerExecutionHelper.getInstance().getProjectId() != null) {
            job.addJobStatusListener(new JobStatusListener() {
                @Override
                public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
                    // On COMPLETED the result is published first, then the tracer is closed, then
                    // the execution status goes to the server. The last two steps each have their
                    // own try, so a failure in one does not skip the other.
                    if (JobPhase.COMPLETED == currentPhase) {
                        // Publish result to server
                        URTestResultDetails urDetails = new URTestResultDetails();
                        // Status depends on the phase and the state, while the verdict depends on
                        // the state alone.
                        urDetails.setStatus(URTestResultDetails.getStatus(currentPhase, currentState));
                        urDetails.setVerdict(URTestResultDetails.getVerdict(currentState));

                        URPublisher urpub = new URPublisher();
                        List<ResultPublisherProblem> problems = new ArrayList<ResultPublisherProblem>();
                        // Publishing fills the problems list. The job console then shows either
                        // every problem or the success message, never both.
                        String successMessage = urpub.publish(problems, item, getProject().getApplicationModel().getEditableResource(item.getID()), urDetails, true, new NullProgressMonitor());

                        if (job.getData() != null) {
                            if (problems.size() > 0) {
                                for (ResultPublisherProblem p : problems) {
                                    job.getData().getConsole().writeln(error(p.getMessage(), p.getCause()));
                                }
                            } else {
                                job.getData().getConsole().writeln(info(successMessage));
                            }
                        }

                        try {
                            TestLogger.closeTracer();
                        } catch (Exception e) {
                            log.log(Level.ERROR, e, "An error occurred closing test logger: %s", e);
                            if (job.getData() != null) {
                                Console jobConsole = job.getData().getConsole();
                                if (jobConsole != null) {
                                    jobConsole.writeln(error(e.getLocalizedMessage(), e));
                                }
                            }
                        }

                        // The status update includes the test task's console message when that
                        // message is non-empty; otherwise the status is sent alone.
                        try {
                            String completedMessage = job.getData().getTestTask().getMessageReportedToConsole();
                            if (!StringUtils.isEmptyOrNull(completedMessage)) {
                                ServerExecutionHelper.getInstance().updateExecStatus(urDetails.getStatus(), completedMessage);
                            } else {
                                ServerExecutionHelper.getInstance().updateExecStatus(urDetails.getStatus());
                            }
                        } catch (Exception e) {
                            log.log(Level.ERROR, e, "A failure occurred publishing execution status to server: %s", e);
                            if (job.getData() != null) {
                                Console jobConsole = job.getData().getConsole();
                                if (jobConsole != null) {
                                    jobConsole.writeln(error(e.getLocalizedMessage(), e));
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // Outside server-result publishing, completion only closes the tracer.
            job.addJobStatusListener(new JobStatusListener() {
                @Override
                public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
                    if (JobPhase.COMPLETED == currentPhase) {
                        TestLogger.closeTracer();
                    }
                }
            });
        }
    }

    private void reportExectionException(IApplicationItem item, Exception ex) {
        getApplicationConsole().writeln(error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_errExecuting, item.getName()), ex));
    }

    /**
     * compareAndSet lets only the first caller write the test links and the results deep link; the
     * callers are the completion listener and runTest's finally block.
     */
    private void testEnded(IApplicationItem item, ILaunch job, AtomicBoolean handled) {
        if (handled.compareAndSet(false, true)) {
            ConsoleEvent consoleEvent = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, null, ConsoleEventType.INFORMATION, null);
            writeTestLinksToConsole(consoleEvent, item);
            writeTestResultDeepLink(item, job);
        }
    }

    /**
     * Once the job reaches FINALISED, runs the same task references and contexts with a clean-up
     * context built from the original compile context. The boolean result is ignored, so a
     * clean-up failure shows only as console output.
     */
    private void addCleanupTaskStarter(final ILaunch job, final List<PairValue<ResourceReference, EnvironmentTaskExecutor.EnvironmentTaskContext>> taskRefs, final CompileContext compileContext) {
        /*
         * Run the clean-up actions of the environment tasks once the job is finalised.
         */
        job.addJobStatusListener(new JobStatusListener() {

            @Override
            public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
                if (currentPhase == JobPhase.FINALISED) {
                    EnvironmentTaskCompileContext ctx = EnvironmentTaskCompileContext.createCleanUpContext(compileContext);
                    executeEnvironmentTasks(taskRefs, ctx);
                }
            }
        });
    }

    /**
     * Copies each listed key from the input into the context only when the key is present, leaving
     * the context untouched otherwise. It is used for the stub optimisation-state and
     * worker-thread-count overrides.
     */
    private static void addOverridePropertiesToContext(CompileContext cxt, Properties inputProperties, String... overrideProps) {
        for (String overrideProp : overrideProps) {
            if (inputProperties.containsKey(overrideProp)) {
                String overrideValue = inputProperties.getProperty(overrideProp);
                cxt.setProperty(overrideProp, overrideValue);
            }
        }
    }

    /**
     * Runs the given phase for each reference that is an environment task with actions for that
     * phase. The &= keeps evaluating, so with three tasks where the second fails, all three
     * execute and false is returned. References to other item types only produce a warning, and
     * only in PREPARE, so the warning is not repeated at clean-up.
     */
    private boolean executeEnvironmentTasks(List<PairValue<ResourceReference, EnvironmentTaskContext>> taskRefs, EnvironmentTaskCompileContext cxt) {
        boolean overallOK = true;
        for (PairValue<ResourceReference, EnvironmentTaskContext> ref : taskRefs) {
            final String taskId = ref.getFirst().getResourceID();
            final Context taskContext = ref.getSecond();
            if (isEnvironmentTask(taskId)) {
                EnvironmentTaskDefinition environmentTask = (EnvironmentTaskDefinition) cxt.getReferencedResource(taskId);
                if (environmentTask.hasActionsForPhase(cxt.getPhase())) {
                    overallOK &= executeEnvironmentTask(taskId, cxt, taskContext);
                }
            } else if (cxt.getPhase() == EnvironmentTaskPhase.PREPARE) {
                getApplicationConsole().writeln(ConsoleEventFactory.warn(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_envTask, ref.getFirst().getLastKnownResourceName())));
            }
        }
        return overallOK;
    }

    /**
     * Decides by the item type string that the application model records for the ID.
     */
    private boolean isEnvironmentTask(String taskId) {
        return "env_task_resource".equals(getProject().getApplicationModel().getItemType(taskId));
    }

    /**
     * Runs one task as its own job through the workspace executor. It returns false if execution
     * throws a GHException, the job ends FAILED or CANCELLED, or the compile context holds any
     * compile errors, which are printed. A task that yields no job is still checked for compile
     * errors.
     */
    private boolean executeEnvironmentTask(String envTaskId, CompileContext cxt, Context taskContext) {
        EditableResource resource = cxt.getReferencedResource(envTaskId);
        TestLogger logger = TestTask.newTracer();
        logger.setConsoleLevel(resource.getLoggingConfiguration().getLoggingLevel());

        EnvironmentTaskJobFactory creator = new EnvironmentTaskJobFactory(resource, cxt, taskContext);
        ILaunch job = creator.createTaskJob(LogType.EnvironmentTask, resource.getItem());

        if (job != null) {
            try {
                getJobExecutor().execute(job);
            } catch (GHException e) {
                getApplicationConsole().writeln(error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_errExecutingEnv, e)));
                return false;
            }
            if (job.getState() == JobState.FAILED || job.getState() == JobState.CANCELLED) {
                return false;
            }
        }
        if (cxt.getCompileErrors().size() != 0) {
            for (Problem p : cxt.getCompileErrors()) {
                getApplicationConsole().writeln(error(p.getReport()));
            }
            return false;
        }
        return true;
    }

    /**
     * Validates and auto-saves the suite, then builds a SuiteJob labelled by the generator and
     * registers its listeners. The job is added to the job model so shutdown can terminate it,
     * then executed. A licence failure is rethrown after end handling; any other exception yields
     * INVALID_TEST_RESOURCE.
     */
    private int runTestSuite(IApplicationItem item, Environment env, Properties inputProperties, JobExecutor executor, SecurityToken securityToken, TestSuiteResource suite) throws GHException {
        EditableResourceFetcher fetcher = new ProjectEditableResourceFetcher(getProject().getApplicationModel());

        SuiteExecutionFilter filter = new SuiteExecutionFilter();
        EnvironmentRegistry envReg = getProject().getEnvironmentRegistry();
        LabelGenerator label = new LabelGenerator(envReg, envReg.getEnvironmentID());

        // The label generator's visitor is passed into the suite checks, and its value is read
        // afterwards as the job label.
        if (!validateCompilation(item, suite, Collections.singleton(label.getVisitor()))) {
            return INVALID_TEST_RESOURCE;
        }
        if (!X_autoSaveOldSuite(suite)) {
            return INVALID_TEST_RESOURCE;
        }

        final AtomicBoolean endHandled = new AtomicBoolean();
        SuiteJob tsj = null;

        try {
            tsj = new SuiteJob(this, Providers.of(getProject()), this, suite, fetcher, envReg, env.getId(), env, this, filter, false, label.getValue(), null, securityToken, this);
            // Passes null when the overrideSlowFail input is absent.
            tsj.setForceSlowFail(getSlowFailProperty(inputProperties));

            // Without this listener, propertyChange never records the suite's root execution ID,
            // so testSuiteEnded finds no Future and writes no links or results URL.
            if (m_resultsServerUrlOptions != ResultsServerUrlCmdLineLogging.IGNORE) {
                tsj.addRootExecutionIDListener(this);
            }

            tsj.addJobStatusListener(newResultPublisher(suite));
            tsj.addJobStatusListener(newJUnitXMLResultsPublisher());

            if (isRQM) {
                tsj.addJobStatusListener(newRQMProgressReporter());
            }

            fireJobCreated(tsj);
            final SuiteJob sj = tsj;
            // The completion listener and both catch blocks call testSuiteEnded; endHandled makes
            // it act once.
            sj.addJobCompleteListener(j -> testSuiteEnded(item, sj, endHandled));
            getJobModel().add(sj);
            executor.execute(tsj);

            // After execute() returns, only a FAILED state gives HAS_FAILED_TESTS. Any other state
            // counts as success.
            if (!tsj.getState().equals(JobState.FAILED)) {
                return 0;
            }
            return HAS_FAILED_TESTS;
        } catch (final LicenceUnavailableException e) {
            // tsj is still null if the SuiteJob constructor threw, and testSuiteEnded returns at
            // once in that case.
            e.printStackTrace();
            testSuiteEnded(item, tsj, endHandled);
            if (tsj instanceof AbstractJob) {
                tsj.setLicensingFailed();
            }
            throw e;
        } catch (final Exception e) {
            e.printStackTrace();
            testSuiteEnded(item, tsj, endHandled);
            return INVALID_TEST_RESOURCE;
        }
    }

    /**
     * Removes this workspace as root-ID listener and takes the recorded execution ID Future. If
     * one is present, it writes the test links, the suite deep link and, unless the option is
     * IGNORE, the results URL. jobFinished fires once either way, and a null job returns before
     * the handled flag is set.
     */
    private void testSuiteEnded(IApplicationItem item, SuiteJob tsj, AtomicBoolean handled) {
        if (tsj == null) {
            return;
        }
        if (handled.compareAndSet(false, true)) {
            tsj.removeRootExecutionIDListener(this);
            final Future<Object> future = s_executionIds.remove(tsj);
            if (future != null) {

                ConsoleEvent consoleEvent = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, null, ConsoleEventType.INFORMATION, null);
                writeTestLinksToConsole(consoleEvent, item);
                writeSuiteResultsDeepLink(item, future);

                if (m_resultsServerUrlOptions != ResultsServerUrlCmdLineLogging.IGNORE) {
                    try {
                        consoleEvent = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, null, ConsoleEventType.INFORMATION, null);
                        writeResultsURLToConsole(consoleEvent, getResultsURL(getProject(), m_resultsServerUrlOptions, item, future));
                    } catch (Exception e) {
                        System.err.println(new StringBuilder().append("Unable to write result server link to output file : ").append(e.getMessage()).toString());
                    }
                }
            }
            fireJobDone(tsj);
        }
    }

    /**
     * An absent input returns null. Otherwise Boolean.parseBoolean applies, so only a
     * case-insensitive true gives true; for example, yes gives false.
     */
    private Boolean getSlowFailProperty(final Properties inputProperties) {
        String value = inputProperties.getProperty("overrideSlowFail", null);
        if (value == null) {
            return null;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Needs an active external test cycle with an execution ID and a test task with its own
     * execution ID. It blocks on these Futures and passes on the test execution ID, the cycle's
     * test run ID and the cycle execution ID. Any failure, including a non-Long result, is printed
     * to standard error, followed by the general message.
     */
    private void writeTestResultDeepLink(IApplicationItem item, ILaunch task) {
        if (!TestCycleManager.getInstance().isEnabledForExternalTools() || TestCycleManager.getInstance().getExecutionId() == null) {
            return;
        }
        if (task.getData() != null && task.getData().getTestTask() != null) {
            final Future<Object> testExecutionId = task.getData().getTestTask().getExecutionId();
            if (testExecutionId != null) {
                try {
                    ConsoleEvent consoleEvent = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, null, ConsoleEventType.INFORMATION, null);
                    writeTestResultLinksToConsole(consoleEvent, item, (Long) testExecutionId.get(), TestCycleManager.getInstance().getTestRunAssociation().getTestRun().getId(), (Long) TestCycleManager.getInstance().getExecutionId().get());
                    return;
                } catch (Exception e) {
                    System.err.println(new StringBuilder().append("Unable to retrieve necessary data from the database to add results deep link: ").append(e.getMessage()).toString());
                }
            }
        }
        System.err.println("Unable to retrieve necessary information to add results deep link.");
    }

    /**
     * Blocks on both Futures. The root execution ID is passed as both the execution ID and the
     * suite execution ID, and the next application item key as the suite ID. A null key Future or
     * any failure is reported on standard error.
     */
    private void writeSuiteResultsDeepLink(IApplicationItem item, final Future<Object> future) {
        final Future<Object> appModelId = getResultsWriter().getNextApplicationItemPk(item);
        if (appModelId != null) {
            try {
                ConsoleEvent consoleEvent = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, null, ConsoleEventType.INFORMATION, null);
                writeTestResultLinksToConsole(consoleEvent, item, (Long) future.get(), (Long) appModelId.get(), (Long) future.get());
            } catch (Exception e) {
                System.err.println(new StringBuilder().append("Unable to retrieve necessary data from the database to add results deep link: ").append(e.getMessage()).toString());
            }
        } else {
            System.err.println("Unable to retrieve suite appmodelitem from the database to add results deep link.");
        }
    }

    /**
     * On COMPLETED, hands the resource, job and final state to a new ResultPublisherRunner.
     */
    private JobStatusListener newResultPublisher(final EditableResource resource) {
        return new JobStatusListener() {

            @Override
            public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
                if (currentPhase == JobPhase.COMPLETED) {
                    ResultPublisherRunner runner = new ResultPublisherRunner();
                    runner.publishResults(getProject(), resource, job, currentState, isWorkbench(), null);
                }
            }

        };
    }

    /**
     * Writes the JUnit results file each time a job with this listener completes, and does nothing
     * when JUnit reporting was not set up.
     */
    private JobStatusListener newJUnitXMLResultsPublisher() {
        return new JobStatusListener() {

            @Override
            public void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {
                if (currentPhase == JobPhase.COMPLETED && jUnitXMLResultsWriter != null) {
                    jUnitXMLResultsWriter.writeResultsToFile();
                }
            }

        };
    }

    /**
     * Prints the completed fraction on every state change. The division is done in double, so 3 of
     * 4 prints 0.75, and a target count of zero prints NaN or Infinity instead of throwing.
     */
    private JobStatusListener newRQMProgressReporter() {
        return new JobStatusListener() {
            @Override
            public void jobStateChanged(ILaunch job, JobPhase currentPhase, JobState previousState, JobState newState) {
                System.out.println(new StringBuilder().append(PROGRESS_MARKER).append(Double.toString((double) job.getCompletedCount() / job.getTargetCompletedCount())).toString());
            }
        };
    }

    /**
     * Auto-saves the suites that the TestSuiteResource match constant selects, writing each
     * failure reason to the console. A false result makes runTestSuite return
     * INVALID_TEST_RESOURCE.
     */
    protected boolean X_autoSaveOldSuite(TestSuiteResource ts) {
        SuiteAutoSaver.SuiteAutoSaveErrorHandler cmdLineHandler = new SuiteAutoSaver.SuiteAutoSaveErrorHandler() {
            @Override
            public void error(String errorText) {
                getApplicationConsole().writeln(ConsoleEventFactory.error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_failedToAutoUpdate, errorText)));
            }
        };
        return SuiteAutoSaver.autoSave(ts, getProject().getApplicationModel(), TestSuiteResource.MATCH_PRE_V5_1_12_SUITES, cmdLineHandler);
    }

    /**
     * Writes through doWriteln on the system console field, using the result message template.
     */
    protected void writeResultsURLToConsole(ConsoleEvent consoleEvent, String message) {
        m_systemConsole.doWriteln(consoleEvent, MessageFormat.format(GHMessages.CmdLineProjectWorkspace_resultForThis, message));
    }

    /**
     * Hook called when a test or suite ends; overriding it is how links get added to the console.
     */
    protected void writeTestLinksToConsole(ConsoleEvent consoleEvent, IApplicationItem item) {
        // No links are written by default
    }

    /**
     * Hook for deep links; it receives the execution, suite and suite execution IDs already
     * resolved from their Futures.
     */
    protected void writeTestResultLinksToConsole(ConsoleEvent consoleEvent, IApplicationItem item, Long executionId, Long suiteId, Long suiteExecutionId) {
        // No links are written by default
    }

    /**
     * The event source must be a SuiteJob or a subclass such as MultiOpStubSuiteJob, otherwise the
     * cast throws. A later event for the same job replaces the earlier Future.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Records the root execution ID reported by a suite job
        s_executionIds.put((SuiteJob) evt.getSource(), (Future<Object>) evt.getNewValue());
    }

    /**
     * Runs all suite checks. Cyclic dependency, nested parallel and invalid scenario pacing errors
     * are printed and give false; any other exception propagates.
     */
    private boolean validateCompilation(IApplicationItem item, TestSuiteResource suite, Collection<? extends Visitor<SuiteCompilationUtils.WalkNode>> visitors) {
        try {
            SuiteCompilationUtils.doAllChecks(suite, getProject(), visitors);
            return true;
        } catch (SuiteCyclicDependencyException ex) {
            getApplicationConsole().writeln(error(ex.getMessage()));
            return false;
        } catch (SuiteNestedParallelException e) {
            getApplicationConsole().writeln(error(e.getMessage()));
            return false;
        } catch (SuiteInvalidScenarioPacingException e) {
            getApplicationConsole().writeln(error(e.getMessage()));
            return false;
        }
    }

    /**
     * Builds a fixed hierarchical environment from the project for the given ID.
     */
    private Environment getExecutionEnvironment(String environmentID) {
        return HierarchicalEnvironment.createFixed(getProject(), environmentID);
    }

    /**
     * Prints each problem as its source, a colon, then its report.
     */
    private void showTestCompileErrors(List<Problem> errors) {
        for (Problem problem : errors) {
            String output = new StringBuilder().append(problem.getSource().toString()).append(": ").append(problem.getReport()).toString();
            getApplicationConsole().writeln(error(output));
        }
    }

    @Override
    public JobModel<JobInfo> getJobModel() {
        return m_jobModel;
    }

    public ExecutionHistory getHistory() {
        return m_executionHistory;
    }

    /**
     * Empty and immutable unless an output properties path was configured.
     */
    public Map<String, String> getAllOutputTags() {
        return m_allOutputTags;
    }

    /**
     * A created job is added to the job model so doClose and the VM exit handler can terminate it.
     * A null job is only reported, by createJob.
     */
    public ILaunch createTestTask(RunTarget target, CompileContext compileContext, Context execution, SecurityToken securityToken) {
        ILaunch job = createJob(LogType.Test, target, compileContext, execution, securityToken);

        if (job != null) {
            getJobModel().add(job);
        }

        return job;
    }

    /**
     * Tries the generic task factory first and falls back to a SuiteJob when the target is a suite
     * item. For a job with a test task, the execution history listens to that task and
     * addTransactions is called. A null job writes a not-found error.
     */
    private ILaunch createJob(LogType type, RunTarget target, CompileContext compileContext, Context execution, SecurityToken securityToken) {
        CmdLineJobFactory creator = new CmdLineJobFactory(target, compileContext, execution);
        IApplicationItem item = getProject().getApplicationModel().getItem(target.getResourceID(getProject()));
        ILaunch job = creator.createTaskJob(type, item);

        if (job == null && item != null && item.getType().equals("test_suite_resource")) {
            job = createTestSuiteJob(item, securityToken);
        }

        if (job == null) {
            getApplicationConsole().writeln(error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_testResNotBeFound, target.getResourceID(getProject()))));
        } else {
            TestTask task = job.getData().getTestTask();
            if (task != null) {
                task.addTaskListener(m_executionHistory);
                addTransactions(creator.getActionNodeProvider(), task, target.getResourceID(getProject()));
            }
        }

        return job;
    }

    /**
     * Unlike runTestSuite, uses the registry's current environment instead of a run target's and
     * skips auto-save. It prints an error and returns null when validation fails.
     */
    private ILaunch createTestSuiteJob(IApplicationItem item, SecurityToken securityToken) {
        TestSuiteResource suite = (TestSuiteResource) getProject().getApplicationModel().getEditableResource(item.getID());
        EditableResourceFetcher fetcher = new ProjectEditableResourceFetcher(getProject().getApplicationModel());
        SuiteExecutionFilter filter = new SuiteExecutionFilter();
        EnvironmentRegistry envReg = getProject().getEnvironmentRegistry();
        LabelGenerator label = new LabelGenerator(envReg, envReg.getEnvironmentID());
        if (!validateCompilation(item, suite, Collections.singleton(label.getVisitor()))) {
            getApplicationConsole().writeln(error(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_testSuiteCompilationErr, item.getID())));
            return null;
        }

        return new SuiteJob(this,
                Providers.of(getProject()), this, suite, fetcher, envReg,
                envReg.getEnvironmentID(), getExecutionEnvironment(envReg.getEnvironmentID()), this, filter, false, label.getValue(), null, securityToken, this);
    }

    /**
     * With noDb set, the database driver class is cleared before opening. The open job is
     * scheduled and joined, so this call blocks until loading ends, and an interruption propagates
     * to doOpen.
     */
    private void openProject() throws InterruptedException {
        getApplicationConsole().writeln(info(MessageFormat.format(GHMessages.CmdLineProjectWorkspace_loadingProjectRes, getProject().getProjectDefinition().getName())));

        if (noDb) {
            getProject().getProjectDefinition().getDatabaseConnectionPoolParameters().setDriverClass(null);
        }

        Job open = getProject().open();
        // Wait for the project to finish opening
        open.schedule();
        open.join();
        getApplicationConsole().writeln(info(GHMessages.CmdLineProjectWorkspace_projectResLoaded));
    }

    /**
     * Formats as the project name followed by the current environment display name in square
     * brackets.
     */
    private String getDescription() {
        return new StringBuilder().append(getProject().getProjectDefinition().getName()).append(" [").append(WorkspaceEnvironmentUtils.getCurrentEnvironmentDisplayName(getProject())).append("]").toString();
    }

    /**
     * Callback for jobs that suites request. The resource becomes the run target, cast to
     * ActionNodeProvider, using the registry's current environment and the context's security
     * token, and the job joins the job model.
     */
    @Override
    public ILaunch createTaskJob(CompileContext context, final EditableResource resource, Context execution) {
        return createTestTask(new RunTarget() {

            @Override
            public String getResourceID(Project project) {
                return resource.getID();
            }

            @Override
            public ActionNodeProvider getActionNodeProvider(Project project) {
                return (ActionNodeProvider) resource;
            }

            @Override
            public Environment getEnvironment(Project project) {
                return project.getEnvironmentRegistry().getEnvironment();
            }
        }, context, execution, context.getSecurityToken());
    }

    /**
     * Builds a failure job for the resource's application item through a StringRunTarget.
     */
    @Override
    public ILaunch createFailureJob(CompileContext context, EditableResource resource, Context execution) {
        IApplicationItem item = getProject().getApplicationModel().getItem(resource.getID());
        return createFailureJob(context, new StringRunTarget(item), execution);
    }

    private ILaunch createFailureJob(CompileContext context, RunTarget target, Context execution) {
        return new CmdLineJobFactory(target, context, execution).createFailureJob();
    }

    /**
     * Every JobData shares one console provider built from the application console.
     */
    @Override
    public JobData createJobData(IApplicationItem item) {
        return new JobData(item, getJobDataConsoleProvider());
    }

    /**
     * Created once from the application console and reused for all job data.
     */
    public final JobData.JobDataConsoleProvider getJobDataConsoleProvider() {
        if (m_consoleProvider == null) {
            m_consoleProvider = JobData.createReferenceConsoleProvider(getApplicationConsole());
        }
        return m_consoleProvider;
    }

    /**
     * Adapts a RunTarget, compile context and execution context to TaskJobFactory. The resource ID
     * and action node provider are resolved from the target against the project on each call.
     */
    public class CmdLineJobFactory extends TaskJobFactory {
        private final RunTarget m_target;
        private final CompileContext m_compileContext;
        private final Context m_execution;
        private volatile TestContext m_testContext = null;

        public CmdLineJobFactory(RunTarget target, CompileContext compileContext, Context execution) {
            super(null);

            m_target = target;
            m_compileContext = compileContext;
            m_execution = execution;
        }

        @Override
        public ActionNodeProvider getActionNodeProvider() {
            return m_target.getActionNodeProvider(getProject());
        }

        @Override
        public IApplicationModel getApplicationModel() {
            return getProject().getApplicationModel();
        }

        @Override
        public CompileContext getCompileContext() {
            return m_compileContext;
        }

        @Override
        public JobData.JobDataConsoleProvider getConsoleProvider() {
            return getJobDataConsoleProvider();
        }

        @Override
        public String getResourceID() {
            return m_target.getResourceID(getProject());
        }

        /**
         * Built once per factory and reused after that. Under RQM with a current parallel scenario
         * ID set, the context writes to a console for that scenario instead of the application
         * console. The environment always comes from the compile context.
         */
        @Override
        public synchronized TestContext getTestContext() {
            if (m_testContext == null) {
                Console console = getApplicationConsole();
                if (isRQM && getCurrentParallelScenarioId() != null) {
                    console = new RQMParallelTestConsole(getCurrentParallelScenarioId());
                }
                CmdLineTestContext ctx = new CmdLineTestContext(m_execution, m_compileContext, getProject(), console);
                ctx.setEnvironment(m_compileContext.getEnvironment());
                m_testContext = ctx;
            }
            return m_testContext;
        }
    }

    /**
     * Set through ParallelScenarioProvider and read only when a CmdLineJobFactory first builds its
     * test context, so it must be set before the job's context is requested.
     */
    private String currentParallelScenarioId;
    /**
     * Read once when the class loads. parseBoolean gives false when the variable is unset or holds
     * anything but a case-insensitive true.
     */
    private static final boolean isRQM = Boolean.parseBoolean(System.getenv("RQM_INVOCATION"));
    /**
     * Engine ID from the execution settings, assigned in the constructor and reported by
     * getExecutionIdentifiers.
     */
    private final String engineId;

    @Override
    public void setCurrentParallelScenarioId(String id) {
        this.currentParallelScenarioId = id;
    }

    @Override
    public String getCurrentParallelScenarioId() {
        return this.currentParallelScenarioId;
    }

    /**
     * Like CmdLineJobFactory, but holds the task resource directly, captures its ID at
     * construction and always writes to the application console.
     */
    private class EnvironmentTaskJobFactory extends TaskJobFactory {
        private final ActionNodeProvider m_provider;
        private final CompileContext m_compileContext;
        private final Context m_execution;
        private volatile TestContext m_testContext = null;
        private final String m_resourceID;

        public EnvironmentTaskJobFactory(EditableResource resource, CompileContext compileContext, Context execution) {
            super(null);
            m_provider = (ActionNodeProvider) resource;
            m_compileContext = compileContext;
            m_execution = execution;
            m_resourceID = resource.getID();
        }

        @Override
        public ActionNodeProvider getActionNodeProvider() {
            return m_provider;
        }

        @Override
        public IApplicationModel getApplicationModel() {
            return getProject().getApplicationModel();
        }

        @Override
        public CompileContext getCompileContext() {
            return m_compileContext;
        }

        @Override
        public JobData.JobDataConsoleProvider getConsoleProvider() {
            return getJobDataConsoleProvider();
        }

        @Override
        public String getResourceID() {
            return m_resourceID;
        }

        @Override
        public synchronized TestContext getTestContext() {
            if (m_testContext == null) {
                CmdLineTestContext ctx = new CmdLineTestContext(m_execution, m_compileContext, getProject(), getApplicationConsole());
                ctx.setEnvironment(m_compileContext.getEnvironment());
                m_testContext = ctx;
            }
            return m_testContext;
        }
    }

    /**
     * Blocks on the execution ID Future and builds a results fragment from the project name, the
     * URL-encoded item path and the ID. For project P, item path Suites/My Suite and ID 42, the
     * fragment is #Results:P:suites:Suites/My%20Suite:42. RELATIVE returns it as is; otherwise it
     * is appended to the server URL after a trailing slash is ensured.
     */
    public static String getResultsURL(Project project, ResultsServerUrlCmdLineLogging loggingOption, IApplicationItem item, Future<Object> executionIdFuture) throws InterruptedException, ExecutionException {
        String serverURL = project.getProjectDefinition().getGHServerURL();
        Object executionId = executionIdFuture.get();
        StringBuilder path = new StringBuilder();
        buildResultsURLPathToItem(item, path);
        String relativeURL = new StringBuilder().append("#Results:").append(project.getProjectDefinition().getName()).append(":").append("suites:").append(path.toString()).append(":").append(executionId).toString();
        if (loggingOption == ResultsServerUrlCmdLineLogging.RELATIVE) {
            return relativeURL;
        }
        if (!serverURL.endsWith("/")) {
            serverURL += "/";
        }
        return new StringBuilder().append(serverURL).append(relativeURL).toString();
    }

    /**
     * Returns a server results address that carries a noReportDetails alert and a fresh random
     * UUID, so the string differs on each call.
     */
    public static String getNoReportDetailsResultsURL(Project project) throws InterruptedException, ExecutionException {
        String serverURL = project.getProjectDefinition().getGHServerURL();
        if (!serverURL.endsWith("/")) {
            serverURL += "/";
        }
        return new StringBuilder().append(serverURL).append("#Results:").append("?").append("alert=noReportDetails").append("&uid=").append(UUID.randomUUID().toString()).toString();
    }

    /**
     * Appends names from the root down, separated by slashes. Each name is form-encoded as UTF-8,
     * then each + becomes %20, so My Suite becomes My%20Suite, while a literal plus, encoded as
     * %2B, is unaffected. A null item appends nothing.
     */
    private static void buildResultsURLPathToItem(IApplicationItem item, StringBuilder stringBuilder) {
        if (item != null) {
            IApplicationItem parent = item.getParent();
            if (parent != null) {
                buildResultsURLPathToItem(parent, stringBuilder);
                stringBuilder.append("/");
            }
            try {
                String encodedName = URLEncoder.encode(item.getName(), "UTF-8");
                // ensure spaces are encoded as %20
                encodedName = encodedName.replace("+", "%20");
                stringBuilder.append(encodedName);

            } catch (UnsupportedEncodingException e) {
                log.log(Level.ERROR, e, "Could not encode URL", e);
            }
        }
    }

    /**
     * Applies the input overrides to the stub definition and expands it into virtual stub
     * definitions. These are wrapped as a suite with the stub's log level and run as a
     * MultiOpStubSuiteJob. It returns 0 once execution ends; a licence failure marks the job and
     * is rethrown, and the finally block performs end handling once.
     */
    private int runVirtualApp(IApplicationItem item, StubDefinition stubDef, final Properties inputProperties, JobExecutor executor, List<BehaviourConfig> behaviourConfigs, Map<String, PassThroughProperties> passThroughOverrides) throws Exception {
        String label = GHMessages.CmdLineProjectWorkspace_vAppLabel;
        EditableResourceFetcher erFetcher = new ProjectEditableResourceFetcher(getProject().getApplicationModel());
        stubDef.setInputOverrides(inputProperties);
        List<StubDefinition> defs = stubDef.createVirtualStubDefinitions();
        VAppToTestSuiteAdaptor ts = new VAppToTestSuiteAdaptor(getProject(), stubDef.getModel(), defs, item.getName(), behaviourConfigs);
        ts.getLoggingConfiguration().setLoggingLevel(stubDef.getLoggingConfiguration().getLoggingLevel());
        SuiteExecutionFilter filter = new SuiteExecutionFilter();
        EnvironmentRegistry envReg = getProject().getEnvironmentRegistry();

        final AtomicBoolean endHandled = new AtomicBoolean();
        MultiOpStubSuiteJob tsj = null;
        try {

            // Override the result writer to null when the per-stub logging level has been overridden to none (virtual app)
            final ConsoleWriter.Level loggingLevel = ts.getLoggingConfiguration().getLoggingLevel();
            // Each compile context the job creates uses a NullResultsWriter when the log level is
            // NONE, otherwise the shared cached writer. It carries the managed stub ID, stub
            // execution ID, statistics reporter and pass-through overrides.
            CompileContextFactory factoryWithLoggingOverride = new CompileContextFactory() {
                @Override
                public CompileContext createCompileContext() {
                    ResultsWriter resultsWriter;
                    if (loggingLevel == ConsoleWriter.Level.NONE) {
                        resultsWriter = new NullResultsWriter();
                    } else {
                        resultsWriter = getResultsWriter();
                    }
                    CompileContext ctx = new CompileContext(resultsWriter, isWorkbench());
                    addManagedStubIdToContext(ctx, inputProperties);
                    addStubExectionIdToContext(ctx, inputProperties);
                    ctx.setProperty("__stubStatsReporterFactory", getStubStatReportManager());
                    addPassThroughOverridesToContext(ctx, passThroughOverrides);
                    return ctx;
                }
            };

            tsj = new MultiOpStubSuiteJob(factoryWithLoggingOverride, Providers.of(getProject()), this, ts, erFetcher, envReg, envReg.getEnvironmentID(), getExecutionEnvironment(envReg.getEnvironmentID()), VirtualAppExecutor.createTaskCreator(this, getProject(), defs), filter, false, label, null, this);
            tsj.setInputProperties(inputProperties);

            // As for suites, IGNORE leaves the root execution ID unrecorded, so no results URL is
            // written.
            if (m_resultsServerUrlOptions != ResultsServerUrlCmdLineLogging.IGNORE) {
                tsj.addRootExecutionIDListener(this);
            }

            tsj.addJobStatusListener(newResultPublisher(ts));

            fireJobCreated(tsj);
            final MultiOpStubSuiteJob finalTSJ = tsj;
            finalTSJ.addJobCompleteListener(j -> virtualAppEnded(item, finalTSJ, endHandled));
            executor.execute(tsj);
        } catch (final LicenceUnavailableException e) {
            if (tsj instanceof AbstractJob) {
                tsj.setLicensingFailed();
            }
            throw e;
        } finally {
            // tsj is null only when construction threw, and then there is no job to end.
            if (tsj != null) {
                virtualAppEnded(item, tsj, endHandled);
            }
        }
        return 0;
    }

    /**
     * Acts once per run. Unless the option is IGNORE, it removes the listener and writes the
     * results URL from the recorded Future, then it fires jobFinished.
     */
    private void virtualAppEnded(IApplicationItem item, SuiteJob tsj, AtomicBoolean handled) {
        if (handled.compareAndSet(false, true)) {
            if (m_resultsServerUrlOptions != ResultsServerUrlCmdLineLogging.IGNORE) {
                tsj.removeRootExecutionIDListener(this);
                final Future<Object> future = s_executionIds.remove(tsj);
                if (future != null) {
                    try {
                        ConsoleEvent consoleEvent = new ConsoleEvent(ConsoleEvent.DEFAULT_RENDERER, null, ConsoleEventType.INFORMATION, null);
                        String message = MessageFormat.format(GHMessages.CmdLineProjectWorkspace_theResult, getResultsURL(getProject(), m_resultsServerUrlOptions, item, future));
                        writeResultsURLToConsole(consoleEvent, message);
                    } catch (Exception e) {
                        System.err.println(new StringBuilder().append("Unable to write result server link to output file : ").append(e.getMessage()).toString());
                    }
                }
            }
            fireJobDone(tsj);
        }
    }

    /**
     * Uses a compile context backed by the cached results writer, with the target environment.
     * When the project has a server engine client, the stub server execution ID must be a String
     * in the input, else a GHException is thrown before any job exists. jobFinished fires in
     * finally once a job exists, and the method returns 0.
     */
    private int runDatabaseStub(JobExecutor executor, Environment env, SecurityToken securityToken, DatabaseStubResource stub, Properties inputProperties) throws Exception {
        ILaunch job = null;
        try {
            CompileContext context = createCompileContext();
            context.setEnvironment(env.getId(), env);
            if (getProject().getServerEngineClient() != null) {
                Object serverExecutionId = inputProperties.get(STUB_SERVER_EXECUTION_ID);
                if (!(serverExecutionId instanceof String)) {
                    String error = "Failed to resolve execution id when creating database stub";
                    log.log(Level.ERROR, error);
                    throw new GHException(error);

                }
                context.setProperty(STUB_SERVER_EXECUTION_ID, serverExecutionId);
            }
            job = new DatabaseStubLaunch(context, stub, securityToken);
            fireJobCreated(job);
            executor.execute(job);
        } finally {
            if (job != null) {
                fireJobDone(job);
            }
        }

        return 0;
    }

    /**
     * Agent commands are polled only when a server URL is set, the workspace is remote, this is
     * not a Docker test run and not a server engine; only then is a remote logger obtained. The
     * security token is dereferenced, so it must be non-null. Any failure is wrapped in a
     * ProjectException.
     */
    public WorkspaceModel enableRemoteClients(SecurityToken securityToken, boolean isRemoteWorkspace) throws ProjectException {
        WorkspaceModel workspaceModel = null;
        try {
            boolean getWorkFromRTCP = m_serverURL != null && isRemoteWorkspace && !ContainerUtils.isDockerRunTests() && !ServerExecutionHelper.getInstance().isServerEngine();

            AgentsClient agentsClient = null;
            AgentLogger remoteLogger = null;

            if (getWorkFromRTCP) {
                // logging / status messages
                agentsClient = RTCPClientManager.getInstance(m_serverURL).getAgentsClient();
                remoteLogger = agentsClient.getAgentLogger(SecurityToken.getTokenValue(securityToken));
            }

            workspaceModel = new WorkspaceModel(this, remoteLogger);
            ProjectDefinition projectDefinition = getProject().getProjectDefinition();
            projectDefinition.setAccessToken(securityToken.securityToken);
            workspaceModel.setProjectName(projectDefinition.getName());
            workspaceModel.setProjectUUID(projectDefinition.getUUID());
            workspaceModel.setProjectVersion(m_version);
            workspaceModel.setDomainName(m_domainName);
            workspaceModel.setInstanceUUID(m_instanceUUID);
            workspaceModel.setEnvironmentName(m_environmentName);
            workspaceModel.setProjectString(m_projectString);

            if (getWorkFromRTCP) {
                startProcessingRTCPAgentCommands(securityToken, workspaceModel, agentsClient);
            }

            return workspaceModel;
        } catch (Exception e) {
            throw new ProjectException("Failed to register MBean for remote client management", e);
        }
    }

    /**
     * Polls for agent commands every 10 seconds and sends status every 5 seconds on one daemon
     * thread that starts at once. Both use the same base URL with a trailing slash. Both stop on
     * the first workspace event that is not WORKSPACE_OPENED.
     */
    private void startProcessingRTCPAgentCommands(SecurityToken securityToken, WorkspaceModel workspaceModel, AgentsClient agentsClient) throws URISyntaxException {
        String url = m_serverURL;
        if (!url.endsWith("/")) {
            url += "/";
        }
        URI baseURI = new URI(url);

        StatusSender statusSender = new StatusSender(baseURI.toString(), m_agentId, m_instanceName, m_instanceUUID, OSProcessIDFinder.getPID(), workspaceModel, securityToken);
        InstructionProcessor instructionProcessor = new InstructionProcessor(workspaceModel, statusSender, RTCPClientManager.getInstance(url));

        final AgentCommandPoller agentCommandPoller = agentsClient.newAgentCommandPoller(m_agentId, m_instanceUUID, 10, TimeUnit.SECONDS, SecurityToken.getTokenValue(securityToken), instructionProcessor);
        agentCommandPoller.start();

        final Thread.UncaughtExceptionHandler exceptionHandler = (t, ex) -> log.log(Level.ERROR, ex, new StringBuilder().append("Uncaught exception from thread: ").append(t.getName()).toString());
        // A daemon thread, so a running status sender does not keep the JVM alive; uncaught
        // exceptions are logged with the thread name.
        final ScheduledExecutorService ses = Executors.newScheduledThreadPool(1, r -> {
            Thread t = new Thread(r);
            t.setUncaughtExceptionHandler(exceptionHandler);
            t.setName("Engine status sender thread");
            t.setDaemon(true);
            return t;
        });
        ses.scheduleWithFixedDelay(statusSender, 0, 5, TimeUnit.SECONDS);

        /*
         * Stop polling for commands and sending status on any workspace event
         * other than the workspace being opened.
         */
        addProjectWorkspaceListener(event -> {
            if (event.getType() != ProjectWorkspaceEvent.ProjectWorkspaceEventType.WORKSPACE_OPENED) {
                agentCommandPoller.stop();
                ses.shutdownNow();
            }
        });
    }

    public void setGHServerURL(String serverURL) {
        m_serverURL = serverURL;
    }

    public void setAgentId(String agentId) {
        m_agentId = agentId;
    }

    public void setInstanceName(String instanceName) {
        m_instanceName = instanceName;
    }

    public void setInstanceUUID(String instanceUUID) {
        m_instanceUUID = instanceUUID;
    }

    public void setEnvironmentName(String environmentName) {
        m_environmentName = environmentName;
    }

    public void setDomainName(String domainName) {
        m_domainName = domainName;
    }

    public void setVersion(String version) {
        m_version = version;
    }

    public void setProjectString(String projectString) {
        m_projectString = projectString;
    }

    public void setProjectLogonParameters(ProjectLogonParameters logonParams) {
        m_logonParams = logonParams;
    }

    /**
     * A null token is ignored, and any earlier token is kept.
     */
    public void setSecurityToken(String securityToken) {
        if (securityToken != null) {
            m_securityToken = new SecurityToken(securityToken);
        }
    }

    /**
     * Non-blocking lookup that returns the ID only if its Future is done and not cancelled,
     * converting, for example, Long 42 to 42. A null result, a failed Future or a missing entry
     * gives null.
     */
    public String getExecutionId(ILaunch task) {
        Future<Object> future = s_executionIds.get(task);
        if (future != null && future.isDone() && !future.isCancelled()) {
            try {
                Object executionId = future.get(100, TimeUnit.MILLISECONDS);
                if (executionId == null) {
                    return null;
                }
                return String.valueOf(executionId);
            } catch (ExecutionException | InterruptedException | TimeoutException e) {
                //fine not to retrieve execution id
            }
        }
        return null;
    }

    /**
     * Non-legacy mode with a directory creates the JUnit XML writer used by createResultsWriter
     * and the completion listeners; legacy mode instead sets the project's report directory. This
     * must run before a run builds its results writer for JUnit output to be included.
     */
    public void setupJUnitReporting(String junitDirectory, boolean junitLegacy, boolean junitReportFailuresOnly) throws IOException {
        if (junitDirectory != null && !junitLegacy) {
            jUnitXMLResultsWriter = new JUnitXMLResultsWriter(new TestSuites.CastorFileWriter(junitDirectory), junitReportFailuresOnly);
        }
        if (junitLegacy) {
            getProject().setJUnitReportDirectory(junitDirectory);
        }
        getProject().setJunitLegacy(junitLegacy);
    }

    /**
     * Must be set before open, because openProject reads it to clear the driver class;
     * createResultsWriter also reads it.
     */
    public void setNoDb(boolean noDb) {
        this.noDb = noDb;
    }

    /**
     * Synchronised lazy creation, so concurrent compile contexts share one writer per run.
     */
    private synchronized ResultsWriter getResultsWriter() {
        if (resultsWriter == null) {
            resultsWriter = createResultsWriter(noDb);
        }
        return resultsWriter;
    }

    /**
     * Chooses the writer from two inputs. With noDb, it uses the JUnit writer if set, else a
     * NullResultsWriter. With a database, it uses the database writer alone when there is no JUnit
     * writer, the JUnit writer alone when the database writer is a NullResultsWriter, and
     * otherwise a DualResultsWriter that writes to both.
     */
    private ResultsWriter createResultsWriter(boolean noDb) {
        ResultsWriter newResultsWriter;
        if (noDb) {
            if (jUnitXMLResultsWriter == null) {
                newResultsWriter = new NullResultsWriter();
            } else {
                newResultsWriter = jUnitXMLResultsWriter;
            }
        } else {
            ResultsWriter databaseWriter = getProject().getDatabaseResultWriter();
            if (jUnitXMLResultsWriter == null) {
                newResultsWriter = databaseWriter;
            } else {
                if (databaseWriter instanceof NullResultsWriter) {
                    newResultsWriter = jUnitXMLResultsWriter;
                } else {
                    newResultsWriter = new DualResultsWriter(getProject().getDatabaseResultWriter(), jUnitXMLResultsWriter);
                }
            }
        }
        return newResultsWriter;
    }

    // creates a new compile context backed by the current results writer
    @Override
    public CompileContext createCompileContext() {
        // Uses the cached writer, so all contexts created in one run share it until a run clears
        // it or createCompileContext(boolean) replaces it.
        return new CompileContext(getResultsWriter(), isWorkbench());
    }

    /**
     * Contexts for tests and stubs carry the input properties as input tags, the managed stub and
     * stub execution IDs when given, the security token, two stub override keys when present, and
     * the environment.
     */
    private CompileContext createCompileContext(boolean wouldNormallyWriteToDatabase, Environment env, Properties inputProperties, SecurityToken securityToken) {
        CompileContext cxt = createCompileContext(wouldNormallyWriteToDatabase);

        cxt.setProperty("com.greenhat.input.tags", inputProperties);
        addManagedStubIdToContext(cxt, inputProperties);
        addStubExectionIdToContext(cxt, inputProperties);
        cxt.setSecurityToken(securityToken);
        addOverridePropertiesToContext(cxt, inputProperties, "stub.disablePerformanceOptimisationsState", "stub.workerThreadCount");
        cxt.setEnvironment(env.getId(), env);

        return cxt;
    }

    private void addManagedStubIdToContext(CompileContext cxt, Properties inputProperties) {
        String managedStubId = inputProperties.getProperty(MANAGED_STUB_ID);
        if (managedStubId != null) {
            cxt.setProperty(MANAGED_STUB_ID, managedStubId);
        }
    }

    private void addStubExectionIdToContext(CompileContext cxt, Properties inputProperties) {
        String executionId = inputProperties.getProperty(STUB_SERVER_EXECUTION_ID);
        if (executionId != null) {
            cxt.setProperty(STUB_SERVER_EXECUTION_ID, executionId);
        }
    }

    private void addPassThroughOverridesToContext(CompileContext cxt, Map<String, PassThroughProperties> passThroughOverrides) {
        if (passThroughOverrides != null) {
            cxt.setProperty("__stubPassThroughOverrides", passThroughOverrides);
        }
    }

    /**
     * Database writing is off when noDb is set or the caller did not ask for it. The new writer
     * also replaces the cached one, so later contexts that use the shared writer in this run get
     * it too.
     */
    public CompileContext createCompileContext(boolean wouldNormallyWriteToDatabase) {
        boolean shouldNotWriteToDb = noDb || !wouldNormallyWriteToDatabase;
        resultsWriter = createResultsWriter(shouldNotWriteToDb);
        return new CompileContext(resultsWriter, isWorkbench());
    }

    /**
     * Registers a shutdown hook once; later calls keep the first WorkspaceModel.
     */
    synchronized void setUseVMShutdownHook(WorkspaceModel workspaceModel) {
        if (vmShutdownHook == null) {
            vmShutdownHook = new VMExitHandler(workspaceModel);
            Runtime.getRuntime().addShutdownHook(new Thread(vmShutdownHook));
        }
    }

    private class VMExitHandler implements Runnable {
        private final WorkspaceModel workspaceModel;

        private VMExitHandler(WorkspaceModel workspaceModel) {
            this.workspaceModel = workspaceModel;
        }

        /**
         * On JVM exit, closes the workspace model and terminates every job in VM-exit mode. It
         * then polls once a second until the job model is empty or the wait limit passes. The
         * limit comes from the com.ibm.rational.rit.routing.shutdown.wait system property,
         * defaulting to one hour in a Docker test run and 10 seconds otherwise.
         */
        @Override
        public void run() {
            System.out.println("Workspace shutdown");
            if (this.workspaceModel != null) {
                this.workspaceModel.close();
            }
            getJobModel().getJobs().forEach(j -> terminateJob(j, true));
            long maxWaitSecs = Long.getLong("com.ibm.rational.rit.routing.shutdown.wait", ContainerUtils.isDockerRunTests() ? TimeUnit.HOURS.toSeconds(1) : 10);
            long secs = 0;
            while (secs < maxWaitSecs && getJobModel().getJobCount() != 0) {
                try {
                    Thread.sleep(1000);
                    secs++;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    /**
     * Returns whether the job accepted termination; the job stays in the job model.
     */
    public boolean terminateJob(ILaunch job) {
        return terminateJob(job, false);
    }

    /**
     * The phase is read before terminate because termination may change it. When termination
     * starts, any iteration pace controller in the job's initial properties is stopped too. In
     * VM-exit mode, a job that refused termination, failed licensing or was still pending is
     * removed at once, so the exit wait does not count it.
     */
    private boolean terminateJob(ILaunch job, boolean isVMExit) {
        JobInfo terminatingTaskInfo = getJobModel().getInfo(job.getId());
        boolean pending = JobPhase.PENDING == job.getPhase();
        boolean terminating = job.terminate(TerminationTrigger.INTERNAL);
        boolean licensingFailure = job instanceof AbstractJob ? ((AbstractJob) job).hasLicensingFailure() : false;
        if (terminating && terminatingTaskInfo != null) {
            TargetIterationAction.IterationPaceController pc = (TargetIterationAction.IterationPaceController) terminatingTaskInfo.getInitialProperties().get("iteration.paceController");
            if (pc != null) {
                pc.terminate();
            }
        }
        if (isVMExit && (!terminating || licensingFailure || pending)) { //remove when not terminatable immediately, still pending or license failure
            getJobModel().remove(job);
        }

        return terminating;
    }

    /**
     * No application licence is needed for a server-licensed install or a remote workspace.
     * Otherwise the product decides, given whether this is a workbench.
     */
    protected boolean isApplicationLicenceRequired(ExecutionSettings settings) {
        if (ServerLicenseCheck.isServerLicensed() || settings.isRemoteWorkspace()) {
            return false;
        }
        return Product.getProduct().isApplicationLicenceRequired(isWorkbench());

    }

    /**
     * The identifiers are computed on each call. The server host is given only when the server is
     * licensed, and container execution is true only when running in a container with a server
     * licence.
     */
    @Override
    protected ExecutionIdentifiers getExecutionIdentifiers() {
        return new ExecutionIdentifiers() {

            public String getEngineId() {
                return engineId;
            }

            public String getServerHost() {
                if (ServerLicenseCheck.isServerLicensed()) {
                    return ServerExecutionHelper.getInstance().getIngressHost();
                }
                return null;
            }

            public boolean isServerContainerExecution() {
                if (ContainerUtils.inContainer() && ServerLicenseCheck.isServerLicensed()) {
                    return true;
                }
                return false;
            }

            public String getStubsRuntimeId() {
                return ServerExecutionHelper.getInstance().getStubsRuntimeId();
            }
        };
    }
}

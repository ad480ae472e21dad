/*
 * Runs one test suite as a job. The constructor builds the suite context, counts the suite's test
 * items for progress, and records the hosts and remote stub use found in the scenario tree.
 * doExecute walks the suite as a flattened list of scenario parts, and executeScenarioPart handles
 * each one in turn: environment, results records, report providers, environment tasks, probes,
 * stubs, and then the child tests, suites and performance tests, run one after another or all
 * together. Children are launched as separate jobs through the JobFactory and JobExecutionManager
 * instances, and this job listens to them so that any child failure fails the suite. The manager
 * fields are shared with doTerminate, which may run on another thread, so they are created and
 * terminated while holding this object's monitor. Nested suites and v2 stubs run as virtual apps
 * are themselves SuiteJob instances.
 */
package com.talnoro.ghTester.runtime.testsuite;

import com.talnoro.a3.a3core.SecurityContexts;
import com.talnoro.config.Config;
import com.talnoro.ghTester.ant.vie.stubs.StubDefinition;
import com.talnoro.ghTester.ant.vie.stubs.StubInstance;
import com.talnoro.ghTester.ant.vie.stubs.StubsService;
import com.talnoro.ghTester.ant.vie.stubs.StubsServiceImpl;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.HostMachineEditableResource;
import com.talnoro.ghTester.commandline.InputProperties;
import com.talnoro.ghTester.commandline.ParallelScenarioProvider;
import com.talnoro.ghTester.commandline.rqm.ParallelConsoleManager;
import com.talnoro.ghTester.commandline.rqm.RQMParallelTestConsole;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.ProjectEditableResourceFetcher;
import com.talnoro.ghTester.compilation.sequences.CompileContextFactory;
import com.talnoro.ghTester.compilation.suites.SuiteCompilationUtils;
import com.talnoro.ghTester.console.model.TestConsole;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.ReportProviderFactory;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.DatabaseStubResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EnvironmentTaskDefinition;
import com.talnoro.ghTester.gui.EnvironmentTasksSelectionProperties;
import com.talnoro.ghTester.gui.EnvironmentTasksUtiliser;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.SleepActionProperties;
import com.talnoro.ghTester.gui.TagBindings;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.project.ServerSettingsComponent;
import com.talnoro.ghTester.gui.scenario.Scenario;
import com.talnoro.ghTester.gui.scenario.Scenario.StubExecutionDetails;
import com.talnoro.ghTester.gui.scenario.ScenarioProbeSettings;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.PerformanceTestExecutor;
import com.talnoro.ghTester.performance.ProbeConsoleMessageFactory;
import com.talnoro.ghTester.performance.ProbeControllerEventListener;
import com.talnoro.ghTester.performance.agent.AgentUtils;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.ScenarioNameVariable;
import com.talnoro.ghTester.project.SuiteNameVariable;
import com.talnoro.ghTester.project.SuitePassedVariable;
import com.talnoro.ghTester.project.SuitePathVariable;
import com.talnoro.ghTester.project.SuiteResultVariable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.run.dependencies.StubErrorCalculator;
import com.talnoro.ghTester.run.ui.datadrive.DataDriveModel;
import com.talnoro.ghTester.run.ui.dependencies.DependenciesUtils;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.EnvironmentTaskJob;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.ScenarioContext;
import com.talnoro.ghTester.runtime.SuiteContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.jobs.AbstractJob;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobFactory;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.runtime.jobs.TerminationEventProvider;
import com.talnoro.ghTester.runtime.jobs.TerminationListener;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.runtime.logging.TestLogger;
import com.talnoro.ghTester.runtime.pacing.ExecutionPacer;
import com.talnoro.ghTester.runtime.pacing.ExecutionPacerFactory;
import com.talnoro.ghTester.runtime.pacing.PacingType;
import com.talnoro.ghTester.runtime.probes.ProbeExecutor;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherProblem;
import com.talnoro.ghTester.runtime.resultpublisher.ResultPublisherRunner;
import com.talnoro.ghTester.runtime.rtcp.RemoteStubFactory;
import com.talnoro.ghTester.runtime.testsuite.TestSuiteWalker.ExecutionInfo;
import com.talnoro.ghTester.runtime.testsuite.TestSuiteWalker.Part;
import com.talnoro.ghTester.runtime.vApp.VAppToTestSuiteAdaptor;
import com.talnoro.ghTester.server.RuntimeClient;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2ModelProvider;
import com.talnoro.ghTester.suite.custom.model.SuiteExecutionFilter;
import com.talnoro.ghTester.suite.custom.runtime.BulkOverwriteExpectedMessageJob;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.ghTester.testexecution.model.DatabaseStubLaunch;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor.EnvironmentTaskCompileContext;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor.EnvironmentTaskContext;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor.EnvironmentTaskPhase;
import com.talnoro.ghTester.testexecution.model.RemoteStubLaunch;
import com.talnoro.ghTester.testexecution.model.VirtualAppExecutor;
import com.talnoro.ghTester.testrun.TestCycleManager;
import com.talnoro.ghTester.unifiedreporting.model.URSuiteResultDetails;
import com.talnoro.ghTester.unifiedreporting.publisher.URPublisher;
import com.talnoro.lang.Factory;
import com.talnoro.lang.Provider;
import com.talnoro.licence.Product;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.system.SystemVariable;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.GHException;
import com.greenhat.vie.comms.deployment1.ProjectDetails;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.emf.ReadException;
import com.talnoro.ghTester.ant.vie.VieHttpException;
import com.ibm.rational.rit.rtcpclient.system.RTCPSystemClient;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;
import org.apache.hc.core5.http.ParseException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Registers itself as a status listener on each child job so that child failures reach its own
 * state. It also exposes the suite execution ID to callers and relays probe console messages.
 */
public class SuiteJob extends AbstractJob implements JobStatusListener, ExecutionIdExposer, ProbeControllerEventListener {

    /**
     * Fires PROP_SUITE_EXECUTION_ID with the root scenario's execution ID future once
     * suiteResultStart has stored it on the suite context.
     */
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Built once in the constructor from the suite resource and fetcher. It supplies the target
     * item count and the flattened list of parts that doExecute iterates.
     */
    private final TestSuiteWalker suiteIterator;

    /**
     * Creates job data, task jobs and failure jobs for children. A virtual-app stub suite gets a
     * wrapped creator from VirtualAppExecutor instead.
     */
    private final JobFactory taskCreator;
    /**
     * Volatile because doTerminate sets it from another thread while loops in doExecute, stub
     * start-up and the wait loops poll it to stop early.
     */
    private volatile boolean terminated = false;
    private final EditableResourceFetcher fetcher;

    private final EnvironmentRegistry environments;
    /**
     * jobsMgr runs the current test jobs, environmentTaskMgr the latest environment task batch,
     * stubJobsMgr the running stubs and lockingJobs the server locking job. doTerminate terminates
     * each one that is non-null while holding the monitor, which is why they are mostly assigned
     * inside synchronized(this).
     */
    private JobExecutionManager jobsMgr;
    private JobExecutionManager environmentTaskMgr;
    private JobExecutionManager stubJobsMgr;
    private JobExecutionManager lockingJobs;

    /**
     * Property name under which execution ID listeners are registered and notified.
     */
    private static final String PROP_SUITE_EXECUTION_ID = "SUITE_EXECUTION_ID";
    private static final String INDENTED_TEST_ICON = "com/talnoro/ghTester/images/indentedtest.png";

    /**
     * Static, so every SuiteJob in the process draws from one counter. Each routing sync takes the
     * next value, which keeps the versions sent to the server increasing across concurrent suites.
     */
    private static AtomicLong serverExecutionStubsVersion = new AtomicLong();

    /**
     * One ScenarioContext per Scenario, created lazily by fetchContext and reused by the head,
     * body and tail parts of the same scenario. doExecute terminates their report managers and
     * closes them all when the walk ends.
     */
    private final Map<Scenario, ScenarioContext> contexts = new HashMap<>();

    /**
     * Start as the caller's defaults and are replaced by setEnvironment when a scenario names its
     * own environment. Compile contexts, stubs and probes created later use whatever values these
     * hold at that moment.
     */
    private Environment environment;
    private String environmentID;

    /**
     * targetExecutionCount is fixed from the walker. executionCount grows as jobs finish or fail
     * to be created, and both feed setCounts for progress.
     */
    private final int targetExecutionCount;
    private int executionCount = 0;

    private final TestSuiteResource suite;
    /**
     * Created once in the constructor. The suite context is the parent of every top-level scenario
     * context, and a status listener closes it when the job completes.
     */
    private final CompileContext suiteCompileContext;
    private final SuiteContext suiteContext;
    private final SuiteExecutionFilter filter;
    /**
     * When true, a BulkOverwriteExpectedMessageJob is launched for this suite's execution ID after
     * the run finishes.
     */
    private final boolean overwriteExpectedMessages;

    /**
     * Host resources keyed by host ID. findHostsAndRTCPUsage fills it in the constructor, fetching
     * each host only once.
     */
    private final Map<String, HostMachineEditableResource> hosts = new HashMap<>();

    private final String suiteName;
    private final String suitePath;
    private final String label;

    private final Provider<Project> projectProvider;

    private final ContainerServices containerServices;

    /**
     * Both are computed in the constructor. doExecute throws a GHException for either one before
     * walking any part, so the suite fails without running anything.
     */
    private final boolean reportNothingToDo;
    private final boolean reportNothingEnabledToDo;
    /**
     * Passed to the results writer when the suite execution record is saved. Child suites and
     * virtual-app stubs get null.
     */
    private final Date expirationDate;
    private final CompileContextFactory compileContextFactory;

    /**
     * Three states: null leaves each scenario's own slow-fail setting in force, while TRUE or
     * FALSE overrides it for every scenario context. Child suites inherit the value through
     * setForceSlowFail.
     */
    private Boolean forceSlowFail;

    /**
     * Set only for virtual-app stub suites. It stops createLocalStubs from running the stubs' own
     * environment tasks.
     */
    private boolean ignoreEnvironmentTasks;

    /**
     * Set true when the first batch of test jobs is submitted and cleared when doExecute finishes.
     * It gates the 99/100 progress override in getCompletedCount and getTargetCompletedCount.
     */
    private final AtomicBoolean runningTests = new AtomicBoolean(false);

    /**
     * When set, stored on every compile context that createCompileContext builds, so it must be
     * supplied before execution to take effect.
     */
    private Properties inputProperties;

    private final ObjectCommunicatorImpl.SecurityToken securityToken;
    private final ProjectWorkspace workspace;

    /**
     * Accumulates the name, ID, start date, duration, status and verdict of the run. The reporting
     * listeners read it when the job completes.
     */
    private final URSuiteResultDetails urDetails;

    /**
     * Null when shouldAttemptToResolveRuntimeClient returns false. When present, local stubs are
     * registered and removed on it, and stub changes wait for the server to apply the new routing
     * version.
     */
    private final RuntimeClient runtimeClient;
    /**
     * Set when any dependency resolution in the scenario tree is not local. stopRunningStubs skips
     * the remote stub search when a runtime client exists and this is still false.
     */
    private final AtomicBoolean rtcpStubReferences = new AtomicBoolean();

    /**
     * Paths of the suite system variables that setSuiteTagsOn fills into a tag store.
     */
    private static final String SUITE_NAME_PATH = "SUITE/NAME";
    private static final String SUITE_PATH_PATH = "SUITE/PATH";
    private static final String SUITE_RESULT_PATH = "SUITE/RESULT";
    private static final String SUITE_PASSED_PATH = "SUITE/PASSED";

    private final static Logger LOGGER = Logger.getLogger(SuiteJob.class.getName());

    /**
     * Never returns normally: it throws so that doExecute's outer catch reports the message and
     * marks the job FAILED.
     */
    private static void reportNothingToDo(final IApplicationItem source) throws GHException {
        throw new GHException(MessageFormat.format(GHMessages.SuiteJob_testSuiteDidNotContainResources, source.getDisplayPath()));
    }

    private static void reportNothingEnabledToDo(final IApplicationItem source) throws GHException {
        throw new GHException(MessageFormat.format(GHMessages.SuiteJob_testSuiteDidNotContainEnabledResources, source.getDisplayPath()));
    }

    /**
     * Maps the job's final state to a console event type. SUCCESSFUL becomes SUCCESS, CANCELLED
     * stays CANCELLED, and every other state becomes FAILED.
     */
    private static ConsoleEventType asEventType(final JobState jobState) {
        switch (jobState) {
        case SUCCESSFUL:
            return ConsoleEventType.SUCCESS;
        case CANCELLED:
            return ConsoleEventType.CANCELLED;
        default: return ConsoleEventType.FAILED;
        }
    }

    /**
     * Public entry point for a top-level suite. It passes a null parent context, so the new job
     * also configures result publishing and tracer close-down.
     */
    public SuiteJob(final CompileContextFactory compileContextFactory, final Provider<Project> project, ContainerServices httpServices, final TestSuiteResource resource, final EditableResourceFetcher fetcher,
            final EnvironmentRegistry envReg, final String defaultEnvironmentID, final Environment defaultEnvironment, final JobFactory taskCreator, final SuiteExecutionFilter filter,
            final boolean overwriteExpectedMessages, final String label, final Date expirationDate, final ObjectCommunicatorImpl.SecurityToken securityToken, final ProjectWorkspace workspace) {

        this(compileContextFactory, null, project, httpServices, resource, fetcher, envReg, defaultEnvironmentID, defaultEnvironment, taskCreator, filter, overwriteExpectedMessages, label, expirationDate,
                securityToken, workspace);
    }

    /**
     * The steps below depend on one another in order. getData, the workspace and the suite context
     * must exist before later steps use them, so statements cannot be freely reordered.
     */
    private SuiteJob(final CompileContextFactory compileContextFactory, final ScenarioContext parent, final Provider<Project> projectProvider, final ContainerServices httpServices, final TestSuiteResource resource,
            final EditableResourceFetcher fetcher, final EnvironmentRegistry envReg, final String defaultEnvironmentID, final Environment defaultEnvironment, final JobFactory taskCreator,
            final SuiteExecutionFilter filter, final boolean overwriteExpectedMessages, final String label, final Date expirationDate,
            final ObjectCommunicatorImpl.SecurityToken securityToken, final ProjectWorkspace workspace) {

        // The job starts from SUCCESSFUL, and the code only lowers it through setState(FAILED) or
        // setState(CANCELLED) as problems arise.
        super(JobState.SUCCESSFUL);
        this.compileContextFactory = compileContextFactory;
        this.projectProvider = projectProvider;
        this.containerServices  = httpServices;
        this.suite = resource;
        this.fetcher = fetcher;
        this.environments = envReg;
        this.environmentID = defaultEnvironmentID;
        this.environment = defaultEnvironment;
        this.taskCreator = taskCreator;
        this.filter = filter;
        this.overwriteExpectedMessages = overwriteExpectedMessages;
        this.label = label;
        this.expirationDate = expirationDate;
        this.securityToken = securityToken;

        // The compile context is made first because the suite resource needs it to build the suite
        // context.
        suiteCompileContext = compileContextFactory.createCompileContext();
        suiteContext = resource.createContext(parent, suiteCompileContext);
        if (suiteContext.getRootSpan() != null) {
            suiteContext.getRootSpan().setAttribute("path", resource.getItem().getDisplayPath());
        }
        this.workspace = workspace;

        // Reads the workspace field assigned on the line above. A subclass that returns false from
        // the hook leaves runtimeClient null.
        runtimeClient = shouldAttemptToResolveRuntimeClient() ? workspace.getProject().getRuntimeClient() : null;

        final ScenarioTreeNode rootScenario = resource.getModel().getRoot();
        final Scenario root = getScenario(rootScenario);
        // A suite whose root scenario is only for stubs is allowed to have no test references.
        // Otherwise, having no resource references at all, or none that are enabled when passing
        // true, makes doExecute fail the run up front.
        reportNothingToDo = !root.isStubsOnly() && !SuiteCompilationUtils.hasResourceReferenceDescendant(resource, false);
        reportNothingEnabledToDo = !root.isStubsOnly() && !SuiteCompilationUtils.hasResourceReferenceDescendant(resource, true);

        // Applied to the scenario tree before the walker is built from the resource below.
        if (filter != null) {
            filter.apply(rootScenario);
        }

        final IApplicationItem item = projectProvider.get().getApplicationModel().getItem(resource.getID());

        suiteName = item.getName();
        suitePath= item.getDisplayPath();

        // Job data must be set here because the console writes and getApplicationItem calls made
        // later all go through getData.
        setData(taskCreator.createJobData(item));

        suiteIterator = TestSuiteWalker.create(resource, fetcher);
        targetExecutionCount = suiteIterator.getTestItemCount();

        // Progress starts at zero of the walker's item count. The state is then re-applied so that
        // it is published along with the new counts.
        setCounts(0L, targetExecutionCount);
        setState(getState());

        findHostsAndRTCPUsage(rootScenario, fetcher, hosts);

        // Registers a listener on this job that closes the suite context once the job reaches
        // COMPLETED.
        whenCompleteCloseContext(this, suiteContext);

        urDetails = new URSuiteResultDetails();
        urDetails.setName(item.getName());
        urDetails.setTestName(item.getName());
        urDetails.setTestId(item.getID());

        //Only the top-level suite configures reporting.
        if (parent == null) {
            configureReporting(item, this, suite, suiteContext);
        }
    }

    /**
     * Hook that subclasses can override. Returning false keeps runtimeClient null, which turns off
     * stub registration on the server and the routing version waits.
     */
    protected boolean shouldAttemptToResolveRuntimeClient() {
        return true;
    }

    public SuiteContext getContext() {
        return suiteContext;
    }

    /**
     * Returns null whenever no stubs are running for the current scenario.
     */
    JobExecutionManager getStubJobExecutionManager() {
        return stubJobsMgr;
    }

    /**
     * Enable or disable the execution of environment tasks for this suite.  This option is used when a v2 stub
     * is executed as a virtual app.
     *
     * @param ignore <code>true</code> if environment task execution should be disabled
     */
    private void setIgnoreEnvironmentTasks(final boolean ignore) {
        this.ignoreEnvironmentTasks = ignore;
    }

    /**
     * Visits every node depth-first. For each scenario with a dependency model, it fetches the
     * host of any run-on-engine resource and flags remote stub use for any resolution that is not
     * local. Children are visited whatever the node holds.
     */
    private void findHostsAndRTCPUsage(DefaultMutableTreeNode scenarioTreeNode, EditableResourceFetcher fetcher, Map<String, HostMachineEditableResource> hosts) {
        if (scenarioTreeNode.getUserObject() instanceof Scenario) {

            Scenario scenario = getScenario(scenarioTreeNode);
            DependencyModel dependencyModel = scenario.getDependencyModel();
            if (dependencyModel != null) {
                for (DependencyMapping map : dependencyModel.getMappings()) {
                    DependencyResolution resolution = map.getResolution();
                    String engineId = resolution.getRunOnEngineResourceId();
                    if (StringUtils.isNotBlank(engineId)) {
                        // The engine resource ID is turned into an agent definition ID, and the
                        // network model maps that to the host ID used as the map key.
                        fetchHost(fetcher, hosts, getHostIdFor(AgentUtils.getAgentDefinitionID(engineId)));
                    }

                    if (!resolution.isLocal()) {
                        rtcpStubReferences.set(true);
                    }
                }
            }
        }

        for (Object child : Collections.list(scenarioTreeNode.children())) {
            findHostsAndRTCPUsage((DefaultMutableTreeNode) child, fetcher, hosts);
        }
    }

    /**
     * The caller must pass a node whose user object is a Scenario; otherwise the cast throws
     * ClassCastException.
     */
    private static Scenario getScenario(DefaultMutableTreeNode scenarioTreeNode) {
        return (Scenario) scenarioTreeNode.getUserObject();
    }

    private String getHostIdFor(String agentId) {
        return getProject().getNetworkModel().getHostForPhysicalResource(agentId);
    }

    /**
     * Fetches a host only the first time its ID is seen. A null fetch result is stored too, so
     * that ID is not fetched again.
     */
    private static void fetchHost(EditableResourceFetcher fetcher, Map<String, HostMachineEditableResource> hosts, String hostId) {
        if (!hosts.containsKey(hostId)) {
            hosts.put(hostId, (HostMachineEditableResource) fetcher.fetch(hostId));
        }
    }

    /**
     * Listeners receive the execution ID Future as the new value, not a resolved ID.
     */
    public void addRootExecutionIDListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(PROP_SUITE_EXECUTION_ID, listener);
    }

    public void removeRootExecutionIDListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(PROP_SUITE_EXECUTION_ID, listener);
    }

    /**
     * Read each time createCompileContext runs, so properties set after a part has started only
     * affect contexts created afterwards.
     */
    public void setInputProperties(Properties properties) {
        this.inputProperties = properties;
    }

    @Override
    protected void doExecute() {
        // Shows an info message whenever results are being written, then copies any results-writer
        // errors to the console as warnings.
        if (suiteContext.getResultsWriter().willWrite()) {
            writeInfo(GHMessages.SuiteJob_resultsPerformanceImpacted);
        }
        List<String> resultWriterErrors = suiteContext.getResultsWriter().getWriterErrors();
        if (!resultWriterErrors.isEmpty()) {
            for (String error : resultWriterErrors) {
                writeWarning(error);
            }
        }

        // Suite name, path and result variables are set on the suite's own tag store before any
        // part runs. createJob repeats this for each test's store.
        setSuiteTagsOn(suite.getTagDataStore());

        try {
            // Either flag throws here, which jumps to the outer catch, so the walk, its finally
            // block and the phase changes are all skipped.
            if (reportNothingToDo) {
                reportNothingToDo(this.getData().getApplicationItem());
            } else if (reportNothingEnabledToDo) {
                reportNothingEnabledToDo(getData().getApplicationItem());
            }

            setPhase(JobPhase.INITIALISING);
            setPhase(JobPhase.INITIALISED);

            try {
                // The flattened tree gives the parts in execution order, such as scenario heads,
                // bodies and tails. Each part carries its scenario and its child items.
                final Iterator<Part> parts = suiteIterator.getFlattenedTree().iterator();

                // The loop ends as soon as doTerminate sets the flag, leaving any remaining parts
                // unrun.
                while (!terminated && parts.hasNext()) {
                    final Part part = parts.next();
                    // A disabled scenario yields several disabled parts, but only its head part
                    // prints the skip warning, so the message appears once per scenario.
                    if (!part.getEnabled()) {
                        if (part.isHead()){
                            writeWarning(MessageFormat.format(GHMessages.SuiteJob_SkippedScenario, part.getScenario().getName()));
                        }
                        continue;
                    }
                    executeScenarioPart(part);
                    // After each part, this may skip forward to the scenario's tail when the
                    // scenario stopped continuing, so the tail's clean-up still runs.
                    honourContinueOnFail(parts, part);
                }
            } catch (final Exception e) {
                writeError(e);
                setState(JobState.FAILED);
            } finally {
                // Covers contexts whose tail part never ran because of termination or an
                // exception. It terminates any report-provider managers still registered and
                // closes every context.
                for (ScenarioContext context : contexts.values()) {
                    JobExecutionManager executionManager = context.getExecutionManager();
                    if (executionManager != null) {
                        executionManager.terminate();
                    }

                    context.close();
                }

                // When results were being written and the project's result reader has lost its
                // connection, an infrastructure message says so.
                if (suiteContext.getResultsWriter().willWrite() && getProject().hasResultReader()
                        && !getProject().getResultReader().isValidConnection()) {
                    getData().getConsole().writeln(ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, GHMessages.SuiteJob_connectionLost));
                }
            }
        } catch (GHException e) {
            writeError(e);
            setState(JobState.FAILED);
        } finally {
            runningTests.set(false);
            setState(getState());
            try {
                suiteContext.getResultsWriter().flush();
            } catch (InterruptedException e) {}
        }

        // Runs after the results flush so that the overwrite job sees this suite's execution ID
        // with its results written. It is added to the job model and run on its own thread.
        if (overwriteExpectedMessages) {
            ILaunch job = new BulkOverwriteExpectedMessageJob(taskCreator.createJobData(this.getData().getApplicationItem()), getProject().getApplicationModel(), getProject().getResultReader(), getProject().getResultReader().getURIResolver(), suiteContext.getExecutionID());
            workspace.getJobModel().add(job);
            workspace.getJobExecutor().executeInOwnThread(job);
        }
    }

    @Override
    protected void jobCompleted(JobState state) {
        // Writes the suite path as a success, cancelled or failed event according to the final
        // state.
        getData().getConsole().writeln(ConsoleEventFactory.newInstance(asEventType(state), suitePath));
    }

    /**
     * Each variable is looked up by path and filled only when it exists and has the expected type.
     * A missing one is logged by getSystemVar and skipped. The result and passed variables receive
     * this job itself rather than a value.
     */
    private void setSuiteTagsOn(TagDataStore store) {

        SystemVariable var = getSystemVar(SUITE_NAME_PATH, "SuiteNameVariable", store);
        if (var instanceof SuiteNameVariable) {
            ((SuiteNameVariable)var).setSuiteName(suiteName);
        }

        var = getSystemVar(SUITE_PATH_PATH, "SuitePathVariable" , store);

        if (var instanceof SuitePathVariable) {
            ((SuitePathVariable)var).setSuitePath(suitePath);
        }

        var = getSystemVar(SUITE_RESULT_PATH, "SuiteResultVariable" , store);
        if (var instanceof SuiteResultVariable) {
            ((SuiteResultVariable)var).setSuiteJob(this);
        }

        var = getSystemVar(SUITE_PASSED_PATH, "SuitePassedVariable" , store);
        if (var instanceof SuitePassedVariable) {
            ((SuitePassedVariable)var).setSuiteJob(this);
        }
    }

    /**
     * Returns null when the store has no variable at that path. The tag name is used only in the
     * warning log.
     */
    private static SystemVariable getSystemVar(String id, String tagName, TagDataStore store){
        SystemVariable var = null;
        try {
            var = store.getSystemVariable(id);
        } catch (TagNotFoundException e) {
            // Non-fatal.
            LOGGER.log(Level.WARNING, new StringBuilder("Failed to set ").append(tagName)
                    .append(" as the system variable was missing.").toString());
        }
        return var;
    }

    /**
     * Asks the provider each time rather than caching, so every call sees the provider's current
     * project.
     */
    private Project getProject() {
        return projectProvider.get();
    }
    /**
     * A scenario that specifies 'continue on failure' will always complete all of
     * its direct children if it fails. Additionally, if a test or suite fails and
     * that resource also specifies 'continue on failure'. In this case also, the
     * remaining children of that scenario will be processed.
     * <p>
     * However, if we simply did this then we would be continuing to process resources
     * belonging to an interleaving scenario. This method unhinges the whole thing either
     * at the current position in the walk, or at the next 'end-scenario' part, whichever
     * is encountered first.
     * @param parts - the parts yet to process
     * @param part - the part we just processed
     */
    private void honourContinueOnFail(Iterator<Part> parts,  Part part) {
        final Scenario scenario = part.getScenario();

        // Nothing is skipped while the scenario still allows continuing, or when the part just run
        // was already its tail. For example, after a failed test clears the continue flag in a
        // body part, the walk skips ahead to that scenario's tail.
        if (scenario.isContinue() || part.isTail()) {
            return;
        }

        // Drops parts from the shared iterator until it finds this scenario's tail. Dropped parts,
        // including those of other scenarios, are never run. If no tail is found, the iterator is
        // exhausted and doExecute's loop ends.
        do {
            if (!parts.hasNext()) {
                return;
            }
            part = parts.next();
        } while (!(scenario.equals(part.getScenario()) && part.isTail()));
        // Runs the tail part so that clean-up environment tasks, report-provider stop and results
        // stop still happen for this scenario.
        executeScenarioPart(part);
    }

    @Override
    public String getExecutionId(final int timeout, final TimeUnit unit) {
        try {
            if (suiteContext.getExecutionID() == null) {
                return null;
            }
            final Object object = suiteContext.getExecutionID().get(timeout, unit);
            if (object == null) {
                return null;
            }
            return String.valueOf(object);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getEnvironmentId() {
        return environmentID;
    }

    @Override
    public boolean doTerminate(final TerminationTrigger trigger) {
        // The flag is set before taking the monitor, so polling loops stop even while another
        // thread holds the lock. Each active manager is then terminated, and the job is marked
        // CANCELLED.
        terminated = true;
        synchronized (this) {
            if (jobsMgr != null) {
                jobsMgr.terminate();
            }

            if (stubJobsMgr != null) {
                stubJobsMgr.terminate();
            }

            if (lockingJobs != null) {
                lockingJobs.terminate();
            }

            if (environmentTaskMgr != null) {
                environmentTaskMgr.terminate();
            }
        }
        setState(JobState.CANCELLED);
        return true;
    }

    /**
     * When the context has no environment yet, a scenario environment ID is resolved with
     * createFixed. A non-null result becomes the suite's current environment, while a null ID or
     * result falls back to the current one. When the context already has an environment, as for a
     * later part of the same scenario, the suite adopts it.
     */
    private void setEnvironment(final ScenarioContext context, final String scenarioEnvironmentID) {
        if(context.getEnvironment() == null) {
            Environment env = null;
            String ID = scenarioEnvironmentID;
            if(scenarioEnvironmentID != null) {
                env = HierarchicalEnvironment.createFixed(suite.getProject(), scenarioEnvironmentID);
            }
            if (env == null) {
                env = environment;
                ID = environment.getId();
            }else {
                environment = env;
                environmentID = ID;
            }
            context.setEnvironment(ID, env);
        }else {
            environment = context.getEnvironment();
            environmentID = context.getEnvironmentID();
        }
    }

    /**
     * Parallel scenarios and scenarios without pacing get no pause. The pacing time is read as
     * seconds, so "1.5" becomes 1500 ms, and a time that does not parse also gives no pause. An
     * unrecognised pacing type falls through to no pause as well.
     */
    private static ExecutionPacer getTestPacer(final Scenario scenario) {
        if (scenario.isRunInParallel() || !scenario.isUsePacing()) {
            return ExecutionPacerFactory.createNoPausePacer();
        }
        long msPause = 0;
        try {
            final double secondPause = Double.parseDouble(scenario.getPacingTime());
            msPause = (long) (secondPause * 1000.0);
        } catch (final NumberFormatException e) {
            return ExecutionPacerFactory.createNoPausePacer();
        }
        if (scenario.getPacingType() == PacingType.DELAY_BETWEEN_TESTS) {
            return ExecutionPacerFactory.createDelayPacer(msPause);
        } else if (scenario.getPacingType() == PacingType.MIN_DURATION) {
            return ExecutionPacerFactory.createMinDurationPacer(msPause);
        }
        return ExecutionPacerFactory.createNoPausePacer();
    }

    /**
     * Handles one part in a fixed order. It resolves the context and environment, starts results
     * and report providers if this part opens them, runs prepare tasks on a head part, runs the
     * body, runs clean-up tasks on a tail part, and finally stops report providers and results.
     */
    private void executeScenarioPart(final Part part) {
        final ScenarioContext context = fetchContext(part);
        final Scenario scenario = part.getScenario();

        setEnvironment(context, scenario.getEnvironmentID());

        // The scenario result is started first because suiteResultStart reads the execution ID
        // that scenarioResultsStart stores on the context.
        if (part.isStartResultsRequired()) {
            scenarioResultsStart(part, context);
            suiteResultStart(part, context);
        }

        if (part.isStartReportProviderRequired()) {
            startReportProviders(context);
        }

        boolean preventStartup = false;
        // Prepare environment tasks run on a head part and are waited for. A failure prevents the
        // scenario from starting only when its selection properties request that.
        if (part.isHead()) {
            final JobExecutionManager jobManager = createEnvironmentTaskManager();

            final EnvironmentTasksSelectionProperties properties = scenario.getEnvironmentTaskSelectionProperties();
            final EnvironmentTaskCompileContext compileContext = EnvironmentTaskCompileContext.createPrepareContext(createCompileContext(context));
            boolean success = executeEnvironmentTasks(properties.getSelectedTaskReferences(), context, compileContext, jobManager, true);
            preventStartup = !success && properties.isPreventExecutionOnFailure();
        }

        if (preventStartup) {
            // Clearing run-local on the shared context also stops later parts of this scenario
            // from running their bodies.
            context.setRunLocalTests(false);
            setState(JobState.FAILED);
            writeError(GHMessages.SuiteJob_ScenarioNotStartedDueToEnvTaskFailure);
        } else {
            final boolean runLocalTests = context.isRunLocalTests();
            final boolean continueExecution = scenario.isContinue();
            final boolean hasChildren = !part.getChildren().isEmpty();
            // The body runs only when local tests are enabled, the scenario is still continuing
            // and the part has child items.
            if (runLocalTests && continueExecution && hasChildren) {
                writeInfo(MessageFormat.format(GHMessages.SuiteJob_startingScenario, scenario.getName(), environment.getName()));

                ProbeExecutor probeExecutor = null;
                try {
                    probeExecutor = startUpProbes(scenario, context);
                    // Warm-up waits only when at least one probe actually started.
                    if (probeExecutor != null && probeExecutor.getProbeCount() > 0) {
                        runProbeWarmUp(scenario);
                    }

                    final DataDriveModel dataDriveModel = scenario.getDataDriveModel();
                    // A parallel scenario starts its stubs once for all children and stops them
                    // afterwards. A serial scenario starts them lazily inside
                    // executeSerialScenario, just before its first test.
                    if (scenario.isRunInParallel()) {
                        if (startAndStopStubs(scenario, context)) {
                            executeParallelScenario(part.getChildren().iterator(), context, dataDriveModel, part.getScenario().getName(), scenario.getID());
                            stopStubs(part);
                        } else {
                            writeError(GHMessages.SuiteJob_stubsDidNotStart);
                        }
                    } else {
                        executeSerialScenario(part, getTestPacer(scenario), context, dataDriveModel);
                    }


                    String execID = "";
                    // get() blocks until the scenario execution ID is available. Any failure is
                    // logged and leaves the suffix empty, so the completion message is still
                    // written.
                    if (context.getExecutionID() != null) {
                        try {
                            Object id = context.getExecutionID().get();
                            execID = new StringBuilder()
                                .append(" [scenario-execution-data:")
                                .append(id.toString())
                                .append("]")
                                .toString();
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, e.getMessage());
                        }
                    }

                    writeInfo(new StringBuilder(
                            MessageFormat.format(GHMessages.SuiteJob_completedScenario, scenario.getName()))
                        .append(execID).toString());
                    if (probeExecutor != null && probeExecutor.getProbeCount() > 0) {
                        runProbeCoolDown(scenario);
                    }
                } catch (GHException ex) {
                    setState(JobState.FAILED);
                    writeError(MessageFormat.format(GHMessages.SuiteJob_errorRunningProbes, ex.getMessage()));
                } finally {
                    if (probeExecutor != null) {
                        probeExecutor.stopCollectingStatistics();
                    }
                }
            } else if (scenario.isStubsOnly()) {
                if (startAndStopStubs(scenario, context)) {
                    this.setPhase(JobPhase.READY);
                }
                if (stubJobsMgr != null) {
                    stubJobsMgr.awaitTermination();
                }
                setState(getState());
            }
        }
        if (part.isTail()){
            // Clean-up environment tasks are submitted without waiting. Their manager replaces
            // environmentTaskMgr, so doTerminate or a later stopStubs can still reach them.
            final JobExecutionManager jobManager = createEnvironmentTaskManager();

            final EnvironmentTasksSelectionProperties properties = scenario.getEnvironmentTaskSelectionProperties();
            final EnvironmentTaskCompileContext compileContext = EnvironmentTaskCompileContext.createCleanUpContext(createCompileContext(context));
            executeEnvironmentTasks(properties.getSelectedTaskReferences(), context, compileContext, jobManager, false);
        }

        if (part.isStopReportProvidersRequired()) {
            stopReportProviders(context);
        }

        // Saves the scenario's duration and closes its context. doExecute's finally may close the
        // same context again later.
        if (part.isStopResultsRequired()) {
            scenarioResultsStop(part, context);
            context.close();
        }
    }

    /**
     * Acts only for a root scenario part with results being written. The root scenario's execution
     * ID becomes the suite execution ID, the suite record and optional label are saved under it,
     * and listeners are notified.
     */
    private void suiteResultStart(final Part part, final ScenarioContext context) {
        final ResultsWriter resultsWriter = context.getResultsWriter();

        if(part.getParentScenario() == null && resultsWriter.willWrite()) {
            final Future<Object> execID = context.getExecutionID();
            suiteContext.setExecutionID(execID);

            resultsWriter.saveSuiteExecution(execID, this.suite.getProject().getApplicationModel().getItem(suite.getID()), expirationDate);

            if( label != null ) {
                resultsWriter.setLabel(execID, label);
            }

            propertyChangeSupport.firePropertyChange(PROP_SUITE_EXECUTION_ID, null, execID);
        }
    }

    /**
     * A new context is nested under the parent scenario's stored context, or under the suite
     * context for a root scenario. A forced slow-fail value wins; otherwise only a scenario
     * slow-fail of true is applied, and false leaves the context default.
     */
    private ScenarioContext fetchContext(final Part part) {
        ScenarioContext context = contexts.get(part.getScenario());
        if (context == null) {
            if (part.getParentScenario() != null) {
                context = new ScenarioContext(contexts.get(part.getParentScenario()), suiteCompileContext);
            } else {
                context = new ScenarioContext(suiteContext, suiteCompileContext);
            }
            if (forceSlowFail != null) {
                context.setSlowFail(forceSlowFail.booleanValue());
            } else if (part.getScenario().isSlowFail()) {
                context.setSlowFail(true);
            }
            contexts.put(part.getScenario(), context);
        }
        return context;
    }

    /**
     * Returns null when no probes are configured, or when the product lacks performance tests, in
     * which case a warning is shown. Otherwise it starts the probes and statistics collection,
     * with this job as listener for probe messages.
     */
    private ProbeExecutor startUpProbes(final Scenario scenario, final ScenarioContext context) throws GHException {
        final ScenarioProbeSettings settings = scenario.getProbeSettings();
        final Map<String, List<ProbeResourceReference>> probeUsageMap = settings.getProbeUsageMap();
        if (probeUsageMap == null || probeUsageMap.size() == 0) {
            return null;
        }
        if (!Product.getProduct().hasPerformanceTests()) {
            getData().getConsole().writeln(ConsoleEventFactory.warn(GHMessages.SuiteJob_ignoringConfiguredProbes));
            return null;
        }

        final ProbeExecutor probeExecutor = new ProbeExecutor(projectProvider, containerServices, context.getExecutionID(), probeUsageMap,  environment, getData().getConsole(), context.getResultsWriter());
        probeExecutor.addListener(this);
        probeExecutor.prepareAndStartUpProbes();
        probeExecutor.startCollectingStatistics();
        return probeExecutor;
    }

    /**
     * The configured warm-up time is converted to milliseconds with the unit taken from the probe
     * settings; the message shows whole seconds, so 2500 ms prints as 2. wait() releases the
     * monitor while waiting, so doTerminate can still lock this object. An interrupt ends the wait
     * early without any message.
     */
    private void runProbeWarmUp(final Scenario scenario) {
        final ScenarioProbeSettings settings = scenario.getProbeSettings();
        final long probeWarmUpTime = settings.getProbeCoolDownUnit().toMilliseconds(Integer.parseInt(settings.getProbeWarmUpTime()));
        if (probeWarmUpTime > 0) {
            synchronized (this) {
                try {
                    writeInfo(MessageFormat.format(GHMessages.SuiteJob_lettingProbesRunFor, Long.valueOf(probeWarmUpTime / 1000L)));
                    wait(probeWarmUpTime);
                } catch (final InterruptedException e) {
                }
            }
        }
    }

    /**
     * Same pattern as warm-up: it waits on this object's monitor for the configured cool-down
     * after the scenario finishes, and an interrupt simply ends the wait.
     */
    private void runProbeCoolDown(final Scenario scenario) {
        final ScenarioProbeSettings settings = scenario.getProbeSettings();
        final long probeCoolDownTime = settings.getProbeCoolDownUnit().toMilliseconds(Integer.parseInt(settings.getProbeCoolDownTime()));
        if (probeCoolDownTime > 0) {
            synchronized (this) {
                try {
                    writeInfo(MessageFormat.format(GHMessages.SuiteJob_scenarioCompleteAndWaiting, Long.valueOf(probeCoolDownTime / 1000L)));
                    wait(probeCoolDownTime);
                } catch (final InterruptedException e) {
                }
            }
        }
    }

    /**
     * The duration comes from the nanosecond start stored on the context, so 2,500,000,000 ns
     * gives 2500 ms. The root scenario's duration goes into urDetails even when no results are
     * written. The saved state is the whole suite job's state at that moment.
     */
    private void scenarioResultsStop(final Part part, final ScenarioContext context) {
        // stop the timer
        final long duration = (System.nanoTime() - context.getStartNanoTime()) / 1000000L;
        final ScenarioTreeNode rootScenario = suite.getModel().getRoot();
        final Scenario root = getScenario(rootScenario);

        if (part.getScenario().equals(root)) {
            urDetails.setDuration(duration);
        }

        final ResultsWriter resultsWriter = context.getResultsWriter();
        if (!resultsWriter.willWrite()) {
            return;
        }
        resultsWriter.saveExecutionTime(context.getExecutionID(), System.currentTimeMillis(), duration, getState());
    }

    /**
     * Records the start times and, for the root scenario, the reporting start date. Only when
     * results are written does it ask the writer for a new scenario execution ID, parented to the
     * root and parent scenario IDs found through the context chain.
     */
    private void scenarioResultsStart(final Part part, final ScenarioContext context) {
        // start the time
        final long millis = System.currentTimeMillis();
        final long nano = System.nanoTime();

        final ScenarioTreeNode rootScenario = suite.getModel().getRoot();
        final Scenario root = getScenario(rootScenario);

        if (part.getScenario().equals(root)) {
            urDetails.setStartDate(new Date(millis));
        }

        context.setStartNanoTime(nano);
        final ResultsWriter resultsWriter = context.getResultsWriter();
        if (!resultsWriter.willWrite()) {
            return;
        }
        final IApplicationModel model = getProject().getApplicationModel();
        final IApplicationItem suite = model.getItem(this.suite.getID());
        final IApplicationItem environment = model.getItem(environmentID);
        Future<Object> rootExecutionId = TestTask.getRootExecutionId(context);
        Future<Object> parentExecutionId = getParentScenarioExecutionID(context);

        // With no enclosing suite or scenario ID, a test cycle ID, if one is active, serves as
        // both root and parent.
        if (rootExecutionId == null && parentExecutionId == null) {
            Future<Object> testRunExecutionId = TestCycleManager.getInstance().getExecutionId();
            if(testRunExecutionId != null) {
                rootExecutionId = testRunExecutionId;
                parentExecutionId = testRunExecutionId;
            }
        }

        final Future<Object> scenarioExecID = resultsWriter.getNextScenarioExecutionPk(suite, environment, rootExecutionId, parentExecutionId, part.getScenario().getName(), part.getScenario().getID(), millis);
        context.setExecutionID(scenarioExecID);
    }

    /**
     * Finds the nearest ScenarioContext above the given context and returns its execution ID
     * future, or null when there is none.
     */
    private static Future<Object> getParentScenarioExecutionID(final Context context) {
        final ScenarioContext scenario = context.getAncestor(ScenarioContext.class);
        if (scenario != null) return scenario.getExecutionID();
        return null;
    }

    @Override
    public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
        if (currentPhase == JobPhase.COMPLETED) {
            final Console console =
                    job.getData().getConsole() instanceof RQMParallelTestConsole ?
                    		job.getData().getConsole() : getData().getConsole();
                    console.writeln(ConsoleEventFactory.newInstance(asEventType(currentState), job.getData().getApplicationItem().getDisplayPath()));
        }
    }

    @Override
    public void jobStateChanged(final ILaunch job, final JobPhase currentPhase, final JobState previousState, final JobState currentState) {
        if (currentState == JobState.FAILED) {
            setState(JobState.FAILED);
        }
    }

    /**
     * Static helper that registers a listener closing the given context when the job reaches
     * COMPLETED.
     */
    private static void whenCompleteCloseContext(final ILaunch job, final Context context) {
        //Close the context once the job has completed.
        job.addJobStatusListener(new JobStatusListener() {
            @Override
            public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
                if (JobPhase.COMPLETED == currentPhase ){
                    context.close();
                }
            }
        });
    }

    /**
     * Called only for top-level suites. When publishing is forced or enabled in the project's
     * server settings, one listener sends database descriptors, fills the status and verdict and
     * publishes the results. A second listener, registered in every case, closes the tracer and
     * reports the stored status to the server execution helper.
     */
    private static void configureReporting(final IApplicationItem item, final SuiteJob suitejob, final TestSuiteResource suite, final SuiteContext context) {
        ServerSettings settings = suite.getProject().getProjectDefinition().getServerSettings();
        if (ServerExecutionHelper.getInstance().isAlwaysPublishResults() || settings.getAutomationServerSettings().shouldPublishResults()) {
            suitejob.addJobStatusListener(new JobStatusListener() {
                public void jobPhaseChanged( final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
                    if (JobPhase.COMPLETED == currentPhase) {
                        // Database descriptors are sent only when a suite execution ID was
                        // recorded, that is, when results were written.
                        if (context.getExecutionID() != null) {
                            ProjectDefinition projectDefinition = suite.getProject().getProjectDefinition();
                            sendDatabaseDescriptor(projectDefinition);
                        }
                        suitejob.urDetails.setStatus(URSuiteResultDetails.getStatus(currentPhase, currentState));
                        suitejob.urDetails.setVerdict(URSuiteResultDetails.getVerdict(currentState));
                        final URPublisher urpub = new URPublisher();
                        final List<ResultPublisherProblem> problems = new ArrayList<ResultPublisherProblem>();
                        String successMessage = urpub.publish(problems, item, suite, context.getExecutionID(), suitejob.urDetails, true, new NullProgressMonitor());
                        // Each publishing problem is written as an error with its cause. The
                        // success message is shown only when there were no problems.
                        if (problems.size() > 0) {
                            for (ResultPublisherProblem p : problems) {
                                suitejob.writeError(p.getMessage(), p.getCause());
                            }
                        } else {
                            suitejob.writeInfo(successMessage);
                        }
                    }
                }

                // Failures here are only logged at WARNING, so a server that cannot be reached
                // does not stop publishing.
                private void sendDatabaseDescriptor(ProjectDefinition projectDefinition) {
                    try {
                        RTCPSystemClient client = RTCPClientManager.getInstance(projectDefinition.getGHServerURL()).getSystemClient();
                        ProjectDetails projectDetails = ServerSettingsComponent.buildProjectDetails(projectDefinition.getDatabaseConnectionPoolParameters(), projectDefinition);
                        client.sendDatabaseDescriptors(projectDetails, true);
                    } catch (IOException | VieHttpException | URISyntaxException | ReadException | ParseException exception) {
                        LOGGER.log(Level.WARNING, exception.getMessage());
                    }
                }
            });
        }

        suitejob.addJobStatusListener(new JobStatusListener() {
            public void jobPhaseChanged( final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
                if (JobPhase.COMPLETED == currentPhase) {
                    try {
                        // Each step has its own try block, so a failure to close the tracer still
                        // lets the status update run.
                        TestLogger.closeTracer();
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, MessageFormat.format("An error occurred closing test logger: {0}", e), e);
                        suitejob.writeError(e.getLocalizedMessage(), e);
                    }

                    try {
                        // Uses whatever status is in urDetails. If the publishing listener is not
                        // registered or has not run yet, that is whatever value was stored before.
                        ServerExecutionHelper.getInstance().updateExecStatus(suitejob.urDetails.getStatus());
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, MessageFormat.format(GHMessages.SuiteJob_statusPublishFailure, e), e);
                        suitejob.writeError(e.getLocalizedMessage(), e);
                    }
                }
            }
        });
    }

    /**
     * If a stub cannot be resolved, then we cannot create the stub job, so must fail pre-execution. Resolution errors
     * occur when...
     * <ul>
     *  <li>A resolution in the project model is invalid or has a type mismatch</li>
     *  <li>The resolution model of a stub cannot be resolved from the project model</li>
     *  <li>The resolution model of a stub has dependencies which cannot be resolved from the project model, or dependencies with type mismatches</li>
     * </ul>
     */
    private boolean validateStubResource(final Scenario scenario, final String stubId, final EditableResource stubResource) {
        // A missing resource fails validation with an error. Non-v2 stubs, stubs-only scenarios,
        // v2 stubs without a model and scenarios without a dependency model pass without further
        // checks.
        if (stubResource == null) {
            writeError(MessageFormat.format(GHMessages.SuiteJob_noStubResourceExists, stubId));
            return false;
        } else if (!scenario.isStubsOnly() && (stubResource instanceof StubEditorV2ModelProvider)) {
            final StubEditorV2ModelProvider stub = (StubEditorV2ModelProvider) stubResource;
            if (!stub.hasModel()) {
                return true;
            }

            final DependencyModel dependencyModel = scenario.getDependencyModel();
            if (dependencyModel == null) {
                return true;
            }
            // Errors are keyed by the index of the dependency mapping they belong to, and
            // reportErrors uses that index to find the mapping.
            final Map<Integer, List<StubErrorCalculator.Error>> errors = new HashMap<Integer, List<StubErrorCalculator.Error>>();
            final StubErrorCalculator errorCalculator = new StubErrorCalculator(dependencyModel, errors, getProject().getApplicationModel());
            errorCalculator.computeStubErrors();


            if (errors.isEmpty()) {
                return true;
            } else {
                reportErrors(errors, dependencyModel.getMappings());
                return false;
            }
        }

        return true;
    }

    /**
     * Each key is used as a position in the mappings list, so the map must have been built against
     * that same list.
     */
    private void reportErrors(final Map<Integer, List<StubErrorCalculator.Error>> errorMap, final List<DependencyMapping> mappings) {
        for (Integer key : errorMap.keySet()) {
            final DependencyMapping mapping = mappings.get(key);
            final List<StubErrorCalculator.Error> errors = errorMap.get(key);
            for (StubErrorCalculator.Error error : errors) {
                writeError(DependenciesUtils.createErrorText(getProject(), mapping, error));
            }
        }
    }

    /**
     * Create the local stub test jobs.
     */
    private boolean createLocalStubs(final List<ILaunch> stubJobs, final Scenario scenario, final ScenarioContext context, final JobExecutionManager postEnvTaskManager) {
        // Fills stubJobs with one job per local, non-live stub, using a failure job where creation
        // fails. It returns false if any stub was invalid, failed to compile or was stopped by its
        // environment tasks, and always false once the suite is terminated.
        final StubExecutionDetails stubDetails = scenario.getStubsToExecute();
        boolean ret = true;

        // Maps each environment task to the IDs of the stubs that use it, so a task shared by
        // several stubs is prepared once. The same map is handed to every stub's clean-up
        // listener.
        final Map<ResourceReference, Set<String>> envTaskReferenceToStubIds = new HashMap<>();
        for (final DependencyResolution stubDependency : stubDetails.getDependencyResolutions()) {
            // Remote resolutions are skipped here and created by RemoteStubFactory in
            // startAndStopStubs.
            if (stubDependency.isLocal() && !stubDependency.isLiveSystem()) {
                final String stubId = stubDependency.getStubID();
                EditableResource stubResource = null;
                try {
                    boolean environmentTasksPreventedStart = false;
                    stubResource = stubDependency.resolveStubResource(fetcher);
                    // An invalid stub marks the result false but does not stop the loop, so the
                    // other stubs are still created.
                    if (!validateStubResource(scenario, stubId, stubResource)) {
                        ret = false;
                        continue;
                    }
                    final CompileContext ctx = createCompileContext(stubResource.getID(), scenario.getDataDriveModel(), context);
                    final Set<ResourceReference> tasksToExecute = new LinkedHashSet<>();
                    boolean preventStartup = false;
                    // Only the first stub to reference a task adds it to tasksToExecute; later
                    // stubs just join its stub set. For example, if stubs A and B both use task T,
                    // T is prepared while handling A, and B is only recorded.
                    if (stubResource instanceof EnvironmentTasksUtiliser && !ignoreEnvironmentTasks) {
                        final EnvironmentTasksSelectionProperties etProps = ((EnvironmentTasksUtiliser) stubResource)
                                .getEnvironmentTasksSelectionProperties();

                        preventStartup = etProps.isPreventExecutionOnFailure();

                        final List<ResourceReference> taskReferences = etProps.getSelectedTaskReferences();
                        for (final ResourceReference task : taskReferences) {
                            Set<String> stubs = envTaskReferenceToStubIds.get(task);
                            if (stubs == null) {
                                stubs = Collections.synchronizedSet(new HashSet<String>());
                                envTaskReferenceToStubIds.put(task, stubs);
                                tasksToExecute.add(task);
                            }
                            stubs.add(stubId);
                        }
                    }
                    // Runs even when the set is empty, in which case the call returns true without
                    // starting anything.
                    boolean envTasksOk = executeEnvironmentTasks(tasksToExecute, context, EnvironmentTaskCompileContext
                            .createPrepareContext(ctx), createEnvironmentTaskManager(), true);
                    environmentTasksPreventedStart = !envTasksOk && preventStartup;
                    if (environmentTasksPreventedStart) {
                        writeError(GHMessages.SuiteJob_stubNotStarted);
                    }
                    ILaunch stubJob = null;
                    try {
                        if (stubResource != null && !environmentTasksPreventedStart) {
                            // Response-time overrides, the performance optimisation switch and the
                            // worker thread count reach the stub through compile-context
                            // properties. The stub also takes the suite's logging level.
                            ctx.setProperty("__overridingResponseTimesProperties", stubDependency.getOverridingResponseTimesProperties());
                            ctx.setProperty("stub.disablePerformanceOptimisationsState", stubDependency.isDisablePerformanceOptimisations());
                            ctx.setProperty("stub.workerThreadCount", stubDependency.getWorkerThreadCount());
                            stubResource.getLoggingConfiguration().setLoggingLevel(suite.getLoggingConfiguration().getLoggingLevel());

                            // A v2 stub marked to run as a virtual app becomes a nested SuiteJob
                            // built by createV2Stub; every other stub becomes an ordinary task
                            // job.
                            if (stubResource instanceof StubEditorV2ModelProvider &&
                                ((StubEditorV2ModelProvider) stubResource).isExecutedAsVirtualApp()) {
                                final String stubName = getProject().getApplicationModel().getItem(stubResource.getID()).getName();
                                stubJob = createV2Stub((StubEditorV2ModelProvider) stubResource, stubName, stubDetails.getOverridingResponseTimeConfigs(), scenario.getDataDriveModel());
                            } else {
                                stubJob = createJob(stubResource, context, TestLogger.newTracer(), ctx);
                            }

                            if (stubJob == null) {
                                ctx.addCompileError(stubResource, GHMessages.SuiteJob_unkonwnError);
                            } else {
                                // A stub ended by its time limit or by the user terminates the
                                // whole suite. The listener removes itself first so that it reacts
                                // only once.
                                if (stubJob instanceof TerminationEventProvider) {
                                    final TerminationEventProvider tep = (TerminationEventProvider) stubJob;
                                    final String stubName = stubDependency.getStubName();
                                    final TerminationListener listener = new TerminationListener() {
                                        @Override
                                        public void terminateInvoked(final TerminationTrigger trigger) {
                                            tep.removeTerminationListener(this);
                                            if (TerminationTrigger.LIMIT_REACHED == trigger) {
                                                writeWarning(MessageFormat.format(GHMessages.SuiteJob_stubTimeLimitTerminate, stubName));
                                                terminate(TerminationTrigger.INTERNAL);
                                            } else if (TerminationTrigger.GUI == trigger) {
                                                writeWarning(MessageFormat.format(GHMessages.SuiteJob_userStubTermination, stubName));
                                                terminate(TerminationTrigger.INTERNAL);
                                            }
                                        }
                                    };
                                    tep.addTerminationListener(listener);
                                }

                                // Slow fail is turned off in the stub's own context, whatever the
                                // scenario's setting.
                                if (stubJob.getData().isTestTaskJob()) {
                                    stubJob.getData().getTestTask().getContext().setSlowFail(false);
                                }

                                // The clean-up starter is given the shared task-to-stub map and
                                // this stub's compile context. Its clean-up tasks run on
                                // postEnvTaskManager without waiting.
                                stubJob.addJobStatusListener(new DependancyCleanupTaskStarter(envTaskReferenceToStubIds, ctx) {
                                    @Override
                                    protected void execute(final Set<ResourceReference> tasks, final EnvironmentTaskCompileContext ctx) {
                                        executeEnvironmentTasks(tasks, context, ctx, postEnvTaskManager, false);
                                    }
                                });
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception while building the job is recorded as a compile error
                        // against the stub, or against the suite when there is no stub resource.
                        ex.printStackTrace();
                        ctx.addCompileError(
                                stubResource==null?suite:stubResource,
                                MessageFormat.format(GHMessages.SuiteJob_errorCompilingStub, ExceptionUtils.throwableToString(ex)),
                                ex);
                    }

                    // A failure job stands in for a stub that could not be built, so stubJobs
                    // still has an entry for it. It is not added to the job model when environment
                    // tasks prevented the start.
                    if (stubJob == null) {
                        stubJob = taskCreator.createFailureJob(ctx, stubResource==null?suite:stubResource, context);
                       if (!environmentTasksPreventedStart){//do not add job if env task prevented
                           workspace.getJobModel().add(stubJob);
                       }
                    }

                    // Hook for subclasses, called for every stub job, including failure jobs.
                    applyOverrides(stubJob);
                    stubJobs.add(stubJob);

                    if (ctx.getCompileErrors().size() > 0) {
                        ret = false;
                        for (final Problem p : ctx.getCompileErrors()) {
                            writeError(p.getReport());
                        }
                    }
                    // A stub held back by its environment tasks stops stub creation for the whole
                    // scenario right away.
                    if(environmentTasksPreventedStart){
                       return false;
                    }
                } catch (
                        Exception ex) {
                    Logger.getLogger(SuiteJob.class.getName()).log(Level.SEVERE, null, ex);
                    writeError(MessageFormat.format(GHMessages.SuiteJob_failedToCreateStub, ex.toString()));
                    ret = false;
                }
            }
        }

        return !terminated ? ret : false;
    }

    protected void applyOverrides(ILaunch stubJob) {}

    /**
     * Starts the optional server locking job first and waits until it is ready. Only if it neither
     * failed nor was cancelled are the stubs started and waited for. Any failure tears both
     * managers down, and success with local stubs waits for server routing to catch up.
     */
    private boolean executeStubs(List<ILaunch> stubJobs, ILaunch lockingJob) {
        boolean ret = true;

        // The manager is created and started under the monitor so that doTerminate sees it. The
        // wait is done outside the lock.
        if (lockingJob != null) {
            synchronized (this) {
                lockingJobs = JobExecutionManager.create(workspace.getJobExecutor(), Collections.singletonList(lockingJob));
                lockingJobs.execute();
            }
            lockingJobs.awaitReadyOrComplete();

            final JobState state = lockingJob.getState();
            if (JobState.FAILED.equals(state) || JobState.CANCELLED.equals(state)) {
                setState(JobState.FAILED);
                ret = false;
            }
        }

        JobExecutionManager stubs = null;
        AtomicBoolean anyLocalStubs = new AtomicBoolean();
        if (ret) {
            writeInfo(MessageFormat.format(GHMessages.SuiteJob_startingStubs, Integer.valueOf(stubJobs.size())));
            // Only local stubs, not RemoteStubLaunch jobs, are registered on the runtime server,
            // under the stub's item ID, its environment's readable name and the primary job ID.
            if (runtimeClient != null) {
                 stubJobs.stream()
                     .filter(j -> !(j instanceof RemoteStubLaunch))
                     .forEach(j -> {
                         anyLocalStubs.set(true);
                         runtimeClient.addRequiredStub(
                             j.getData().getApplicationItem().getID(),
                             EnvironmentUtils.getReadableName(j.getData().getTestTask().getContext().getEnvironment()),
                             ServerExecutionHelper.getInstance().getPrimaryJobId());
                     });
            }

            stubs = JobExecutionManager.create(workspace.getJobExecutor(), stubJobs);

            synchronized(this) {
                stubJobsMgr = stubs;
                stubs.execute();
            }

            // Returns once every stub is ready or has finished. A stub that failed or was
            // cancelled at that point fails the suite.
            stubs.awaitReadyOrComplete();
            for (final ILaunch launch : stubJobs) {
                final JobState state = launch.getState();
                if (JobState.FAILED.equals(state) || JobState.CANCELLED.equals(state)) {
                    setState(JobState.FAILED);
                    ret = false;
                }
            }
        }

        if (ret) {
            writeInfo(GHMessages.SuiteJob_stubsStarted);
        } else {
            // Stubs are terminated and awaited before the locking job is released, and both
            // manager fields are cleared.
            if (stubs != null) {
                stubs.terminate();
                stubs.awaitTermination();

                synchronized(this) {
                    stubJobsMgr = null;
                }
            }
            synchronized(this) {
                if (lockingJobs != null) {
                    lockingJobs.terminate();
                }
            }
            if (lockingJobs != null) {
                lockingJobs.awaitTermination();
                lockingJobs = null;
            }
        }

        // A terminated suite reports failure even when the stubs started, so callers do not go on
        // to run tests.
        if (terminated) return false;
        if (ret && anyLocalStubs.get()) {
            updateServerAndWaitForSync();
        }

        return ret;
    }

    /**
     * Runs the job through the executor with a listener that terminates it at its first phase
     * change, so a job that was created but never started is still stopped through the executor.
     */
    private void cancelUnstartedJob(final ILaunch job) {
        try {
            job.addJobStatusListener(terminateOnInitCallback());
            workspace.getJobExecutor().execute(job);
        } catch (final Exception ex) {
            writeError(MessageFormat.format(GHMessages.SuiteJob_problemStoppingUnstartedJob, ex));
        }
    }

    /**
     * A callback that terminates the job the first time its phase changes.
     */
    private static JobStatusListener terminateOnInitCallback() {
        // The flag and the synchronized method make the termination happen only once, even if
        // phase changes arrive on several threads.
        return new JobStatusListener() {
            private boolean executed = false;
            @Override
            public synchronized void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
                if (!executed) {
                    job.removeJobStatusListener(this);
                    job.terminate(TerminationTrigger.INTERNAL);
                    executed= true;
                }
            }
        };
    }

    /**
     * Optionally stops conflicting stubs, creates the local and then the remote stub jobs, creates
     * the locking job if needed, and starts them all. A conflict-stop failure aborts only when the
     * scenario checks environments. Every failure path cancels the created jobs and marks the
     * suite FAILED.
     */
    private boolean startAndStopStubs(final Scenario scenario, ScenarioContext context) {
        if (scenario.requiresStopConflictingStubs()) {
            boolean stoppedOK = stopRunningStubs(scenario, scenario.isCheckEnvironments());
            if(scenario.isCheckEnvironments() && !stoppedOK) {
                setState(JobState.FAILED);
                return false;
            }
        }

        final List<ILaunch> stubJobs = new ArrayList<>();
        final JobExecutionManager postEnvTaskManager = JobExecutionManager.create(workspace.getJobExecutor());

        // The conditions short-circuit, so remote stubs are not created when local creation
        // failed, and termination during creation also lands in the failure path.
        if (createLocalStubs(stubJobs, scenario, context, postEnvTaskManager) &&
            RemoteStubFactory.createRemoteStubs(stubJobs, projectProvider.get(), getData().getConsole(), getData().getApplicationItem(), scenario.getDependencyModel(), scenario.getID(), environmentID, taskCreator, securityToken) &&
            !terminated) {

            final Holder<ILaunch> lockingJobHolder = new Holder<>();
            if (createServerLockingJob(scenario, lockingJobHolder)) {
                final ILaunch lockingJob = lockingJobHolder.get();
                return executeStubs(stubJobs, lockingJob);
            } else {
                final ILaunch job = lockingJobHolder.get();
                if (job != null) {
                    cancelUnstartedJob(job);
                }
            }
        }

        synchronized (this) {
            // Kept as environmentTaskMgr so that doTerminate or a later stopStubs can reach
            // clean-up tasks started on it by the cancelled stubs.
            environmentTaskMgr = postEnvTaskManager;
        }

        for (final ILaunch job : stubJobs) {
            cancelUnstartedJob(job);
        }

        setState(JobState.FAILED);
        return false;
    }

    /**
     * Stops the local stubs and the RTCP stubs that conflict with the dependencies of the scenario.
     */
    private boolean stopRunningStubs(final Scenario scenario, final boolean reportFailure) {
        final String username = CurrentUser.getInstance().getUserName();
        final Project project = projectProvider.get();
        final String ghServerURL = project.getProjectDefinition().getGHServerURL();
        final String domain = project.getProjectDefinition().getDomain();
        final String environmentName = project.getEnvironmentRegistry().getEnvironmentDisplayName(environmentID);

        boolean requireWaitForRTCPInterceptSync = false;
        // When local stubs were stopped, a runtime client syncs routing right away; without one, a
        // fixed wait is scheduled further down.
        boolean localStubsStopped = stopLocalStubs(scenario);
        if (localStubsStopped) {
            if (runtimeClient != null) {
                updateServerAndWaitForSync();
            } else {
                requireWaitForRTCPInterceptSync = true;
            }
        }

        // With a runtime client and no remote resolutions in the tree, there is nothing on the
        // server to stop.
        if (runtimeClient != null && !rtcpStubReferences.get()) {
            return true;
        }

        try {
            boolean result = true;
            final List<PairValue<String, StubDefinition>> operationIdAndStubPairs = new LinkedList<>();
            final DependencyModel dependencyModel = scenario.getDependencyModel();
            if (dependencyModel != null) {
               for (final DependencyMapping dependencyMapping : dependencyModel.getMappings()) {
                  final String operationID = dependencyMapping.getOperationID();
                  final DependencyResolution resolution = dependencyMapping.getResolution();
                  // Each mapping that does not use the system as is may have server stubs on its
                  // operation. They are located per operation, in the current environment's
                  // display name and the project's domain.
                  if (!resolution.isAsIs()) { // no RTCP stub to intercept
                     // get rtcp stubs
                     final StubsService stubService = new StubsServiceImpl(ghServerURL, domain, environmentName,
                           null, null, operationID, null, null, null, null);
                     final List<StubDefinition> rtcpStubDefinitions = stubService.locateStubs();
                     for (final StubDefinition stubDefinition : rtcpStubDefinitions) {
                        final PairValue<String, StubDefinition> pairValue = PairValue.of(operationID, stubDefinition);
                        operationIdAndStubPairs.add(pairValue);
                     }

                  }
               }
               //then get instances and stop them.
               long count = 0;

               // Every running instance of each located stub is stopped in the current user's
               // name, and the stops are counted.
               for (final PairValue<String, StubDefinition> opAndStubDef : operationIdAndStubPairs) {
                    final StubsService stubService = new StubsServiceImpl(ghServerURL, domain, environmentName, null, null, opAndStubDef.getFirst(), null, null, null, null);
                    final List<StubInstance> instances = stubService.getInstances(opAndStubDef.getSecond());
                    for (final StubInstance stubInstance : instances) {
                        stubService.stopInstance(stubInstance, username);
                        count++;
                    }
                }

                // Waits only when something was stopped. A successful wait also asks for the fixed
                // routing pause, and a failed wait makes the result false.
                if (count > 0) {
                    writeInfo(MessageFormat.format(GHMessages.SuiteJob_waitingForStubs, Long.valueOf(count)));
                    boolean waitResult = waitForRemoteStubs(ghServerURL, domain, environmentName, operationIdAndStubPairs);
                    requireWaitForRTCPInterceptSync |= waitResult;
                    if (!waitResult) {
                        result = false;
                    }
                }
            }

            //Give the old routing configuration time to be cleared.
            if (requireWaitForRTCPInterceptSync) {
                writeInfastructureInfo(GHMessages.SuiteJob_waitingForOldRoutingConfiguration);

                long startTime = System.currentTimeMillis();
                long endTime = startTime + TimeUnit.SECONDS.toMillis(5);
                while (System.currentTimeMillis() < endTime && !terminated) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                if(!terminated){
                    writeInfastructureInfo(GHMessages.SuiteJob_routingConfigurationCleared);
                }
            }
            return result;
        } catch (final ConnectException e) {
            if (reportFailure) {
                writeError(GHMessages.SuiteJob_unableToConnectToRTCP);
            } else {
                writeWarning(GHMessages.SuiteJob_unableToConnectToRTCP);
            }
        } catch (final Throwable t) {
            final String message = MessageFormat.format(GHMessages.SuiteJob_failedToStopStubsOnRTCP, t.getLocalizedMessage());
            if (reportFailure) {
                writeError(message, t);
            } else {
                writeWarning(message);
            }
        }
        return false;
    }

    /**
     * Returns true only when the scenario has a mapping that is not as is, and at least one
     * running local stub was found and has stopped without the suite being terminated.
     */
    private boolean stopLocalStubs(final Scenario scenario) {
        boolean needToStopAnyStubs = false;
        final DependencyModel dependencyModel = scenario.getDependencyModel();
        if (dependencyModel != null) {
            for (final DependencyMapping dependencyMapping : dependencyModel.getMappings()) {
                final DependencyResolution resolution = dependencyMapping.getResolution();
                if (!resolution.isAsIs()) {
                    needToStopAnyStubs = true; //set to true if any mappings to stop
                    break;
                }
            }
        }

        if (!needToStopAnyStubs) {
            return false;
        }

        //Terminate any stubs running in this app instance...and wait for termination
        final List<TestTask> localTasksToWaitFor = workspace.getJobModel().getJobs()
            .filter(a -> a.isResourceType("stub_resource"))
            .map(ILaunch::getData)
            .map(JobData::getTestTask)
            .filter(Task::isRunning)
            .collect(Collectors.toList());


        // The stubs are removed from the runtime server before they are terminated.
        if (runtimeClient != null) {
            localTasksToWaitFor.stream()
                .forEach(t -> runtimeClient.removeStubData(
                            t.getApplicationItem().getID(),
                            EnvironmentUtils.getReadableName(t.getContext().getEnvironment()),
                            ServerExecutionHelper.getInstance().getPrimaryJobId()));
        }

        localTasksToWaitFor.forEach(TestTask::terminate);

        // The count starts at the list size so that the loop runs at least once. It then polls the
        // tasks until none is running or the suite is terminated.
        int runningCount = localTasksToWaitFor.size(); //assume start all running so loop will be entered
        while (runningCount > 0 && !terminated) {
            runningCount = 0;
            for (final TestTask testTask : localTasksToWaitFor) {
                if (testTask.isRunning()) {//count number in running state
                    runningCount++;
                }
            }
        }

        //If not terminated then at least one stub was running.
        if (!terminated && localTasksToWaitFor.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Polls the server about once per second until none of the given stubs has instances left. The
     * count is written on the first poll, on every fifth poll (0, 5, 10…) and when it reaches
     * zero. A query error returns false, and so does termination.
     */
    private boolean waitForRemoteStubs(final String ghServerURL, final String domain, final String environmentName, final List<PairValue<String, StubDefinition>> operationIdAndStubPairs) {
        int counter = 0;
        while (!terminated) {
            // search running stubs
            final List<StubInstance> instances = new LinkedList<>();
            try {
                for (final PairValue<String, StubDefinition> opAndStubDef : operationIdAndStubPairs) {
                    final StubsService stubService = new StubsServiceImpl(ghServerURL, domain, environmentName, null, null, opAndStubDef.getFirst(), null, null, null, null);
                    final List<StubInstance> instancesToAdd = stubService.getInstances(opAndStubDef.getSecond());

                    if (instancesToAdd != null && !instancesToAdd.isEmpty()) {
                        instances.addAll(instancesToAdd);
                    }
                }
            } catch (final Throwable e) {
                writeError(e.getMessage());
                return false;
            }

            if (counter % 5 == 0 || instances.isEmpty()) {
                writeInfo(MessageFormat.format(GHMessages.SuiteJob_stubsInstancesRunning, Integer.valueOf(instances.size())));
            }

            if (instances.isEmpty()) {
                return true;
            }

            try {
                Thread.sleep(TimeUnit.SECONDS.toMillis(1));
            } catch (InterruptedException e) {
            }
            counter++;
        }
        return false;
    }

    /**
     * Returns true with an empty holder when the scenario needs no environment locking. It returns
     * false after reporting an error when the locking job cannot be created.
     */
    private boolean createServerLockingJob(final Scenario scenario, final Holder<ILaunch> launchHolder) {
        final boolean lockingRequired = scenario.isEnvironmentLockingRequired();
        if (lockingRequired) {
            try {
                final String lockReason = MessageFormat.format(GHMessages.SuiteJob_runningScenarioAsPartOfTestSuite, scenario.getName(), suiteName);
                final ILaunch scenarioLaunch = RemoteStubFactory.createServerLockingJob(projectProvider.get(), environmentID, lockReason, scenario.getID(), getData().getApplicationItem(), taskCreator, getData().getConsole(), securityToken);
                launchHolder.set(scenarioLaunch);
            } catch (final Throwable t) {
                writeError(MessageFormat.format(GHMessages.SuiteJob_failedToStartScenario, t.getLocalizedMessage()), t);
                return false;
            }
        }
        return true;
    }

    @Override
    public long getCompletedCount() {
        // Example: with 10 target items and 10 counted while runningTests is still true, progress
        // reads 99 of 100, so it only shows complete once doExecute clears the flag.
        if (runningTests.get() && executionCount == targetExecutionCount) return 99L;
        return super.getCompletedCount();
    }

    @Override
    public long getTargetCompletedCount() {
        if (runningTests.get() && executionCount == targetExecutionCount) return 100L;
        return super.getTargetCompletedCount();
    }

    /**
     * Takes local stubs off the runtime server and terminates the stub and locking managers under
     * the monitor. It then waits for them, and for any environment task manager, outside the lock.
     * Finally it syncs routing for local stubs or waits ten seconds for old routing to clear.
     */
    private void stopStubs(final Part part) {
        boolean anyRemote = false;
        boolean anyLocal = false;
        synchronized (this) {
            if (stubJobsMgr != null) {
                if (runtimeClient != null) {
                    stubJobsMgr.getJobs().stream()
                        .filter(j -> !(j instanceof RemoteStubLaunch))
                        .forEach(j -> runtimeClient.removeStubData(
                                    j.getData().getApplicationItem().getID(),
                                    EnvironmentUtils.getReadableName(j.getData().getTestTask().getContext().getEnvironment()),
                                    ServerExecutionHelper.getInstance().getPrimaryJobId()));
                }

                for (final ILaunch job : stubJobsMgr.getJobs()) {
                    if (job instanceof RemoteStubLaunch) {
                        anyRemote = true;
                    } else {
                        anyLocal = true;
                    }
                }
                stubJobsMgr.terminate();
            }
            if (lockingJobs != null) {
                lockingJobs.terminate();
            }
        }

        if (stubJobsMgr != null) {
            stubJobsMgr.awaitTermination();
            stubJobsMgr = null;
        }
        if (lockingJobs != null) {
            lockingJobs.awaitTermination();
            lockingJobs = null;
        }
        if (environmentTaskMgr != null) {
            environmentTaskMgr.awaitTermination();
            environmentTaskMgr = null;
        }

        if (anyLocal && runtimeClient != null) {
            updateServerAndWaitForSync();
        }

        //Give the old routing configuration time to be cleared.
        if (anyRemote || (anyLocal && runtimeClient == null)) {
            writeInfastructureInfo(GHMessages.SuiteJob_waitingForOldRoutingConfiguration);

            long startTime = System.currentTimeMillis();
            long endTime = startTime + TimeUnit.SECONDS.toMillis(10);
            while (System.currentTimeMillis() < endTime && !terminated) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * References that are not environment tasks produce a warning and are skipped. Tasks with no
     * actions for the context's phase, prepare or clean-up, create no job. The set avoids running
     * the same job twice.
     */
    private boolean executeEnvironmentTasks(final Collection<ResourceReference> taskRefs, final ScenarioContext scenarioContext, final EnvironmentTaskCompileContext ctx, final JobExecutionManager jobManager, final boolean waitForCompletion) {
        final IApplicationModel model = getProject().getApplicationModel();

        final Set<ILaunch> jobs = new HashSet<>();

        for (final ResourceReference ref : taskRefs) {
            final IApplicationItem item = model.getItem(ref.getResourceID());

            if (isEnvironmentTask(item)) {
                final EnvironmentTaskDefinition environmentTask = (EnvironmentTaskDefinition) ctx.getReferencedResource(ref.getResourceID());
                if (environmentTask.hasActionsForPhase(ctx.getPhase())) {
                    jobs.add(createEnvironmentTaskJob(environmentTask, scenarioContext, ctx));
                }
            } else {
                writeWarning(MessageFormat.format(GHMessages.SuiteJob_environmentTask, ref.getLastKnownResourceName()));
            }
        }
        return executeEnvironmentTask(jobs, ctx, jobManager, waitForCompletion);
    }

    /**
     * Treats only items of type env_task_resource as environment tasks; null and any other type
     * return false.
     */
    private static boolean isEnvironmentTask(final IApplicationItem item) {
        if (item == null) {
            return false;
        }
        if ("env_task_resource".equals(item.getType())) {
            return true;
        }
        return false;
    }

    /**
     * An empty job set counts as success. When waiting, any job that failed or was cancelled gives
     * false. Compile errors on the context give false whether or not the method waited. Without
     * waiting, job states are not checked.
     */
    private boolean executeEnvironmentTask(final Set<ILaunch> jobs, final CompileContext ctx, final JobExecutionManager jobManager, final boolean waitForCompletion) {
        if (jobs == null || jobs.isEmpty()) {
            return true;
        }
        jobManager.execute(jobs);
        if (waitForCompletion) {
            destroyEnvironmentTaskManager(jobManager);
            for (final ILaunch job : jobs) {
                if (job.getState() == JobState.FAILED || job.getState() == JobState.CANCELLED) {
                    return false;
                }
            }
        }
        if (ctx.getCompileErrors().size() != 0) {
            for (final Problem p : ctx.getCompileErrors()) {
                writeError(p.getReport());
            }
            return false;
        }
        return true;
    }

    /**
     * Waits for every job on the manager and then clears environmentTaskMgr, even if it now refers
     * to a newer manager.
     */
    private void destroyEnvironmentTaskManager(final JobExecutionManager jobManager) {
        jobManager.awaitTermination();
        synchronized (this) {
            environmentTaskMgr = null;
        }
    }

    /**
     * Each call replaces the previous reference, so doTerminate only reaches the most recently
     * created environment task manager.
     */
    private JobExecutionManager createEnvironmentTaskManager() {
        final JobExecutionManager jobManager = JobExecutionManager.create(workspace.getJobExecutor());
        synchronized (this) {
            environmentTaskMgr = jobManager;
        }
        return jobManager;
    }

    /**
     * A prepare job creates the task's context and stores it on the scenario context under the
     * task ID. A clean-up job reuses the stored one, so both phases share a context. The job is
     * parented to the scenario execution ID and added to the job model.
     */
    private ILaunch createEnvironmentTaskJob(final EnvironmentTaskDefinition envTask, final ScenarioContext scenarioContext, final EnvironmentTaskCompileContext cxt) {
        final TestLogger logger = TestTask.newTracer();
        logger.setConsoleLevel(envTask.getLoggingConfiguration().getLoggingLevel());
        cxt.setLogger(logger);
        cxt.setSecurityToken(securityToken);
        final EnvironmentTaskContext envTaskContext;
        if (cxt.getPhase() == EnvironmentTaskPhase.PREPARE) {
            envTaskContext = new EnvironmentTaskContext(scenarioContext, cxt);
            scenarioContext.setEnvironmentTaskContext(envTask.getID(), envTaskContext);
        } else {
            envTaskContext = scenarioContext.getEnvironmentTaskContext(envTask.getID());
        }
        final ILaunch job = new EnvironmentTaskJob(taskCreator.createTaskJob(cxt, envTask, envTaskContext), cxt.getPhase());
        writeInfo(MessageFormat.format(GHMessages.SuiteJob_runningJob, job.getName()));
        TestTask testTask = job.getData().getTestTask();
        if (testTask != null) {
            testTask.setParentExecutionID(scenarioContext.getExecutionID());
            setStubProperties(job, cxt);
        }

        workspace.getJobModel().add(job);
        return job;
    }

    /**
     * Wraps the suite's fetcher so that each fetched resource is saved through a config that
     * resolves tags against a project tag store. The resource is then recreated for execution. The
     * environment is captured when the wrapper is built.
     */
    private EditableResourceFetcher createTagResolvingFetcher() {
        return new EditableResourceFetcher() {
            private final ProjectTagDataStore tds;

            {
                this.tds = new ProjectTagDataStore(getProject());
                tds.setEnvironment(environment);
            }

            @Override
            public EditableResource fetch(String itemId) {
                return resolve(fetcher.fetch(itemId));
            }

            @Override
            public EditableResource fetch(IApplicationItem applicationItem) {
                return resolve(fetcher.fetch(applicationItem));
            }

            private EditableResource resolve(EditableResource r) {
                if (r == null) {
                    return null;
                }

                Config config = new TagDataStoreConfig(tds);
                r.saveState(config);
                return r.create(getProject(), config, ResourceDeserialisationContext.createExecutionContext());
            }
        };

    }

    /**
     * Does nothing unless results are written. Every report provider job is parented to the
     * scenario execution ID, and the manager is kept on the context so that stopReportProviders
     * and doExecute's finally can end it.
     */
    private void startReportProviders(final ScenarioContext context) {
        if (!context.getResultsWriter().willWrite()) {
            return;
        }
        final Collection<ILaunch> reportJobs = ReportProviderFactory.getExecutableReportProviders(createTagResolvingFetcher(), environment, getData().getConsole());

        for(final ILaunch reportJob : reportJobs){
            reportJob.getData().getTestTask().setParentExecutionID(context.getExecutionID());
        }

        if (reportJobs.size() > 0) {
            writeInfo(MessageFormat.format(GHMessages.SuiteJob_startingReportProviders, Integer.valueOf(reportJobs.size())));
            synchronized (this) {
                final JobExecutionManager manager = JobExecutionManager.create(workspace.getJobExecutor(), reportJobs);
                manager.execute();
                manager.awaitReadyOrComplete();
                context.setExecutionManager(manager);

                writeInfo(GHMessages.SuiteJob_reportProvidersStarted);
            }
        }
    }

    /**
     * A context without a report manager, or a null context, is ignored.
     */
    private void stopReportProviders(final ScenarioContext context) {
        synchronized (this) {
            if (context != null) {
                final JobExecutionManager manager = context.getExecutionManager();
                if (manager != null) {
                    manager.terminate();
                    manager.awaitTermination();
                }
            }
        }
    }

    /**
     * For a test definition, the suite variables and the scenario name are written into the test's
     * own tag store before the job is built.
     */
    private ILaunch createJob(final EditableResource testResource, final ScenarioContext context, final TestLogger logger, final DataDriveModel model, final String scenarioName) {
        final CompileContext cxt = createCompileContext(testResource.getID(), model, context);
        if (testResource instanceof TestDefinition) {
            final ProjectTagDataStore store = ((TestDefinition) testResource).getTagDataStore();
            this.setSuiteTagsOn(store);
            SystemVariable var = getSystemVar("SUITE/SCENARIO/NAME", "ScenarioNameVariable", store);
            if (var instanceof ScenarioNameVariable) {
                ((ScenarioNameVariable) var).setScenarioName(scenarioName);
            }
        }
        return createJob(testResource, context, logger, cxt);
    }

    /**
     * A null job means compilation failed: the problems are printed, the item is counted as done
     * and the suite fails. A created job is parented to the scenario execution ID and added to the
     * job model.
     */
    private ILaunch createJob(final EditableResource testResource, final ScenarioContext context, final TestLogger logger, final CompileContext cxt) {
        cxt.setLogger(logger);
        cxt.setSecurityToken(securityToken);

        ILaunch job;
        if ("datbase_stub_resource".equals(testResource.getType())) {
           job = new DatabaseStubLaunch(cxt, (DatabaseStubResource)testResource, getProject().getProjectDefinition().getSecurityToken());
        } else {
            job = taskCreator.createTaskJob(cxt, testResource, context);
            if ("test_resource".equals(testResource.getType())) {
                job.setIconURL(INDENTED_TEST_ICON);
            }
        }

        if (job != null) {
            final Console console =
                    job.getData().getConsole() instanceof RQMParallelTestConsole ?
                    		job.getData().getConsole() : getData().getConsole();
            writeInfo(console, MessageFormat.format(GHMessages.SuiteJob_runningJob, job.getName()));
            final TestTask testTask = job.getData().getTestTask();

            if(testTask != null){
                testTask.setParentExecutionID(context.getExecutionID());
                setStubProperties(job, cxt);
            }

            workspace.getJobModel().add(job);
        } else {
            displayCompilationProblems(cxt);
            setCounts(++executionCount, targetExecutionCount);
            setState(JobState.FAILED);
        }
        return job;
    }

    /**
     * Adapts a v2 stub's model and its virtual stub definitions into a test suite and runs it as a
     * nested SuiteJob. It uses a wrapped task creator, no filter and no expiry, and the nested job
     * ignores environment tasks.
     */
    private ILaunch createV2Stub(final StubEditorV2ModelProvider stubResource, final String stubName,
    		final Map<String, SleepActionProperties> responseConfigs, final DataDriveModel dataDriveModel) {

    	final List<com.talnoro.ghTester.gui.StubDefinition> defs = stubResource.createVirtualStubDefinitions();
        final VAppToTestSuiteAdaptor ts = new VAppToTestSuiteAdaptor(getProject(), stubResource.getModel(), defs, responseConfigs,
        		stubName, new ArrayList<>(0));
        ts.setDataDriveModel(dataDriveModel);
        final SuiteJob tsj = new SuiteJob(compileContextFactory, projectProvider, containerServices, ts, fetcher, environments,
                environmentID, environment, VirtualAppExecutor.createTaskCreator(taskCreator, getProject(), defs), null,
                overwriteExpectedMessages, label, null, securityToken, workspace);
        tsj.setIgnoreEnvironmentTasks(true);
        return tsj;
    }


    /**
     * Copies the stub response-time and operation properties from the compile context into the
     * task's variables. The user tag store is updated even when there is no compile context.
     */
    static private void setStubProperties(final ILaunch job, final CompileContext cxt) {
        if (cxt != null) {
            final Object respTimes = cxt.getProperty("__stubResponseTimeProperty");
            job.getData().getTestTask().getContext().setVariableValue("__stubResponseTimeProperty", respTimes);
            final Object operation = cxt.getProperty("__stubOperation");
            job.getData().getTestTask().getContext().setVariableValue("__stubOperation", operation);
        }
        InputProperties.updateUserTagDataStore(job.getData().getTestTask().getContext().getTagDataStore());
    }

    /**
     * Each problem is written as its source followed by its report.
     */
    private void displayCompilationProblems(final CompileContext cxt) {
        for (final Problem error : cxt.getCompileErrors()) {
            writeError(new StringBuilder(error.getSource().toString())
                .append(": ")
                .append(error.getReport()).toString());
        }
    }

    private void executeJob(final ILaunch job) {
        executeJobs(Collections.singletonList(job));
    }

    /**
     * Jobs are started under the monitor unless the suite is already terminated. The wait happens
     * outside the lock. executionCount grows by the list size whether or not the jobs ran.
     */
    private void executeJobs(final List<ILaunch> jobs) {
        synchronized(this) {
            if (!terminated) {
                runningTests.set(true);
                jobsMgr = JobExecutionManager.create(workspace.getJobExecutor(), jobs);
                jobsMgr.execute();
            }
        }
        if (jobsMgr != null) {
            jobsMgr.awaitTermination();
        }
        synchronized(this) {
            jobsMgr = null;
        }
        executionCount+=jobs.size();
        setCounts(executionCount, targetExecutionCount);
        setState(getState());
    }

    /**
     * If the task creator can run parallel scenarios, the scenario ID is registered and a marker
     * line is written first. All enabled children are then built before any runs, and the whole
     * batch is started together. The finally block clears the scenario ID on the creator.
     */
    private void executeParallelScenario(final Iterator<ExecutionInfo> resources, final ScenarioContext context, final DataDriveModel dataDriveModel, String scenarioName, String scenarioId) {

        ParallelScenarioProvider scenarioProvider = null;
        try {
            if (taskCreator instanceof ParallelScenarioProvider) {
                scenarioProvider = (ParallelScenarioProvider) taskCreator;
                scenarioProvider.setCurrentParallelScenarioId(scenarioId);
                ParallelConsoleManager.getInstance().registerParallelScenarioInstance(scenarioId);
                writeInfo("***ParallelScenario***" + scenarioId);
            }

            final List<ILaunch> jobs = new ArrayList<>();

            while (!terminated && resources.hasNext()) {
                final TestSuiteWalker.ExecutionInfo info = resources.next();
                if (!info.getEnabled()) {
                	writeWarning(getWarningForDisabledResource(info));
                    continue;
                }
                final EditableResource resource = info.getResource();

                if (resource != null) {

                    if (resource instanceof TestDefinition) {
                        ((TestDefinition) resource).getTestProperties().setMessageClearance(suite.getLoggingConfiguration().isClearance());
                    }

                    final ILaunch job = createJob(resource, context, TestTask.newTracer(), dataDriveModel, scenarioName);
                    if (job != null) {
                        job.addJobStatusListener(this);
                        jobs.add(job);
                    }
                } else {
                    setState(JobState.FAILED);
                    setCounts(++executionCount, targetExecutionCount);
                    writeError(MessageFormat.format(GHMessages.SuiteJob_failedToOpen, info.getResourcePath()));
                }
            }


            if (!terminated) {
                executeJobs(jobs);
            }
        } finally {
            if (scenarioProvider != null) {
                scenarioProvider.setCurrentParallelScenarioId(null);
            }
        }
    }


    /**
     * Runs children one at a time. Stubs start just before the first test, are stopped before a
     * child suite, and are stopped in the finally block. The loop stops after a child when the
     * suite is terminated or a fail listener has cleared the scenario's continue flag.
     */
    private void executeSerialScenario(final Part part, final ExecutionPacer pacer, final ScenarioContext context, final DataDriveModel dataDriveModel) {
        final Scenario scenario = part.getScenario();
        boolean stubsRunning = false;
        try {
            for (final ExecutionInfo info : part.getChildren()) {
                if (!info.getEnabled()) {
                	writeWarning(getWarningForDisabledResource(info));
                    continue;
                }
                final EditableResource resource = info.getResource();
                if (resource instanceof TestDefinition) {
                    if (!stubsRunning) {
                        // If the stubs cannot start, the rest of the scenario is abandoned; the
                        // finally block has nothing to stop.
                        if (!startAndStopStubs(scenario, context)) {
                            writeError(GHMessages.SuiteJob_stubsNotStart);
                            return;
                        }
                        stubsRunning = true;
                    }

                    // The pacer is told a test is starting, so it can delay or stretch between
                    // tests. Message clearance and the results logging level come from the suite's
                    // logging settings.
                    pacer.executionStarting();
                    ((TestDefinition) resource).getTestProperties().setMessageClearance(suite.getLoggingConfiguration().isClearance());
                    suiteContext.getResultsWriter().setResultLoggingLevel(suite.getLoggingConfiguration().getResultsLoggingLevel());
                    final ILaunch job = createJob(resource, context, TestTask.newTracer(), dataDriveModel, part.getScenario().getName());
                    if (job != null) {
                        job.addJobStatusListener(this);
                        addFailListener(job, scenario, info);
                        executeJob(job);
                    }
                } else if (resource instanceof TestSuiteResource) {
                    if (stubsRunning) {
                        stopStubs(part);
                        stubsRunning = false;
                    }
                    executeChildSuite(context, scenario, info);
                } else if (resource instanceof PerformanceTestResource) {
                    executeChildPerfTest(pacer, (PerformanceTestResource) resource, context, scenario, info);
                } else {
                    setState(JobState.FAILED);
                    setCounts(++executionCount, targetExecutionCount);
                    writeError(MessageFormat.format(GHMessages.SuiteJob_failedToOpen, info.getResourcePath()));
                }

                if (terminated || !scenario.isContinue()) {
                    break;
                }
            }
        } finally {
            if (stubsRunning) {
                stopStubs(part);
            }
        }
    }

    /**
     * Skipped with a warning when the product has no performance tests. Compile problems or a
     * creation exception count the item as done and fail the suite. Otherwise it runs under
     * pacing, publishes its results on completion and waits for it.
     */
    private void executeChildPerfTest(final ExecutionPacer pacer, final PerformanceTestResource resource, final ScenarioContext context, final Scenario scenario, final ExecutionInfo info) {
        if (!Product.getProduct().hasPerformanceTests()) {
            getData().getConsole().writeln(ConsoleEventFactory.warn(GHMessages.SuiteJob_ignoringPerformanceTest));
            return;
        }
        final IApplicationItem item = projectProvider.get().getApplicationModel().getItem(resource.getID());
        try {

            final PerformanceTestExecutor job = new PerformanceTestExecutor(workspace.getJobExecutor(),
                    projectProvider, containerServices,
                    new Factory<Console>() {
                        @Override
                        public Console newInstance() {
                            return new TestConsole();
                        }
                    }, item, context.getEnvironment().getId(), SecurityContexts.of(securityToken));
            ProblemsModel pm = job.getCompileProblems();
            if (pm.getCount() != 0) {
                for (Problem error : pm.getAllProblems()) {
                    writeError(new StringBuilder(error.getSource().toString()).append(": ").append(error.getReport()).toString());
                }

                setCounts(++executionCount, targetExecutionCount);
                setState(JobState.FAILED);
                return;
            }
            writeInfo(MessageFormat.format(GHMessages.SuiteJob_runningJob, job.getName()));
            pacer.executionStarting();
            job.addJobStatusListener(this);
            addFailListener(job, scenario, info);
            job.addJobStatusListener(new JobStatusListener() {
                @Override
                public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
                    if (currentPhase == JobPhase.COMPLETED) {
                        final ResultPublisherRunner runner = new ResultPublisherRunner();
                        runner.publishResults(getProject(), resource, job, currentState, workspace.isWorkbench(), null);
                    }
                }
            });
            workspace.getJobModel().add(job);
            executeJob(job);
        } catch (Exception e) {
            writeError(MessageFormat.format(GHMessages.SuiteJob_failedToCreate, info.getResourcePath(), e.getMessage()));
            setCounts(++executionCount, targetExecutionCount);
            setState(JobState.FAILED);
        }
    }

    /**
     * Assumes the node holds a ResourceReference and picks the skip message from the kind of
     * resource loaded, with a generic message for anything else.
     */
    private static String getWarningForDisabledResource(ExecutionInfo info) {
    	final String resourceReferenceName = ((ResourceReference) info.getNode().getUserObject()).getLastKnownResourceName();
    	String msg = null;
    	if (info.getResource() instanceof TestDefinition) {
    		msg = MessageFormat.format(GHMessages.SuiteJob_SkippedTest, resourceReferenceName);
    	}else if (info.getResource() instanceof TestSuiteResource) {
    		msg = MessageFormat.format(GHMessages.SuiteJob_SkippedSuite, resourceReferenceName);
    	}else if (info.getResource() instanceof PerformanceTestResource) {
    		msg = MessageFormat.format(GHMessages.SuiteJob_SkippedPerformanceTest, resourceReferenceName);
    	}else {
    		msg = MessageFormat.format(GHMessages.SuiteJob_SkippedResource, resourceReferenceName);
    	}
		return msg;
	}

    /**
     * Added only for items that do not continue on failure. A failure clears the scenario's
     * continue flag, which ends the serial loop and makes honourContinueOnFail skip to the
     * scenario's tail.
     */
    private static void addFailListener(ILaunch job, final Scenario scenario, final ExecutionInfo info) {
        if (!info.getContinueOnFail()) {
            job.addJobStatusListener(new JobStatusListener() {
                @Override
                public void jobStateChanged(ILaunch job, JobPhase currentPhase, JobState previousState,
                        JobState currentState) {
                    if (currentState == JobState.FAILED) {
                        scenario.setContinue(false);
                    }
                }
            });
        }
    }

    /**
     * The child suite is filtered by this suite's filter narrowed to its node, nested under the
     * scenario context and given no overwrite, label or expiry. It is counted as one executed item
     * once submitted, and its results are published when it completes.
     */
    private void executeChildSuite(final ScenarioContext context, final Scenario scenario, final ExecutionInfo info) {
        final TestSuiteResource suite = (TestSuiteResource) info.getResource();
        final SuiteExecutionFilter childTestSuiteFilter = new SuiteExecutionFilter(this.filter, info.getNode());
        final SuiteJob tsj = new SuiteJob(compileContextFactory, context, this.projectProvider, containerServices, suite, fetcher, environments, environmentID, environment, taskCreator, childTestSuiteFilter, false, null, null, securityToken, workspace);
        tsj.setForceSlowFail(forceSlowFail);

        tsj.addJobStatusListener(new JobStatusListener() {
            @Override
            public void jobPhaseChanged(final ILaunch job, final JobState currentState, final JobPhase previousPhase, final JobPhase currentPhase) {
                if (currentPhase == JobPhase.COMPLETED) {
                    final ResultPublisherRunner runner = new ResultPublisherRunner();
                    runner.publishResults(projectProvider.get(), suite, job, currentState, workspace.isWorkbench(), null);
                }
            }
        });
        tsj.addJobStatusListener(this);

        try {
            addFailListener(tsj, scenario, info);
            workspace.getJobModel().add(tsj);
            workspace.getJobExecutor().execute(tsj);
            setCounts(++executionCount, targetExecutionCount);
            setState(getState());
        } catch (final GHException ex) {
            writeError(MessageFormat.format(GHMessages.SuiteJob_failedToExecute, ex.getMessage()));
        }
    }

    /**
     * Used for environment task contexts, where no resource ID or data-drive model applies.
     */
    private CompileContext createCompileContext(final ScenarioContext context) {
        return createCompileContext(null, null, context);
    }

    /**
     * Each context gets a project-backed fetcher, the scenario as parent and the current
     * environment. Data-drive bindings are looked up by the resource's reference and set only when
     * they yield at least one mapping.
     */
    private CompileContext createCompileContext(final String resourceID, final DataDriveModel model, final ScenarioContext context) {
        final CompileContext ret = compileContextFactory.createCompileContext();

        ret.setResourceFetcher(new ProjectEditableResourceFetcher(getProject().getApplicationModel()));
        ret.setParentExecutionContext(context);
        ret.setEnvironment(environmentID, environment);
        ret.setSecurityToken(securityToken);
        if (inputProperties != null) {
            ret.setProperty("com.greenhat.input.tags", inputProperties);
        }

        if (model != null) {
        	final Map<ResourceReference, TagBindings> allBindings = model.getAllBindings();
        	final TagBindings tagBindings = allBindings.get(ResourceReference.create(resourceID));
        	if(tagBindings != null) {
        		final Map<String, String> inputMappings = new HashMap<String, String>();
        		tagBindings.populateMap(inputMappings);
        		if (!inputMappings.isEmpty()) {
        			ret.setInboundBindings(inputMappings);
        		}
        	}
        }
        return ret;
    }

    /**
     * Must be set before execution, since fetchContext reads it when each scenario context is
     * created.
     */
    public void setForceSlowFail(final Boolean slowFail) {
        this.forceSlowFail = slowFail;
    }

    @Override
    public void onProbeMessage(final String origin, final String message, final int messageLevel) {
        getData().getConsole().writeln(ProbeConsoleMessageFactory.create(origin, message, messageLevel));
    }

    @Override
    public void onProbeExiting(final String p_origin, final int p_processId) {
        // Nothing to do when a probe exits.
    }

    private void writeInfo(Console console, String message){
        console.writeln(ConsoleEventFactory.info(message));
    }

    private void writeInfo(String message) {
    	writeInfo(getData().getConsole(), message);
    }

    /**
     * Writes the message as an infrastructure event in the information category, separate from
     * ordinary info output.
     */
    private void writeInfastructureInfo(String message) {
        getData().getConsole().writeln(ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, ConsoleCategory.INFORMATION, message));
    }

    private void writeWarning(String warning) {
        getData().getConsole().writeln(ConsoleEventFactory.warn(warning));
    }

    private void writeError(String message, Throwable t) {
        getData().getConsole().writeln(ConsoleEventFactory.error(message, t));
    }

    private void writeError(String message) {
        getData().getConsole().writeln(ConsoleEventFactory.error(message));
    }

    private void writeError(Throwable t) {
        getData().getConsole().writeln(ConsoleEventFactory.error(t));
    }

    /**
     * Tells the server of a new version of the runtime execution configuration and wait for it to receive the update.
     */
    private void updateServerAndWaitForSync() {
        // Does nothing without a runtime client. Otherwise it takes a new version, registers the
        // listener before notifying the server so an early reply is not missed, and blocks without
        // a timeout until the server reports that version or a later one. An interrupt ends the
        // wait. For example, waiting for version 7, a notice of 8 also releases the wait, with a
        // warning.
        if (runtimeClient == null) {
            return;
        }

        long version = serverExecutionStubsVersion.incrementAndGet();

        CountDownLatch latch = new CountDownLatch(1);

        RuntimeClient.VersionRoutingListener listener = v -> {
            if (v >= version) {
                if (v != version) {
                    LOGGER.log(Level.WARNING, new StringBuilder()
                            .append("Wait for runtime config version: ")
                            .append(version)
                            .append(" received notification for newer version: ")
                            .append(v)
                            .toString());
                }
                latch.countDown();
            }
        };

        runtimeClient.addVersionRoutingListener(listener);


        boolean interrupted = false;
        try {
            runtimeClient.notifyServer(version);

            LOGGER.log(Level.FINEST, new StringBuilder()
                    .append("Waiting for runtime config version: ")
                    .append(version)
                    .toString());
            writeInfo(GHMessages.SuiteJob_waitingForRouting);

            latch.await();

        } catch (InterruptedException e) {
            interrupted = true;
            LOGGER.log(Level.FINEST, new StringBuilder()
                    .append("Interrupted waiting on application of runtime config version ")
                    .append(version)
                    .toString());

        } finally {
            runtimeClient.removeVersionRoutingListener(listener);
        }

        LOGGER.log(Level.FINEST, new StringBuilder()
            .append("Waiting complete for runtime config version: ")
            .append(version)
            .toString());

        if (interrupted) {
            writeInfo(GHMessages.SuiteJob_interruptedWaitingForRouting);
        } else {
            writeInfo(GHMessages.SuiteJob_waitingForRoutingComplete);
        }
    }

    /**
     * Mutable box that lets createServerLockingJob hand a launch back alongside its boolean
     * result.
     */
    private static class Holder<T> {
        private T item;

        public T get() {
            return item;
        }

        public void set(T item) {
            this.item = item;
        }
    }
}

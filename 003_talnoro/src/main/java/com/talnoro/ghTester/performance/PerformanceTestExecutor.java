/*
 * Runs a distributed performance test as a job and records its results. The constructor resolves
 * the test resource and builds the remote-stub controller. It also reads any external load-profile
 * data set and creates one agent provider and test series per distributed test, split into
 * multi-phase and single-phase arrays. doExecute checks preconditions and starts the stubs, then
 * obtains transport licences, gets an execution key, starts probes and initialises agents in
 * parallel. It then runs the single-phase series in their own thread and the multi-phase series
 * between probe warm-up and cool-down waits, tears everything down and summarises the results into
 * the project database. Termination comes from probe callbacks, the single-phase observer or
 * doTerminate; it sets m_hasBeenTerminated and interrupts threads, and doExecute checks that flag
 * under this object's monitor before each start step.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportLicencing;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.datasource.DataSourceDefinition;
import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.datasource.TestDataSetOptions;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.HierarchicalEnvironment;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ExecuteResourceDefinition;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.PerformanceTestResource;
import com.talnoro.ghTester.gui.ResourceCompilationProblem;
import com.talnoro.ghTester.gui.ResourceCompilationProblemSource;
import com.talnoro.ghTester.gui.ResourceProblemSource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.RunUtils;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestResourceProblemSource;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.agent.AgentUtils;
import com.talnoro.ghTester.performance.model.BackgroundDistributedTestModel;
import com.talnoro.ghTester.performance.model.DistributedTestModel;
import com.talnoro.ghTester.performance.model.PerformanceTestModel;
import com.talnoro.ghTester.project.ProjectDBConnectionFactory;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.JobData;
import com.talnoro.ghTester.runtime.jobs.AbstractJob;
import com.talnoro.ghTester.runtime.jobs.ExecutionIdExposer;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobExecutor;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.TerminationTrigger;
import com.talnoro.ghTester.runtime.probes.ProbeExecutor;
import com.talnoro.ghTester.runtime.rtcp.RemoteStubFactory;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.lang.Factory;
import com.talnoro.lang.Provider;
import com.talnoro.management.Manager;
import com.talnoro.problems.OverriddenSourceProblem;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.utils.throwable.GHException;

import java.net.MalformedURLException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.NullProgressMonitor;

public class PerformanceTestExecutor extends AbstractJob implements ProbeControllerEventListener, ExecutionIdExposer {

	/**
	 * Selects the FIXED branch of X_createAgentProviderFactory; the two dynamic branches are only
	 * reached if this constant is changed.
	 */
	private static final AgentProviderType AGENT_PROVIDER_TYPE = AgentProviderType.FIXED;

	/**
	 * Milliseconds computed in the constructor from the model's tag values; they stay 0 when the
	 * configured count is 0 or less, which makes the matching wait method skip waiting.
	 */
	private long m_probeWarmUpTime = 0;
	private long m_probeCoolDownTime = 0;

	private final String m_ptResourceID;

	private final PerformanceTestResource m_ptr;
	/**
	 * Built once in the constructor in distributed-test model order; X_checkLoadLicence relies on
	 * that order to pair each multi-phase model entry with its series.
	 */
	private final DistributedTestSeries[] m_multiPhaseSeries;
	private final DistributedTestSeries[] m_singlePhaseSeries;
	/**
	 * Every provider created for either series, in creation order; X_initialiseSlaveAPIs
	 * initialises each one and doExecute's outer finally disposes each one.
	 */
	private final List<AgentProvider> m_allSlaves = new ArrayList<AgentProvider>();
	/**
	 * Threads still running an agent initialisation; added and removed under this object's monitor
	 * so doTerminate can interrupt whichever are left.
	 */
	private final List<Thread> m_slaveInitialisingThreads = new ArrayList<Thread>();
	private boolean m_isRunning;
	private long m_testStartTimeStamp;
	private DistributedTestSeriesExecutor m_multiPhaseExecutor;
	private DistributedTestSeriesExecutor m_singlePhaseExecutor;
	private final JobData m_data;
	private Thread m_executingThread;
	/**
	 * Set by doTerminate and read both inside and outside synchronized blocks, so it is volatile.
	 */
	private volatile boolean m_hasBeenTerminated = false;
	/**
	 * Set by the probe callbacks; it makes the final console message report an error even when the
	 * job state is not FAILED.
	 */
	private boolean m_probeError = false;
	/**
	 * Set in doExecute's cleanup before probes are stopped, so onProbeExiting does not treat those
	 * exits as failures.
	 */
	private boolean m_stoppingProbesCorrectly = false;

	/**
	 * Licence ids obtained in X_findPublishingTransports; doExecute releases and removes each one
	 * in its outer finally.
	 */
	private final List<Integer> m_licenses = new ArrayList<Integer>();
	/**
	 * Set once multi-phase execution returns; after that, completion of the single-phase series no
	 * longer terminates the job.
	 */
	private boolean m_loadGenerationComplete = false;
	private final String m_environmentID; // the environment for tag replacements

	private final Console m_console;
	private final HierarchicalEnvironment m_testerEnvironment; // gets tag replacements
	private final Provider<Project> m_project;
	private final ContainerServices m_httpServices;
	/**
	 * Future for the performance execution key; it stays null until doExecute asks the results
	 * writer, so getExecutionId returns null before then.
	 */
	private Future<Object> m_fptFK;
	/**
	 * Created by a field initialiser before the constructor body runs; the anonymous factories
	 * only read m_project inside their create methods, which run after the constructor has set it.
	 */
	private final AgentProviderFactory m_agentProviderFactory = X_createAgentProviderFactory();
	private final RemoteStubFactory.RemoteStubController m_stubController;
	private final SecurityContext securityContext;
	private final TagDataStore store;


	/**
	 * Returns a factory that maps each distributed test to an AgentProvider. Every branch extends
	 * BaseAgentProviderFactory, so tests that name engine IDs always get a FixedAgentProvider. The
	 * branches differ only when no engines are named: FIXED fails, and the dynamic ones share one
	 * lazily built agent list.
	 */
	private AgentProviderFactory X_createAgentProviderFactory() {
		switch (AGENT_PROVIDER_TYPE) {
			case FIXED:
				return new BaseAgentProviderFactory() {
					@Override
					protected AgentProvider createWithNoSlavesSpecified(PerformanceTestModel ptm, DistributedTestModel dtm) throws GHException {
						// With the FIXED strategy, a distributed test that names no engines fails
						// series creation, so the constructor throws.
						throw new GHException(GHMessages.PerformanceTestExecutor_noAgents);
					}
				};

			case DYNAMIC_GH_SERVER:
				return new DynamicListAgentProviderStrategy() {
					@Override
					protected DynamicAgentProvider.AgentList createAgentList() throws GHException {
						try {
							// The list is built from the project on first use; a malformed URL
							// becomes a GHException, which DynamicListAgentProviderStrategy turns
							// into an ErrorAgentProvider.
							return GHServerAgentList.create(m_project.get());
						} catch (MalformedURLException ex) {
							throw new GHException(GHMessages.PerformanceTestExecutor_couldNotCreateDynamic, ex);
						}
					}
				};

			case DYNAMIC_FIXED:
				return new DynamicListAgentProviderStrategy() {
					@Override
					protected DynamicAgentProvider.AgentList createAgentList() {
						// A hard-coded list of eight engine endpoints used by the DYNAMIC_FIXED
						// strategy.
						return new FixedAgentList(
							"http://localhost:4476/Engine_1",
							"http://localhost:4476/Engine_2",
							"http://localhost:4476/Engine_3",
							"http://localhost:4476/Engine_4",
							"http://localhost:4476/Engine_5",
							"http://localhost:4476/Engine_6",
							"http://localhost:4476/Engine_7",
							"http://localhost:4476/Engine_8");
					}
				};

			default:
				// Only reachable if a constant is added to AgentProviderType without a matching
				// case.
				throw new IllegalStateException(MessageFormat.format(GHMessages.PerformanceTestExecutor_agentUnknown, AGENT_PROVIDER_TYPE.name()));
		}
	}

	/**
	 * Determines if remote stubs need to be executed and creates them.
	 *
	 * @param exec
	 *            The executor that will run the PerformanceTestExecutor.
	 * @param dm
	 *            The DependencyModel of the {@link PerformanceTestModel}.
	 * @param consoleFactory factory used to generate consoles.
	 * @return a {@link RemoteStubFactory.RemoteStubController} that can be used to control the state of the remote stubs.
	 * @throws GHException if non-remote stubs are present or the locking job cannot be created.
	 */
	private RemoteStubFactory.RemoteStubController X_createRtcpJobs(final JobExecutor exec, final DependencyModel dm, final Factory<Console> consoleFactory) throws GHException {
		// Any stub in the dependency model that is not remote aborts construction of the executor.
		if (RemoteStubFactory.hasNonRemoteStubs(dm)) {
			throw new GHException(GHMessages.PerformanceTestExecutor_onlyRemoteStubs);
		}

		final List<ILaunch> stubJobs = X_createStubs(dm, consoleFactory);
		ILaunch lockingJob = null;

		// A locking job is created only when there is at least one stub job and the dependency
		// model asks for environment locking; otherwise the controller receives a null locking
		// job.
		if (stubJobs.size() > 0){
			if ( dm.isLockEnvironment()){
				try{
					final IApplicationItem item = m_project.get().getApplicationModel().getItem(m_ptResourceID);
					final String lockReason = MessageFormat.format(GHMessages.PerformanceTestExecutor_lockReason, item.getName());
					lockingJob = RemoteStubFactory.createServerLockingJob(m_project.get(),m_environmentID, lockReason, m_data.getApplicationItem().getID(), m_data.getApplicationItem(), RemoteStubFactory.createJobDataCreator(consoleFactory),getData().getConsole(),securityContext.getSecurityToken());
				}catch (final Throwable t){
                    throw new GHException(GHMessages.PerformanceTestExecutor_failedToCreateLockingJob, t);
				}
			}
		}
		return RemoteStubFactory.createRemoteStubController(exec, lockingJob, stubJobs);
	}

	/**
	 * Constructor.
	 * @param exec
	 * @param project
	 * @param httpServices
	 * @param consoleFactory
	 * @param ptItem
	 * @param overridingEnvironmentID
	 */
	public PerformanceTestExecutor(final JobExecutor exec, final Provider<Project> project,
			final ContainerServices httpServices,
			final Factory<Console> consoleFactory, final IApplicationItem ptItem,
			final String overridingEnvironmentID, final SecurityContext securityContext)
	throws GHException {
		// Assignment order matters: m_project and m_environmentID must be set before the tester
		// environment is created, and that environment must exist before
		// createTagDataStoreWithEnvironment reads it.
		m_project = project;
		m_httpServices = httpServices;
		m_console = consoleFactory.newInstance();

		m_ptResourceID = ptItem.getID();
		m_data = new JobData(ptItem, JobData.createReferenceConsoleProvider(m_console));
		m_environmentID = overridingEnvironmentID;
		m_testerEnvironment = HierarchicalEnvironment.createFixed(project.get(), m_environmentID);

		// The store is needed before series creation and the probe-time parsing below, since both
		// resolve tag values through it.
		store = createTagDataStoreWithEnvironment();

		this.securityContext = securityContext;

		// The job starts out SUCCESSFUL; doExecute only moves it to FAILED on a precondition or
		// GHException failure.
		setState(JobState.SUCCESSFUL);
		setPhase(JobPhase.INITIALISING);

		m_ptr = X_createPerformanceTestResource();
		PerformanceTestModel ptModel = m_ptr.getModel();

		// Stub jobs are created before the series, so a model with non-remote stubs fails before
		// any agent provider is made.
		m_stubController = X_createRtcpJobs(exec, ptModel.getDependencyModel(), consoleFactory);
		// Null unless the load profile is externally defined; the same cursor feeds both series
		// arrays and is reset after each series built from it.
		final Cursor loadProfileDataSet = X_createExternallyDefinedTestDataSet(ptModel, m_environmentID);
		m_multiPhaseSeries = X_createDistributedTestSeries(ptModel, loadProfileDataSet, DistributedTestModel.PhaseMode.MULTI_PHASE);
		m_singlePhaseSeries = X_createDistributedTestSeries(ptModel, loadProfileDataSet, DistributedTestModel.PhaseMode.SINGLE_PHASE);

		// Closed once both series arrays have been built.
		if (loadProfileDataSet != null){
			loadProfileDataSet.close();
		}

		try{
			// A value of 0 or less leaves the warm-up at 0 ms; a positive value is converted with
			// the model's unit into milliseconds.
			final int warmUpTime = ptModel.getProbeWarmUpTime().getInt(store);
			if (warmUpTime > 0) {
				m_probeWarmUpTime = ptModel.getProbeWarmUpUnit().toMilliseconds(warmUpTime);
			}
			final int coolDownTime = ptModel.getProbeCoolDownTime().getInt(store);
			if (coolDownTime > 0) {
				m_probeCoolDownTime = ptModel.getProbeCoolDownUnit().toMilliseconds(coolDownTime);
			}
		} catch (final TagNotFoundException | NumberFormatException e){
			throw new GHException(e);
		}
	}

	/**
	 * Builds the project tag store used for every tag lookup in this job, bound to the tester
	 * environment when one exists.
	 */
	private ProjectTagDataStore createTagDataStoreWithEnvironment()
	{
		final ProjectTagDataStore newStore = new ProjectTagDataStore(m_project.get());

		if (m_testerEnvironment != null) {
			newStore.setEnvironment(m_testerEnvironment);
		}

		return newStore;
	}

	/**
	 * Answers if this executor is running or not.
	 *
	 * @return boolean
	 */
	public boolean isRunning() {
		return m_isRunning;
	}

	/**
	 * Update the progress.
	 *
	 * @param pctComplete
	 * @param state
	 */
	public void setProgress(final int pctComplete, final JobState state) {
		// The percentage is reported as a count out of 100, so 40 becomes 40 of 100.
		setCounts(pctComplete, 100);
		setState(state);
	}

	/**
	 * Answers the compilation problems, if any, that exist in the performance test resource under execution.
	 *
	 * @return ProblemsModel
	 */
	public ProblemsModel getCompileProblems() {

		// Checks each distributed test in model order. A missing test ID or an ID with no resource
		// adds one error. A TestDefinition adds its compile and timed-section problems. Any other
		// resource type adds nothing.
		final ProblemsModel pm = new ProblemsModel();
		for  (int i = 0; i < m_ptr.getModel().getDistributedTestCount(); ++i) {
			DistributedTestModel model = m_ptr.getModel().getDistributedTest(i);
			final String testID = model.getTestID();

			if (testID == null) {
				final ProblemSource ps =
					new ResourceCompilationProblemSource(m_ptr);
				final Problem p = new ResourceCompilationProblem(ps, MessageFormat.format(GHMessages.PerformanceTestExecutor_validTestSpecified1, model.getName()), Problem.ERROR);
				pm.addProblem(p);
			} else {
				final EditableResource er =
					m_project.get().getApplicationModel().getEditableResource(testID);

				if (er == null) {
					final ProblemSource ps =
						new ResourceCompilationProblemSource(m_ptr);
					final Problem p = new ResourceCompilationProblem(ps, MessageFormat.format(GHMessages.PerformanceTestExecutor_validTestSpecified2, model.getName()), Problem.ERROR);
					pm.addProblem(p);
				}
				else {
					if (er instanceof TestDefinition) {
						// The background flag comes from the model's runtime type and is passed
						// into the compile context.
						X_addTestCompileProblems(pm, (TestDefinition)er, model instanceof BackgroundDistributedTestModel);
					}
				}
			}
		}

		return pm;
	}

	/**
	 * Returns the time that the test was started at.
	 * For the best result this method should only be called once the performance
	 * test has completed.
	 *
	 * @return long
	 */
	public synchronized long getRecordedStartTime() {
		// Holds a time preset through setRecordedStartTime, otherwise 0 until doExecute fills it
		// with the current time.
		return m_testStartTimeStamp;
	}

	/**
	 * Set the start time of the performance test.
	 * @param recordedTimeStamp -the start time timestamp
	 */
	public synchronized void setRecordedStartTime(final long recordedTimeStamp) {
	    m_testStartTimeStamp = recordedTimeStamp;
	}

	/**
	 * Method X_createPerformanceTestResource.
	 *
	 * @return PerformanceTestResource
	 * @throws GHException
	 */
	private PerformanceTestResource X_createPerformanceTestResource()
	throws GHException {

		PerformanceTestResource ret = null;
		// A resource of the wrong type is logged and leaves ret null, so it fails the same way as
		// a missing resource.
		try {
			ret = (PerformanceTestResource)
				m_project.get().getApplicationModel().getEditableResource(m_ptResourceID);
		} catch (ClassCastException exception) {
			Logger.getLogger(PerformanceTestExecutor.class.getName()).log(Level.SEVERE,
					null, exception);
		}

		if (ret == null) {
			throw new GHException(MessageFormat.format(GHMessages.PerformanceTestExecutor_couldNotCreatePerf, m_ptResourceID));
		}

		return ret;
	}

	private List<ILaunch> X_createStubs(final DependencyModel dm, final Factory<Console> consoleFactory) {
		// RemoteStubFactory fills the supplied list with one launch per remote stub it creates.
		List<ILaunch> stubJobs = new ArrayList<ILaunch>();
		RemoteStubFactory.createRemoteStubs(stubJobs, m_project.get(), m_console, m_data.getApplicationItem(), dm, m_data.getApplicationItem().getID(), m_environmentID, RemoteStubFactory.createJobDataCreator(consoleFactory), securityContext.getSecurityToken());
		return stubJobs;
	}

	private DistributedTestSeries[] X_createDistributedTestSeries(
					final PerformanceTestModel ptModel, final Cursor loadProfileDataSet, final DistributedTestModel.PhaseMode phase)
					throws GHException {
		final List<DistributedTestSeries> series = new ArrayList<DistributedTestSeries>();
		// Keeps only the distributed tests whose phase mode matches, in model order. Each created
		// series may read the shared cursor, so the cursor is reset after each one so the next
		// series starts from the first row. A failed reset is only logged.
		for (int dtIndex = 0; dtIndex < ptModel.getDistributedTestCount(); ++dtIndex) {
			final DistributedTestModel.PhaseMode mode = ptModel.getDistributedTest(dtIndex).getPhaseMode();
			if (mode == phase){
				final DistributedTestSeries dts = X_createDistributedTestSeries(ptModel, loadProfileDataSet, dtIndex);
				series.add(dts);
				if (loadProfileDataSet != null) {
					try {
						loadProfileDataSet.reset();
					} catch (final Exception e) {
						Logger.getLogger(PerformanceTestExecutor.class.getName()).log(Level.SEVERE, null, e);
					}
				}
			}
		}

		return series.toArray(new DistributedTestSeries[series.size()]);
	}

	private Cursor X_createExternallyDefinedTestDataSet(final PerformanceTestModel ptModel, final String environmentID) throws GHException {
		Cursor ret = null;

		// Only an externally defined load profile opens a data set; any other profile type returns
		// null.
		if (ptModel.getLoadProfileType() == PerformanceTestModel.LoadProfileType.EXTERNALLY_DEFINED) {
			String exceptionMessage = null;
			Exception e = null;
			final ResourceReference tdsReference = ptModel.getTestDataSetReference();
			try {
				final DataSourceDefinition tdsr =
					(DataSourceDefinition) m_project.get().getApplicationModel().getEditableResource(tdsReference.getResourceID());

				// The cursor is created with a fresh project tag store bound to the tester
				// environment, together with the job's environment ID.
				ret = tdsr.createCursor(
					TestDataSetOptions.createFromEnvironment(
						X_setTagDataStoreEnvironment(new ProjectTagDataStore(m_project.get())),
						environmentID), new NullProgressMonitor());
			} catch (final ClassCastException ex) {
				// A resource of another type, a parse failure and a null reference or missing
				// resource each map to their own message; other exceptions propagate unchanged.
				exceptionMessage = GHMessages.PerformanceTestExecutor_isNotTestDataSet;
				e = ex;
			} catch (final DataSourceException ex) {
				exceptionMessage = GHMessages.PerformanceTestExecutor_couldNotBeParsed;
				e = ex;
			} catch (final NullPointerException ex) {
				exceptionMessage = GHMessages.PerformanceTestExecutor_couldNotBeFound;
				e = ex;
			} finally {
				// Throwing from finally turns any of the caught failures into a GHException whose
				// message starts with the data set's last known path, or a fixed label when there
				// is no reference.
				if (exceptionMessage != null && e != null) {
					String tdsDisplayPath = "Test Data Set"; //$NON-NLS-1$
					if (tdsReference != null){
						tdsDisplayPath = tdsReference.getLastKnownResourcePath();
					}
					throw new GHException(tdsDisplayPath + exceptionMessage,
							e);
				}
			}
		}

		return ret;
	}

	/**
	 * Creates the series for one distributed test and registers its agent provider.
	 *
	 * @param ptModel
	 * @param loadProfileDataSet
	 * @param dtIndex
	 * @return DistributedTestSeries
	 * @throws GHException
	 */
	private DistributedTestSeries X_createDistributedTestSeries(final PerformanceTestModel ptModel,
					final Cursor loadProfileDataSet, final int dtIndex) throws GHException {

		final DistributedTestModel dtModel = ptModel.getDistributedTest(dtIndex);

		// Each distributed test gets its own provider, recorded in m_allSlaves so it is
		// initialised and disposed with the rest.
		final AgentProvider ap = m_agentProviderFactory.create(ptModel, dtModel);
		m_allSlaves.add(ap);

		return dtModel.createSeries(ap, m_ptResourceID, dtModel.getName(), loadProfileDataSet, store);
	}

	/**
	 * Method X_info.
	 *
	 * @param msg
	 *            String
	 */
	private void X_info(final String msg) {
		m_console.writeln(ConsoleEventFactory.info(msg));
	}

	private void X_error(final Object msg) {
		m_console.writeln(ConsoleEventFactory.error(msg));
	}

	/**
	 * Returns the same store it was given, bound to the tester environment when there is one.
	 */
	private TagDataStore X_setTagDataStoreEnvironment(final ProjectTagDataStore tagDataStore) {
		if (m_testerEnvironment != null) {
			tagDataStore.setEnvironment(m_testerEnvironment);
		}
		return tagDataStore;
	}

	private void X_addTestCompileProblems(final ProblemsModel pm, final TestDefinition td, final boolean isBackgroundTest) {

		// Compiles the test with a results writer that discards output, purely to collect compile
		// errors in the context.
		final CompileContext cxt = new CompileContext(new NullResultsWriter(), false);
		cxt.setProperty("performanceTestIsBackground", isBackgroundTest); //$NON-NLS-1$
		cxt.setEnvironment(m_environmentID, m_testerEnvironment);
		RunUtils.createTestTaskFactory(td, cxt);

		final List<Problem> probs = cxt.getCompileErrors();
		if (probs != null) {
			for (final Problem p : probs) {
				// Each compile problem is re-wrapped so its source points at the test definition
				// as well as the original resource.
				final ProblemSource ps =
					new TestResourceProblemSource(
							(ResourceProblemSource) p.getSource(), td);
				pm.addProblem(new OverriddenSourceProblem(p, ps));
			}
		}

		// Transaction timings are not checked above, so parse them separately.
		final TestDefinitionTransactionParser parser = new TestDefinitionTransactionParser();
		parser.addTransactionParseErrorListener(new TestDefinitionTransactionParser.TransactionParseErrorListener() {

			public void parseError(final ActionDefinition def, final String msg) {
				final TestResourceProblemSource trps =
					new TestResourceProblemSource(
							new ResourceCompilationProblemSource(def), td);
				final Problem p = new TimedSectionParseProblem(trps, msg, Problem.ERROR);
				pm.addProblem(p);
			}

		});

		// The listener has already added a problem for each parse error, so the thrown exception
		// carries nothing more to record.
		try {
			parser.parse(td);
		}
		catch (final TestDefinitionTransactionParser.TransactionParseException e) {
			// already reported through the listener
		}
	}

	/**
	 * Method onProbeMessage.
	 *
	 * @param message
	 * @param severity
	 */
	public void onProbeMessage(final String origin, final String message, final int severity) {

		// Every probe message is written to the console first, whatever its severity.
		m_console.writeln(ProbeConsoleMessageFactory.create(origin, message, severity));

		// Severity 0 is treated as fatal: it marks a probe error and terminates the whole job.
		if (severity == 0) {
			m_probeError = true;
			terminate(TerminationTrigger.INTERNAL);
		}
	}

	/**
	 * Method onProbeExiting.
	 *
	 * @param p_origin
	 * @param p_processId
	 */
	public void onProbeExiting(final String p_origin, final int p_processId) {

		// Exits after termination or during the orderly probe shutdown in doExecute are expected;
		// any other exit counts as a probe failure and ends the job.
		if (m_hasBeenTerminated || m_stoppingProbesCorrectly){
			return;
		}

		X_error(MessageFormat.format(GHMessages.PerformanceTestExecutor_probeHasExited, p_origin));

		m_probeError = true;
		terminate(TerminationTrigger.INTERNAL);
	}



	public JobData getData() {
		return m_data;
	}

	@Override
	public void handleException(final Throwable t) {
		Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, t);
		X_error(t);
	}

	@Override
	public synchronized boolean doTerminate(final TerminationTrigger trigger) {
		m_hasBeenTerminated = true;

		for (final Thread t : m_slaveInitialisingThreads) {
			// uses sub-classed Thread
			t.interrupt();
		}

		if(m_executingThread != null) {
			m_executingThread.interrupt();
		}

		if(m_multiPhaseExecutor != null) {
			m_multiPhaseExecutor.terminate();
			return true;
		}

		X_info(GHMessages.PerformanceTestExecutor_terminated);
		return false;
	}

	private synchronized void X_createSeriesExectuors(final long ptFK) {
		// Nothing is created after termination, and an empty series array leaves its executor
		// null, which later steps check before use.
		if (!m_hasBeenTerminated){
			if (m_multiPhaseSeries.length > 0){
				m_multiPhaseExecutor = new DistributedTestSeriesExecutor(PerformanceTestExecutor.this, m_multiPhaseSeries, ptFK);
			}

			if (m_singlePhaseSeries.length > 0){
				// Only the multi-phase executor receives this job as its first argument; the
				// single-phase executor receives null.
				m_singlePhaseExecutor = new DistributedTestSeriesExecutor(null, m_singlePhaseSeries, ptFK);
				m_singlePhaseExecutor.addObserver(new Observer() {

					public void update(final Observable o, final Object event) {
						// A SERIES_COMPLETE event from the single-phase executor ends the whole job,
						// but only while multi-phase load is still being generated.
						if (((DistributedTestSeriesEvent)event).getType() == DistributedTestSeriesEvent.SERIES_COMPLETE){
							if (!m_loadGenerationComplete){
								terminate(TerminationTrigger.INTERNAL);
							}
						}
					}

				});
			}
		}
	}

	/**
	 * We only need to wait for probe warm up if probes or single phases tests are present.
	 * @param probeExecutor the probe executor.
	 * @return true if waiting for the probes is needed.
	 */
	private synchronized boolean X_probeWaitRequired(final ProbeExecutor probeExecutor) {
	    // Waiting only matters when not terminated and there is something running through the
	    // wait, either probes or single-phase tests.
	    return (!m_hasBeenTerminated &&
	    		(probeExecutor.getProbeCount() > 0 ||
	    		 m_singlePhaseExecutor != null));
    }


	/*
	 * Let probes warm up.
	 */
	private synchronized void X_doProbeWarmUpWait(final ProbeExecutor probeExecutor){
		if(X_probeWaitRequired(probeExecutor)) {
			if(m_probeWarmUpTime > 0) {
				try {
					X_info(MessageFormat.format(GHMessages.PerformanceTestExecutor_lettingProbes, (m_probeWarmUpTime / 1000)));
					// wait releases this object's monitor, so doTerminate can still run; its
					// interrupt ends the wait early and the interrupt flag is restored.
					wait(m_probeWarmUpTime);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/*
	 * Let probes cool down.
	 */
	private synchronized void X_doProbeCoolDownWait(final ProbeExecutor probeExecutor){
		if (X_probeWaitRequired(probeExecutor)){
			if(m_probeCoolDownTime > 0) {
				try {
					X_info(MessageFormat.format(GHMessages.PerformanceTestExecutor_testRun, (m_probeCoolDownTime / 1000)));
					// As with warm-up, the timed wait releases the monitor and ends early on
					// interruption.
					wait(m_probeCoolDownTime);
				} catch (final InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	private void X_terminateSinglePhaseTests() {
	    if (m_singlePhaseExecutor != null){
			X_info(GHMessages.PerformanceTestExecutor_terminatingBG);
			// Terminates first and then blocks until the series finishes, so single-phase load has
			// stopped before stubs and caches are shut down; an interruption only skips the rest
			// of the wait.
			m_singlePhaseExecutor.terminate();

			// Give the series time to shut down.
			try {
	            m_singlePhaseExecutor.waitForCompletion();
            } catch (final InterruptedException e) {
            	X_info(GHMessages.PerformanceTestExecutor_interruptedWaiting);
            }
	    }
    }

	@Override
	protected void doExecute() {

		// Precondition failures are all reported and mark the job FAILED before anything is
		// started, licensed or allocated.
		final List<String> preConditionFailures = X_testPerformanceTestConditions();
		if (!preConditionFailures.isEmpty()) {
			for (final String message : preConditionFailures) {
				X_error(message);
			}
			setState(JobState.FAILED);
			return;
		}

		synchronized (this) {
			// Published under the monitor so that doTerminate, which is synchronized, finds the
			// thread to interrupt.
			m_isRunning = true;
			m_executingThread = Thread.currentThread();
		}

		// First start the stubs.
		if (m_stubController != null && !m_stubController.execute()){
			return;
		}

		X_info(MessageFormat.format(GHMessages.PerformanceTestExecutor_initialising, getName()));

		// All executors share the same MasterController.
		MasterController mc = null;
		ProbeExecutor probeExecutor = null;

		ResultsWriter rw = null;
		long ptFK = -1;
		try {
			/*
			 * We verify that the parameters of the test are correctly
			 * configured.
			 */
			X_validateTestParameters();

			// Licences are obtained before the MasterController is created; any already granted
			// are released in the outer finally even when this check fails.
			if (!X_checkLoadLicence()) {
				throw new GHException(GHMessages.PerformanceTestExecutor_notEnoughLicense);
			}

			// execution
			mc = new MasterController(m_project, m_httpServices, m_environmentID, m_console, securityContext);

			// A start time preset through setRecordedStartTime is kept; only a value of 0 or less
			// is replaced by the current time.
			if (m_testStartTimeStamp <= 0){
				m_testStartTimeStamp = System.currentTimeMillis();
			}
			mc.setPerformanceTestStartTimestamp(m_testStartTimeStamp);

			/*
			 * Create a record to hold all the information relating to an
			 * execution.
			 */
			rw = mc.getResultsWriter();
			// A null environment ID fails the job here, after the MasterController exists, so the
			// outer finally still disposes it.
			if(m_environmentID ==null) {
				throw new GHException(GHMessages.PerformanceTestExecutor_noEnvHasBennConfigured);
			}

			m_fptFK = rw.getNextPerformanceExecutionPk(
				m_data.getApplicationItem(),
				m_project.get().getApplicationModel().getItem(m_environmentID),
				m_testStartTimeStamp);
			// A null future means the results writer could not provide an execution key, which
			// fails the job.
			if (m_fptFK == null) {
                throw new GHException(GHMessages.PerformanceTestExecutor_noProjectDB);
			}


			try {
				// Blocks until the execution key is available. An ExecutionException fails the job
				// below, leaving ptFK at -1.
				ptFK = Long.parseLong(m_fptFK.get().toString());

				/*
				 * We are now ready to initialise and start the
				 * slaves/measurements.
				 */
				probeExecutor = new ProbeExecutor(
						m_project,
						m_httpServices,
						m_fptFK,
						m_ptr.getModel().getProbeUsage(),
						m_testerEnvironment,
						m_console,
						mc.getResultsWriter());

				probeExecutor.addListener(this);
				// Checking the flag under the monitor stops termination from racing with the probe
				// start: either doTerminate runs first and probes are never started, or it waits
				// until they have started.
				synchronized(this){
					if (!m_hasBeenTerminated){
						probeExecutor.prepareAndStartUpProbes();
					}
				}

				// Any agent that reports failure, or an interruption while waiting for them, fails
				// the job.
				if (!X_initialiseSlaveAPIs(mc)) {
					throw new GHException(GHMessages.PerformanceTestExecutor_failedToStart);
				}

				if (X_isCacheIterationData()){
					mc.enableIterationDataCaching();
				}

				synchronized(this){
					if (!m_hasBeenTerminated){
						probeExecutor.startCollectingStatistics();
					}
				}

				// Executors are created only now, after agents are initialised, and only if the
				// job has not been terminated.
				X_createSeriesExectuors(ptFK);
				setPhase(JobPhase.INITIALISED);

				// Start single phase testing.
				synchronized(this){
					if (!m_hasBeenTerminated){
						if (m_singlePhaseExecutor != null){
							m_singlePhaseExecutor.executeInOwnThread(mc, m_console);
						}
					}
				}

				// Let probes warm up.
				X_doProbeWarmUpWait(probeExecutor);

				// See if we need to wait for test stubs prior to starting the tests
				synchronized(this){
					if (m_stubController != null){
						// If the stubs never become ready the method returns; both finally blocks
						// still clean up, but the summary step below is skipped.
						if (!m_stubController.awaitStubsReady()){
							return;
						}
					}
				}

				// ======================================
				// Start multi-phase test.
				// ======================================
				if (m_multiPhaseExecutor != null) {
					// Runs on this thread and blocks until the multi-phase series finish or
					// doTerminate terminates the executor.
					m_multiPhaseExecutor.execute(mc, m_console);
				}

				m_loadGenerationComplete = true;

				// We now need to let the probes cool down.
				X_doProbeCoolDownWait(probeExecutor);
			} catch (final InterruptedException e) {
				// swallow
			} catch (final ExecutionException e) {
				// ExecutionException keeps its cause, while other exceptions are reported by
				// message only.
				throw new GHException(MessageFormat.format(GHMessages.PerformanceTestExecutor_unknownException, e.getMessage()), e);
			} catch (final Exception ex) {
				throw new GHException(MessageFormat.format(GHMessages.PerformanceTestExecutor_unknownException, ex.getMessage()));
			} finally {
				// clear any interrupted flag set by a termination
				Thread.interrupted();
				// Set before probes are stopped, so their exits are not reported as failures by
				// onProbeExiting.
				m_stoppingProbesCorrectly = true;

				if (probeExecutor != null)	{
					probeExecutor.stopCollectingStatistics();
				}

				X_terminateSinglePhaseTests();

				if (m_stubController != null){
					m_stubController.terminate();
				}

				// Cached iteration and log data are flushed only when the file-caching system
				// property is "true", ignoring case; mc is never null here because the inner try
				// starts after it is created.
				if (X_isCacheIterationData()){
					try {
						mc.flushCachedIterationData();
						mc.flushCachedLogMeasurementData();
					} catch (final InterruptedException e) {
						// Restore the interrupted status
						Thread.currentThread().interrupt();
					}
				}
			}
		} catch (final GHException ex) {
			// Every GHException from validation, licensing, setup or execution ends up here and
			// marks the job FAILED.
			setState(JobState.FAILED);
			X_error(MessageFormat.format(GHMessages.PerformanceTestExecutor_errExecuting, ex.getMessage()));
		} finally {
            // Each licence granted during the check is released and removed, whether or not the
            // run succeeded.
            for (final Iterator<Integer> it = m_licenses.iterator(); it.hasNext();){
                final Integer licenceId = it.next();
                Licenser.getSharedInstance().releaseLicence(licenceId);
                it.remove();
            }

			// Every provider is disposed, including those never initialised because of an earlier
			// failure.
			for (final AgentProvider ap : m_allSlaves){
				ap.dispose();
			}

			if (mc != null){
				// The end time is saved only when an execution key future and results writer were
				// obtained.
				if (m_fptFK != null && rw != null) {
					rw.savePerformanceExecution(m_fptFK, System.currentTimeMillis());
				}
				mc.dispose();
			}
		}

		// ptFK stays -1 unless the execution key was read, so a run that failed before that point
		// is not summarised.
		if (ptFK != -1) {
			X_info(GHMessages.PerformanceTestExecutor_summarisingPer);

			DbConnectionPool pool = null;
			Connection conn = null;
			try {
				final DbConnectionPoolParameters dbParams = m_project.get().getProjectDefinition().getDatabaseConnectionPoolParameters();
				final ProjectDBConnectionFactory fact = new ProjectDBConnectionFactory(m_project.get());
				pool = new DbConnectionPool(dbParams, fact);
				conn = pool.getConnection();

				int interval = m_ptr.getModel().getStatisticsCollectionInterval().getInt(store);
				// An interval below 1 is reported and replaced, so 0 is logged as invalid and the
				// summary is built with an interval of 1.
				if (interval < 1){
					X_error(MessageFormat.format(GHMessages.PerformanceTestExecutor_invalidStatistics, interval));
					interval = 1;
				}

				m_project.get().getPTSummaryGenerator().createSummary(conn, ptFK, interval);

			} catch (final Exception ex) {
				X_error(MessageFormat.format(GHMessages.PerformanceTestExecutor_failedToSummarise, ex.getMessage()));
				Logger.getLogger(PerformanceTestExecutor.class.getName()).log(
					Level.INFO, null, ex);
			} finally {
				// The connection is returned to the pool before the pool itself is closed.
				if (conn != null) {
					pool.releaseConnection(conn);
				}

				if (pool != null) {
					pool.close();
				}
			}

			X_info(GHMessages.PerformanceTestExecutor_summarisingPerf);
		}

		m_isRunning = false;

		// Failure or a probe error takes precedence over cancellation, and success is reported
		// only when neither applies.
		if (getState() == JobState.FAILED || m_probeError) {
			X_error(MessageFormat.format(GHMessages.PerformanceTestExecutor_exitedDueToErr, getName()));
		} else if (getState() == JobState.CANCELLED || m_hasBeenTerminated) {
			X_error(MessageFormat.format(GHMessages.PerformanceTestExecutor_cancelled, getName()));
		} else {
			m_console.writeln(ConsoleEventFactory.newInstance(ConsoleEventType.SUCCESS, MessageFormat.format(GHMessages.PerformanceTestExecutor_completed, getName())));
		}
	}

	/**
	 * Method X_initialiseSlaveAPIs.
	 *
	 * @param mc
	 * @return boolean
	 */
	private boolean X_initialiseSlaveAPIs(final MasterController mc) {

		// A one-element array lets the anonymous threads record a failure; the latch holds one
		// count per provider.
		final Boolean[] hasFailure = new Boolean[] { false };
		final CountDownLatch apiLatch = new CountDownLatch(m_allSlaves.size());

		synchronized (this) {
			// After termination no threads are started; the latch is drained so await returns at
			// once and the result is true.
			if (m_hasBeenTerminated) {
				for (int i = 0; i < m_allSlaves.size(); ++i) {
					apiLatch.countDown();
				}
			} else {
				for (final AgentProvider ap : m_allSlaves){
					// One thread per provider, named with the provider's hash code, so providers
					// initialise in parallel.
					final Thread t = new Thread(MessageFormat.format(GHMessages.PerformanceTestExecutor_agentProvider, ap.hashCode())){

						@Override
						public void run() {
							try {
						        final boolean initialised = ap.initialise(mc, m_console);
						        if (!initialised){
						        	hasFailure[0] = true;
						        }
							} finally {
								// Counting down in finally makes sure the latch reaches zero even
								// if initialise throws, and the thread then removes itself under
								// the monitor shared with doTerminate.
								apiLatch.countDown();
								synchronized(PerformanceTestExecutor.this){
									m_slaveInitialisingThreads.remove(Thread.currentThread());
								}
							}
						}
					};

					m_slaveInitialisingThreads.add(t);
					t.start();
				}

				}
		}

		try {
			// An interrupt from doTerminate ends the wait and reports failure, which doExecute
			// turns into a GHException.
			apiLatch.await();
		} catch (final InterruptedException e1) {
			X_error(GHMessages.PerformanceTestExecutor_interruptedWhile);
			return false;
		}

		return !hasFailure[0];
	}

	/**
	 * Collects every failed precondition rather than stopping at the first: a server port of -1
	 * and unavailable HTTP services are each reported separately.
	 */
	private List<String> X_testPerformanceTestConditions() {

		final List<String> errors = new ArrayList<String>();

		final int httpPort = GHTester.getHttpServerPort();
		if (httpPort == -1){
			errors.add(GHMessages.PerformanceTestExecutor_youCannotRun);
		}

		ContainerServices httpServices = m_httpServices;
		if (!httpServices.isAvailable()) {
			errors.add(GHMessages.PerformanceTestExecutor_HTTPServerNotRunning);
		}

		return errors;
	}

	private boolean X_checkLoadLicence() {

		// Walks the distributed tests in model order and pairs each multi-phase test with the next
		// entry of m_multiPhaseSeries, which was built with the same filter and order. It returns
		// false at the first test whose action tree cannot be licensed; single-phase tests are not
		// checked.
		final PerformanceTestModel ptm = m_ptr.getModel();
		int mpIndex = 0;
		for (int dtIndex = 0; dtIndex < ptm.getDistributedTestCount(); ++dtIndex){
			if (ptm.getDistributedTest(dtIndex).getPhaseMode() == DistributedTestModel.PhaseMode.MULTI_PHASE){
				final DistributedTestSeries dts = m_multiPhaseSeries[mpIndex++];
				final String testID = ptm.getDistributedTest(dtIndex).getTestID();
				final TestDefinition testRes =
					(TestDefinition) m_project.get().getApplicationModel().getEditableResource(testID);
				if (!X_findPublishingTransports(testRes.getActionTree(), dts.getMaximumLoad())){
					return false;
				}
			}
		}

		return true;
	}


	/**
	 * Recursively visits the action tree. Each publish-based message action asks for a licence for
	 * its transport's type at the given maximum load, and a negative id means the licence was
	 * refused. Children are visited even after a failure, so every shortfall is reported and any
	 * granted licence is still recorded.
	 */
	private boolean X_findPublishingTransports(final TestNode node, final int maxLoad)
	{
		boolean ret = true;

		final EditableResource nodeRes = node.getResource();

		if (nodeRes != null && nodeRes instanceof MessageActionDefinition)
		{
			if (((MessageActionDefinition)nodeRes).isPublishBased())
			{
	            final String transport = ((MessageActionDefinition)node.getResource()).getDefinitionProperties().getTransportID();

	            final Project project = m_project.get();
	            final TransportManager transportManager =
	                project.getTransportManager(project.getEnvironmentRegistry().getEnvironmentID());

	            final Transport t =
	                    (Transport) DomainModelUtils.getInstanceForLogical((Manager) transportManager, transport,
	                            project.getEnvironmentRegistry().getEnvironment(), project.getApplicationModel());

	            // A transport that cannot be resolved is licensed under the type "unknown".
	            String tt = "unknown"; //$NON-NLS-1$
	            if (t != null){
	            	tt = t.getType();
	            }

	            int licenceId = Licenser.getSharedInstance().obtainLicence(tt, maxLoad);

	            // For a JMS transport using a TIBCO provider, try a TIBCO EMS licence instead.
	            if ( licenceId < 0 && tt.startsWith("JMS")){ //$NON-NLS-1$
	            	final SimpleXMLConfig factory = new SimpleXMLConfig();
            		final Config cfg = t.saveState(factory);
            		// The transport's saved configuration is read with an empty default for the
            		// checked key, so a missing key gives no second attempt.
            		if ( cfg != null && cfg.getString("icf","").contains("tibco")){ //$NON-NLS-1$ //$NON-NLS-2$
            			licenceId = Licenser.getSharedInstance().obtainLicence("TIBCO EMS", maxLoad); //$NON-NLS-1$
            		}
	            }
	            if (licenceId < 0){
	            	X_error(MessageFormat.format(GHMessages.PerformanceTestExecutor_maxLoadLevel, ((MessageActionDefinition)nodeRes).getTechnicalDescription(), TransportLicencing.getRate(tt)));
	            	ret = false;
	            }else{
	            	// Recorded so doExecute releases it when the run ends.
	            	m_licenses.add(licenceId);
	            }
			}
		}
		else if (nodeRes != null && (nodeRes instanceof ExecuteResourceDefinition)){
			// Future - Maybe report this?
		}

		for (int c = 0; c < node.getChildCount(); ++c)
		{
			final boolean childRet = X_findPublishingTransports(node.getChild(c), maxLoad);
			// Once ret is false it stays false; later children are still visited.
			if (ret){
				ret = childRet;
			}
		}

		return ret;
	}



	/**
	 * Validate the parameters of the test.
	 * @throws GHException -if the parameters are not valid.
	 */
	private void X_validateTestParameters( ) throws GHException {
		// An externally defined load profile skips every check below.
		final PerformanceTestModel ptModel = m_ptr.getModel();
		if (ptModel.getLoadProfileType() == PerformanceTestModel.LoadProfileType.EXTERNALLY_DEFINED){
			return;
		}

		if (ptModel.getDistributedTestCount() == 0){
            throw new GHException(GHMessages.PerformanceTestExecutor_thereMustBeAtLeast);
		}

		for (int i = 0; i < ptModel.getDistributedTestCount(); ++i){
			final DistributedTestModel model = ptModel.getDistributedTest(i);
			// Each distributed test needs a start level of at least 1; the first failing check
			// throws, naming that test.
			checkParam(() -> model.getStartLevel().getInt(store) < 1,
							MessageFormat.format(GHMessages.PerformanceTestExecutor_testMustHaveAnInitial, model.getName()));
		}

		checkParam(() -> ptModel.getIterations().getInt(store) < 1,
						GHMessages.PerformanceTestExecutor_thereMustAtLeast1Test);

		checkParam(() -> ptModel.getStepDuration().getLong(store) < 1,
						GHMessages.PerformanceTestExecutor_theStepDuration);

		checkParam(() -> ptModel.getStatisticsCollectionInterval().getInt(store) < 1,
						GHMessages.PerformanceTestExecutor_theStatistics);
	}

	private void checkParam(final Supplier<Boolean> check, final String message) throws GHException {
		try {
			// Returns normally only when the check resolves and is false. A true result, for
			// example iterations resolving to 0, throws the message; a missing tag or non-numeric
			// text throws the same message with the cause attached.
			if (check.get()) {
				throw new GHException(message);
			}
		} catch (final TagNotFoundException | NumberFormatException e) {
			throw new GHException(message, e);
		}
	}

	/**
	 * Method X_isCacheIterationData.
	 *
	 * @return boolean
	 */
	private boolean X_isCacheIterationData() {
	    // Read on each call, so the two checks in doExecute can differ if the property changes
	    // during a run.
	    return Boolean.valueOf(System.getProperty("greenhat.te.is.file.caching", "false")); //$NON-NLS-1$ //$NON-NLS-2$
    }

	/**
	 * Returns null before the key has been requested, when the future yields null, on timeout or
	 * on any other failure (which is logged); otherwise it returns the key as text.
	 */
	public String getExecutionId(final int timeout, final java.util.concurrent.TimeUnit unit) {
		try {
			if (m_fptFK == null) {
				return null;
			}

			final Object object = m_fptFK.get(timeout, unit);
			if (object == null){
				return null;
			}

			return String.valueOf(object);
		} catch (final Exception e) {
			Logger.getLogger(PerformanceTestExecutor.class.getName()).log(Level.SEVERE, GHMessages.PerformanceTestExecutor_errWhileFetching, e);
			return null;
		}
	}

	private enum AgentProviderType {
		FIXED,
		DYNAMIC_GH_SERVER,
		DYNAMIC_FIXED
	}

	private interface AgentProviderFactory {
		AgentProvider create(PerformanceTestModel ptm, DistributedTestModel dtm) throws GHException;
	}

	/**
	 * Tracks agent URLs handed out by this factory, which serves every distributed test of both
	 * phases. With engine IDs, URLs already taken go to the second list and new ones to the first.
	 * For example, engines [u1,u2] and then [u2,u3] give ([u1,u2],[]) and then ([u3],[u2]).
	 */
	private abstract class BaseAgentProviderFactory implements AgentProviderFactory {
		private final Set<String> m_allocatedAgents = new HashSet<String>();

		@Override
		public final AgentProvider create(PerformanceTestModel ptm, DistributedTestModel dtm)
				throws GHException {
			if (dtm.getEngineIDs().size() > 0){
				final List<String> slaves = X_getURLs(dtm);

				// Unresolved engines are skipped by X_getURLs, so any missing tag makes the counts
				// differ and fails the test.
				if (slaves.size() != dtm.getEngineIDs().size()){
					throw new GHException(GHMessages.PerformanceTestExecutor_failedToResolve);
				}

				final List<String> existingSlaves = new ArrayList<String>(slaves);
				existingSlaves.retainAll(m_allocatedAgents);
				slaves.removeAll(m_allocatedAgents);
				m_allocatedAgents.addAll(slaves);

				return new FixedAgentProvider(slaves, existingSlaves);
			}
			else{
				try{
					return createWithNoSlavesSpecified(ptm, dtm);
				} catch (GHException e) {
					// Failures are prefixed with the test name in brackets, so the error shows
					// which distributed test has no agents.
					throw new GHException(MessageFormat.format("[{0}] {1}", dtm.getName(), e.getLocalizedMessage()), e);
				}
			}
		}

		protected abstract AgentProvider createWithNoSlavesSpecified(PerformanceTestModel ptm, DistributedTestModel dtm) throws GHException;


		private List<String> X_getURLs(final DistributedTestModel dtm){
			final List<String> allAgents = new ArrayList<String>();
			// A fresh environment-bound tag store is used for resolution and disposed in finally,
			// even if resolution throws.
			final TagDataStore ptd = X_setTagDataStoreEnvironment(new ProjectTagDataStore(m_project.get()));
			final TagReplacer replacer = new TagDataStoreTagReplacer(ptd);

			try{
				for (final String engineID : dtm.getEngineIDs()){
					try{
						// Tags are replaced in the agent's host and port before the port is parsed.
						final String resolvedEngineURL = AgentUtils.getEngineURL(m_project.get(), replacer, engineID);

						X_info(MessageFormat.format(GHMessages.PerformanceTestExecutor_addedAgent, dtm.getName(), resolvedEngineURL));

						allAgents.add(resolvedEngineURL);
					}catch (final TagNotFoundException e){
						X_error(MessageFormat.format(GHMessages.PerformanceTestExecutor_couldNotResolve, dtm.getName(), engineID));
					}
				}

				return allAgents;
			}finally{
				ptd.dispose();
			}
		}

	}

	private abstract class DynamicListAgentProviderStrategy extends BaseAgentProviderFactory {


		/**
		 * Created on first use and shared by every dynamic provider this factory creates.
		 */
		private DynamicAgentProvider.AgentList m_agentList;

		@Override
		protected AgentProvider createWithNoSlavesSpecified(PerformanceTestModel ptm, DistributedTestModel dtm) {
			if (m_agentList == null) {
				try {
					m_agentList = createAgentList();
				} catch (GHException ghe) {
					// A creation failure becomes an ErrorAgentProvider that fails at
					// initialisation; m_agentList stays null, so the next test tries again.
					return new ErrorAgentProvider(dtm, ghe.getMessage() + (ghe.getCause() != null ? (": " + ghe.getCause().getMessage()) : "")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// The step duration is multiplied by 0.55 and truncated, so a step duration of 1000
			// gives 550.
			return new DynamicAgentProvider(m_agentList, (long) (ptm.getStepDuration().getLong(store) * 0.55));
		}

		protected abstract DynamicAgentProvider.AgentList createAgentList() throws GHException;
	}

	/**
	 * Lets a provider-creation failure surface when agents are initialised: initialise reports the
	 * message and returns false, which fails X_initialiseSlaveAPIs and so the run.
	 */
	private final class ErrorAgentProvider implements AgentProvider {
		private final String msg;

		private ErrorAgentProvider(DistributedTestModel dtm, String msg) {
			// The stored text is the test name, a space, then the given message; a null name
			// appears as "null".
			this.msg = new StringBuilder(String.valueOf(dtm.getName())).append(" ").append(msg).toString();
		}

		@Override
		public boolean initialise(MasterController mc, Console console) {
			X_error(msg);
			return false;
		}

		@Override
		public SlaveAgentDefinition[] getSlaves() {
			throw new IllegalStateException(GHMessages.PerformanceTestExecutor_noTestEngines);
		}

		@Override
		public void dispose() {
			// do nothing
		}
	}
}

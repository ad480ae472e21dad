/*
 * Runs a batch of command-line test executions, one ExecutionSettings entry at a time, and ORs
 * each entry's return flags into one result. For each entry, execute loads input properties and
 * then calls X_updateWorkspace, which reuses or replaces the shared CmdLineProjectWorkspace. That
 * step covers licence checks, an optional environment clone, environment selection and an optional
 * remote workspace model. execute then resolves the run targets and runs them one after another,
 * or on one thread per target when they are stubs. The m_workspace and workspaceModel fields carry
 * over between entries, so a later entry for the same project folder reuses the open workspace.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.workspace.environment.ui.HeadlessEnvironmentManager;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.project.core.ProjectWorkspaceEvent;
import com.talnoro.ghTester.project.core.ProjectWorkspaceListener;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.server.ServerLicenseCheck;
import com.talnoro.licence.ApplicationLicence;
import com.talnoro.licence.ContainerUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.talnoro.utils.throwable.GHException;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;
import com.hcl.test.qs.resultsregistry.ResultStatus;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.greenhat.metric.client.Metric;
import com.ibm.greenhat.metric.client.Permit;
import com.ibm.greenhat.metric.client.ResourceRef;
import com.ibm.greenhat.metric.client.Session;
import com.ibm.greenhat.metric.client.Tracker;
import com.ibm.greenhat.quota.PriceModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements ErrorFlags so that named return codes such as INVALID_PROJECT, INVALID_ENVIRONMENT,
 * COMMS_ERROR and CLONE_ENVIRONMENT_FAILED can be used unqualified and ORed together.
 */
public class TestBatchExecutor implements ErrorFlags {

	/**
	 * Callback fired from X_updateWorkspace just after enableRemoteClients creates a
	 * WorkspaceModel, which happens only when the settings have a controller.
	 */
	public interface TestBatchExecutorListener {

		public void workspaceModelCreated(WorkspaceModel model);
	}

	/**
	 * Copy-on-write list, so fireWorkspaceModelCreated iterates a snapshot and a listener may add
	 * or remove listeners during notification without a ConcurrentModificationException.
	 */
	private final List<TestBatchExecutorListener> listeners = new CopyOnWriteArrayList<>();
	private final static Logger logger = LoggerFactory.getLogger(CmdLineBase.class.getName());

	private final CmdLineWorkspaceFactory m_workspaceFactory;
	/**
	 * Null until the first X_updateWorkspace; it is replaced only when an entry names a different
	 * project folder, so consecutive entries share it.
	 */
	private CmdLineProjectWorkspace m_workspace = null;

	/**
	 * Set only when the settings have a controller, and reset to null whenever the workspace is
	 * replaced; closeWorkspace closes through it in preference to m_workspace.
	 */
	private WorkspaceModel workspaceModel = null;

	public TestBatchExecutor(CmdLineWorkspaceFactory workspaceFactory) {
		m_workspaceFactory = workspaceFactory;
	}

	public void addListener(TestBatchExecutorListener l) {
		listeners.add(l);
	}

	public void removeListener(TestBatchExecutorListener l) {
		listeners.remove(l);
	}

	private void fireWorkspaceModelCreated(WorkspaceModel model) {
		for (TestBatchExecutorListener l : listeners) {
			l.workspaceModelCreated(model);
		}
	}

	// True when the settings point at a different project folder than the open workspace
	private boolean X_isWorkspaceChangeRequired(ProjectWorkspace workspace, ExecutionSettings settings) {
		// A null project path means the entry names no project, so the open workspace is kept.
		if (settings.getProjectPath() == null) {
			return false;
		}

		File now = new File(workspace.getProject().getProjectRootPath());
		// The project folder is the parent of the given project file; for example,
		// /work/proj/proj.ghp gives /work/proj, which matches an open root of /work/proj.
		// File.equals compares path text, so two spellings of one folder count as different.
		File next = new File(settings.getProjectPath()).getParentFile();
		// A bare file name has no parent, so it never forces a change.
		if (next == null) {
			return false;
		}
		return !next.equals(now);
	}

	/**
	 * Returns 0 when the workspace is ready or unchanged, otherwise a single error code.
	 * Everything is configured through the setters before the licence checks and open(), and the
	 * environment work runs after open().
	 */
	private int X_updateWorkspace(ExecutionSettings settings) {
		try {
			if (m_workspace != null) {
				if (!X_isWorkspaceChangeRequired(m_workspace, settings)) {
					return 0;
				}
			}

			// Does nothing on the first call, when both fields are null; later calls close the old
			// workspace before the factory replaces it.
			closeWorkspace();
			workspaceModel = null;
			m_workspace = m_workspaceFactory.create(this, getProject(settings), settings);
			m_workspace.setGHServerURL(settings.getServerURL());
			m_workspace.setAgentId(settings.getAgentId());
			m_workspace.setInstanceName(settings.getInstanceName());
			m_workspace.setInstanceUUID(settings.getInstanceUUID());
			m_workspace.setDomainName(settings.getDomainArgument());
			m_workspace.setEnvironmentName(settings.getEnvironmentArgument());
			m_workspace.setVersion(settings.getVersion());
			m_workspace.setProjectString(settings.getProjectString());
			// Null when no usable credentials were given; see X_createProjectLogonParameters.
			m_workspace.setProjectLogonParameters(X_createProjectLogonParameters(settings));
			m_workspace.setSecurityToken(settings.getSecurityToken());
			// A JUnit reporting failure is only reported to the console and log; workspace setup
			// continues.
			try {
				m_workspace.setupJUnitReporting(settings.getJunitDirectory(), settings.isJunitLegacy(),
						settings.isJunitReportFailuresOnly());
			} catch (IOException e) {
				m_workspace.getApplicationConsole()
						.writeln(ConsoleEventFactory.error("Failed to create JUnit custom report.", e));
				LoggerFactory.getLogger(TestBatchExecutor.class.getName()).log(Level.WARNING, e,
						"Failed to create JUnit custom report.");
			}
			m_workspace.setNoDb(settings.isNoDb());

			// Installs a metrics session whose trackers hand out Permit.NONE; see
			// createServerLicensedMetricsSession.
			if (ServerLicenseCheck.isServerLicensed()) {
				com.ibm.greenhat.metric.client.DefaultSession
						.setDefaultSession(createServerLicensedMetricsSession());
			}

			logger.log(Level.DEBUG, "Determining if a valid license is required.");

			// On failure, the message is recorded as the first failure and 64 is returned before
			// the workspace is opened.
			if (ServerLicenseCheck.serverLicenseValidationFailed()) {

				// Fail hard (and Fast) if a valid defaultLicense is required
				// but not
				// available.
				ServerExecutionHelper.getInstance()
						.setFirstFailureErrorMessage(ServerLicenseCheck.getServerLicenseValidationError());
				return 64;
			}

			// ApplicationLicence.check returns a pair: a success flag first, then the message to
			// report when it is false.
			if (m_workspace.isApplicationLicenceRequired(settings)) {

				// Fail Hard (and Fast) if no valid license is available.
				PairValue<Boolean, String> result = ApplicationLicence.check();
				if (!result.getFirst().booleanValue()) {
					String message = result.getSecond();
					m_workspace.getApplicationConsole().writeln(ConsoleEventFactory.error(message));
					logger.log(Level.ERROR, message);

					ServerExecutionHelper.getInstance().setFirstFailureErrorMessage(message);
					return 64;
				}
				logger.log(Level.TRACE, "A valid license was confirmed.");
			}

			// Runs after all configuration and licence checks, and before the clone and
			// environment lookup below, which read the project's environment registry.
			m_workspace.open();

			String sourceEnvironmentArgument = settings.getSourceEnvironmentArgument();
			// The clone comes before checkEnvironmentArgument because the new environment takes
			// the environment argument as its name, so the lookup can find the freshly created
			// copy.
			if (sourceEnvironmentArgument != null && !sourceEnvironmentArgument.isEmpty()) {
				try {
					X_cloneEnvironment(sourceEnvironmentArgument, settings.getEnvironmentArgument());
				} catch (CloneEnvironmentException e) {
					m_workspace.getApplicationConsole().writeln(
							ConsoleEventFactory.error("Failed to clone Environment. Reason: " + e.getMessage()));
					return CLONE_ENVIRONMENT_FAILED;
				}
			}

			// A nonzero rc skips name resolution, remote clients and the initialised message. The
			// runtime-client step below still runs, and its failure replaces rc with COMMS_ERROR.
			int rc = checkEnvironmentArgument(settings);

			if (rc == 0) {
				if (m_workspace.getProject() instanceof GHTesterProject) {
					ServerExecutionHelper.getInstance().resolveProjectAndSecretsCollectionNames(
							(GHTesterProject) m_workspace.getProject(), m_workspace.getApplicationConsole());
				}

				// The model is kept in the field so that closeWorkspace and the shutdown hook in
				// execute act through it.
				if (settings.hasController()) {
					workspaceModel = m_workspace.enableRemoteClients(
							new ObjectCommunicatorImpl.SecurityToken(settings.getSecurityToken()),
							settings.isRemoteWorkspace());
					fireWorkspaceModelCreated(workspaceModel);
				}

				m_workspace.outputInitialzedMessage();
			}

			if (ServerLicenseCheck.isServerLicensed() && !ServerExecutionHelper.getInstance().isServerEngine()) {
				try {
					m_workspace.getProject().enableRuntimeClient();
				} catch (GHException e) {
					m_workspace.getApplicationConsole().writeln(
							ConsoleEventFactory.error("Failed to enable client for server communications", e));
					return COMMS_ERROR;
				}
			}

			return rc;
		} catch (ProjectException ex) {
			if (m_workspace != null) {
				m_workspace.getApplicationConsole().writeln(ConsoleEventFactory
						.error("Failed to load project " + settings.getProjectPath(), ex));
			} else {
				System.err.println(ex.getLocalizedMessage());
			}
			ServerExecutionHelper.getInstance().setFirstFailureErrorMessage(ex.getLocalizedMessage());
			return INVALID_PROJECT;
		}
	}

	/**
	 * Session whose launched and terminated callbacks do nothing and whose trackers always return
	 * Permit.NONE from newPermit.
	 */
	private Session createServerLicensedMetricsSession() {
		return new Session() {

			@Override
			public void terminated(Collection<Tracker> trackers)
					throws IllegalStateException, IllegalArgumentException {
			}

			@Override
			public void launched(Collection<Tracker> trackers) throws IllegalStateException, IllegalArgumentException {
			}

			@Override
			public Tracker.Builder newTrackerBuilder(PriceModel priceModel, String typeId, Metric metricUnit,
					Metric maxMetricPerTick, ResourceRef... refs) {

				return new Tracker.Builder(priceModel, typeId, metricUnit, maxMetricPerTick, refs) {

					@Override
					public Tracker build() throws IllegalStateException {

						return new Tracker(this) {

							@Override
							public Permit newPermit() {
								return Permit.NONE;
							}
						};
					}
				};
			}
		};
	}

	/**
	 * Returns 0 and selects the first registry entry whose ID equals the argument or whose display
	 * name matches it ignoring case; for example, "qa" selects an environment displayed as "QA". A
	 * null argument is accepted only under a controller.
	 */
	private int checkEnvironmentArgument(ExecutionSettings settings) {
		String environmentArgument = settings.getEnvironmentArgument();
		if (environmentArgument != null) {
			EnvironmentRegistry environmentRegistry = m_workspace.getProject().getEnvironmentRegistry();
			for (String id : environmentRegistry.getEnvironmentIDs()) {
				if (id.equals(environmentArgument)
						|| environmentRegistry.getEnvironmentDisplayName(id).equalsIgnoreCase(environmentArgument)) {
					environmentRegistry.setEnvironmentID(id);
					return 0;
				}
			}
		} else if (settings.hasController()) {
			// no environment argument is needed when running under a controller
			return 0;
		}
		// Reached when nothing matched, or when the argument is null without a controller, in
		// which case the message reads "(null)".
		String error = "The specified environment (" + environmentArgument + ") does not exist.";
		m_workspace.getApplicationConsole().writeln(ConsoleEventFactory.error(error));
		ServerExecutionHelper.getInstance().setFirstFailureErrorMessage(error);
		return INVALID_ENVIRONMENT;
	}

	/**
	 * Returns null when there is no password, or when there is neither a user nor an admin logon;
	 * an admin logon with a password but a null user still builds parameters.
	 */
	private ProjectLogonParameters X_createProjectLogonParameters(ExecutionSettings settings) {
		String user = settings.getLDAPUsername();
		String passwordText = settings.getLDAPPassword();
		boolean isAdmin = settings.isLogonAsAdmin();

		if (passwordText == null || (user == null && !isAdmin)) {
			// no credentials or logon as admin specified
			return null;
		}
		// attempt to un-encrypt the password

		String password = passwordText;
		// The text is tried as an encrypted password; if decrypt throws either exception, the text
		// is used unchanged as the plain password.
		try {
			password = Password.decrypt(passwordText);
		} catch (InvalidPasswordException e) { // then use password
		} catch (UnknownAlgorithmException e) {
			// ignore this fault and use the password as given
		}

		// now use the (possibly) decrypted password and the user
		return new ProjectLogonParameters(isAdmin, user, password.toCharArray());
	}

	/**
	 * Inner exception whose message is written to the console by X_updateWorkspace before it
	 * returns CLONE_ENVIRONMENT_FAILED.
	 */
	public class CloneEnvironmentException extends Exception {

		private static final long serialVersionUID = 1L;

		CloneEnvironmentException(String message) {
			super(message);
		}
	}

	/**
	 * Resolves the source with the same ID or case-insensitive display-name rule as
	 * checkEnvironmentArgument, taking the first match, and copies it under newEnvName through a
	 * HeadlessEnvironmentManager.
	 */
	private void X_cloneEnvironment(String sourceEnvironmentParm, final String newEnvName)
			throws CloneEnvironmentException {

		Project project = this.m_workspace.getProject();
		final HeadlessEnvironmentManager environmentManager = new HeadlessEnvironmentManager(project);

		EnvironmentRegistry environmentRegistry = project.getEnvironmentRegistry();
		String sourceEnvID = null;
		for (String id : environmentRegistry.getEnvironmentIDs()) {
			if (id.equals(sourceEnvironmentParm)
					|| environmentRegistry.getEnvironmentDisplayName(id).equalsIgnoreCase(sourceEnvironmentParm)) {
				sourceEnvID = id;
				break;
			}
		}
		if (sourceEnvID == null) {
			throw new CloneEnvironmentException("Cannot resolve Environment ID from :" + sourceEnvironmentParm);
		}
		EnvironmentEditableResource sourceEnvResource = environmentRegistry.getResource(sourceEnvID);

		try {
			environmentManager.cloneEnvironment(newEnvName, sourceEnvResource);
		} catch (ApplicationModelException | HeadlessEnvironmentManager.EnvironmentNameClashException e) {
			LoggerFactory.getLogger(TestBatchExecutor.class.getName()).log(Level.ERROR, e,
					"Exception adding new environment to the model");
			throw new CloneEnvironmentException("Unable to clone environment: " + e.getLocalizedMessage());
		}
	}

	/**
	 * A failing entry does not stop the batch; flags are ORed, so entries returning 0x20 and 8
	 * give 0x28. doPostExecute runs after every entry, including failed ones.
	 */
	public int execute(ExecutionSettings[] batch) {
		int errorFlags = 0;

		for (ExecutionSettings settings : batch) {
			errorFlags |= execute(settings);
			doPostExecute(settings);
		}

		return errorFlags;
	}


	/**
	 * Closes through the remote model when one exists, otherwise through the workspace; neither
	 * field is cleared here.
	 */
	public void closeWorkspace() {
		if (workspaceModel != null) {
			workspaceModel.close();
		} else if (m_workspace != null) {
			m_workspace.close();
		}
	}

	public CmdLineProjectWorkspace getWorkspace() {
		return m_workspace;
	}

	/**
	 * errors gathers setup failures and errorFlags gathers target run codes; targets run only
	 * while errors is 0, and the two are ORed at the end.
	 */
	protected int execute(ExecutionSettings settings) {
		int errors = 0;
		int errorFlags = 0;

		Properties inputProperties = new Properties();
		// A load failure sets 0x20 but still continues to the workspace update; the nonzero errors
		// then stops any target from running.
		if (settings.getInputPropertiesPath() != null) {
			try {
				inputProperties.load(new FileInputStream(settings.getInputPropertiesPath()));
			} catch (IOException e) {
				if (m_workspace != null) {
					m_workspace.getApplicationConsole().writeln(ConsoleEventFactory.error(
							"Failed to load input parameters from file: " + settings.getInputPropertiesPath(), e));
				} else {
					System.err.println(
							"Failed to load input parameters from file: " + settings.getInputPropertiesPath());
				}
				errors |= 0x20;
			}
		}

		if (settings.isOverrideSlowFail() != null) {
			inputProperties.put("overrideSlowFail", settings.isOverrideSlowFail().toString());
		}

		// The system property is set only for this value and is never cleared, so it stays in
		// force for later entries.
		if ("cisterna".equalsIgnoreCase(settings.getHistory())) {
			System.setProperty("history", "cisterna");
		}

		// Published globally before the workspace update, so the workspace sees this entry's
		// properties.
		InputProperties.setInputProperties(inputProperties);

		errors |= X_updateWorkspace(settings);

		if (errors == 0) {
			boolean allStubs = true;
			List<RunTarget> listOfTarget = new ArrayList<>();

			// With no run type, the settings object itself serves as the target collection.
			// Otherwise targets come from the run path when one is given, or else from the run
			// type and pattern.
			if (settings.getRunType() == null) {
				listOfTarget.addAll(settings);
			} else if (!StringUtils.isBlankOrNull(settings.getRunPath())) {
				try {
					listOfTarget = CmdLineUtils.getRunTargetsForRunPath(m_workspace.getProject(), settings);
				} catch (ApplicationModelException e) {
					m_workspace.getApplicationConsole().writeln(ConsoleEventFactory
							.error("Failed to get resources from path: " + settings.getRunPath(), e));
					errors |= 0x20;
				}
			} else {
				listOfTarget = CmdLineUtils.getRunTargetsForMultiTypeResource(m_workspace.getProject(),
						settings.getRunType(), settings.getPattern());
			}

			// allStubs stays true only if every target resolves to an item of type
			// "stub_resource". The first missing or non-stub item ends the loop, and an empty list
			// leaves it true. A target that throws PatternRunTargetException adds 8 without ending
			// the loop.
			for (RunTarget target : listOfTarget) {
				try {
					String resourceID = target.getResourceID(m_workspace.getProject());
					IApplicationItem item = m_workspace.getProject().getApplicationModel().getItem(resourceID);

					if (item == null || !"stub_resource".equals(item.getType())) {
						allStubs = false;
						break;
					}
				} catch (PatternRunTargetException pe) {
					m_workspace.getApplicationConsole().writeln(ConsoleEventFactory.error(pe.getMessage()));
					errors |= 8;
				}
			}
			ServerExecutionHelper.getInstance().setStubExecution(allStubs);

			// This early return also skips writing the output properties file below.
			if (errors != 0) {
				return errors;
			}

			if (!settings.hasController()) {
				ServerExecutionHelper.getInstance().updateExecStatus(ResultStatus.RUNNING);
			}
			// Example: three stub targets run in parallel; a single stub target runs serially
			// unless the run type is "stub".
			boolean parallel = (allStubs && listOfTarget.size() > 1) || "stub".equals(settings.getRunType());
			// A nonzero result from the doPreExecute hook prevents every target from running.
			errors |= doPreExecute(settings);
			if (errors == 0) {
				String token = settings.getSecurityToken();
				ObjectCommunicatorImpl.SecurityToken securityToken;
				if (token != null) {
					securityToken = new ObjectCommunicatorImpl.SecurityToken(token);
				} else {
					securityToken = null;
				}
				// Under a controller or in Docker, keep the workspace
				// around until the VM shuts down.
				if (allowShutdownHook() && (settings.hasController() || ContainerUtils.isDockerRunTests())) {
					m_workspace.setUseVMShutdownHook(workspaceModel);
				}

				if (parallel) {
					// Counted down once by each ParallelExecution's finally block, so the await
					// below returns after every job ends, even one that ended by exception.
					CountDownLatch parallelLatch = new CountDownLatch(listOfTarget.size());
					List<ParallelExecution> executions = new ArrayList<>();
					int jobId = 0;
					for (RunTarget target : listOfTarget) {
						ParallelExecution execution = new ParallelExecution(m_workspace, target, inputProperties,
								securityToken, parallelLatch);
						executions.add(execution);
						// ParallelExecution is itself a Thread but is used here only as the
						// Runnable of a new thread, named ParallelExecution0, ParallelExecution1
						// and so on.
						new Thread(execution, "ParallelExecution" + jobId++).start();
					}
					try {
						// An interrupt ends the wait early; the loop below then reads each job's
						// current rc, which is UNKNOWN_ERROR for a job still running.
						parallelLatch.await();
					} catch (InterruptedException e) {
						// Don't care
					}

					for (ParallelExecution execution : executions) {
						errorFlags |= execution.getReturnCode();
					}
				} else {
					for (RunTarget target : listOfTarget) {
						errorFlags |= m_workspace.run(target, inputProperties, securityToken);
					}
				}
			}
		}

		int ret = errors | errorFlags;

		// A controller entry with no targets of its own blocks here until the workspace closes or
		// the application exits, while remote clients drive the work.
		if (settings.hasController() && settings.size() == 0 && errors == 0) {
			X_waitForWorkspaceClose();
		}

		// Output tags are written even when the runs failed, but only when this method reaches
		// this point.
		if (m_workspace != null) {
			if (settings.getOutputPropertiesPath() != null) {
				Properties outputProperties = new Properties();

				for (Map.Entry<String, String> outputProperty : m_workspace.getAllOutputTags().entrySet()) {
					outputProperties.put(outputProperty.getKey(), outputProperty.getValue());
				}

				FileOutputStream out = null;
				try {
					File outputPropertiesFile = new File(settings.getOutputPropertiesPath());
					// createNewFile makes sure the file exists; the stream then replaces any
					// existing contents.
					outputPropertiesFile.createNewFile();

					out = new FileOutputStream(outputPropertiesFile);
					outputProperties.store(out, "---No Comment---");
				} catch (IOException e) {
					m_workspace.getApplicationConsole().writeln(ConsoleEventFactory
							.error("An error occurred whilst creating an output properties file: " + e.getMessage()));
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						m_workspace.getApplicationConsole().writeln(
								ConsoleEventFactory.error("Failed to close output parameters temporary file writer.", e));
					}
				}
			}
		}

		return ret;
	}

	/**
	 * The listener counts the latch down on EXIT_APPLICATION or WORKSPACE_CLOSED, and an interrupt
	 * also ends the wait. The listener stays registered afterwards.
	 */
	private void X_waitForWorkspaceClose() {
		final CountDownLatch closedLatch = new CountDownLatch(1);
		m_workspace.addProjectWorkspaceListener(new ProjectWorkspaceListener() {

			@Override
			public void workspaceEvent(ProjectWorkspaceEvent event) {
				if (event.getType() == ProjectWorkspaceEvent.ProjectWorkspaceEventType.EXIT_APPLICATION
						|| event.getType() == ProjectWorkspaceEvent.ProjectWorkspaceEventType.WORKSPACE_CLOSED) {
					closedLatch.countDown();
				}
			}

		});
		try {
			closedLatch.await();
		} catch (InterruptedException e) {
			// interruption just ends the wait
		}
	}

	/**
	 * Hook run after target resolution and before any target runs; a nonzero return stops all runs
	 * for the entry.
	 */
	protected int doPreExecute(ExecutionSettings settings) {
		return 0;
	}

	/**
	 * Hook used by X_updateWorkspace to build the project passed to the workspace factory; by
	 * default it opens a GHTesterProject from the project path.
	 */
	protected Project getProject(ExecutionSettings settings) throws ProjectException {
		return new GHTesterProject(settings.getProjectPath());
	}

	/**
	 * Hook called by the batch execute after each entry, whatever that entry returned.
	 */
	protected void doPostExecute(ExecutionSettings settings) {
		return;
	}

	/**
	 * Hook that, together with a controller or a Docker test run, decides whether the workspace is
	 * kept until VM shutdown.
	 */
	protected boolean allowShutdownHook() {
		return false;
	}

	/**
	 * Runs one target on the shared workspace and records its return code for the collecting loop
	 * in execute.
	 */
	private static class ParallelExecution extends Thread {

		/**
		 * Guards the latch so that a second call to run() cannot count it down twice and release
		 * the waiting thread early.
		 */
		private final AtomicBoolean ended = new AtomicBoolean();

		private final CmdLineProjectWorkspace workspace;
		private final RunTarget target;
		private final Properties inputProperties;
		private final ObjectCommunicatorImpl.SecurityToken securityToken;
		private final CountDownLatch latch;
		/**
		 * UNKNOWN_ERROR is the code reported when the run ends by exception before assigning rc.
		 */
		private int rc = UNKNOWN_ERROR;

		private ParallelExecution(CmdLineProjectWorkspace workspace, RunTarget target, Properties inputProperties,
				ObjectCommunicatorImpl.SecurityToken securityToken, CountDownLatch latch) {
			this.workspace = workspace;
			this.target = target;
			this.inputProperties = inputProperties;
			this.securityToken = securityToken;
			this.latch = latch;
		}

		@Override
		public void run() {
			try {
				rc = workspace.run(target, inputProperties, securityToken);
			} finally {
				if (this.ended.compareAndSet(false, true)) {
					this.latch.countDown();
				}
			}
		}

		/**
		 * Read by execute after the latch opens.
		 */
		private int getReturnCode() {
			return rc;
		}
	}
}

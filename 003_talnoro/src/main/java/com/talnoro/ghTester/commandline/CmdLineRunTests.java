/*
 * Runs the "RunTests" command-line command: it turns the parsed arguments into one
 * ExecutionSettings holding the run targets, checks the required options, and builds a
 * TestBatchExecutor that loads the project and then applies command-line overrides to it (domain,
 * result database, server URL, result logging level, result publishers). generateExecutionJobList
 * must run before the executor loads the project, because it fills the override map and the fields
 * that getProject reads. With -controlledBy the process either starts a file controller or opens a
 * TCP socket to a controlling agent. Agent messages go to a command registry whose handlers are
 * registered once the workspace model exists, and project opened/closed events are sent back over
 * the same socket.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.a3.a3core.ProxyRoutingRuleEndpointUtils;
import com.talnoro.common.commandline.Console;
import com.talnoro.common.commandline.HelpWriter;
import com.talnoro.ghTester.commandline.controller.FileController;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.CommandRegistry;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers.CloseWorkspaceHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers.GetResourceDetailsHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers.RunIterationHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers.RunResourceHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers.SetPaceHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers.StartInteractivePerformanceTestHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers.StopTaskHandler;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ResultPublishers;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ProjectWorkspaceEvent;
import com.talnoro.ghTester.project.core.ProjectWorkspaceListener;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.ghTester.regression.ExternalEnvironmentTagDataStore;
import com.talnoro.ghTester.results.model.ResultsWriter;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.ghTester.server.engine.ServerEngineClient;
import com.talnoro.licence.ContainerUtils;
import com.talnoro.utils.CommandLineArguments;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.SlowFailOverride;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.google.common.base.Function;
import com.greenhat.comms.api.Message;
import com.greenhat.comms.api.MessageProcessingException;
import com.greenhat.comms.api.MessageReceiver;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.ProjectEvent;
import com.greenhat.comms.tcp.SocketClient;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CmdLineRunTests extends CmdLineBase implements MessageReceiver {
	private static Logger LOGGER = Logger.getLogger(CmdLineRunTests.class.getName());

	/**
	 * These constants are the option and flag names as passed to CommandLineArguments, without the
	 * leading dash that the usage text shows.
	 */
	private static final String AGENT_ID = "agentId";
	private static final String INSTANCE_NAME = "instanceName";	
	private static final String INSTANCE_UUID = "instanceUUID";
	private static final String VERSION_ARG = "version";
	private static final String PROJECT_STRING_ARG = "projectString";
	private static final String CONTROLLED_BY_ARG = "controlledBy";
	private static final String RUNNING_AS_REMOTE_WORKSPACE = "remoteWorkspace";

	private static final String RESULTS_SERVER_LOGGING_ARG = "resultsServerLogging";
	private static final String RESULTS_PUBLISHERS_DISABLE_ARG = "noResultsPublishers";
	private static final String RESULTS_PUBLISHERS_ARG = "useResultsPublishers";
	private static final String RESULTS_PUBLISHERS_RESULT_LOGGING_LEVEL = "resultLoggingLevel";
	private static final String GHSERVER_ARG = "ghServerURL";
	private static final String ENVIRONMENT_TAGS_ARG = "environmentTags";
	/**
	 * Only this exact value of -environmentTags switches the external tag store to environment
	 * variables; any other value, or none, leaves the store as it is.
	 */
	private static final String ENVIRONMENT_TAGS_ENV_VAL = "env";

	/**
	 * Each of these four names is also a key of OVERRRIDE_FUNCTIONS, which writes its value into
	 * the project's result database connection pool parameters.
	 */
	public static final String RESULT_DATABASE_DRIVER_ARG = "resultDatabaseDriver";
	public static final String RESULT_DATABASE_URL_ARG = "resultDatabaseURL";
	public static final String RESULT_DATABASE_USERNAME_ARG = "resultDatabaseUsername";
	public static final String RESULT_DATABASE_PWORD_ARG = "resultDatabasePassword";


	/**
	 * Holds the same text as RESULTS_PUBLISHERS_RESULT_LOGGING_LEVEL; the parsing in this class
	 * reads the private constant.
	 */
	public static final String RESULT_LOGGING_LEVEL = "resultLoggingLevel";

	/**
	 * Set from -instanceUUID in generateExecutionJobList; it stays null before that call or when
	 * the option is absent.
	 */
	private String engineId;

	/**
	 * @return the id of this engine instance (the -instanceUUID it was spawned with), sent to the server with its rules
	 */
	public String getEngineId() {
		return engineId;
	}


	/**
	 * Builds a single ExecutionSettings per call and, as a side effect, sets this object's fields
	 * that getProject, processResultPublishersOption and applyOverrrides read later.
	 */
	@Override
	public void generateExecutionJobList(final CommandLineArguments cla, final List<ExecutionSettings> jobList) {
		// Runs first so overrideArguments is set before any executor calls applyOverrrides on a
		// loaded project.
		parseOverrideParameters(cla);

		final ExecutionSettings settings = new ExecutionSettings();

		settings.setRemoteWorkspace(cla.hasFlag(RUNNING_AS_REMOTE_WORKSPACE));
		settings.setUsingContolledBy(cla.getOption(CONTROLLED_BY_ARG) != null);
		// Without -domain the RULE_DOMAIN environment variable is used; if both are absent the
		// domain argument is null.
		settings.setDomainArgument(cla.getOption("domain", System.getenv("RULE_DOMAIN")));
		settings.setEnvironmentArgument(cla.getOption("environment"));
		settings.setSecretsOverride(cla.getOption("secrets"));
		settings.setSourceEnvironmentArgument(cla.getOption("sourceEnvironment"));
		settings.setProjectPath(cla.getOption("project"));
		// The -ghServerURL option wins over the RULE_SERVER environment variable, and the result
		// is passed through IDNUtils.encodeHostWithinURI before it is stored.
		settings.setServerURL(IDNUtils.encodeHostWithinURI(cla.getOption(GHSERVER_ARG, System.getenv("RULE_SERVER"))));
		settings.setAgentId(cla.getOption(AGENT_ID));
		settings.setInstanceName(cla.getOption(INSTANCE_NAME));
		settings.setInstanceUUID(cla.getOption(INSTANCE_UUID));
		engineId = cla.getOption(INSTANCE_UUID);
		settings.setInputPropertiesPath(cla.getOption("input"));
		settings.setOutputPropertiesPath(cla.getOption("output"));
		settings.setHistory(cla.getOption("history"));
		settings.setVersion(cla.getOption(VERSION_ARG));
		settings.setProjectString(cla.getOption(PROJECT_STRING_ARG));
		settings.setLDAPUsername(cla.getOption("projectUser"));
		settings.setLDAPPassword(cla.getOption("projectPass"));
		settings.setLogonAsAdmin(cla.hasFlag("loginAsAdmin"));
		// Two statements share this line: the JUnit directory option and the noDB flag.
		settings.setJunitDirectory(cla.getOption("junitDir"));		settings.setNoDb(cla.hasFlag("noDB"));
		settings.setJunitLegacy(cla.hasFlag("junitLegacy"));
		settings.setJunitReportFailuresOnly(cla.hasFlag("jUnitReportFailuresOnly"));

		settings.setRunType(cla.getOption("runType"));
		settings.setRunPath(cla.getOption("runPath"));



		// -run takes precedence: when it is present, -runPath is only stored through setRunPath
		// above and adds no StringRunTarget.
		if (cla.getOption("run") != null) {
			final String[] resourcePatterns = cla.getOption("run").split(";");

			for(final String resource : resourcePatterns) {
				// setPattern is called once per pattern, so with "-run a;b" the settings end up
				// holding "b" while two PatternRunTargets, "a" and "b", are added.
				settings.setPattern(resource);

				final String secretNamespace = settings.getSecretsOverride();
				// With -secrets, the namespace is set on the shared ServerExecutionHelper for each
				// pattern and also stamped onto each target's environment.
				if(secretNamespace != null){
					ServerExecutionHelper.getInstance().setSecretsCollectionOverride(secretNamespace);

					// The subclass takes the environment the base target resolves and marks it in
					// place as overriding the secrets namespace before returning it.
					settings.add(new PatternRunTarget(resource){
						@Override
						public Environment getEnvironment(Project project){
							Environment ret = super.getEnvironment(project);

							ret.setOverridingSecretsNamespace(secretNamespace);
							ret.setIsOverridingSecretsNamespace(true);
							return ret;
						}
					});
				} else {
					settings.add(new PatternRunTarget(resource));
				}
			}
		} else if (cla.getOption("runPath") != null) {
			// Each ";"-separated path becomes a StringRunTarget; validateRequiredArguments rejects
			// -runPath given without -runType.
			final String[] paths = cla.getOption("runPath").split(";");

			for(final String path : paths) {
				settings.add(new StringRunTarget(path));
			}
		}

		// A missing option passes null to SlowFailOverride.toBoolean.
		settings.setOverrideSlowFail(SlowFailOverride.toBoolean(cla.getOption("overrideSlowFail", null)));
		// The security token falls back to the RULE_SECURITY_TOKEN environment variable.
		settings.setSecurityToken(cla.getOption("securityToken", System.getenv("RULE_SECURITY_TOKEN")));
		jobList.add(settings);

		// ABSOLUTE is used when -resultsServerLogging is omitted; the chosen value is passed to
		// the workspace factory in createTestBatchExecutor.
		final String option = cla.getOption(RESULTS_SERVER_LOGGING_ARG, ResultsServerUrlCmdLineLogging.ABSOLUTE.toString());
		resultsServerUrlLogging = ResultsServerUrlCmdLineLogging.valueOfCmdLineOption(option);

		disableResultsPublishing = cla.hasFlag(RESULTS_PUBLISHERS_DISABLE_ARG);
		// Raw comma-separated publisher names; they are split and matched only when the project is
		// loaded.
		resultPublisherNamesOption = cla.getOption(RESULTS_PUBLISHERS_ARG, null);

		// Stored unchecked here; getProject rejects anything other than "summary" or "full".
		resultLoggingLevel  = cla.getOption(RESULTS_PUBLISHERS_RESULT_LOGGING_LEVEL, null);

		// Computed the same way as the settings' server URL; when non-null, getProject replaces
		// the project's server URL with it.
		ghServerURL = IDNUtils.encodeHostWithinURI(cla.getOption(GHSERVER_ARG, System.getenv("RULE_SERVER")));

		final String envTagArg = cla.getOption(ENVIRONMENT_TAGS_ARG);
		if (ENVIRONMENT_TAGS_ENV_VAL.equals(envTagArg)) {
			ExternalEnvironmentTagDataStore.enable(ExternalEnvironmentTagDataStore.Type.ENV);
		}
	}

	@Override
	public void initialiseArgumentList(final Set<String> argumentList) {
		argumentList.add(RESULTS_SERVER_LOGGING_ARG);
		argumentList.add(RESULTS_PUBLISHERS_ARG);
		argumentList.add(RESULTS_PUBLISHERS_RESULT_LOGGING_LEVEL);
		argumentList.add(AGENT_ID);
		argumentList.add(INSTANCE_NAME);
		argumentList.add(GHSERVER_ARG);
		argumentList.add("overrideSlowFail");
		argumentList.add(ENVIRONMENT_TAGS_ARG);
		argumentList.add(CONTROLLED_BY_ARG);
		argumentList.add("securityToken");
		argumentList.add("domain");
		argumentList.add(INSTANCE_UUID);
		argumentList.add(VERSION_ARG);
		argumentList.add(PROJECT_STRING_ARG);
		argumentList.add(RESULT_DATABASE_DRIVER_ARG);
		argumentList.add(RESULT_DATABASE_URL_ARG);
		argumentList.add(RESULT_DATABASE_USERNAME_ARG);
		argumentList.add(RESULT_DATABASE_PWORD_ARG);
	}

	@Override
	public void initialiseFlagList(final Set<String> flagList) {
		flagList.add(RESULTS_PUBLISHERS_DISABLE_ARG);
		flagList.add(RUNNING_AS_REMOTE_WORKSPACE);
		flagList.add("loginAsAdmin");
		flagList.add("interactive");
	}

	@Override
	public void printUsageMessage() {
		final PrintStream p = System.err;
		p.println(GHMessages.CmdLineRunTests_usage);
		p.println("RunTests   [-noHTTP] [-noResultsPublishers] [-useResultsPublishers <pub_1>,<pub_2>] [-resultLoggingLevel full|summary] [-resultsServerLogging absolute|relative|ignore] [-overrideSlowFail scenario|on|off] [-projectUser <user>] [-projectPass <password>] [-loginAsAdmin] [-junitDir <directory>] [-securityToken <value>] [-input < file>] [-output < file>] [-ephemeralPortOverrideRange <range>] [-environmentTags env] -environment <environment name> -project < file> -run <res_1> [-runPath <path> [-runType <Resource Type>]];<res_2>");
		p.println("RunTests   [-noHTTP] [-noResultsPublishers] [-useResultsPublishers <pub_1>,<pub_2>] [-resultLoggingLevel full|summary] [-resultsServerLogging absolute|relative|ignore] [-securityToken <value>] [-ephemeralPortOverrideRange <range>] -parameterFile < file>");
		p.println();

		// Minimal console over standard error with a fixed width of 80, which HelpWriter.printArgs
		// receives when laying out the argument table.
		final Console console = new Console() {
			private final PrintStream out = System.err;

			@Override
			public int getWidth() {
				return 80;
			}

			@Override
			public void print(final Object o) {
				this.out.print(o);
			}

			@Override
			public void println() {
				this.out.println();
			}

			@Override
			public void println(final Object o) {
				this.out.println(o);
			}

			@Override
			public void printStackTrace(final Throwable t) {
				t.printStackTrace(this.out);
			}
		};

		// Backed by a LinkedHashMap so the table lists arguments in the order they are put below.
		final HelpWriter.MaxKeyLengthMap<String> args = new HelpWriter.MaxKeyLengthMap<String>(new LinkedHashMap<String, String>());

		addUsageHTTP(args);

		args.put("-noResultsPublishers", GHMessages.CmdLineRunTests_disableResults);
		args.put("-useResultsPublishers", GHMessages.CmdLineRunTests_useRsltPub);
		args.put("-resultLoggingLevel", GHMessages.CmdLineRunTests_resultLoggingLevel);
		args.put("-resultsServerLogging", GHMessages.CmdLineRunTests_rsltSrvLog);
		args.put("NO_KEY", "ignore: " + GHMessages.CmdLineRunTests_rsltSrvLogIgnore);
		args.put("NO_KEY", "absolute: " + GHMessages.CmdLineRunTests_rsltSrvLogAbs);
		args.put("NO_KEY", "relative: " + GHMessages.CmdLineRunTests_rsltSrvLogRel);
		addUsageEnvironment(args);
		addUsageSecrets(args);
		addUsageProject(args);
		addUsageRun(args);
		addUsageRunPath(args);
		addUsageRunType(args);
		addUsageFile(args);
		addUsageInput(args);
		addUsageOutput(args);
		addUsageEphemeralPortOverrideRange(args);
		addUsageProjectUser(args);
		addUsageProjectPass(args);
		addUsageLoginAsAdmin(args);
		addUsageOverrideSlowFail(args);
		addUsageJUnitDirectory(args);
		addUsageSecurityToken(args);
		addUsageEnvironmentTags(args);

		args.put("-resultDatabaseURL", GHMessages.CmdLineRunTests_resultDatabaseURLMsg);
		args.put("-resultDatabaseDriver", GHMessages.CmdLineRunTests_resultDatabaseDriverMsg);
		args.put("-resultDatabaseUsername", GHMessages.CmdLineRunTests_resultDatabaseUsernameMsg);
		args.put("-resultDatabasePassword", GHMessages.CmdLineRunTests_resultDatabasePasswordMsg);

		HelpWriter.printArgs(console, GHMessages.CmdLineRunTests_arguments, args);
	}

	@Override
	public int validateRequiredArguments(final CommandLineArguments cla) {
		if (cla.getOption("project") == null) {
			System.err.println(GHMessages.CmdLineRunTests_noPrjSpec);
			return ErrorFlags.INVALID_PROJECT;
		}

		// In remote workspace mode -run is refused; no run target is required there.
		if(cla.hasFlag(RUNNING_AS_REMOTE_WORKSPACE)) {
			if (cla.getOption("run") != null) {
				System.err.println(MessageFormat.format(GHMessages.CmdLineRunTests_invalidParamCombo, "-run", "-remoteWorkspace"));
				return ErrorFlags.INVALID_PARAMETER_VALUE;
			}
			return 0;
		} else {
			// Any one of -run, -controlledBy or -runPath is enough to satisfy this check.
			if (cla.getOption("run") == null && cla.getOption(CONTROLLED_BY_ARG) == null	&& cla.getOption("runPath") == null) {
				System.err.println(GHMessages.CmdLineRunTests_noResSpec);
				return ErrorFlags.INVALID_TEST_RESOURCE;
			}
			// A -runPath without -runType fails with the same code as a missing resource.
			if(cla.getOption("runPath") != null && cla.getOption("runType") == null){
				System.err.println(GHMessages.CmdLineRunTests_noRunTypeSpec);
				return ErrorFlags.INVALID_TEST_RESOURCE;
			}
		}
		return 0;
	}

	@Override
	protected void commandLineArgumentsLogging(final CommandLineArguments cla, final boolean isRunningAsSpawnedEngine) {
		super.commandLineArgumentsLogging(cla, isRunningAsSpawnedEngine);
		if (isRunningAsSpawnedEngine) {
			LOGGER.log(Level.INFO, "instanceName: " + cla.getOption(INSTANCE_NAME));
			LOGGER.log(Level.INFO, "instanceUUID: " + cla.getOption(INSTANCE_UUID));
			LOGGER.log(Level.INFO, "agentId: " + cla.getOption(AGENT_ID));
		}
	}

	@Override
	protected String getLogFileHeader(final CommandLineArguments cla, final boolean isRunningAsSpawnedEngine) {
		String header = null;
		if (isRunningAsSpawnedEngine) {
			final StringBuilder sb = new StringBuilder();
			sb.append("Instance Name: ").append(cla.getOption(INSTANCE_NAME)).append("\n");
			sb.append("Instance ID: ").append(cla.getOption(INSTANCE_UUID)).append("\n");
			sb.append("Agent ID: ").append(cla.getOption(AGENT_ID)).append("\n");
			sb.append("OS PID: ").append(osPID);
			sb.append("\n-----------------------------------------------------------\n");

			header = sb.toString();
		}
		return header;
	}

	@Override
	public TestBatchExecutor createTestBatchExecutor(final ExecutionHistory history) {
		// Tells the controlling agent when the project workspace is closed
		final DefaultCmdLineWorkspaceFactory factory = new DefaultCmdLineWorkspaceFactory(new ProjectWorkspaceListener(){
			@Override
			public void workspaceEvent(final ProjectWorkspaceEvent event) {
				// agentComms is null unless a TCP controller was started, so no events are sent in
				// that case.
				if (agentComms == null) {
					return;
				}

				switch (event.getType()) {
				case WORKSPACE_CLOSED:
					// The closed project's UUID and name are reported to the agent as
					// PROJECT_CLOSED; other workspace event types are ignored.
					final ProjectDefinition def = event.getSource().getProject().getProjectDefinition();
					sendEvent(new ProjectEvent(ProjectEvent.EventType.PROJECT_CLOSED, def.getUUID(), def.getName()));
					break;
				default:
					break;
				}
			}}, history, resultsServerUrlLogging);

		final TestBatchExecutor executor = new TestBatchExecutor(factory) {
			@Override
			protected int doPreExecute(final ExecutionSettings settings) {
				// Publishing the running executor lets an unexpected controller disconnect close
				// its workspace; doPostExecute clears it again.
				activeExecutor = this;

				// In Docker run-tests mode execution first waits for rule endpoint processing,
				// writing its progress lines to the application console as info events.
				if (ContainerUtils.isDockerRunTests()) {
					ProxyRoutingRuleEndpointUtils.waitForRuleEndpointProcessing(new ProxyRoutingRuleEndpointUtils.ConsoleWriter() {
						@Override
						public void write(final String s) {
							getWorkspace().getApplicationConsole().writeln(ConsoleEventFactory.info(s));
						}
					});
				}
				final Project project = getWorkspace().getProject();
				// Without a run type, each target is resolved to a resource ID up front and the
				// result is discarded, so an unmatched pattern stops the batch with
				// INVALID_TEST_RESOURCE before anything runs.
				if (settings.getRunType() == null) {
					try {
						for (final RunTarget target: settings) {
							target.getResourceID(project);
						}
					}
					catch (final PatternRunTargetException e) {
						getWorkspace().getApplicationConsole().writeln(ConsoleEventFactory.error(e.getMessage()));
						return ErrorFlags.INVALID_TEST_RESOURCE;
					}
				}

				return 0;
			}

			@Override
			protected void doPostExecute(final ExecutionSettings settings) {
				activeExecutor = null;
			}

			@Override
			protected Project getProject(final ExecutionSettings settings) throws ProjectException {
				final Project project = super.getProject(settings);
				// Order of overrides: command-line overrides, Docker domain, server URL, logging
				// level, then publishers.
				applyOverrrides(project);

				if (ContainerUtils.isDockerRunTests()) {
					// This uses the settings' domain argument, which can come from RULE_DOMAIN, so
					// in Docker the environment variable can set the domain even when -domain is
					// not given.
					applyDockerDomainOverride(project, settings);
				}

				final ProjectDefinition projectDefinition = project.getProjectDefinition();
				if (ghServerURL != null) {
					final ServerSettings oldSS = projectDefinition.getServerSettings();
					// Only the URL is replaced; the pool parameters, SSL settings and automation
					// server settings are carried over from the old settings.
					projectDefinition.setServerSettings(new ServerSettings(oldSS.getDbConnectionPoolParameters(), ghServerURL, oldSS.getSslSettings(), oldSS.getAutomationServerSettings()));
				}

				// The match is exact and case-sensitive, so "Full" is rejected here even though
				// toUpperCase below would map it.
				if (resultLoggingLevel != null && !"summary".equals(resultLoggingLevel) && !"full".equals(resultLoggingLevel)) {
					throw new ProjectException("Invalid value, please re-run the command with either \"summary\" or \"full\" as the value for the -resultLoggingLevel argument.");
				}

				if (resultLoggingLevel != null) {
					// The writer is told the level came from the command line before the level
					// itself is set.
					project.getDatabaseResultWriter().overrideLogLevelFromComandLine(true);
					project.getDatabaseResultWriter().setResultLoggingLevel(ResultsWriter.ResultLoggingLevel.valueOf(
							resultLoggingLevel.toUpperCase()));
				}

				processResultPublishersOption(project);

				return project;
			}


			@Override
			protected boolean allowShutdownHook() {
				return true;
			}};

		executor.addListener(new TestBatchExecutor.TestBatchExecutorListener(){
			@Override
			public void workspaceModelCreated(final WorkspaceModel model) {
				// With a file controller the model is handed to it and no agent command handlers
				// are registered; otherwise handlers are registered and, if agent comms exist,
				// PROJECT_OPENED is sent.
				if(fileController != null) {
					fileController.setWorkspaceModel(model);
					fileController.projectOpened();
				} else {
					initialiseCommands(model);
					// Set only by startCommsToProcessStarter for an engine started with an
					// instance id over TCP.
					if (serverEngineClient != null) {
						serverEngineClient.initialize(model);
					}
					if (agentComms == null) {
						return;
					}

					final ProjectDefinition def = executor.getWorkspace().getProject().getProjectDefinition();
					sendEvent(new ProjectEvent(ProjectEvent.EventType.PROJECT_OPENED, def.getUUID(), def.getName()));
				}
			}
		});
		return executor;
	}

	@Override
	public synchronized void startCommsToProcessStarter(final CommandLineArguments cla) throws IOException, MessageProcessingException {
		final String controlledBy = cla.getOption(CONTROLLED_BY_ARG);
		if(controlledBy != null) {
			URI uri = null;
			try {
				// An unparsable URI is reported as an IOException that carries the controlledBy
				// text.
				uri = new URI(controlledBy);
			} catch (final URISyntaxException e) {
				throw new IOException(MessageFormat.format("Unable to establish comms with agent due to invalid controlledBy value: {0}", controlledBy));
			}
			// A file URI is accepted only in Docker run-tests mode; elsewhere it falls through to
			// the unsupported case.
			if(ContainerUtils.isDockerRunTests() && "file".equals(uri.getScheme())) {
				startFileController(uri, controlledBy);
			} else if("tcp".equals(uri.getScheme()) && uri.getPort() != -1) {
				// An engine that an agent starts for the server (an instance id and no remote
				// workspace) takes the agent's requests through a server engine client.
				if (cla.getOption(INSTANCE_UUID) != null && !cla.hasFlag(RUNNING_AS_REMOTE_WORKSPACE)) {
					// Created before startAgentComms, which makes it the socket's message receiver
					// instead of this object.
					serverEngineClient = new ServerEngineClient(this);
				}
				startAgentComms(uri, controlledBy);
			} else {
				throw new IOException(MessageFormat.format("Unsupported controlledBy value: {0}", controlledBy));
			}
		}
	}

	private synchronized void startFileController(final URI uri, final String controlledBy) throws IOException {
		// A second call keeps the existing controller.
		if(fileController != null) {
			return;
		}

		fileController = new FileController(uri);
		fileController.start();
	}

	private synchronized void startAgentComms(final URI uri, final String controlledBy) throws IOException {
		// A second call keeps the existing socket client.
		if(agentComms != null) {
			return;
		}
		final int agentPort = uri.getPort();;
		String spawnId = null;
		// this should parse the query for spawnID
		final String query = uri.getQuery();
		final String[] params = query.split("&");
		for(final String param : params) {
			final String nvp[] = param.split("=");
			// Pairs without exactly one "=" are skipped, so "spawnId=a=b" splits into three parts
			// and is ignored.
			if(nvp.length == 2) {
				// Names and values are URL-decoded as UTF-8 before the comparison.
				final String name = URLDecoder.decode(nvp[0], "UTF-8");
				final String val = URLDecoder.decode(nvp[1], "UTF-8");
				if(name.equals("spawnId")) {
					spawnId = val;
					break;
				}
			}
		}
		// A missing or blank spawnId is an error, since the socket client is identified by it.
		if(StringUtils.isBlankOrNull(spawnId)) {
			throw new IOException("Unable to establish comms with agent. No spawnId has been provided");
		} else {
			InetAddress agentAddress;
			try {
				agentAddress = InetAddress.getByName(uri.getHost());
				// Incoming messages go to messageReceived here unless a server engine client
				// exists.
				agentComms = new SocketClient(spawnId, agentAddress, agentPort, serverEngineClient == null ? this : serverEngineClient);
				if (serverEngineClient != null) {
					// The server engine client is given the socket so it can reply through it.
					serverEngineClient.setAgentComms(agentComms);
				}
				agentComms.start();
			} catch (final Exception e) {
				throw new IOException(MessageFormat.format("Unable to establish comms with agent due to invalid or unsupported controlledBy arg: {0}", controlledBy));
			}
		}
	}

	@Override
	public synchronized void stopCommsToProcessStarter() {
		// Nothing to stop when no TCP controller was started.
		if(agentComms == null) {
			return;
		}

		try {
			// A stop failure is logged at FINEST only and not rethrown; agentComms stays set
			// afterwards.
			agentComms.stop(2000);
		} catch (final IOException e) {
			LOGGER.log(Level.FINEST, "Exception occurred stopping comms to agent: " + e);
		}
	}

	@Override
	public void messageReceived(final Message message, final MessageSender replySender) {
		try {
			if (!remoteCommandHandler.execute(message, replySender, agentComms)) {
				LOGGER.log(Level.SEVERE, "No handler for message: " + message);
			}
		} catch (final Exception ex) {
			// Exceptions from a handler are logged and not rethrown, so they do not propagate back
			// into the comms layer.
			LOGGER.log(Level.SEVERE, "Exception handling message: " + message, ex);
		}
	}

	@Override
	public void connectionStarted() {
	}

	@Override
	public void connectionEnded(final boolean expected) {
		// Only an unexpected disconnect is fatal. The workspace is closed if a batch is running,
		// then the process exits with status 128.
		if(!expected) {
			shutdownForControllerError();
		}
	}

	private void shutdownForControllerError() {
		// The volatile field is read once so a concurrent doPostExecute clearing it cannot null it
		// between the check and the call.
		final TestBatchExecutor executor = activeExecutor;
		if (executor != null) {
			executor.closeWorkspace();
		}

		System.exit(128);
	}

	/**
	 * Callers check agentComms for null first; send failures are logged and swallowed.
	 */
	private void sendEvent(final Message event) {
		try {
			agentComms.sendMessage(event);
		} catch (IOException | MessageProcessingException e) {
			LOGGER.log(Level.SEVERE, "Failed to send event", e);
		}
	}

	/**
	 * Enables or disables result publishing based on the commandline arguments
	 *
	 * @param project
	 *            The currently loaded project. This is changed as a side
	 *            effect.
	 */
	final void processResultPublishersOption(final Project project) {
		// Disabling takes precedence: -useResultsPublishers is ignored, and a ResultPublishers
		// object is created if the project has none so the flag can be recorded.
		if (disableResultsPublishing) {
			if (project.getProjectDefinition().getResultPublishers() == null) {
				project.getProjectDefinition().setResultPublishers(new ResultPublishers());
			}
			project.getProjectDefinition().getResultPublishers().setDisableAllPublishing(disableResultsPublishing);
			return;
		}

		final ResultPublishers resultPublishers = project.getProjectDefinition().getResultPublishers();
		if (resultPublishers == null || resultPublishers.getResultPublisherDefinitions() == null || resultPublisherNamesOption == null) {
			return; // nothing defined to enable/disable
		}

		// Only the whole string is trimmed, so "A,B" enables A and B, but "A, B" looks for " B"
		// and enables only A.
		final String[] publisherNames = resultPublisherNamesOption.trim().split(",");
		if (publisherNames.length > 0) {
			// Publishing is switched back on overall before the per-publisher selection below.
			resultPublishers.setDisableAllPublishing(false);

			// disable all
			for (final ResultPublisherDefinition def : resultPublishers.getResultPublisherDefinitions()) {
				// Every publisher is disabled first, so any definition not named on the command
				// line stays off.
				def.getSettings().setEnabled(false);
			}
			// enable selected ones
			for (final String name : publisherNames) {
				// Names are compared exactly with each definition's name; a name that matches
				// nothing is silently ignored.
				for (final ResultPublisherDefinition def : resultPublishers.getResultPublisherDefinitions()) {
					if (def.getSettings().getName().equals(name)) {
						def.getSettings().setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Looks up every override key; a key given with a value stores that value, a key given only as
	 * a flag stores an empty string, and an absent key is left out.
	 */
	private void parseOverrideParameters(final CommandLineArguments cla) {
		final Map<String, String> argumentsMap = new HashMap<>(OVERRRIDE_FUNCTIONS.size());

		for (final String argumentName : OVERRRIDE_FUNCTIONS.keySet()) {
			final String fullArgumentName = argumentName;
			final String argumentValue = cla.getOption(fullArgumentName);
			if (argumentValue != null) {
				argumentsMap.put(argumentName, argumentValue);
			} else {
				if (cla.hasFlag(fullArgumentName)) {
					argumentsMap.put(argumentName, "");
				}
			}
		}

		// Stored read-only; applyOverrrides later applies it to each loaded project.
		overrideArguments = Collections.unmodifiableMap(argumentsMap);
	}

	/**
	 * Each stored override is passed with the project to its function; HashMap order is
	 * unspecified, and each key writes a different project setting.
	 */
	final void applyOverrrides(final Project project) {
		for (final String argName : overrideArguments.keySet()) {
			if (OVERRRIDE_FUNCTIONS.containsKey(argName)) {
				OVERRRIDE_FUNCTIONS.get(argName).apply(PairValue.of(overrideArguments.get(argName), project));
			}
		}
	}

	final void applyDockerDomainOverride(final Project project, final ExecutionSettings settings) {
		final String domain = settings.getDomainArgument();
		// A null or empty domain leaves the project's domain unchanged.
		if (domain != null && !domain.isEmpty()) {
			OVERRRIDE_FUNCTIONS.get("domain").apply(PairValue.of(domain, project));
		}
	}

	/**
	 * Called from the executor listener each time a workspace model is created, giving every
	 * handler the new model.
	 */
	private void initialiseCommands(final WorkspaceModel model) {
		this.remoteCommandHandler.register(new StartInteractivePerformanceTestHandler(model));
		this.remoteCommandHandler.register(new StopTaskHandler(model));
		this.remoteCommandHandler.register(new SetPaceHandler(model));
		this.remoteCommandHandler.register(new RunIterationHandler(model));
		this.remoteCommandHandler.register(new CloseWorkspaceHandler(model));
		this.remoteCommandHandler.register(new GetResourceDetailsHandler(model));
		this.remoteCommandHandler.register(new RunResourceHandler(model));
	}

	/**
	 * Instance field, so it is built during construction, before generateExecutionJobList can read
	 * it; each function takes (argument value, project) and returns null.
	 */
	private final Map<String, Function<PairValue<String, Project>, Void>> OVERRRIDE_FUNCTIONS = Collections.unmodifiableMap(new HashMap<String, Function<PairValue<String, Project>, Void>>() {
		{
			put("domain", new Function<PairValue<String, Project>, Void>() {
				@Override
				public Void apply(final PairValue<String, Project> value) {
					final ProjectDefinition projectDefinition = value.getSecond().getProjectDefinition();
					projectDefinition.setDomain(value.getFirst());
					return null;
				}
			});
			put(RESULT_DATABASE_DRIVER_ARG, new Function<PairValue<String, Project>, Void>() {
				@Override
				public Void apply(final PairValue<String, Project> value) {
					value.getSecond().getProjectDefinition().getDatabaseConnectionPoolParameters().setDriverClass(value.getFirst());
					return null;
				}
			});
			put(RESULT_DATABASE_URL_ARG, new Function<PairValue<String, Project>, Void>() {
				@Override
				public Void apply(final PairValue<String, Project> value) {
					// The database URL's host is passed through IDNUtils.encodeHostWithinURI, like
					// the server URL.
					value.getSecond().getProjectDefinition().getDatabaseConnectionPoolParameters().setUrl(IDNUtils.encodeHostWithinURI(value.getFirst()));
					return null;
				}
			});
			put(RESULT_DATABASE_USERNAME_ARG, new Function<PairValue<String, Project>, Void>() {
				@Override
				public Void apply(final PairValue<String, Project> value) {
					value.getSecond().getProjectDefinition().getDatabaseConnectionPoolParameters().setUser(value.getFirst());
					return null;
				}
			});
			put(RESULT_DATABASE_PWORD_ARG, new Function<PairValue<String, Project>, Void>() {
				@Override
				public Void apply(final PairValue<String, Project> value) {
					Password password = null;
					// An encrypted value is decoded by the Password constructor; if either
					// decoding exception occurs, the raw text is used with a warning on standard
					// error.
					if (Password.isEncrypted(value.getFirst())) {
						try {
							password = new Password(value.getFirst());
						} catch (UnknownAlgorithmException e) {
							// fall back to using the supplied value as plain text
							System.err.println("Warning: Invalid database password encryption. Using supplied value.");
							password = new Password();
							password.setPassword(value.getFirst());
						} catch (InvalidPasswordException e) {
							// fall back to using the supplied value as plain text
							System.err.println("Warning: Invalid database password encrypted value. Using supplied value.");
							password = new Password();
							password.setPassword(value.getFirst());
						}
					} else {
						// A value not recognised as encrypted is stored as the plain password.
						password = new Password();
						password.setPassword(value.getFirst());
					}
					value.getSecond().getProjectDefinition().getDatabaseConnectionPoolParameters().setPassword(password);
					return null;
				}
			});
		}
	});

	/**
	 * Null until parseOverrideParameters runs, so applyOverrrides relies on
	 * generateExecutionJobList having been called.
	 */
	private Map<String, String> overrideArguments;

	private ResultsServerUrlCmdLineLogging resultsServerUrlLogging = ResultsServerUrlCmdLineLogging.ABSOLUTE;
	private String resultPublisherNamesOption = null;
	private boolean disableResultsPublishing = false;
	/**
	 * Package-private; getProject checks it and then maps it to a ResultLoggingLevel by
	 * upper-casing.
	 */
	String resultLoggingLevel = null;
	/**
	 * Set only by startAgentComms; it stays null when no TCP controller is used, and the event
	 * code checks for that.
	 */
	private SocketClient agentComms;
	/** The agent's requests of an engine started for the server go to it; null otherwise. */
	private ServerEngineClient serverEngineClient;
	/**
	 * Volatile because the executor listener reads it while the comms start-up path writes it.
	 */
	private volatile FileController fileController;
	/**
	 * Non-null only between doPreExecute and doPostExecute of a running batch.
	 */
	volatile TestBatchExecutor activeExecutor;
	/**
	 * Starts empty; handlers are added in initialiseCommands once a workspace model exists.
	 */
	private final CommandRegistry remoteCommandHandler = new CommandRegistry();
	/**
	 * Null unless -ghServerURL or RULE_SERVER supplies a value.
	 */
	String ghServerURL;
}

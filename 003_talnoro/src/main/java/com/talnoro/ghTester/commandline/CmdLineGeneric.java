/*
 * Turns the generic test-run command line into a single ExecutionSettings job and keeps the
 * remaining options on the instance: override values, results-server logging mode,
 * results-publisher choices and the GH server URL. getTestBatchExecutor then returns an executor
 * whose getProject loads the project and applies that stored state to it. It applies the override
 * functions first, then the GH server URL, then the publisher enable/disable choices.
 * generateExecutionJobList must therefore run before getTestBatchExecutor and before any project
 * is loaded, because it is the only place that fills m_overrideArguments and the other per-run
 * fields.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.project.ResultPublishers;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherDefinition;
import com.talnoro.utils.CommandLineArguments;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.SlowFailOverride;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.google.common.base.Function;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CmdLineGeneric extends CmdLineBase {

	/**
	 * The prefix applies to every override key except "domain", which is matched under its plain
	 * name.
	 */
	private static final String OVERRIDE_ARGUMENT_PREFIX = "greenhat.override.";
	private static final String JMX_PORT_ARG = "jmxPort";
	private static final String AGENT_ID = "agentId";
	private static final String INSTANCE_NAME = "instanceName";
	private static final String INSTANCE_UUID = "instanceUUID";
	private static final String VERSION_ARG = "version";
	private static final String PROJECT_STRING_ARG = "projectString";
	private static final String AGENT_JMX_URL = "agentURL";
	private static final String RUNNING_AS_REMOTE_WORKSPACE = "remoteWorkspace";
	private static final String RESULTS_SERVER_LOGGING_ARG = "resultsServerLogging";
	private static final String RESULTS_PUBLISHERS_DISABLE_ARG = "noResultsPublishers";
	private static final String RESULTS_PUBLISHERS_ARG = "useResultsPublishers";
	private static final String GHSERVER_ARG = "ghServerURL";

	/**
	 * Maps an exact option name to a function that writes the option's value (first of the pair)
	 * into the project's definition (second of the pair). X_parseOverrideParameters looks up these
	 * six keys on the command line and X_applyOverrrides calls the matching functions. Each
	 * function returns null.
	 */
	private final Map<String, Function<PairValue<String, Project>, Void>> OVERRRIDE_FUNCTIONS = Collections.unmodifiableMap(
			new HashMap<String, 
			Function<PairValue<String, Project>, Void>>() {
				{
					// Because this key is the plain "domain" option, one -domain value both feeds
					// setDomainArgument on the job and overwrites the domain stored in the loaded
					// project.
					put("domain", new Function<PairValue<String, Project>, Void>() {
						@Override
						public Void apply(final PairValue<String, Project> value) {
							// override domain
							final ProjectDefinition projectDefinition = value.getSecond().getProjectDefinition();
							projectDefinition.setDomain(value.getFirst());
							return null;
						}
					});

					put(OVERRIDE_ARGUMENT_PREFIX + "resultServerURL", new Function<PairValue<String, Project>, Void>() {
						@Override
						public Void apply(final PairValue<String, Project> value) {
							// ServerSettings is rebuilt rather than edited. The existing pool
							// parameters and GH server URL are carried over, and only the results
							// server URL is replaced after its host passes through
							// encodeHostWithinURI.
							final ProjectDefinition projectDefinition = value.getSecond().getProjectDefinition();
							// The results server URL may not be encoded
							projectDefinition.setServerSettings(new ServerSettings(projectDefinition.getDatabaseConnectionPoolParameters(), IDNUtils.encodeHostWithinURI(value.getFirst()), projectDefinition.getGHServerURL()));
							return null;
						}
					});

					put(OVERRIDE_ARGUMENT_PREFIX + "resultDatabaseDriver", new Function<PairValue<String, Project>, Void>() {
						@Override
						public Void apply(final PairValue<String, Project> value) {
							// override result database driver
							final ProjectDefinition projectDefinition = value.getSecond().getProjectDefinition();
							// The driver class and the username below are stored exactly as
							// supplied, with no host encoding.
							projectDefinition.getDatabaseConnectionPoolParameters().setDriverClass(value.getFirst());
							return null;
						}
					});

					put(OVERRIDE_ARGUMENT_PREFIX + "resultDatabaseURL", new Function<PairValue<String, Project>, Void>() {
						@Override
						public Void apply(final PairValue<String, Project> value) {
							// override result database url
							final ProjectDefinition projectDefinition = value.getSecond().getProjectDefinition();
							// Only the URL-valued overrides get host encoding, so a non-ASCII
							// database host is converted the same way as the results server URL.
							projectDefinition.getDatabaseConnectionPoolParameters().setUrl(IDNUtils.encodeHostWithinURI(value.getFirst()));
							return null;
						}
					});

					put(OVERRIDE_ARGUMENT_PREFIX + "resultDatabaseUsername", new Function<PairValue<String, Project>, Void>() {
						@Override
						public Void apply(final PairValue<String, Project> value) {
							// override result database username
							final ProjectDefinition projectDefinition = value.getSecond().getProjectDefinition();
							projectDefinition.getDatabaseConnectionPoolParameters().setUser(value.getFirst());
							return null;
						}
					});

					put(OVERRIDE_ARGUMENT_PREFIX + "resultDatabasePassword", new Function<PairValue<String, Project>, Void>() {
						@Override
						public Void apply(final PairValue<String, Project> value) {
							// Every branch ends with a Password holding something. A value
							// recognised as encrypted is decoded through the Password(String)
							// constructor. If decoding fails with either exception, a warning goes
							// to stderr and the raw text is used as a plain password. A value not
							// recognised as encrypted is used as plain text directly.
							Password passwordHolder = null;
							// override result database password
							if (Password.isEncrypted(value.getFirst())) {
								// the parameter is an encrypted value
								try {
									passwordHolder = new Password(value.getFirst());
								}
								catch (final UnknownAlgorithmException exc) {
									// unknown encryption algorithm: fall back to the supplied value
									System.err.println("Warning: Invalid database password encryption. Using supplied value.");
									passwordHolder = new Password();
									passwordHolder.setPassword(value.getFirst());
								}
								catch (final InvalidPasswordException exc) {
									// invalid encrypted value: fall back to the supplied value
									System.err.println("Warning: Invalid database password encrypted value. Using supplied value.");
									passwordHolder = new Password();
									passwordHolder.setPassword(value.getFirst());
								}
							}
							else {
								// NON encrypted passwords are supported, value is directly set to the password
								passwordHolder = new Password();
								passwordHolder.setPassword(value.getFirst());
							}

							final ProjectDefinition projectDefinition = value.getSecond().getProjectDefinition();
							projectDefinition.getDatabaseConnectionPoolParameters().setPassword(passwordHolder);
							return null;
						}
					});
				}});
	/**
	 * Holds only keys that were present on the command line, as option values or as bare flags
	 * (stored as ""). It is null until generateExecutionJobList runs.
	 */
	private Map<String, String> m_overrideArguments;
	/**
	 * Replaced by the parsed -resultsServerLogging value in generateExecutionJobList.
	 * getTestBatchExecutor hands it to the workspace factory.
	 */
	private ResultsServerUrlCmdLineLogging m_resultsServerUrlLogging = ResultsServerUrlCmdLineLogging.ABSOLUTE;

	/**
	 * Raw comma-separated -useResultsPublishers text, or null when the option is absent, in which
	 * case the project's own publisher settings are left alone.
	 */
	private String m_resultPublisherNamesOption = null;
	private boolean m_disableResultsPublishing = false;
	/**
	 * Host-encoded -ghServerURL value. getProject swaps it into the server settings only when it
	 * is non-null.
	 */
	private String m_ghServerURL;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talnoro.ghTester.commandline.CmdLineBase#generateExecutionJobList(com
	 * .ghc.utils.CommandLineArguments, java.util.List)
	 */
	@Override
	public void generateExecutionJobList(final CommandLineArguments cla, final List<ExecutionSettings> jobList) {
		// Fills m_overrideArguments now so the executor's getProject can apply the overrides
		// later, after the project is loaded.
		X_parseOverrideParameters(cla);

		final ExecutionSettings result = new ExecutionSettings();

		// Read first because it decides below whether any run targets are built.
		result.setRemoteWorkspace(cla.hasFlag(RUNNING_AS_REMOTE_WORKSPACE));

		// parameters provided on command line
		result.setDomainArgument(cla.getOption("domain"));
		result.setEnvironmentArgument(cla.getOption("environment"));
		result.setSourceEnvironmentArgument(cla.getOption("sourceEnvironment"));
		result.setProjectPath(cla.getOption("project"));
		// The host is encoded for the job here, and again into m_ghServerURL at the end for
		// project-level use.
		result.setServerURL(IDNUtils.encodeHostWithinURI(cla.getOption(GHSERVER_ARG)));
		result.setAgentId(cla.getOption(AGENT_ID));
		result.setInstanceName(cla.getOption(INSTANCE_NAME));
		result.setInstanceUUID(cla.getOption(INSTANCE_UUID));
		result.setAgentJMXServiceURL(cla.getOption(AGENT_JMX_URL));
		result.setInputPropertiesPath(cla.getOption("input"));
		result.setOutputPropertiesPath(cla.getOption("output"));
		result.setVersion(cla.getOption(VERSION_ARG));
		result.setProjectString(cla.getOption(PROJECT_STRING_ARG));
		result.setJmxPort(cla.getOption(JMX_PORT_ARG));
		result.setLDAPUsername(cla.getOption("projectUser"));
		result.setLDAPPassword(cla.getOption("projectPass"));
		result.setLogonAsAdmin(cla.hasFlag("loginAsAdmin"));
		result.setJunitDirectory(cla.getOption("junitDir"));
		result.setNoDb(cla.hasFlag("noDB"));
		result.setJunitLegacy(cla.hasFlag("junitLegacy"));
		result.setJunitReportFailuresOnly(cla.hasFlag("jUnitReportFailuresOnly"));
		
		if (!result.isRemoteWorkspace()) {
			// A remote workspace gets no targets, consistent with validateRequiredArguments not
			// requiring -run in that mode. Otherwise each ';'-separated pattern becomes one
			// target: "a;b" gives two, and so does "a;b;", since split drops trailing empty
			// strings.
			for (final String resource : cla.getOption("run").split(";")) {
				result.add(new PatternRunTarget(resource));
			}
		}

		result.setOverrideSlowFail(SlowFailOverride.toBoolean(cla.getOption("overrideSlowFail", null)));
		result.setSecurityToken(cla.getOption("securityToken", null));
		
		// Exactly one job is produced per invocation.
		jobList.add(result);

		// When the option is absent, the ABSOLUTE constant's string form is used as the default
		// and parsed back into the same mode.
		final String logging = cla.getOption(RESULTS_SERVER_LOGGING_ARG, ResultsServerUrlCmdLineLogging.ABSOLUTE.toString());
		this.m_resultsServerUrlLogging = ResultsServerUrlCmdLineLogging.valueOfCmdLineOption(logging);

		// These last fields are not part of the job. They are kept on the instance for getProject
		// and X_processResultPublishersOption.
		this.m_disableResultsPublishing = cla.hasFlag(RESULTS_PUBLISHERS_DISABLE_ARG);

		this.m_resultPublisherNamesOption = cla.getOption(RESULTS_PUBLISHERS_ARG, null);

		this.m_ghServerURL = IDNUtils.encodeHostWithinURI(cla.getOption(GHSERVER_ARG));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talnoro.ghTester.commandline.CmdLineBase#initialiseArgumentList(java
	 * .util.Set)
	 */
	@Override
	public void initialiseArgumentList(final Set<String> argumentList) {
		// Registers the value-taking options this runner adds. Switches without a value go through
		// initialiseFlagList instead.
		argumentList.add(RESULTS_SERVER_LOGGING_ARG);
		argumentList.add(RESULTS_PUBLISHERS_ARG);
		argumentList.add(AGENT_ID);
		argumentList.add(JMX_PORT_ARG);
		argumentList.add(INSTANCE_NAME);
		argumentList.add(GHSERVER_ARG);
		argumentList.add("overrideSlowFail");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talnoro.ghTester.commandline.CmdLineBase#initialiseFlagList(java
	 * .util.Set)
	 */
	@Override
	public void initialiseFlagList(final Set<String> flagList) {
		flagList.add(RESULTS_PUBLISHERS_DISABLE_ARG);
		flagList.add(RUNNING_AS_REMOTE_WORKSPACE);
		flagList.add("loginAsAdmin");
		flagList.add("interactive");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talnoro.ghTester.commandline.CmdLineBase#printUsageMessage()
	 */
	@Override
	public void printUsageMessage() {
		// Usage text goes to stderr, the same stream used for the validation errors below.
		final PrintStream p = System.err;
		p.println("Usage:");
		p.println("RunTests   [-noHTTP] [-noResultsPublishers] [-useResultsPublishers <pub_1>,<pub_2>] [-noPublishers] [-resultsServerLogging absolute|relative|ignore] [-overrideSlowFail scenario|on|off] [-projectUser <user>] [-projectPass <password>] [-loginAsAdmin] [-junitDir <directory>] [-securityToken <value>] -environment <environment name> -project < file> -run <res_1>;<res_2>");
		p.println("RunTests   [-noHTTP] [-noResultsPublishers] [-useResultsPublishers <pub_1>,<pub_2>] [-resultsServerLogging absolute|relative|ignore] [-securityToken <value>] -parameterFile < file>");
		p.println();
		printHTTPMessage();
		p.println("-noResultsPublishers   Disable all Results Publishers");
		p.println();
		p.println("-useResultsPublishers  Only use the Results Publishers contained in the list.");
		p.println("                       The list of names should be comma-separated. If no");
		p.println("                       Results Publishers are specified, the project settings");
		p.println("                       will be used.");
		p.println();
		p.println("-resultsServerLogging  Write the Results Server URL to the console. If not");
		p.println("                       used, the default will be 'absolute'");
		p.println("                       - ignore:   Don't write the URL to the console");
		p.println("                       - absolute: The full URL of the report");
		p.println("                       - relative: A URL relative to the Project's current");
		p.println("                                   Result Server location");
		p.println();
		printEnvironmentMessage();
		printProjectMessage();
		printRunMessage();
		printFileMessage();
		printInputMessage();
		printProjectUserMessage();
		printProjectPassMessage();
		printLoginAsAdminMessage();
		printOverrideSlowFailMessage();
		printJUnitDirectoryMessage();
		printSecurityTokenMessage();
	}

	@Override
	public int validateRequiredArguments(final CommandLineArguments cla) {
		// Exit codes: 4 for a missing -project, 8 for a missing -run, 0 otherwise. In
		// remote-workspace mode only the project is required.
		if (cla.getOption("project") == null) {
			System.err.println("No project specified.");
			return 4;
		}
		if (cla.hasFlag(RUNNING_AS_REMOTE_WORKSPACE)) {
			return 0;
		}
		if (cla.getOption("run") == null) {
			System.err.println("No resources to run specified.");
			return 8;
		}

		return 0;
	}

	@Override
	public TestBatchExecutor getTestBatchExecutor(final ExecutionHistory history) {
		// Uses the logging mode parsed in generateExecutionJobList, so this method must be called
		// after it.
		final DefaultCmdLineWorkspaceFactory workspaceFactory = new DefaultCmdLineWorkspaceFactory(history, this.m_resultsServerUrlLogging);

		return new TestBatchExecutor(workspaceFactory) {

			@Override
			protected int doPreExecute(final ExecutionSettings jobSettings) {
				// Resolves every target's resource ID against the loaded project before anything
				// runs. The first pattern that fails prints its message and returns -1, so nothing
				// is executed.
				Project project = this.getWorkspace().getProject();

				try {
					for (final RunTarget target : jobSettings) {
						target.getResourceID(project);
					}
				} catch (final PatternRunTargetException e) {
					System.out.println(e.getMessage());
					return -1;
				}
				return 0;
			}

			@Override
			protected Project getProject(final ExecutionSettings settings) throws ProjectException {
				// Order matters. The resultServerURL override copies the current GH server URL,
				// and the GH server step below copies the current results URL, so applying the
				// overrides first lets both values survive.
				final Project p = super.getProject(settings);

				CmdLineGeneric.this.X_applyOverrrides(p);
				
				if (CmdLineGeneric.this.m_ghServerURL != null) {
					final ProjectDefinition projectDefinition = p.getProjectDefinition();
					projectDefinition.setServerSettings(new ServerSettings(
							p.getProjectDefinition().getDatabaseConnectionPoolParameters(), 
							projectDefinition.getResultsServerURL(),
							CmdLineGeneric.this.m_ghServerURL));
				}

				CmdLineGeneric.this.X_processResultPublishersOption(p);


				return p;
			}
		};
	}


	/**
	 * If a result publishers option has been specified, this method will enable/disable 
	 * the publishers in the project according to this option.
	 * @param p the project object to process 
	 */
	private void X_processResultPublishersOption(final Project p) {
		// The -noResultsPublishers flag takes priority over -useResultsPublishers. A missing
		// ResultPublishers object is created so the disable flag has somewhere to live.
		if (this.m_disableResultsPublishing) {
			if (p.getProjectDefinition().getResultPublishers() == null) {
				p.getProjectDefinition().setResultPublishers(new ResultPublishers());
			}

			p.getProjectDefinition().getResultPublishers().setDisableAllPublishing(this.m_disableResultsPublishing);
		}
		else {
			final ResultPublishers publisherDefs = p.getProjectDefinition().getResultPublishers();
			if (publisherDefs != null && publisherDefs.getResultPublisherDefinitions() != null
					&& this.m_resultPublisherNamesOption != null) {

				// If the -useResultsPublishers option is specified, then all 
				// publishers should be disabled and then only the specific ones 
				// should be enabled.
				final String[] publisherNames = this.m_resultPublisherNamesOption.trim().split(",");
				if (publisherNames.length > 0) {
					// The global disable flag is cleared so the publishers enabled below actually
					// publish, even if the project had publishing switched off.
					publisherDefs.setDisableAllPublishing(false);

					// First disable all.
					for (final ResultPublisherDefinition def : publisherDefs.getResultPublisherDefinitions()) {
						def.getSettings().setEnabled(false);
					}

					// Now enable the specified publishers
					for (final String name : publisherNames) {
						for (final ResultPublisherDefinition def : publisherDefs.getResultPublisherDefinitions()) {
							if (def.getSettings().getName().equals(name)) {
								def.getSettings().setEnabled(true);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Parse the command line arguments for properties that override the project to run against.
	 * @param cla	the CommandLineArguments for this run
	 */
	private void X_parseOverrideParameters(final CommandLineArguments cla) {
		// Each override key is tried first as an option with a value, then as a bare flag. Keys
		// that appear in neither form are left out of the map.
		final Map<String, String> argumentsMap = new HashMap<String, String>(OVERRRIDE_FUNCTIONS.size());
		for (final String argumentName : OVERRRIDE_FUNCTIONS.keySet()) {
			final String fullArgumentName = argumentName;
			final String argumentValue = cla.getOption(fullArgumentName);
			if (argumentValue != null) {
				argumentsMap.put(argumentName, argumentValue);
			} 
			else if (cla.hasFlag(fullArgumentName)) {
				// flag only so set to empty string as placeholder argument.
				argumentsMap.put(argumentName, "");
			}
		}

		// Stored read-only so X_applyOverrrides sees exactly the set captured from this command
		// line.
		m_overrideArguments = Collections.unmodifiableMap(argumentsMap);
	}

	private void X_applyOverrrides(final Project project) {
		// Each project loaded through getProject gets all captured overrides applied. Every
		// function receives the same project with its own option value.
		for (final String argName : m_overrideArguments.keySet()) {
			if (OVERRRIDE_FUNCTIONS.containsKey(argName)) {
				OVERRRIDE_FUNCTIONS.get(argName).apply(PairValue.of(m_overrideArguments.get(argName), project));
			}
		}
	}

}

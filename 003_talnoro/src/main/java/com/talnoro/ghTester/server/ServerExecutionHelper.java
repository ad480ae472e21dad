/*
 * Holds the server-side context of a test run, read once from environment variables into one
 * shared instance, and reports status and resolves settings and names through it. The constructor
 * parses the ingress URL and, only when ContainerUtils.isDockerRunTests() holds and the host,
 * token, project, execution and result ids are all present, builds the status, result and asset
 * URLs; otherwise they stay null, and later methods treat null as "do not report". Status updates
 * use a lazily created QSExecutionStatus for the primary execution, or a new one per call for any
 * other job id. resolveAutomationServerSettings swaps the project's server settings for ones aimed
 * at the ingress, and resolveProjectAndSecretsCollectionNames fills the id-to-name maps used to
 * print which secrets collection and project were used.
 */
package com.talnoro.ghTester.server;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.talnoro.ghTester.project.automationserver.ProjectListFactory;
import com.talnoro.ghTester.project.automationserver.SecretCollectionNameToIdMap;
import com.talnoro.ghTester.project.core.AutomationServerSettings;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.server.engine.ServerEngineClient;
import com.talnoro.ghTester.system.console.Console;
import com.talnoro.licence.ContainerUtils;
import com.talnoro.licence.Product;
import com.github.fge.uritemplate.URITemplateException;
import com.hcl.test.qs.ExecutionInstance;
import com.hcl.test.qs.execution.QSExecutionStatus;
import com.hcl.test.qs.resultsregistry.ResultStatus;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tools to interact with server during test execution
 * Note that this class is not thread-safe in all areas
 * and access to it must be synchronized.
 *
 */
public class ServerExecutionHelper {

	/**
	 * Names of the environment variables the instance fields are read from; an unset variable
	 * leaves its field null.
	 */
	private static final String INGRESS_URL_ENVIRONMENT_VAR = "SERVER_INGRESS_URL";
	private static final String PROJECT_ID_ENVIRONMENT_VAR = "SERVER_PROJECT_ID";
	private static final String SPACE_ID_ENVIRONMENT_VAR = "SERVER_SPACE_ID";
	private static final String EXECUTION_ID_ENVIRONMENT_VAR = "SERVER_EXECUTION_ID";
	private static final String RESULT_ID_ENVIRONMENT_VAR = "SERVER_RESULT_ID";
	private static final String STUBS_RUNTIME_ID_ENVIRONMENT_VAR = "SERVER_STUBS_RUNTIME_ID";

	/**
	 * The {P}, {J} and {R} markers are swapped in with plain String.replace, so the ids go into
	 * the path exactly as given, without encoding.
	 */
	private static final String RESULT_PUBLISH_PATH_TEMPLATE = "/rest/projects/{P}/results/{R}";
	private static final String EXEC_STATUS_PATH_TEMPLATE = "/rest/projects/{P}/executions/{J}/status";

	private static final String TEMPLATE_PROJECT_INSERT = "{P}";
	private static final String TEMPLATE_JOB_INSERT = "{J}";
	private static final String TEMPLATE_RESULT_ID_INSERT = "{R}";

	private static final Logger LOGGER = Logger.getLogger(ServerExecutionHelper.class.getName());

	/**
	 * These values are read once, when the single instance is built at class load; later changes
	 * to the environment are not seen.
	 */
	private final String ingressURL = System.getenv(INGRESS_URL_ENVIRONMENT_VAR);
	private final String primaryProjectId = System.getenv(PROJECT_ID_ENVIRONMENT_VAR);
	private final String teamSpaceId = System.getenv(SPACE_ID_ENVIRONMENT_VAR);
	private final String primaryJobId = System.getenv(EXECUTION_ID_ENVIRONMENT_VAR);
	private final String primaryResultId = System.getenv(RESULT_ID_ENVIRONMENT_VAR);
	private final String stubsRuntimeId = System.getenv(STUBS_RUNTIME_ID_ENVIRONMENT_VAR);
	/**
	 * Which variable holds the offline token depends on the product check.
	 */
	private final String offlineToken = System.getenv(Product.getProduct().isHCL() ? "HCL_ONETEST_OFFLINE_TOKEN" : "RTCP_OFFLINE_TOKEN");

	/**
	 * Set only by the constructor from ingressURL; they stay null, and the port 0, when the URL is
	 * absent, unparsable or the run is not in the container mode.
	 */
	private String ingressScheme;
	private String ingressHost;
	private int ingressPort;
	private String ingressPath;
	/**
	 * A null URL here means reporting is off: isAlwaysPublishResults and
	 * updateExecStatus(ResultStatus) both key off these fields.
	 */
	private String primaryStatusURL;
	private String primaryResultURL;
	private String primaryAssetIdURL;
	/**
	 * Created on the first primary status update and reused by every later one.
	 */
	private QSExecutionStatus primaryExecutionStatus;
	/**
	 * Built during class initialisation, so the environment is read the first time the class is
	 * used.
	 */
	private static final ServerExecutionHelper INSTANCE = new ServerExecutionHelper();
	private boolean stubExecution;
	/**
	 * Only the first error passed to setFirstFailureErrorMessage is kept; it is sent with failed
	 * primary statuses.
	 */
	private String firstError;
	private String secretsCollectionNameOverride;

	/**
	 * Filled by resolveProjectAndSecretsCollectionNames and never cleared; a later call adds to or
	 * overwrites earlier entries.
	 */
	private final Map<String,String> projectIdToNameMap = new HashMap<>();
	private final Map<String, String> collectionIdToNameMap = new HashMap<>();

	private ServerExecutionHelper() {
		// Outside the container mode nothing is parsed, so getIngressHost returns null and
		// getIngressPort 0.
		if( !ContainerUtils.isDockerRunTests()) {
			primaryStatusURL = null;
			primaryResultURL = null;
			primaryAssetIdURL = null;
			return;
		}

		if( ingressURL != null ) {
			// Extract the ingress host and port
			try {
				URI uri = new URI(ingressURL);
				ingressScheme = uri.getScheme();
				ingressHost = uri.getHost();
				ingressPort = uri.getPort();
				ingressPath = uri.getPath();

				// Remove the port if it is the normal for the protocol - this simplifies future operations
				if( (ingressPort == 443 && "https".equalsIgnoreCase(ingressScheme)) ||
				    (ingressPort == 80 && "http".equalsIgnoreCase(ingressScheme))) {
					ingressPort = -1;
				}

			} catch (URISyntaxException e) {
				// On a parse failure ingressHost stays null, so the check below turns every URL
				// off.
				LOGGER.log(Level.WARNING,"Unable to determine ingress host and port");
			}

			// Make sure all the other information is present
			if (primaryProjectId == null) {
				LOGGER.warning("Project id not specified. Execution status and results will not be sent to server.");
			} else if (primaryJobId == null) {
				LOGGER.warning("Job id not specified. Execution status and results will not be sent to server.");
			} else if (primaryResultId == null) {
				LOGGER.warning("Result id not specified. Execution status and results will not be sent to server.");
			} else if (offlineToken == null) {
				LOGGER.warning("Token not specified. Execution status and results will not be sent to server.");
			}
		}

		// This also covers a missing ingress URL, which skips the block above and leaves
		// ingressHost null.
		if (ingressHost == null || offlineToken == null || primaryProjectId == null || primaryJobId == null || primaryResultId == null  ) {
			// Mock out URLs, will not run
			primaryStatusURL = null;
			primaryResultURL = null;
			primaryAssetIdURL = null;
		} else {
			if( primaryStatusURL == null ) {
				primaryStatusURL = buildStatusURL(primaryProjectId, primaryJobId);
			}
			if( primaryResultURL == null ) {
				primaryResultURL = buildResultURL(primaryProjectId, primaryResultId);
			}
			if( primaryAssetIdURL == null ) {
				primaryAssetIdURL = buildAssetIdURL();
			}
		}
	}

    public static ServerExecutionHelper getInstance() {
        return INSTANCE;
    }

    public synchronized String getResultsPublishURL() {
		return primaryResultURL;
	}

	/**
	 * True exactly when the constructor could build a result URL.
	 */
	public synchronized boolean isAlwaysPublishResults() {
		// We only publish results to the primary result
		// anyway, so this test is sufficient
		if( primaryResultURL != null ) {
			return true;
		}
		return false;
	}

	public String getExecStatusURL() {
		return primaryStatusURL;
	}

	public synchronized String getAssetIdURL() {
		return primaryAssetIdURL;
	}

	public String getProjectId() {
		return primaryProjectId;
	}

	public String getTeamSpaceId() {
		return teamSpaceId;
	}

	public String getIngressHost() {
		return ingressHost;
	}

	public int getIngressPort() {
		return ingressPort;
	}

	/**
	 * The path of the ingress URL ("" when it has none), ending with '/' only when
	 * trailingSlash is true.
	 */
	public String getIngressPath(boolean trailingSlash) {
		// Trailing slashes are all removed first: "/api//" becomes "/api", or "/api/" with
		// trailingSlash; a null or "/" path becomes "" or "/".
		String path = ingressPath == null ? "" : ingressPath;
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return trailingSlash ? path + "/" : path;
	}

	public boolean isIngressSSL() {
		return "https".equalsIgnoreCase(ingressScheme);
	}

	public String getOfflineToken() {
		return offlineToken;
	}

	public String getPrimaryJobId() {
		return primaryJobId;
	}

	public String getStubsRuntimeId() {
		return stubsRuntimeId;
	}

	public synchronized void updateExecStatus(ResultStatus status) {
		// The container check is repeated here as well as in the constructor, so both must hold
		// for a call to reach the server.
		if(primaryStatusURL != null && ContainerUtils.isDockerRunTests()) {
			try {
				if( primaryExecutionStatus == null ) {
					primaryExecutionStatus = new QSExecutionStatus(primaryStatusURL);
				}

				LOGGER.log(Level.INFO, "Reporting execution status: " + status);

				ExecutionInstance server = primaryExecutionStatus.getServer();
				if (status == ResultStatus.COMPLETE_WITH_ERROR || status == ResultStatus.LAUNCH_FAILED) { //NOSONAR
					// Failed statuses carry the first recorded error message
					String message = firstError != null ? firstError : GHMessages.ServerExecutionHelper_unknownError;
					server.getExecutionServices().updateStatus(status, message);
				} else {
					server.getExecutionServices().updateStatus(status);
				}
			} catch (Exception e) {
				// Any failure, including building the status client, is logged and swallowed, so
				// callers never see an exception from a status update.
				LOGGER.log(Level.SEVERE, "A failure occurred updating status on server: " + e, e);
			}
		}
	}

	/**
	 * Like {@link #updateExecStatus(ResultStatus)}, but the given message is sent with the status
	 * whatever the status is.
	 */
	public synchronized void updateExecStatus(ResultStatus status, String message) {
		if(primaryStatusURL != null && ContainerUtils.isDockerRunTests()) {
			try {
				if( primaryExecutionStatus == null ) {
					primaryExecutionStatus = new QSExecutionStatus(primaryStatusURL);
				}
				LOGGER.log(Level.INFO, "Reporting execution status: " + status + " with message: " + message);
				// Here the message goes with every status, successful ones included, and an
				// unchanged null message is passed through.
				primaryExecutionStatus.getServer().getExecutionServices().updateStatus(status, message);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "A failure occurred updating status on server: " + e, e);
			}
		}
	}

	public synchronized void updateExecStatus(String jobId, ResultStatus status) {
		updateExecStatus(jobId, status, null);
	}

	public synchronized void updateExecStatus(String jobId, ResultStatus status, String error) {

		if(ContainerUtils.isDockerRunTests()) {

			if (primaryProjectId == null) {
				LOGGER.log(Level.SEVERE, "Unable to update status on server. No project id.");
				return;
			}

			// A new URL and QSExecutionStatus are made on every call, so nothing is cached per
			// job; only the primary project id is needed, not the primary execution or result ids.
			String jobStatusURL = buildStatusURL(primaryProjectId, jobId);

			try {
				QSExecutionStatus jobExecutionStatus = new QSExecutionStatus(jobStatusURL);

				LOGGER.log(Level.INFO, "Reporting execution status: " + status + " for job " + jobId);

				ExecutionInstance server = jobExecutionStatus.getServer();
				if (status == ResultStatus.COMPLETE_WITH_ERROR || status == ResultStatus.LAUNCH_FAILED) { //NOSONAR
					// Failed statuses carry the given error message
					String message = error != null ? error : GHMessages.ServerExecutionHelper_unknownError;
					server.getExecutionServices().updateStatus(status, message);
				} else {
					server.getExecutionServices().updateStatus(status);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "A failure occurred updating status on server: " + e, e);
			}
		}
	}

	public synchronized void setFirstFailureErrorMessage(String error) {
		// Later errors are ignored, so the status reports the earliest failure.
		if (firstError == null) {
			firstError = error;
		}
	}

	public synchronized void setSecretsCollectionOverride(String collectionName) {
		this.secretsCollectionNameOverride = collectionName;
	}

	public synchronized void setStubExecution(boolean isStubExecution) {
		this.stubExecution = isStubExecution;
	}

	public synchronized boolean isStubExecution(){
		return stubExecution;
	}

	/**
	 * True once this process has initialised a server engine client, i.e. it runs as an engine
	 * that takes its work from the server.
	 */
	public boolean isServerEngine() {
		return ServerEngineClient.getInitializedInstance() != null;
	}

	/**
	 * Makes the environment use the secrets collection named on the command line, if one was.
	 */
	public synchronized void updateEnvironmentForSecretsOverride(Environment env) {
		// Only an override given through setSecretsCollectionOverride is applied; otherwise the
		// environment keeps its own namespace.
		if (secretsCollectionNameOverride != null && env != null) {
			env.setIsOverridingSecretsNamespace(true);
			env.setOverridingSecretsNamespace(secretsCollectionNameOverride);
		}
	}
	public synchronized AutomationServerSettings resolveAutomationServerSettings(AutomationServerSettings baseSettings) {
		if (ContainerUtils.isDockerRunTests() && ingressHost != null) {
			// Take the trust store from system properties, falling back to the JVM's cacerts when checks are enabled
			ServerProjectDescriptor projectDescriptor = (primaryProjectId != null) ?
					ServerProjectDescriptor.create(primaryProjectId, null):
					baseSettings.getServerProject();
			String file = System.getProperty("hqsTrustStore");
			String pwd = System.getProperty("hqsTrustStorePassword", "changeit");
			boolean enabled = Boolean.parseBoolean(System.getProperty("hqsCertificateChecksEnabled"));
			ProjectServerSslSettings.TrustMode mode = ProjectServerSslSettings.TrustMode.TRUST_ALL;
			// With no properties set the mode is TRUST_ALL with a null file and "changeit"; checks
			// enabled without a trust store path pick the JVM's cacerts; a given hqsTrustStore is
			// used whatever the flag says.
			if (enabled && file == null){
				mode = ProjectServerSslSettings.TrustMode.TRUST_STORE;
				file = System.getProperties().getProperty("java.home")+ File.separator +"lib" + File.separator + "security" + File.separator + "cacerts";
				pwd = "changeit";
			} else if (file != null) {
				mode = ProjectServerSslSettings.TrustMode.TRUST_STORE;
			}
			// The port goes in as text, so a scheme-default port is passed as "-1".
			return new AutomationServerSettings(true,
					new ProjectServerSslSettings(mode, file, pwd),
					ingressHost,
					String.valueOf(ingressPort),
					projectDescriptor,
					true);
		}
		return baseSettings;
	}

	public synchronized void resolveProjectAndSecretsCollectionNames(GHTesterProject project, Console console) {
		// Resolve secrets collection
		String collectionName = secretsCollectionNameOverride;
		// Without an override the collection comes from the project's current environment, which
		// may give none and end the method.
		if (collectionName == null) {
			String envID = project.getEnvironmentRegistry().getEnvironmentID();
			Environment env = project.getEnvironmentRegistry().getEnvironment(envID);
			if (env != null) {
				collectionName = env.getSecretsNamespace();
			}
		}
		if (collectionName != null && ContainerUtils.isDockerRunTests()) {
			AutomationServerSettings settings = project.getProjectDefinition().getServerSettings().getAutomationServerSettings();
			if (settings.isEnabled()) {
				// Resolve project and collection names
				try {
					AutomationServerHttpsClient client = AutomationServerClients.getSharedClient(project);
					// A caught failure leaves the maps partly filled, yet the console line below
					// is still written, with lookups falling back to the raw values.
					ProjectListFactory.create(client).forEach(d -> projectIdToNameMap.put(d.getId(), d.getName()));
					if (secretsCollectionNameOverride != null) {
						// Collection names are fetched only for an override; otherwise the map
						// gains no entries and the collection value is printed as is.
						collectionIdToNameMap.putAll(new SecretCollectionNameToIdMap().getIdsToNames(client, settings.getServerProject().getId(), true));
					}
				} catch (NumberFormatException | URISyntaxException | IOException | GeneralSecurityException | URITemplateException e) {
					LOGGER.log(Level.WARNING, "Unable to resolve project and secret names due to exception " + e);
				}
				// The collection value is looked up as a key of collectionIdToNameMap, and printed
				// unchanged when it is not one.
				console.writeln(ConsoleEventFactory.info(MessageFormat.format(GHMessages.ServerExecutionHelper_secretsResolved,
						getCollectionNameForId(collectionName, collectionName),
						getProjectNameForId(settings.getServerProject().getId(), settings.getServerProject().getId()),
						settings.getUrl())));
			}
		}
	}

	/**
	 * A null or unknown id gives defaultVal, so callers can pass the id itself as the fallback.
	 */
	public synchronized String getProjectNameForId(String id, String defaultVal) {
		if (id == null) {
			return defaultVal;
		}
		return projectIdToNameMap.getOrDefault(id, defaultVal);
	}

	public synchronized String getCollectionNameForId(String id, String defaultVal) {
		if (id == null) {
			return defaultVal;
		}
		return collectionIdToNameMap.getOrDefault(id, defaultVal);
	}

	private String buildStatusURL(String projectId, String jobId) {
		StringBuilder sb = new StringBuilder();
		sb.append(ingressScheme)
		.append("://token:")
		.append(offlineToken)
		.append("@")
		.append(ingressHost)
		.append(getRequiredIngressPortSuffix())
		.append(EXEC_STATUS_PATH_TEMPLATE.replace(TEMPLATE_PROJECT_INSERT, projectId).replace(TEMPLATE_JOB_INSERT, jobId));
		return sb.toString();
	}

	private String buildResultURL(String projectId, String resultId) {
		StringBuilder sb = new StringBuilder();
		sb.append(ingressScheme)
		.append("://token:")
		.append(offlineToken)
		.append("@")
		.append(ingressHost)
		.append(getRequiredIngressPortSuffix())
		.append(RESULT_PUBLISH_PATH_TEMPLATE.replace(TEMPLATE_PROJECT_INSERT, projectId).replace(TEMPLATE_RESULT_ID_INSERT, resultId));

		return sb.toString();
	}

	/**
	 * Only the origin with credentials and a closing "/", with no project or result path.
	 */
	private String buildAssetIdURL() {
		StringBuilder sb = new StringBuilder();
		sb.append(ingressScheme)
		.append("://token:")
		.append(offlineToken)
		.append("@")
		.append(ingressHost)
		.append(getRequiredIngressPortSuffix())
		.append('/');

		return sb.toString();
	}

	private String getRequiredIngressPortSuffix() {
		// -1 marks either no port in the URL or a scheme-default one removed by the constructor.
		if (ingressPort == -1) {
			return "";
		}
		return ":" + ingressPort;
	}
}

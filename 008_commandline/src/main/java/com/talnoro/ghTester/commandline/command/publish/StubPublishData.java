/*
 * Holds the settings for one stub publish run and turns the raw option strings into checked
 * values. A loader fills the fields through the setters. initialisePublishData must then run
 * before the getters for project, environment, the parsed versions and the update mode return
 * meaningful values. initialisePublishData first checks the options the chosen destination
 * requires. It then opens the project and waits for it, finds the environment by name, parses the
 * version and update-mode strings, and checks the domain and k8s identifier, also warning about
 * filter paths missing from the project. Each failed step prints a console message and returns its
 * own PublishStubsReturnCode, so processing stops at the first failure.
 */
package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.command.PublishStubs.PublishStubsReturnCode;
import com.talnoro.ghTester.commandline.util.IAdaptables;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.StubHierarchyPublishFilter;
import com.talnoro.ghTester.stub.publish.k8s.PublishToK8sUtils;
import com.talnoro.utils.StringUtils;

import java.text.CollationKey;
import java.util.Collection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Container for data used by the publish stub commands.
 *
 */
public class StubPublishData {

    //Internal identifier used to indicate a major or minor version number should be incremented.
    static final String INCREMENT_VERSION_IDENTIFIER = "++";
    //Value to indicate a version number should be incremented.
    public static final int INCREMENT_VERSION_VALUE = -1;
    //Value to indicate the server determines the version value.
    public static final int SERVER_VERSION_VALUE = -2;

    //Output format values.
    public static final String DESTINATION_DOCKER = "docker";
    /**
     * Destination values are compared with equals in verifyMandatoryData, so matching is
     * case-sensitive: 'Docker' is not DESTINATION_DOCKER, and any unmatched value, including null,
     * selects the server publish checks.
     */
    public static final String DESTINATION_K8S = "k8s";

    //Constants used to determine the update only mode of a publish.
    private static final String UPDATE_ALL = "all";
    /**
     * Update-mode words are matched ignoring case by resolveUpdateMode; UPDATE_ALL yields false
     * and UPDATE_LAST yields true.
     */
    private static final String UPDATE_LAST = "latest";

    /**
     * Used only to record a failed filter-path check at INFO level, which does not stop
     * initialisation.
     */
    private static final Logger LOGGER = Logger.getLogger(StubPublishData.class.getName());

    //Publish arguments supplied on the command line prior to initialisation.
    private String projectInput;
    /**
     * Null until initialisePublishData resolves projectInput; setProject can assign it, but
     * initialisation replaces it.
     */
    private Project project;
    private String environmentName;
    /**
     * Found by a case-insensitive name match during initialisation; it stays null when nothing
     * matches, which ends initialisation with INVALID_ENVIRONMENT.
     */
    private Environment environment;
    private String serverUrl;
    private String domain;
    private StubHierarchyPublishFilter stubFilter;
    /**
     * Raw version strings: '++' means increment, null or blank means the server picks, and
     * anything else must parse as a non-negative integer.
     */
    private String majorVersionInput;
    private String minorVersionInput;
    /**
     * Parsed versions, or INCREMENT_VERSION_VALUE (-1) or SERVER_VERSION_VALUE (-2); these
     * sentinels cannot clash with parsed input because negative numbers are rejected.
     */
    private int majorVersion;
    private int minorVersion;
    private String updateOnlyInput;
    /**
     * False means publish all stubs; only the UPDATE_LAST word makes it true.
     */
    private boolean updateOnly;
    private String securityToken;
    /**
     * Selects which set of options verifyMandatoryData requires.
     */
    private String destination;
    private String outputDirectory;
    private String dockerfileTemplate;
    private String dockerfileComment;
    private String k8sIdentifier;
    private String licensingServer;
    private String licensingServerId;
    private String dockerRegistry;

    /**
     * Initialises this stub publish data, validating the supplied publish parameters.
     *
     * @param services
     *      the object used to write messages to this command's console.
     * @return
     *      a {@link PublishStubsReturnCode} containing any errors encountered during initialisation.
     */
    public PublishStubsReturnCode initialisePublishData(Services services) {

        //Perform mandatory data checks.
        PublishStubsReturnCode error = verifyMandatoryData(services);
        // Returning here reports a missing option before any project is opened.
        if (error != PublishStubsReturnCode.NO_ERROR) {
            return error;
        }

        //Open the project.
        IAdaptable adapter = new com.talnoro.ghTester.commandline.option.Project().newInstance(IAdaptables.newInstance(projectInput));
        project = adapter.getAdapter(Project.class);
        boolean openedProject = true;
        // open() returns a Job; scheduling and then joining blocks this thread until the job ends,
        // so the result read below is final. Any exception is treated as a failed open, including
        // the NullPointerException raised if the adapter yields no Project.
        try {
            //Open the project.
            Job openProject = project.open();
            openProject.schedule();
            openProject.join();

            openedProject = openProject.getResult().isOK();
        } catch (Exception e) {
            openedProject = false;
        }

        //Verify project opened successfully.
        if(!openedProject){
            services.getConsole().println("Failed to open the project. Ensure the --project argument points to a valid Integration Tester project file.");
            return PublishStubsReturnCode.INVALID_PROJECT;
        }

        //Locate the environment to publish from by its name, ignoring case.
        EnvironmentRegistry envReg = project.getEnvironmentRegistry();

        // Keys are collation keys of environment names and values are their ids. The first key
        // whose source string equals environmentName ignoring case wins, so an input of 'staging'
        // finds an environment named 'Staging'.
        Map<CollationKey, String> envIDs = EnvironmentUtils.getSortedEnvironmentNameIdMap(envReg);
        for (Map.Entry<CollationKey, String> env : envIDs.entrySet()) {
            if (env.getKey().getSourceString().equalsIgnoreCase(environmentName)) {
                environment = envReg.getEnvironment(env.getValue());
                break;
            }
        }

        if(environment == null){
            services.getConsole().println("Could not find the environment. Ensure the --environment argument"
                    + " is the name of an existing environment in the project or create the environment and then try again.");
            return PublishStubsReturnCode.INVALID_ENVIRONMENT;
        }

        //Parse major version.
        try {
            majorVersion = extractVersionValue(majorVersionInput);
            // Zero is refused for the major version only; '++' (-1) and blank input (-2) pass this
            // check. For example, '0' is rejected here, while '-3' throws in extractVersionValue
            // and reaches the catch below.
            if(majorVersion == 0){
                services.getConsole().println("Major version value must be greater than 0.");
                return PublishStubsReturnCode.INVALID_VERSION;
            }
        } catch (Exception e) {
            services.getConsole().println("Supplied version value is invalid. Publish versions must be positive integer values.");
            return PublishStubsReturnCode.INVALID_VERSION;
        }

        //Parse minor version.
        try {
            // Unlike the major version, a minor version of 0 is accepted.
            minorVersion = extractVersionValue(minorVersionInput);
        } catch (Exception e) {
            services.getConsole().println("Supplied version value is invalid. Publish versions must be positive integer values.");
            return PublishStubsReturnCode.INVALID_VERSION;
        }

        // Checked only when a domain is present, because the docker and k8s destinations do not
        // require one; the first illegal character found ends the check.
        if (domain != null) {
            char[] illegalDomainChars = new char[] { '\\', '/', ':', '*', '?', '\"', '<', '>', '|', '#' };
            for (char c : illegalDomainChars) {
                if (domain.indexOf(c) >= 0) {
                    services.getConsole()
                            .println("The domain name contains invalid content."
                                    + " Domain names must not include the following characters: \\/:*?\"<>|#.");
                    return PublishStubsReturnCode.INVALID_DOMAIN_NAME;
                }
            }
        }


        //Parse update only arg.
        try {
            updateOnly = resolveUpdateMode(updateOnlyInput);
        } catch (Exception e) {
            services.getConsole().println("The supplied update mode value is invalid. Consult the command "
                + "documentation for valid update mode values then amend the value and try again.");
            return PublishStubsReturnCode.INVALID_UPDATE_MODE;
        }

        //Warn about filter paths that do not exist in the project.
        try {
            // The check only warns. Any exception from it is logged and ignored so publishing
            // continues, including the one thrown when no filter was set.
            Collection<String> badFilters = stubFilter.getInvalidFilterPaths(project);

            // Each bad path is printed on its own tab-indented line under a single warning header.
            if (badFilters.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("Warning: The following filters do not represent a valid path in the project.\n");

                for (String s : badFilters) {
                    sb.append("\t");
                    sb.append(s);
                    sb.append("\n");
                }

                services.getConsole().print(sb.toString());
            }
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Could not verify the validity of the command line stub"
                + " publish filter.", e);
        }

        //Sanitise the server URI by adding a / if it isn't there.
        if(serverUrl != null && !serverUrl.endsWith("/")){
            // The slash is added only when missing, so 'host/api' becomes 'host/api/' and a value
            // already ending in '/' is unchanged even if initialisation runs again.
            serverUrl += "/";
        }

        // Checked only when an identifier was supplied; the console message restates the rules for
        // the user.
        if(k8sIdentifier != null && !PublishToK8sUtils.isValidIdentifier(k8sIdentifier)){
            services.getConsole().println("The supplied k8sIdentifier value is not valid."
                    + " The identifier must be a maximum length of 40 characters."
                    + " It must start with a lower case alphabetic character [a-z] and"
                    + " consist of lower case alphanumeric characters [a-z0-9] with the '-'"
                    + " character allowed anywhere except the first or last character.");
            return PublishStubsReturnCode.INVALID_K8S_IDENTIFIER;
        }

        return PublishStubsReturnCode.NO_ERROR;
    }


    /**
     * Verifies that the mandatory data required for the PublishStub command have
     * been specified.
     *
     * @param services
     *            the {@link Services} to use to write errors to.
     * @return a valid PublishStubsReturnCode
     */
    private PublishStubsReturnCode verifyMandatoryData(Services services) {

    	// Each branch checks its options in a fixed order and returns at the first missing one, so
    	// one run reports at most one missing option.
    	String errorMsg = "Mandatory option '%s' not specified.";

    	// The docker destination needs project, environment, dockerfileTemplate and
    	// outputDirectory, checked in that order.
    	if (DESTINATION_DOCKER.equals(destination)) {

        	if(projectInput == null){
	    		services.getConsole().println(String.format(errorMsg, "project"));
	            return PublishStubsReturnCode.MISSING_PROJECT;
	        }

	        if(environmentName == null){
	        	services.getConsole().println(String.format(errorMsg, "environment"));
	            return PublishStubsReturnCode.MISSING_ENVIRONMENT;
	        }

	        if (dockerfileTemplate == null) {
	        	services.getConsole().println(String.format(errorMsg, "dockerfileTemplate"));
	        	return PublishStubsReturnCode.MISSING_DOCKERFILE_TEMPLATE;
	        }

	        if (outputDirectory == null) {
	        	services.getConsole().println(String.format(errorMsg, "outputDirectory"));
	        	return PublishStubsReturnCode.MISSING_OUTPUT_DIRECTORY;
	        }

    	} else if (DESTINATION_K8S.equals(destination)) {

        	// The k8s destination makes the same checks as docker but requires k8sIdentifier in
        	// place of dockerfileTemplate.
        	if(projectInput == null){
	    		services.getConsole().println(String.format(errorMsg, "project"));
	            return PublishStubsReturnCode.MISSING_PROJECT;
	        }

	        if(environmentName == null){
	        	services.getConsole().println(String.format(errorMsg, "environment"));
	            return PublishStubsReturnCode.MISSING_ENVIRONMENT;
	        }

	        if (k8sIdentifier == null) {
	        	services.getConsole().println(String.format(errorMsg, "k8sIdentifier"));
	        	return PublishStubsReturnCode.MISSING_K8S_IDENTIFIER;
	        }

	        if (outputDirectory == null) {
	        	services.getConsole().println(String.format(errorMsg, "outputDirectory"));
	        	return PublishStubsReturnCode.MISSING_OUTPUT_DIRECTORY;
	        }

    	} else {

    		// Any other destination, including none, is a server publish that needs project,
    		// serverUrl, domain and environment, checked in that order.
    		if(projectInput == null){
    			services.getConsole().println(String.format(errorMsg, "project"));
                return PublishStubsReturnCode.MISSING_PROJECT;
    		}

    		if(serverUrl == null){
    			services.getConsole().println(String.format(errorMsg, "serverUrl"));
                return PublishStubsReturnCode.MISSING_SERVERURL;
    		}

    		if(domain == null){
    			services.getConsole().println(String.format(errorMsg, "domain"));
                return PublishStubsReturnCode.MISSING_DOMAIN;
    		}

    		if(environmentName == null){
    			services.getConsole().println(String.format(errorMsg, "environment"));
                return PublishStubsReturnCode.MISSING_ENVIRONMENT;
    		}

    	}

        return PublishStubsReturnCode.NO_ERROR;
    }

    /**
     * Extracts a version value from the supplied input string and parses it to a
     * numeric term.
     *
     * @param versionString
     *      the string representation of the version value to be parsed.
     * @return
     *      the numeric int value of the supplied version.
     * @throws Exception
     *      if the version string is invalid.
     */
    protected static int extractVersionValue(String versionString) throws Exception {


        // Null, empty or blank input skips parsing and falls through to SERVER_VERSION_VALUE.
        if(!StringUtils.isBlankOrNull(versionString)){
            // '++' is tested before parsing because Integer.parseInt would reject it.
            if((versionString).equals(INCREMENT_VERSION_IDENTIFIER)){
                return INCREMENT_VERSION_VALUE;
            } else {
                // parseInt throws NumberFormatException for text such as '1.2' or ' 5';
                // initialisePublishData catches it and returns INVALID_VERSION.
                int intVal = Integer.parseInt(versionString);

                // Negative numbers are refused, so parsed input can never be mistaken for the -1
                // or -2 sentinels.
                if (intVal < 0) {
                    throw new IllegalArgumentException();
                }

                return intVal;
            }
        }

        //null values are ok and indicate that server determines the version value.
        return SERVER_VERSION_VALUE;
    }


    /**
     * Returns the update mode to use for this publish command.
     *
     * @return
     *      the boolean value of whether to publish only stubs that
     *      have previously been published.
     */
    private boolean resolveUpdateMode(String updateOnlyInput) {

        // When no mode is given, the default is to publish all stubs.
        if (updateOnlyInput == null) {
            return false;
        }

        if (updateOnlyInput.equalsIgnoreCase(UPDATE_ALL)) {
            return false;
        }

        if (updateOnlyInput.equalsIgnoreCase(UPDATE_LAST)) {
            return true;
        }

        // Any other word, such as 'last', throws here; initialisePublishData turns this into
        // INVALID_UPDATE_MODE.
        throw new IllegalArgumentException();
    }


    /**
     * Null until initialisePublishData has opened the project.
     */
    public Project getProject() {
        return project;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getDomain() {
        return domain;
    }

    public StubHierarchyPublishFilter getStubFilter() {
        return stubFilter;
    }

    /**
     * Holds -1 or -2 rather than a version number when the input was '++' or blank; see
     * extractVersionValue.
     */
    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public boolean isUpdateOnly() {
        return updateOnly;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    //****** Setters for initialising object fields.

    public void setProjectInput(String projectString){
        this.projectInput = projectString;
    }

    protected void setProject(Project project) {
        this.project = project;
    }

    protected void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    protected void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    protected void setDomain(String domain) {
        this.domain = domain;
    }

    protected void setStubFilter(StubHierarchyPublishFilter stubFilter) {
        this.stubFilter = stubFilter;
    }

    protected void setMajorVersionInput(String majorVersionInput) {
        this.majorVersionInput = majorVersionInput;
    }

    protected void setMinorVersionInput(String minorVersionInput) {
        this.minorVersionInput = minorVersionInput;
    }

    /**
     * A value set here is overwritten by initialisePublishData, which derives majorVersion again
     * from majorVersionInput.
     */
    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    /**
     * Likewise overwritten during initialisation from minorVersionInput.
     */
    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    /**
     * Replaced during initialisation by the result of resolveUpdateMode on updateOnlyInput.
     */
    protected void setUpdateOnly(boolean updateOnly) {
        this.updateOnly = updateOnly;
    }

    protected void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setUpdateOnlyInput(String updateOnlyInput) {
        this.updateOnlyInput = updateOnlyInput;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public void setOutputDirectory(String outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public String getDockerfileTemplate() {
        return dockerfileTemplate;
    }

    public void setDockerfileTemplate(String dockerfileTemplate) {
        this.dockerfileTemplate = dockerfileTemplate;
    }

    public String getDockerfileComment() {
        return dockerfileComment;
    }

    public void setDockerfileComment(String dockerfileComment) {
        this.dockerfileComment = dockerfileComment;
    }

    public String getK8sIdentifier() {
		return k8sIdentifier;
	}

	public void setK8sIdentifier(String identifier) {
		this.k8sIdentifier = identifier;
	}

	public String getLicensingServer() {
		return licensingServer;
	}

	public void setLicensingServer(String licensingServer) {
		this.licensingServer = licensingServer;
	}

	public String getLicensingServerId() {
		return licensingServerId;
	}

	public void setLicensingServerId(String licensingServerId) {
		this.licensingServerId = licensingServerId;
	}

	public String getDockerRegistry() {
		return dockerRegistry;
	}

	public void setDockerRegistry(String dockerRegistry) {
		this.dockerRegistry = dockerRegistry;
	}

}

/*
 * Ant task that runs the IntegrationTesterCmd launcher for the current operating system from the
 * install.dir directory, passing the publish-stubs command and a list of prefixed options. It
 * relies on the execute flow inherited from CommandLineWrapperTask: validateInputs runs first,
 * then getCommandLineBuilder assembles the command line, the process is started, and its exit code
 * drives haltOnFailure and the failure property. Attributes that are unset or blank are left off
 * the command line entirely.
 */
package com.talnoro.ghTester.ant;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;

public class PublishStubs extends CommandLineWrapperTask {
	private static final String APPLICATION_NAME = "IntegrationTesterCmd";
	private static final String COMMAND_NAME = "publish-stubs";
	/**
	 * Every option name in the argument map gets this prefix, so project becomes --project.
	 */
	private static final String commandArgPrefix = "--";
	private String project;
	private String domain;
	private String environment;
	private String serverUrl;
	private String stubFilter; 
	private String updateMode;
	private String majorVersion;
	private String minorVersion;
	private String securityToken;
	private String optionsFile;
	private String destination;
	private String outputDirectory;
	private String dockerfileTemplate;
	private String dockerfileComment;
	private String k8sIdentifier;
	private String licensingServer;
	private String dockerRegistry;

	@Override
	protected void validateInputs() throws BuildException {
		// Without an options file the mandatory options must be set directly.
		// Domain and server URL are not needed for the docker and k8s destinations.
		if (isBlankOrNull(optionsFile)) {
			checkInputForNull(project, "No project path set.");
			checkInputForNull(environment, "No environment set.");
			
			// Exact, case-sensitive match: Docker with a capital letter, or no destination at all,
			// still requires domain and server URL.
			if(!("docker".equals(destination) || "k8s".equals(destination))) {
				checkInputForNull(domain, "No domain set.");
				checkInputForNull(serverUrl, "No server URL set.");
			}
		}
	}
	
	/**
	 * Blank counts as missing, so an attribute holding only spaces fails the same way as one never
	 * set.
	 */
	private void checkInputForNull(String input, String errorMsg) throws BuildException {
		if (isBlankOrNull(input)) {
			throw new BuildException(errorMsg);
		}
	}

	@Override
	protected CommandLineBuilder getCommandLineBuilder() {
		// Throws BuildException on an unsupported operating system; the next call throws when
		// install.dir is unset or the directory does not exist.
		String application = getLauncher();
		File installationDirectory = getInstallationDirectory();
		
		Map<String, String> programArgs = getProgramArgs();

		CommandLineBuilder cmdlineBuilder = new CommandLineBuilder(new File(installationDirectory, application))
			.withProgramArgs(programArgs);

		return cmdlineBuilder;
	}
	
	private Map<String, String> getProgramArgs() {
        // A LinkedHashMap keeps insertion order, so the options reach the command line in this
        // fixed order whatever the attribute order in the build file.
        Map<String, String> args = new LinkedHashMap<String, String>();
        addNonEmptyArgumentToMap(args, "project", project);
        addNonEmptyArgumentToMap(args, "domain", domain);
        addNonEmptyArgumentToMap(args, "environment", environment);
        addNonEmptyArgumentToMap(args, "serverUrl", serverUrl);
        addNonEmptyArgumentToMap(args, "stubFilter", stubFilter);
        addNonEmptyArgumentToMap(args, "majorVersion", majorVersion);
        addNonEmptyArgumentToMap(args, "minorVersion", minorVersion);
        addNonEmptyArgumentToMap(args, "securityToken", securityToken);
        addNonEmptyArgumentToMap(args, "updateMode", updateMode);
        addNonEmptyArgumentToMap(args, "optionsFile", optionsFile);
        addNonEmptyArgumentToMap(args, "destination", destination);
        addNonEmptyArgumentToMap(args, "outputDirectory", outputDirectory);
        addNonEmptyArgumentToMap(args, "dockerfileTemplate", dockerfileTemplate);
        addNonEmptyArgumentToMap(args, "dockerfileComment", dockerfileComment);
        addNonEmptyArgumentToMap(args, "k8sIdentifier", k8sIdentifier);
        addNonEmptyArgumentToMap(args, "licensingServer", licensingServer);
        addNonEmptyArgumentToMap(args, "dockerRegistry", dockerRegistry);
        
        // The command name is added last, with a null value and no prefix; for example project p
        // and environment e give --project p, --environment e, then publish-stubs.
        args.put(COMMAND_NAME, null);
        return args;
    }

    private void addNonEmptyArgumentToMap(Map<String, String> args, String name, String value) {
        if (!isBlankOrNull(value)) {
            // Blank values are skipped, so an empty attribute never produces an option without a
            // value.
            args.put(commandArgPrefix + name, value);
        }
    }

	@Override
	protected String getApplicationName() {
		return APPLICATION_NAME;
	}
	
	private static boolean isBlankOrNull(String value) {
        // trim makes values of only whitespace count as blank, and the null check must come first
        // to avoid calling trim on null.
        return value == null || value.trim().isEmpty();
    }
	
	public void setProject(String project) {
		this.project = project;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public void setStubFilter(String stubFilter) {
		this.stubFilter = stubFilter;
	}

	public void setUpdateMode(String updateMode) {
		this.updateMode = updateMode;
	}

	public void setMajorVersion(String majorVersion) {
		this.majorVersion = majorVersion;
	}

	public void setMinorVersion(String minorVersion) {
		this.minorVersion = minorVersion;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public void setOptionsFile(String optionsFile) {
		this.optionsFile = optionsFile;
	}
	
	public void setDestination(String destination) {
		this.destination = destination;
	}
	
	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}
	
	public void setDockerfileTemplate(String dockerfileTemplate) {
		this.dockerfileTemplate = dockerfileTemplate;
	}
	
	public void setDockerfileComment(String dockerfileComment) {
		this.dockerfileComment = dockerfileComment;
	}
	
	public void setK8sIdentifier( String identifier ) {
		this.k8sIdentifier = identifier;
	}
	
	public void setLicensingServer( String licensingServer ) {
		this.licensingServer = licensingServer;
	}
	
	public void setDockerRegistry(String dockerRegistry) {
		this.dockerRegistry = dockerRegistry;
	}
}

package com.talnoro.ghTester.stub.publish.k8s;

import com.talnoro.a3.a3core.FixedPort;
import com.talnoro.a3.a3core.Port;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.NetworkInfoProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Used to create a Kubernetes YAML file from the deployment-template.yaml resource,
 * by filling in variations based on the stub.
 */
public class FromTemplateK8sYamlCreator {

    /**
     * Placeholders in deployment-template.yaml. They are substituted with plain String.replace, so
     * every occurrence of each one is filled in.
     */
    private static final String INSERT_IDENTIFIER = "%%IDENTIFIER%%";
    private static final String INSERT_NODE_PORTS = "%%NODE_PORTS%%";
    private static final String INSERT_CONTAINER_PORTS = "%%CONTAINER_PORTS%%";
    private static final String INSERT_ENV_VARS = "%%ENV_VARS%%";
    private static final String INSERT_PROJECT_FILE = "%%PROJECT_FILE%%";
    private static final String INSERT_MAIN_COMMENT = "%%MAIN_COMMENT%%";
    private static final String INSERT_NODE_PORT_SERVICE_COMMENT = "%%NODE_PORT_SERVICE_COMMENT%%";
    private static final String INSERT_STUBS = "%%STUBS%%";
    private static final String INSERT_ENVIRONMENT = "%%ENVIRONMENT%%";
    private static final String INSERT_DOCKER_REGISTRY = "%%DOCKER_REGISTRY%%";
    private static final String INSERT_DOCKER_IMAGE = "%%DOCKER_IMAGE%%";
    private static final String INSERT_GET_PROJECT = "%%GET_PROJECT%%";
    private static final String INSERT_GET_USER_LIBS = "%%GET_USER_LIBS%%";
    private static final String INSERT_MOUNT_PATH = "%%MOUNT_PATH%%";
    private static final String INSERT_REGISTRY_URL_COMMENT = "%%REGISTRY_ADDRESS_COMMENT%%";

    private final CloudFilesPublishParameters publishParams;
    private final String projectName;
    private final String projectFilePath;
    private final Set<String> ldLibraryPath;
    private final int libsCopied;
    private final boolean isHcl;
    private final String environmentName;
    private final UnaryOperator<String> nameProvider;

    /**
     * Set by populatePortsAndEnv when there are no ports and read afterwards in populateTemplate.
     * It is only ever set to true, never reset.
     */
    private boolean removeNodePortService = false;

    /**
     * Constructs an object for creating a yaml file for Kubernetes
     *
     * @param publishParams - Publish parameters (probably from the GUI)
     * @param projectName - The name of the project
     * @param projectFilePath - The path of the project file
     * @param environmentName - The name of the environment
     * @param ldLibraryPath - A list of path(s) which contains shared object files or resource file.
     * @param libsCopied - The number of libs copied
     * @param isHcl - is this a HCL image
     * @param nameProvider - Maps a stub ID to its name
     */
    public FromTemplateK8sYamlCreator(CloudFilesPublishParameters publishParams, String projectName, String projectFilePath, String environmentName, Set<String> ldLibraryPath, int libsCopied, boolean isHcl, UnaryOperator<String> nameProvider) {
        this.publishParams = publishParams;
        this.projectName = projectName;
        this.projectFilePath = projectFilePath;
        this.ldLibraryPath = ldLibraryPath;
        this.libsCopied = libsCopied;
        this.isHcl = isHcl;
        this.environmentName = environmentName;
        this.nameProvider = nameProvider;
    }

    /**
     * @return - The publish parameters that describe how and where to publish the stub
     */
    public CloudFilesPublishParameters getPublishParams() {
        return publishParams;
    }

    /**
     * @return - The name of the project
     */
    public String getProjectName() {
        return projectName;
    }

    /**
     * @return - The path of the project file
     */
    public String getProjectFilePath() {
        return projectFilePath;
    }

    /**
     * @return - The user library paths used by the stub
     */
    public Set<String> getLdLibraryPath() {
        return ldLibraryPath;
    }

    /**
     * @return - The number of libraries in the 'userlibs.tar.gz' file. Zero or less if no 'userlibs.tar.gz' file exists
     */
    public int getLibsCopiedCount() {
        return libsCopied;
    }

    /**
     * @return - True if this yaml creator is creating a yaml file for HCL
     */
    public boolean isHcl() {
        return isHcl;
    }

    /**
     * @return - The name of the environment
     */
    public String getEnvironmentName() {
        return environmentName;
    }

    /**
     * @return the Docker image used to create a container
     */
    protected String getDockerImage() {
        if(isHcl()) {
            return K8sConstants.HCL_DOCKER_IMAGE;
        }

        return K8sConstants.IBM_DOCKER_IMAGE;
    }

    /**
     * @return The Docker registry location
     */
    protected String getDockerRegistry() {
        String dr = getPublishParams().getDockerRegistry();
        // A null or whitespace-only registry falls back to the default. A non-blank one is
        // returned untrimmed.
        if(dr == null || dr.trim().isEmpty()) {
            return K8sConstants.DEFAULT_DOCKER_REGISTRY;
        }
        return dr;
    }

    /**
     * @return comment for a port used by a stub
     */
    protected String getStubsPortComment(Set<String> stubsId, int port) {
        List<String> stubs = stubsId.stream().map(this::getStubName).collect(Collectors.toList());
        // Exactly one stub uses the singular message. Any other count, including zero, uses the
        // plural form with the names joined by ", ".
        if(stubs.size() == 1) {
            return MessageFormat.format(GHMessages.PublishToK8sJob_exposeComment, stubs.get(0), Integer.toString(port));
        }

        return MessageFormat.format(GHMessages.PublishToK8sJob_exposeCommentPlural, String.join(", ", stubs), Integer.toString(port));
    }

    /**
     * @return comment for a port used by a stub
     */
    protected String getStubsNodePortComment(Set<String> stubsId, int port) {
        List<String> stubs = stubsId.stream().map(this::getStubName).collect(Collectors.toList());
        if(stubs.size() == 1) {
            return MessageFormat.format(GHMessages.PublishToK8sJob_mappedComment, stubs.get(0), Integer.toString(port));
        }

        return MessageFormat.format(GHMessages.PublishToK8sJob_mappedCommentPlural, String.join(", ", stubs), Integer.toString(port));
    }

    /**
     * @return - The colon-separated list of native library paths under the mounted UserLibs folder
     */
    protected String buildUserLibsNativeLibs() {
        // An empty set gives an empty string, which makes populatePortsAndEnv leave out
        // LD_LIBRARY_PATH.
        if (ldLibraryPath.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (String lib : ldLibraryPath) {
            if (StringUtils.isNotEmpty(lib)) {
                sb.append(K8sConstants.MOUNT_PATH);
                sb.append(K8sConstants.LINUX_FILE_SEPERATOR);
                sb.append("UserLibs");
                sb.append(K8sConstants.LINUX_FILE_SEPERATOR);
                sb.append(lib);
                sb.append(K8sConstants.LINUX_PATH_SEPARATOR);
            }
        }

        // Drops the trailing separator left by the loop, e.g. {"a", "b"} gives
        // "/it-vol/UserLibs/a:/it-vol/UserLibs/b". The length check comes first, so when every
        // entry was empty, lastChar (-1) is never read.
        int lastChar = sb.length() - K8sConstants.LINUX_PATH_SEPARATOR_LENGTH;
        if (sb.length() > 0 && sb.charAt(lastChar) == K8sConstants.LINUX_PATH_SEPARATOR) {
            sb.setLength(lastChar);
        }

        return sb.toString();
    }

    /**
     * @return - The identifier for the stub
     */
    protected String getIdentifier() {
        return getPublishParams().getIdentifier();
    }
    
    /**
     * @return A string containing the IDs of the stubs to publish, separated by ';'
     */
    protected String getStubsListText() {
        return getPublishParams().getStubs().stream().map(AbstractEditableResource::getID).collect(Collectors.joining(";"));
    }

    /**
     * @return The name of the stub
     */
    protected String getStubName(String stubId) {
        return nameProvider.apply(stubId);
    }

    /**
     * @return The Flex net server id found in the publish parameters, or system properties
     */
    protected String getHclLicenseServerId() {
        // Lookup order is the publish parameters, then the HCL_DT_LICENSING_ID property, then
        // HCL_ONETEST_LICENSING_ID. The result is trimmed and stays null when none is set.
        String licServerId = getPublishParams().getLicensingServerId();
        if(licServerId == null) {
            licServerId = System.getProperty("HCL_DT_LICENSING_ID");
        }
        if(licServerId == null) {
            licServerId = System.getProperty("HCL_ONETEST_LICENSING_ID");
        }
        return StringUtils.trim(licServerId);
    }

    /**
     * @return The Flex net server URL found in the publish parameters, or system properties
     */
    protected String getHclLicenseServer() {
        String licServer = getPublishParams().getLicensingServer();
        if(licServer == null) {
            licServer = System.getProperty("HCL_DT_LICENSING_URL");
        }
        if(licServer == null) {
            licServer = System.getProperty("HCL_ONETEST_LICENSING_URL");
        }
        return StringUtils.trim(licServer);
    }

    /**
     * @return The Rational license server found in the publish parameters
     */
    protected String getIbmLicenseServer() {
        return StringUtils.trim(getPublishParams().getLicensingServer());
    }

    /**
     * @return The full name of the Docker image, including the registry, i.e. [a registry]/[an image name]
     */
    protected String getDockerImageFullName() {
        // E.g. "my.docker.registry:5000/ibm-devops-test-virtualization:" followed by the version
        // string, when no registry is given and the image is not HCL.
        return new StringBuilder().append(getDockerRegistry()).append("/").append(getDockerImage()).toString();
    }

    /**
     * Writes the yaml to a writer
     *
     * @param w - the writer to write to
     */
    public void write(Writer w) throws IOException {
        String template = getDeploymentTemplate();
        String contents = populateTemplate(template);

        IOUtils.write(contents, w);
    }

    /**
     * Load the deployment-template from the jar file and return it as a string
     */
    private String getDeploymentTemplate() throws IOException {
        // Resolved relative to the package of the runtime class, so the template must sit beside
        // that class in the jar.
        try (InputStream in = this.getClass().getResourceAsStream("deployment-template.yaml")) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Populates the deployment-template with values from this instance
     *
     * @param template - The template of the yaml file, read from the jar file
     * @return - The populated template
     */
    private String populateTemplate(String template) {
        // The plain placeholders are substituted first. The port and env-var placeholders must
        // still be present when populatePortsAndEnv runs, because their column sets the
        // indentation of the inserted blocks.
        template = template.replace(INSERT_MAIN_COMMENT, MessageFormat.format(GHMessages.PublishToK8sJob_exampleDeployment, getProjectName()));
        template = template.replace(INSERT_NODE_PORT_SERVICE_COMMENT, GHMessages.PublishToK8sJob_exampleNodePort);
        template = template.replace(INSERT_IDENTIFIER, getPublishParams().getIdentifier());
        template = template.replace(INSERT_DOCKER_REGISTRY, getDockerRegistry());
        template = template.replace(INSERT_DOCKER_IMAGE, getDockerImage());
        template = template.replace(INSERT_MOUNT_PATH, K8sConstants.MOUNT_PATH);
        template = template.replace(INSERT_GET_PROJECT, String.format(K8sConstants.GET_ARTIFACT_COMMAND_TEMPLATE, K8sConstants.DEFAULT_REGISTRY_URL, getPublishParams().getIdentifier() + K8sConstants.PROJECT_ARCHIVE_SUFFIX, K8sConstants.MOUNT_PATH));

        String registryUrlComment = GHMessages.PublishToK8sJob_retrieveProject;
        String cmd = "";
        // With user libs, a second download is chained onto the project command with " && " and
        // the comment changes. Otherwise GET_USER_LIBS becomes empty.
        if (getLibsCopiedCount() > 0) {
            registryUrlComment = GHMessages.PublishToK8sJob_retrieveUserLibs;
            cmd = " && " + String.format(K8sConstants.GET_ARTIFACT_COMMAND_TEMPLATE, K8sConstants.DEFAULT_REGISTRY_URL, K8sConstants.USER_LIBS_ARCHIVE, K8sConstants.MOUNT_PATH);
        }

        template = template.replace(INSERT_REGISTRY_URL_COMMENT, registryUrlComment);
        template = template.replace(INSERT_GET_USER_LIBS, cmd);
        // Only the file name is kept; the directory part of the project path is dropped.
        template = template.replace(INSERT_PROJECT_FILE, new File(getProjectFilePath()).getName());
        template = template.replace(INSERT_ENVIRONMENT, getEnvironmentName());
        template = template.replace(INSERT_STUBS, getStubsListText());

        template = populatePortsAndEnv(template);

        // Must come after populatePortsAndEnv, which is where this flag gets set.
        if (removeNodePortService) {
            // Keeps only the text before the first "---" document separator, which drops the node
            // port service. The template must contain "---", because indexOf returning -1 makes
            // substring throw.
            template = template.substring(0, template.indexOf("---"));
            template += "\n# " + GHMessages.PublishToK8sJob_noNodePortService;
        }

        // normalise line endings and collapse repeated blank lines
        template = template.replace("\r\n", "\n");
        // Runs after the CRLF conversion so that Windows blank lines match.
        template = template.replace("\n\n\n", "\n\n");
        return template;
    }

    /**
     * Populates port and environment variable entries in the deployment template with
     * values from this instance.
     * <br>
     * See the deployment-template.yaml file for additional information.
     *
     * @param template - The template to populate
     * @return The populated template
     */
    @SuppressWarnings("javadoc")
    private String populatePortsAndEnv(String template) {
        // Stays zero when a placeholder is absent, which gives no padding.
        int containerPortIndent = 0;
        int nodePortIndent = 0;
        int envVarsIndent = 0;
        // look for CONTAINER_PORTS, NODE_PORTS and ENV_VARS in the template to get the indentation values in use,
        // as these can be different - it depends on how many levels deep the lines containing these values are
        for (String line : template.split("\\r?\\n")) {      // WINDOWS!
            // The indent is the placeholder's column. If a placeholder appears on several lines,
            // the last one wins.
            if (line.trim().startsWith(INSERT_CONTAINER_PORTS)) {
                containerPortIndent = line.indexOf(INSERT_CONTAINER_PORTS);
            } else if (line.trim().startsWith(INSERT_NODE_PORTS)) {
                nodePortIndent = line.indexOf(INSERT_NODE_PORTS);
            } else if (line.trim().startsWith(INSERT_ENV_VARS)) {
                envVarsIndent = line.indexOf(INSERT_ENV_VARS);
            }
        }

        // blocks of text within the containerPorts, nodePorts and envVars entries cannot have fixed indentation
        // they will need to have the same indentation as the lines containing the CONTAINER_PORTS, NODE_PORTS
        // and ENV_VARS placeholders respectively
        // so, create correctly-length strings consisting of spaces to indent by
        char[] containerPortPad = new char[containerPortIndent];
        java.util.Arrays.fill(containerPortPad, ' ');
        char[] nodePortPad = new char[nodePortIndent];
        java.util.Arrays.fill(nodePortPad, ' ');
        char[] envVarsPad = new char[envVarsIndent];
        java.util.Arrays.fill(envVarsPad, ' ');

        StringBuilder containerPorts = new StringBuilder();
        StringBuilder nodePorts = new StringBuilder();
        StringBuilder envVars = new StringBuilder();

        // Add relevant license env vars
        populateLicenseEnvVars(envVarsPad, envVars);

        NetworkInfoProvider portHelper = getPublishParams().getNetworkingInfoProvider();

        // No ports mean no node port service either.
        if (portHelper.getPorts().isEmpty()) {
            // With no ports, the container ports block holds only a comment and the node ports
            // block stays empty.
            removeNodePortService = true;
            containerPorts.append("# ").append(GHMessages.PublishToK8sJob_noPortsExposed);
        }

        for (FixedPort port : portHelper.getPorts()) {

            Set<String> stubs = portHelper.getStubsUsingPort(port);

            // The first line of a block is not padded because it replaces the placeholder, which
            // already sits at that indent. Later entries are padded to the same column.
            if (containerPorts.length() > 0) {
                containerPorts.append(containerPortPad);
            }
            if (nodePorts.length() > 0) {
                nodePorts.append(nodePortPad);
            }

            int num = port.getNumber();
            // This comment line starts unpadded because its padding was added by the check above.
            containerPorts.append("# ").append(getStubsPortComment(stubs, num)).append("\n");
            containerPorts.append(containerPortPad).append("- containerPort: ").append(num).append("\n");
            containerPorts.append(containerPortPad).append("  name: ").append("cp").append(num).append("\n");

            nodePorts.append("# ").append(getStubsNodePortComment(stubs, num)).append("\n");
            nodePorts.append(nodePortPad).append("- port: ").append(num).append("\n");
            nodePorts.append(nodePortPad).append("  targetPort: ").append(num).append("\n");

            // K8s requires unique names for each port in the node port service
            if(portHelper.getPorts().size() > 1) {
                // E.g. port 8080 gives "name: p8080-tp8080". A single port is left unnamed, while
                // container ports are always named "cp" plus the number.
                nodePorts.append(nodePortPad).append("  name: p").append(num).append("-tp").append(num);
            }
            nodePorts.append("\n");


            // UDP protocol requires the protocol entry added
            if (Port.IpProtocol.UDP == port.getProtocol()) {
                // TCP entries carry no protocol line because Kubernetes defaults to TCP.
                containerPorts.append(containerPortPad).append("  protocol: UDP").append("\n");
                nodePorts.append(nodePortPad).append("  protocol: UDP").append("\n");
            }

            // A named port is also exposed to the container as an env var that holds its number.
            if (port.isNamed()) {
                addEnvVar(envVars, port.toNamedFixedPort().getName(), Integer.toString(num), envVarsPad);
            }
        }

        // trim() drops the final newline, so text following the placeholder stays on its own line.
        template = template.replace(INSERT_CONTAINER_PORTS, containerPorts.toString().trim());
        template = template.replace(INSERT_NODE_PORTS, nodePorts.toString().trim());

        // Added after the license and port variables, so LD_LIBRARY_PATH is always the last entry.
        String nativeLibs = buildUserLibsNativeLibs();
        if (!nativeLibs.isEmpty()) {
            addEnvVar(envVars, K8sConstants.LD_LIBRARY_PATH_VAR, nativeLibs, envVarsPad);
        }

        // Removing the placeholder uses \s* to swallow the whitespace and line break before it as
        // well, so no blank line is left.
        if (envVars.length() > 0) {
            template = template.replace(INSERT_ENV_VARS, envVars.toString().trim());
        } else {
            // remove empty ENV_VARS entry
            template = template.replaceFirst("\\s*" + INSERT_ENV_VARS, "");
        }

        return template;
    }

    /**
     * Populates the environment variables section with the relevant license information.
     *
     * @param envVarsPad   the padding to use
     * @param envVars      existing environment variables
     */
    private void populateLicenseEnvVars(char[] envVarsPad, StringBuilder envVars) {
        // HCL images need both a license URL and an ID. IBM images need only the Rational license
        // server.
        if (isHcl()) {
            String licServer = getHclLicenseServer();
            String licServerId = getHclLicenseServerId();
            // A warning comment is added if either value is missing, but both variables are still
            // written, with empty values where unset.
            if (StringUtils.isEmpty(licServer) || StringUtils.isEmpty(licServerId)) {
                envVars.append("# " + GHMessages.K8sDeploymentYamlWriter_flexnetServerMessage + "\n");
            }
            addEnvVar(envVars, K8sConstants.LICENSE_SERVER_URL_VAR, licServer, envVarsPad);
            addEnvVar(envVars, K8sConstants.LICENSE_SERVER_ID_VAR, licServerId, envVarsPad);
        } else {
            String licServer = getIbmLicenseServer();
            if (StringUtils.isEmpty(licServer)) {
                envVars.append("# " + GHMessages.PublishToK8sJob_rationalLicenseComment + "\n");
            }
            addEnvVar(envVars, K8sConstants.RATIONAL_LICENSE_SERVER_VAR, licServer, envVarsPad);
        }
    }

    /**
     * Builds the environment variable entry
     *
     * @param envVars    existing environment variables
     * @param varName    name of the environment variable
     * @param value      value of the environment variable
     * @param envVarsPad padding to use
     */
    private void addEnvVar(StringBuilder envVars, String varName, String value, char[] envVarsPad) {
        // Only the first line of the whole env block goes unpadded, since it takes the
        // placeholder's position.
        if (envVars.length() > 0) {
            envVars.append(envVarsPad);
        }
        envVars.append("- name: \"").append(varName).append("\"").append("\n");
        envVars.append(envVarsPad);
        // Null or empty values are written as an empty quoted string.
        envVars.append("  value: \"").append(StringUtils.isNotEmpty(value) ? value : "").append("\"").append("\n");
    }
}

/*
 * Builds the multi-document YAML for running a stub on Kubernetes with Istio routing: a
 * Deployment, then a Service, then one VirtualService for each host that has ports, all built as
 * spec objects and written into one YamlBuilder. The pod gets an init container that uses sh, curl
 * and tar to unpack the project archive, plus the user-libs archive when any were copied, into a
 * shared volume. A stub container then runs the project from that volume. Port data is read from
 * the publish parameters' network info provider, and the base class's identifier names every
 * object and is the app label that ties them together.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import com.talnoro.a3.a3core.FixedPort;
import com.talnoro.a3.a3core.Port;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.NetworkInfoProvider;
import com.talnoro.utils.PairValue;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A class to do the heavy lifting of writing a K8s deployment yaml file.
 */
public class K8sYamlFileDirector extends K8sBaseYamlDirector {

    /**
     * Must equal the volume name PodSpec writes for its emptyDir volume, or the volume mounts
     * added below would not refer to a declared volume.
     */
    private static final String PROJECT_VOLUME_NAME = "project";
    private static final String SHELL_COMMAND = "sh";
    private static final String FETCH_PROJECT_CONTAINER_NAME = "fetch-project";
    private static final String APP_LABEL_NAME = "app";

    /**
     * Create and initialise an instance of this class.
     *
     * @param publishParams
     *            The parameters that define where we need to publish the project to.
     * @param projectName
     *            The name of the project locally.
     * @param projectFilePath
     *            The path of the project file.
     * @param environmentName
     *            The name of the environment, being run.
     * @param ldLibraryPath
     *            The unique LibraryPath for native libraries.
     * @param libsCopied
     *            The number of userLibs artifacts to be fetched
     * @param isHcl
     *            Whether this is an HCL or IBM build
     * @param nameProvider
     *            Maps an item id to its name.
     */
    public K8sYamlFileDirector(final CloudFilesPublishParameters publishParams,
                               final String projectName,
                               final String projectFilePath,
                               final String environmentName,
                               final Set<String> ldLibraryPath,
                               final int libsCopied,
                               final boolean isHcl,
                               final UnaryOperator<String> nameProvider) {
        // The base constructor takes the same values in a different order, with the environment
        // name after isHcl, so a new argument must be slotted in with care.
        super(publishParams, projectName, projectFilePath, ldLibraryPath, libsCopied, isHcl, environmentName, nameProvider);
    }

    /**
     * Create the yaml contents for a istio deployment and write them to w.
     *
     * @param w
     *            The Writer to write the yaml to.
     * @throws IOException
     *             if there is an issue writing the output.
     */
    public void createIstioYaml(final Writer w) throws IOException {
        // One builder collects every object, and the calls below set document order: deployment,
        // separator, service, then a separator before each virtual service. With no virtual
        // services the output ends after the service with no trailing separator.
        final YamlBuilder writer = new YamlBuilder();
        writeDeployment(writer);
        writeService(writer);
        writeVirtualServices(writer);

        // The writer is only written to, not closed or flushed; the caller owns it.
        IOUtils.write(writer.buildDocument(), w);
    }

    private void writeDeployment(final YamlBuilder writer) {
        final DeploymentDefinition deployment = createDeployment();
        deployment.setComment(MessageFormat.format(GHMessages.PublishToK8sJob_exampleDeployment, getProjectName()));
        deployment.write(writer);
        // Starts the service's document; writeService adds no separator of its own.
        writer.startNewDocument();
    }

    private DeploymentDefinition createDeployment() {
        final PodSpec podSpec = new PodSpec();
        podSpec.addInitContainer(createFetchProjectContainer());
        podSpec.addContainer(createStubContainer());

        final PodTemplateSpec podTemplate = new PodTemplateSpec(podSpec);
        // The app label on the pod template, the deployment's match label and the service selector
        // must all carry the same identifier, or the deployment would not adopt its pods and the
        // service would not reach them.
        podTemplate.addLabel(APP_LABEL_NAME, getIdentifier());

        final DeploymentSpec deploymentSpec = new DeploymentSpec(podTemplate);
        deploymentSpec.addMatchLabel(APP_LABEL_NAME, getIdentifier());

        final DeploymentDefinition deployment = new DeploymentDefinition(getIdentifier(), deploymentSpec);
        deployment.addLabel(APP_LABEL_NAME, getIdentifier());
        return deployment;
    }

    private ContainerSpec createFetchProjectContainer() {
        // The init container uses the same image as the stub, so the shell and curl it runs must
        // exist in that image.
        final ContainerSpec container = new ContainerSpec(FETCH_PROJECT_CONTAINER_NAME, getDockerImageFullName());
        addShellCommand(container);
        addFetchProjectArgs(container);
        addVolumeMount(container);
        return container;
    }

    private void addShellCommand(final ContainerSpec container) {
        container.setCommand(SHELL_COMMAND);
    }

    private void addFetchProjectArgs(final ContainerSpec container) {
        final StringBuilder cmd = new StringBuilder();
        // With libs copied the args become "curl <registry>/<identifier><suffix> | tar xzf - -C
        // <mount> && curl <registry>/<userlibs> | tar ...". Because of the &&, the second fetch
        // runs only if the first pipeline exits with success.
        cmd.append(createFetchArchiveCommand(getIdentifier() + K8sConstants.PROJECT_ARCHIVE_SUFFIX));
        if (getLibsCopiedCount() > 0) {
            container.setArgsComment(GHMessages.PublishToK8sJob_retrieveUserLibs);
            cmd.append(" && ");
            cmd.append(createFetchArchiveCommand(K8sConstants.USER_LIBS_ARCHIVE));
        } else {
            container.setArgsComment(GHMessages.PublishToK8sJob_retrieveProject);
        }
        // Passed as sh -c with the whole chain as one argument, so the shell, not Kubernetes,
        // parses the pipes and &&.
        container.setArgs("-c", cmd.toString());
    }

    private String createFetchArchiveCommand(final String artifactName) {
        final StringBuilder cmd = new StringBuilder();
        cmd.append("curl ");
        cmd.append(K8sConstants.DEFAULT_REGISTRY_URL);
        cmd.append("/");
        cmd.append(artifactName);
        cmd.append(" | tar xzf - -C " + K8sConstants.MOUNT_PATH);
        return cmd.toString();
    }

    private void writeService(final YamlBuilder writer) {
        final ServiceDefinition service = createService();
        service.setComment(GHMessages.K8sYamlFileDirector_serviceComment);
        service.write(writer);

    }

    private ContainerSpec createStubContainer() {
        // The stub container is named after the identifier, the same name the virtual service
        // routes use as their destination host.
        final ContainerSpec container = new ContainerSpec(getIdentifier(), getDockerImageFullName());

        addRunStubArgs(container);
        addStubPorts(container);
        addNativeLibs(container);
        addLicenseVars(container);
        addVolumeMount(container);

        return container;
    }

    private void addRunStubArgs(final ContainerSpec container) {
        // Only the file name of the local project path is kept and placed under the mounted
        // Projects folder: a project file path /work/demo/demo.ghp with identifier "demo" becomes
        // <mount>/Projects/demo/demo.ghp.
        final String projectPath = K8sConstants.MOUNT_PATH + "/Projects/" + getIdentifier() + "/"
                + new File(getProjectFilePath()).getName();
        container.setArgs("-project", projectPath, "-environment", getEnvironmentName(), "-run", getStubsListText());
    }

    private void addStubPorts(final ContainerSpec container) {
        final NetworkInfoProvider portHelper = getPublishParams().getNetworkingInfoProvider();
        final Set<FixedPort> ports = portHelper.getPorts();

        // With no ports, a null port carrying only an explanatory comment is added, so the YAML
        // still explains why nothing is exposed.
        if (ports.isEmpty()) {
            container.addPort(null, GHMessages.PublishToK8sJob_noPortsExposed);

        } else {
            for (final FixedPort port : ports) {
                final PortSpec spec = new PortSpec();
                spec.setContainerPort(port.getNumber());
                // Container port names are "cp" plus the number, for example "cp8080"; the service
                // side uses "http-8080" for the same port.
                spec.setName("cp" + port.getNumber());

                // Protocol is written only for UDP; for any other protocol the field is left
                // unset.
                if (Port.IpProtocol.UDP == port.getProtocol()) {
                    spec.setProtocol(Port.IpProtocol.UDP.toExposeString());
                }

                container.addPort(spec, getStubsPortComment(portHelper.getStubsUsingPort(port), port.getNumber()));

                // A named port also becomes an environment variable named after the port and
                // holding its number, so the stub can read the port it was given.
                if (port.isNamed()) {
                    container.addEnv(port.toNamedFixedPort().getName(), Integer.toString(port.getNumber()), null);
                }
            }
        }
    }

    private void addNativeLibs(final ContainerSpec container) {
        final String nativeLibs = buildUserLibsNativeLibs();
        // The library path variable is written only when the built native-lib path is non-empty.
        if (!nativeLibs.isEmpty()) {
            container.addEnv(K8sConstants.LD_LIBRARY_PATH_VAR, nativeLibs);
        }
    }

    private void addLicenseVars(final ContainerSpec container) {
        if (isHcl()) {
            addHclLicenseVars(container);
        } else {
            addIbmLicenseVars(container);
        }
    }

    private void addHclLicenseVars(final ContainerSpec container) {
        final String licServer = getHclLicenseServer();
        final String licServerId = getHclLicenseServerId();

        // If either the server or its ID is empty, the URL variable is still written, with
        // whatever value it has, but with a comment prompting the user to fill it in. The ID
        // variable below is written in every case.
        if (StringUtils.isEmpty(licServer) || StringUtils.isEmpty(licServerId)) {
            container.addEnv(K8sConstants.LICENSE_SERVER_URL_VAR, licServer, GHMessages.K8sDeploymentYamlWriter_flexnetServerMessage);
        } else {
            container.addEnv(K8sConstants.LICENSE_SERVER_URL_VAR, licServer);
        }

        container.addEnv(K8sConstants.LICENSE_SERVER_ID_VAR, licServerId);
    }

    private void addIbmLicenseVars(final ContainerSpec container) {
        final String licServer = getIbmLicenseServer();
        // An empty server gets the same treatment: the variable is written with an explanatory
        // comment.
        if (StringUtils.isEmpty(licServer)) {
            container.addEnv(K8sConstants.RATIONAL_LICENSE_SERVER_VAR, licServer,
                    GHMessages.PublishToK8sJob_rationalLicenseComment);
        } else {
            container.addEnv(K8sConstants.RATIONAL_LICENSE_SERVER_VAR, licServer);
        }
    }

    private void addVolumeMount(final ContainerSpec container) {
        // Both containers mount the shared volume at the same path, which is how the init
        // container's unpacked files reach the stub container.
        container.addVolumeMounts(PROJECT_VOLUME_NAME, K8sConstants.MOUNT_PATH);
    }

    private ServiceDefinition createService() {
        final ServiceSpec serviceSpec = new ServiceSpec();
        addServicePorts(serviceSpec);
        serviceSpec.addSelector(APP_LABEL_NAME, getIdentifier());

        final ServiceDefinition service = new ServiceDefinition(getIdentifier(), serviceSpec);
        service.addLabel(APP_LABEL_NAME, getIdentifier());

        return service;
    }

    private void addServicePorts(final ServiceSpec serviceSpec) {
        final NetworkInfoProvider portHelper = getPublishParams().getNetworkingInfoProvider();
        final Set<FixedPort> ports = portHelper.getPorts();

        // Mirrors addStubPorts: no ports yields a commented null entry, otherwise one entry per
        // port with port and targetPort both set to the stub's number.
        if (ports.isEmpty()) {
            serviceSpec.addPort(null, GHMessages.PublishToK8sJob_noPortsExposed);

        } else {
            for (final FixedPort port : ports) {
                final PortSpec spec = new PortSpec();
                spec.setPort(port.getNumber());
                spec.setTargetPort(port.getNumber());
                spec.setName("http-" + port.getNumber());

                if (Port.IpProtocol.UDP == port.getProtocol()) {
                    spec.setProtocol(Port.IpProtocol.UDP.toExposeString());
                }

                serviceSpec.addPort(spec, getStubsNodePortComment(portHelper.getStubsUsingPort(port), port.getNumber()));
            }
        }
    }

    private void writeVirtualServices(final YamlBuilder writer) {
        final Map<String, Set<PairValue<Port, FixedPort>>> portsForHosts = getPublishParams().getNetworkingInfoProvider().getHostToPortsMap();

        for (final Map.Entry<String, Set<PairValue<Port, FixedPort>>> entry : portsForHosts.entrySet()) {
            final String host = entry.getKey();
            final Set<PairValue<Port, FixedPort>> ports = entry.getValue();

            // Hosts without ports get no virtual service
            if (ports.isEmpty()) {
                continue;
            }

            // The separator is written before each virtual service, so a host skipped above leaves
            // no empty document behind.
            writer.startNewDocument();
            createVirtualService(host, ports).write(writer);

        }
    }

    private VirtualServiceDefinition createVirtualService(final String serviceHost, final Set<PairValue<Port, FixedPort>> ports) {
        // The flag is true only when this host has exactly one port pair, and it is passed to
        // every port match built for this host.
        final boolean portsAsComments = ports.size() == 1;
        final Iterator<PairValue<Port, FixedPort>> portsIt = ports.iterator();

        final VirtualServiceSpec spec = new VirtualServiceSpec(serviceHost);
        while (portsIt.hasNext()) {
            final PairValue<Port, FixedPort> pairValue = portsIt.next();

            FixedPort servicePort = null;
            // The first port of each pair is the service port and must be fixed; a non-fixed port
            // aborts the whole YAML build with an AssertionError.
            if (pairValue.getFirst().isFixed()) {
                servicePort = pairValue.getFirst().toFixedPort();
            } else {
                throw new AssertionError("Only HTTP currently supported");
            }
            // Each pair adds a rule that matches the service port with a passthrough match and
            // routes to serviceHost on that port.
            addServiceRoutingRule(spec, serviceHost, servicePort.getNumber(), portsAsComments);

            final int stubPort = pairValue.getSecond().getNumber();

            // The pair the set's iterator returns last becomes the default route to the stub, and
            // each earlier pair gets a port-matching stub rule. For two pairs 80→8080 and 81→8081,
            // iterated in that order, the rules are 80→host:80, 8080→identifier:8080, 81→host:81,
            // then default→identifier:8081.
            if (!portsIt.hasNext()) {
                // last route can catch everything
                final VirtualServiceSpec.HttpRoute stubRoute = new VirtualServiceSpec.HttpRoute(getIdentifier(), stubPort);
                spec.withDefaultRoute(stubRoute, "match:\n  port: " + stubPort);
            } else {
                // all other routes match port
                addStubRoutingRule(spec, getIdentifier(), stubPort, portsAsComments);
            }
        }

        // Virtual service names join identifier and host, for example "demo-orders", so each host
        // gets a distinct object.
        final String identifier = getIdentifier() + "-" + serviceHost;
        final VirtualServiceDefinition virtualService = new VirtualServiceDefinition(identifier, spec);
        virtualService.setComment(MessageFormat.format(GHMessages.K8sYamlFileDirector_VirtualServiceComment, serviceHost, getStubNamesForPorts(ports)));

        return virtualService;
    }

    private String getStubNamesForPorts(final Set<PairValue<Port, FixedPort>> ports) {
        final NetworkInfoProvider portHelper = getPublishParams().getNetworkingInfoProvider();

        // Collects the stubs using each stub port of the host's pairs and joins their names with
        // ", " for the virtual service comment.
        return ports.stream()
            .map(PairValue::getSecond)
            .flatMap(fp -> portHelper.getStubsUsingPort(fp).stream())
            .map(this::getStubName)
            .collect(Collectors.joining(", "));
    }

    private void addStubRoutingRule(final VirtualServiceSpec spec, final String host, final int stubPort, final boolean portsAsComments) {
        // Stub rules route to the identifier passed in as host, not to the virtual service's host.
        final HttpMatchRequest stubMatch = new HttpMatchRequest().withPort(stubPort, portsAsComments);
        final VirtualServiceSpec.HttpRoute stubRoute = new VirtualServiceSpec.HttpRoute(host, stubPort);
        spec.withRule(stubMatch, stubRoute);
    }

    private void addServiceRoutingRule(final VirtualServiceSpec spec, final String host, final int servicePort, final boolean portsAsComments) {
        final HttpMatchRequest match = new HttpMatchRequest()
                .withPort(servicePort, portsAsComments)
                .withPassthroughMatch();
        final VirtualServiceSpec.HttpRoute route = new VirtualServiceSpec.HttpRoute(host, servicePort);
        spec.withRule(match, route);
    }
}

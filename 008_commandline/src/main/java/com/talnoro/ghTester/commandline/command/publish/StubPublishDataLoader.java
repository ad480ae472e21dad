/*
 * Builds a StubPublishData for one publish command from two sources in a fixed order. A
 * configuration file is read first, only when the config-file option is present. The command-line
 * options follow, and each non-null one replaces the file's value. Once both sources load without
 * error, the merged object is validated through initialisePublishData, and the first error from
 * any stage is returned. The object stays available from getStubPublishData after the call,
 * whether or not loading succeeded.
 */
package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.command.PublishStubs.PublishStubsReturnCode;
import com.talnoro.ghTester.commandline.option.OptionNames;
import com.talnoro.ghTester.stub.publish.InvalidPublishStubFilterException;
import com.talnoro.ghTester.stub.publish.StubsToPublishFinder;

/**
 * Helper class that initialises a {@link StubPublishData} object with all
 * the configuration data required to run a stub publish command.
 *
 */
public class StubPublishDataLoader {

    //The data container initialised by this loader.
    private StubPublishData data;

    /**
     * Loads and initialises the publish configuration data from the supplied
     * services object. The sources of this data will be options supplied on the
     * command line and any stub publish configuration file supplied:
     * <ul>
     * <li>The publish config file will set every configurable option.
     * <li>The publish arguments supplied on the command line will override the
     * config file.
     * </ul>
     *
     * @param services
     *      the object containing command and command options.
     * @return
     *      a {@link PublishStubsReturnCode} containing any errors encountered during initialisation.
     */
    public PublishStubsReturnCode loadDataFromServices(Services services) {

        // Each call creates a new container, so values from an earlier load never carry into this
        // one.
        data = new StubPublishData();

        //check for config file
        if (services.getOption(OptionNames.CONFIG_FILE.getName(), String.class) != null) {
            // The file is applied first so that the command line, applied next, wins for any
            // option given both ways.
            PublishStubsReturnCode error = loadDataFromConfigFile(services, data);

            if (error != PublishStubsReturnCode.NO_ERROR) {
                return error;
            }
        }

        //init with command line options
        PublishStubsReturnCode error = loadDataFromCommandLine(services, data);

        if (error != PublishStubsReturnCode.NO_ERROR) {
            return error;
        }

        // Validation runs last, on the merged values from both sources.
        error = data.initialisePublishData(services);

        return error;
    }

    /**
     * Returns null before loadDataFromServices runs; after a failed load, it returns the partly
     * filled object.
     */
    public StubPublishData getStubPublishData() {
        return this.data;
    }


    private static PublishStubsReturnCode loadDataFromConfigFile(Services services, StubPublishData data)  {

        StubPublishConfigurationFileData config = null;

        try {
            // A parse failure prints the parser's message and stops, so nothing from the file is
            // applied.
            config = StubPublishConfigFileParser.parseConfigFile(services.getOption(OptionNames.CONFIG_FILE.getName(), String.class));
        }
        catch (StubPublishConfigFileParser.StubPublishConfigFileParseException e) {
            services.getConsole().println(e.getMessage());
            return PublishStubsReturnCode.PARSE_CONFIG_FILE_ERR;
        }

        // Every field is copied even when the file leaves it null; because the container is new, a
        // null here only keeps the default.
        data.setProjectInput(config.getProject());
        data.setEnvironmentName(config.getEnvironment());
        data.setServerUrl(config.getServerUrl());
        data.setDomain(config.getDomain());
        data.setDestination(config.getDestination());
        data.setOutputDirectory(config.getOutputDirectory());
        data.setDockerfileTemplate(config.getDockerfileTemplate());
        data.setDockerfileComment(config.getDockerfileComment());
        data.setK8sIdentifier(config.getK8sIdentifier());
        data.setLicensingServer(config.getLicensingServer());
        data.setLicensingServerId(config.getLicensingServerId());
        data.setDockerRegistry(config.getDockerRegistry());


        // An increment version becomes the '++' marker, which extractVersionValue maps to -1. Any
        // other value is passed on as text and parsed the same way as command-line input. An
        // absent version leaves the input null, which later means the server picks.
        if(config.getMajorVersion() != null){
            if(config.getMajorVersion().isIncrement()){
                data.setMajorVersionInput(StubPublishData.INCREMENT_VERSION_IDENTIFIER);
            } else {
                data.setMajorVersionInput(config.getMajorVersion().getValue());
            }
        }


        if(config.getMinorVersion() != null){
            if(config.getMinorVersion().isIncrement()) {
                data.setMinorVersionInput(StubPublishData.INCREMENT_VERSION_IDENTIFIER);
            } else {
                data.setMinorVersionInput(config.getMinorVersion().getValue());
            }
        }


        // Copied unconditionally; a null mode later resolves to publishing all stubs.
        data.setUpdateOnlyInput(config.getUpdateMode());
        data.setSecurityToken(config.getSecurityToken());

        try {
            // The file's filter entries are always turned into a filter object here. The
            // command-line step keeps it unless a filter option is also given.
            data.setStubFilter(StubsToPublishFinder.createHierarchyFilterFromCollection(config.getStubFilters()));
        } catch (InvalidPublishStubFilterException e) {
            services.getConsole().println("Could not create a stub filter: " + e.getMessage());
            return PublishStubsReturnCode.INVALID_FILTER;
        }

        return PublishStubsReturnCode.NO_ERROR;
    }

    /**
     * Copies only the options actually given, so a missing command-line option never erases a
     * value loaded from the file.
     */
    private static PublishStubsReturnCode loadDataFromCommandLine(Services services, StubPublishData data) {

        //Get command options
        String project = services.getOption(OptionNames.PROJECT.getName(), String.class);
        String environmentName = services.getOption(OptionNames.ENVIRONMENT.getName(), String.class);
        String serverUrl = services.getOption(OptionNames.SERVER_URL.getName(), String.class);
        String domain = services.getOption(OptionNames.DOMAIN.getName(), String.class);
        String stubFilter = services.getOption(OptionNames.STUB_FILTER.getName(), String.class);
        String majorVersionInput = services.getOption(OptionNames.MAJOR_VERSION.getName(), String.class);
        String minorVersionInput = services.getOption(OptionNames.MINOR_VERSION.getName(), String.class);
        String updateOnly = services.getOption(OptionNames.UPDATE_MODE.getName(), String.class);
        String securityToken = services.getOption(OptionNames.SECURITY_TOKEN.getName(), String.class);
        String destination = services.getOption(OptionNames.DESTINATION.getName(), String.class);
        String outputDirectory = services.getOption(OptionNames.OUTPUT_DIRECTORY.getName(), String.class);
        String dockerfileTemplate = services.getOption(OptionNames.DOCKERFILE_TEMPLATE.getName(), String.class);
        String dockerfileComment = services.getOption(OptionNames.DOCKERFILE_COMMENT.getName(), String.class);
        String k8sIndentifier = services.getOption(OptionNames.K8S_IDENTIFIER.getName(), String.class);
        String licensingServer = (String)services.getOption(OptionNames.LICENSING_SERVER.getName(), String.class);
        String licensingServerId = (String)services.getOption(OptionNames.LICENSING_SERVER_ID.getName(), String.class);
        String dockerRegistry = services.getOption(OptionNames.DOCKER_REGISTRY.getName(), String.class);

        if(project != null){
            data.setProjectInput(project);
        }

        if(environmentName != null){
            data.setEnvironmentName(environmentName);
        }

        if(serverUrl != null){
            data.setServerUrl(serverUrl);
        }

        if(domain != null){
            data.setDomain(domain);
        }

        if(majorVersionInput != null){
            data.setMajorVersionInput(majorVersionInput);
        }

        if(minorVersionInput != null){
            data.setMinorVersionInput(minorVersionInput);
        }

        if(updateOnly != null){
            data.setUpdateOnlyInput(updateOnly);
        }

        if (securityToken != null) {
            data.setSecurityToken(securityToken);
        }

        if (destination != null) {
        	data.setDestination(destination);
        }

        if (outputDirectory != null) {
        	data.setOutputDirectory(outputDirectory);
        }

        if (dockerfileTemplate != null) {
        	data.setDockerfileTemplate(dockerfileTemplate);
        }

        if (dockerfileComment != null) {
           data.setDockerfileComment(dockerfileComment);
        }

        if (k8sIndentifier != null) {
            data.setK8sIdentifier(k8sIndentifier);
        }

        if (licensingServer != null) {
            data.setLicensingServer(licensingServer);
        }

        if (licensingServerId != null) {
            data.setLicensingServerId(licensingServerId);
        }

        if (dockerRegistry != null) {
            data.setDockerRegistry(dockerRegistry);
        }

        //Create a filter if the data was not already filled in from the config file or
        //if a value was specified in the command.
        if (data.getStubFilter() == null || stubFilter != null) {
            // A filter is built when none came from the file or when one is given on the command
            // line; with neither, the builder receives null.
            try {
                //An explicit empty quoted value overrides the stub filter with an empty one.
                if ("\"\"".equals(stubFilter)) {
                    // A literal argument of two quote characters becomes an empty string, so it
                    // replaces any file filter with an empty one.
                    stubFilter = "";
                }

                data.setStubFilter(StubsToPublishFinder.createHierarchyFilterFromString(stubFilter));
            } catch (InvalidPublishStubFilterException e) {
                services.getConsole().println("Could not create a stub filter: " + e.getMessage());
                // A filter error stops loading before initialisePublishData validates anything.
                return PublishStubsReturnCode.INVALID_FILTER;
            }
        }

        return PublishStubsReturnCode.NO_ERROR;
    }
}

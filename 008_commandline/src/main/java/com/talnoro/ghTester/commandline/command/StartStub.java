/*
 * Starts a stub on the server from the command line. The options are read from the services,
 * converted into the types the StubStarter builder expects, checked, and then used to build a
 * StubStarter whose start result becomes the exit code. An invalid worker thread count, or an
 * IllegalStateException raised while building or starting, is reported on the console and turned
 * into an INVALID_OPTION exit code instead of an exception.
 */
package com.talnoro.ghTester.commandline.command;

import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.ant.vie.stubs.DisableStubPerformanceOptimisationState;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;
import com.talnoro.ghTester.ant.vie.stubs.StubStarter;
import com.talnoro.ghTester.ant.vie.stubs.WorkerThreadCount;
import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.api.Services;
import com.talnoro.ghTester.commandline.option.AgentAttributes;

import java.util.List;

public class StartStub implements Command {

    /* (non-Javadoc)
     * @see com.talnoro.ghTester.commandline.api.Command#invoke(com.talnoro.ghTester.commandline.api.Services, java.lang.String, java.lang.String[])
     */
    @Override
    public Object invoke(Services services, String id, String[] args) throws Exception {
        String url = services.getOption("serverUrl", String.class);
        String name = services.getOption("name", String.class);
        String stubName = services.getOption("stub", String.class);
        Boolean asyncParam = services.getOption("async", Boolean.class);
        String component = services.getOption("component", String.class);
        String operation = services.getOption("operation", String.class);
        String domain = services.getOption("domain", String.class);
        String environment = services.getOption("environment", String.class);
        String version = services.getOption("version", String.class);
        AgentAttributes agentAttributesParam = services.getOption("attributes", AgentAttributes.class);
        Boolean dedicatedEngineParam = services.getOption("dedicatedEngine", Boolean.class);
        String dedicatedEngineJvmOptionsString = services.getOption("dedicatedEngineJvmOptions", String.class);
        String username = services.getOption("username", String.class);
        Boolean disablePerformanceOptimisationsInput = services.getOption("disablePerformanceOptimisations", Boolean.class);
        String workerThreadCountInput = services.getOption("workerThreadCount", String.class);
        String securityToken = services.getOption("securityToken", String.class);
        Boolean forceAll = services.getOption("force", Boolean.class);
        String forceIfValues = services.getOption("forceIf", String.class);
        String forceUnlessValues = services.getOption("forceUnless", String.class);
        String secretsAuthorization = services.getOption("secretsAuthorization", String.class);

        // Boolean.TRUE.equals treats a missing (null) async option as false.
        boolean async = Boolean.TRUE.equals(asyncParam);
        // Attributes stay null when the option is absent, so the builder receives null rather than
        // an empty list.
        List<String> attributes = null;
        if (agentAttributesParam != null)
            attributes = agentAttributesParam.getAttributes();

        // Giving JVM options alone is enough to request a dedicated engine: with dedicatedEngine
        // false or absent but JVM options set, the result is still true.
        boolean dedicatedEngine = Boolean.TRUE.equals(dedicatedEngineParam) || dedicatedEngineJvmOptionsString != null;
        // Both helpers keep a missing option apart from a given value, because a missing option
        // becomes null rather than a default object.
        DisableStubPerformanceOptimisationState disablePerformanceOptimisations = extractDisablePerformanceOptimisationState(disablePerformanceOptimisationsInput);
        WorkerThreadCount workerThreadCount = extractWorkerThreadCount(workerThreadCountInput);

        // A null count, meaning the option was absent, skips this check entirely.
        if (workerThreadCount != null && !workerThreadCount.validateValue()){
            services.getConsole().println("Cannot start stub: Worker thread count must be a whole number greater than 0");
            return ExitCode.INVALID_OPTION.code;
        }

        // The name option takes precedence; stub is used only when name is null.
        String stubNameToUse = name == null ? stubName : name;
        // forceAll, forceIf and forceUnless are passed through without conversion, and the
        // secretsAuthorization option is passed on as the offline token.
        StubStarter.StubStarterBuilder stubStarterBuilder = new StubStarter.StubStarterBuilder(domain, environment, url)
            .component(component).operation(operation).stubName(stubNameToUse).version(version).async(async).agentAttributes(attributes).username(username)
            .dedicatedEngine(dedicatedEngine).dedicatedEngineJvmOptions(dedicatedEngineJvmOptionsString).disablePerformanceOptimisations(disablePerformanceOptimisations).workerThreadCount(workerThreadCount)
            .securityToken(new VieHttpClient.SecurityToken(securityToken))
            .forceAll(forceAll).forceIf(forceIfValues).forceUnless(forceUnlessValues).offlineToken(secretsAuthorization);

        // Only IllegalStateException is caught, whether it comes from build or from startStub. It
        // becomes INVALID_OPTION with its message printed, and any other exception propagates out
        // of invoke.
        try {
            StubStarter starter = stubStarterBuilder.build();
            return starter.startStub().code;
        } catch (IllegalStateException exception) {
            services.getConsole().println("Cannot start stub: " + exception.getMessage());
            return ExitCode.INVALID_OPTION.code;
        }
    }

    /**
     * Returns null for a missing option and otherwise wraps the true or false value, so absent,
     * true and false remain three distinct states.
     */
    private DisableStubPerformanceOptimisationState extractDisablePerformanceOptimisationState(Boolean disablePerformanceOptimisationsInput){
        if (disablePerformanceOptimisationsInput == null)
            return null;

        return new DisableStubPerformanceOptimisationState(disablePerformanceOptimisationsInput);
    }

    /**
     * Wraps the raw string without parsing it; whether it is a valid count is decided later by
     * validateValue in invoke.
     */
    private WorkerThreadCount extractWorkerThreadCount(String workerThreadCountInput){
        if (workerThreadCountInput == null)
            return null;

        return new WorkerThreadCount(workerThreadCountInput);
    }
}

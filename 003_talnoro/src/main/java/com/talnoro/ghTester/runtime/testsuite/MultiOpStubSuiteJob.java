/*
 * Suite job variant for stubs. It reports progress from its stub jobs and, through applyOverrides,
 * applies response-time, input-tag and log-level overrides read from the execution context. The
 * three public keys name those context variables. getCompletedCount and getStubJobs both depend on
 * getStubJobExecutionManager; when it yields nothing they fall back to the base count or to null.
 */
package com.talnoro.ghTester.runtime.testsuite;

import com.talnoro.ghTester.commandline.controller.FileController;
import com.talnoro.ghTester.commandline.remoteworkspace.properties.StubInputTagsPropertyHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.properties.StubLogLevelPropertyHandler;
import com.talnoro.ghTester.commandline.remoteworkspace.properties.StubResponseTimesPropertyHandler;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.compilation.sequences.CompileContextFactory;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.httpserver.ContainerServices;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobFactory;
import com.talnoro.ghTester.suite.custom.model.SuiteExecutionFilter;
import com.talnoro.lang.Provider;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class MultiOpStubSuiteJob extends SuiteJob {

    /**
     * Context variable key that applyOverrides reads as a map of response-time overrides; the next
     * two keys carry an input-tag map and a log level.
     */
    public static final String STUB_MULTI_OP_RESPONSE_TIME_MAP_CONTEXT_PROPERTY = "__stubMultiOpResponseTimeMapProperty"; //$NON-NLS-1$
    public static final String STUB_MULTI_OP_LOG_LEVEL_CONTEXT_PROPERTY = "__stubMultiOpLogLevelProperty"; //$NON-NLS-1$
    public static final String STUB_MULTI_OP_INPUT_TAGS_MAP_CONTEXT_PROPERTY = "__stubMultiOpInputTagsMapProperty"; //$NON-NLS-1$


    public MultiOpStubSuiteJob(final CompileContextFactory compileContextFactory, final Provider<Project> project, final ContainerServices httpServices, final TestSuiteResource res, final EditableResourceFetcher erf, final EnvironmentRegistry envRegistry, final String envId, final Environment envOverride, final JobFactory taskCreator, final SuiteExecutionFilter filter, final boolean incrementProjectRevision, final String historyDescription, final Date expirationDate, final ProjectWorkspace workspace) {
        // The project provider is resolved here to get the security token for the base class, so
        // it must already supply a project with a definition when this job is constructed.
        super(compileContextFactory, project, httpServices, res, erf, envRegistry, envId, envOverride, taskCreator, filter, incrementProjectRevision, historyDescription, expirationDate, project.get().getProjectDefinition().getSecurityToken(), workspace);
    }

    @Override
    public long getCompletedCount() {
        // Sums completed counts over all stub jobs; for example, stub jobs with 3 and 5 completed
        // give 8. An empty job collection gives 0, while a missing manager or a null collection
        // falls back to the base count.
        final JobExecutionManager stubJEM = getStubJobExecutionManager();
        if (stubJEM != null) {
            final Collection<ILaunch> jobs = stubJEM.getJobs();
            if (jobs != null) {
                long result = 0;
                for (ILaunch job : jobs) {
                    result += job.getCompletedCount();
                }
                return result;
            }
        }
        return super.getCompletedCount();
    }

    public Collection<ILaunch> getStubJobs() {
        final JobExecutionManager stubJEM = getStubJobExecutionManager();
        // Returns null, not an empty collection, when there is no stub manager, so callers must
        // check.
        if (stubJEM != null) {
            return stubJEM.getJobs();
        }
        return null;
    }

    @Override
    protected void applyOverrides(ILaunch stubJob) {
        // A null job, or a job whose data has no test task, is left unchanged.
        if (stubJob == null) {
            return;
        }

        final TestTask stubTestTask = stubJob.getData().getTestTask();
        if (stubTestTask == null) {
            return;
        }

        final Map<String, StubResponseTimesPropertyHandler.ResponseTimeOverride> responseTimeOverrides = getContext().getVariableValue(Map.class, STUB_MULTI_OP_RESPONSE_TIME_MAP_CONTEXT_PROPERTY);
        // Before the response times are applied, the current time in milliseconds is stored in the
        // context under "__stubResponseTimeUpdated".
        if (responseTimeOverrides != null) {
            getContext().setVariableValue("__stubResponseTimeUpdated", System.currentTimeMillis());
            StubResponseTimesPropertyHandler.overrideResponseTimeSettings(stubTestTask, responseTimeOverrides);
        }

        final Map<String, Object> inputTagOverrides = getContext().getVariableValue(Map.class, STUB_MULTI_OP_INPUT_TAGS_MAP_CONTEXT_PROPERTY);
        // An empty input-tag map is treated like a missing one and changes nothing.
        if (inputTagOverrides != null && !inputTagOverrides.isEmpty()) {
            StubInputTagsPropertyHandler.overrideInputTags(stubTestTask, inputTagOverrides);
        }

        final ConsoleWriter.Level logLevel = getContext().getVariableValue(ConsoleWriter.Level.class, STUB_MULTI_OP_LOG_LEVEL_CONTEXT_PROPERTY);
        if (logLevel != null) {
            StubLogLevelPropertyHandler.overrideLogLevel(stubTestTask, logLevel);
        }

    }

    @Override
    protected boolean shouldAttemptToResolveRuntimeClient() {
        // Resolving the runtime client is attempted only while FileController reports it is not in
        // use.
        return !FileController.inUse();
    }
}

package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.testexecution.model.DatabaseStubExecutor;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.model.PerformanceTestResourceExecutor;
import com.talnoro.ghTester.testexecution.model.RemoteJobExecutor;
import com.talnoro.ghTester.testexecution.model.ResourceExecutor;
import com.talnoro.ghTester.testexecution.model.TestOrStubExecutor;
import com.talnoro.ghTester.testexecution.model.TestSuiteExecutor;
import com.talnoro.ghTester.testexecution.model.TriggerExecutor;

/**
 * The factory class to build a {@link ResourceExecutor} that can run a given
 * resource
 */
public final class ResourceExecutorFactory {

    private ResourceExecutorFactory() {
        // nothing to do
    }

    /**
     * The factory method, that returns an executor based on the type of the supplied resource
     * 
     * @param item
     *            The resource to be run
     * @param mods
     *            The execution options used for this run
     * @param securityContext
     *            The security context passed to a remote executor
     * @return A {@link ResourceExecutor} that can run the given resource
     * @throws IllegalArgumentException
     *             If no matching executor could be found
     */
    public static ResourceExecutor createExecutor(IApplicationItem item, ExecuteResourceModifiers mods, SecurityContext securityContext) {
        // An execution agent sends the job to a remote executor whatever the item type. In that
        // case the type switch is skipped and unknown types raise no exception.
        if (mods != null && mods.getExecutionAgent() != null) {
            return new RemoteJobExecutor(securityContext);
        }
        ResourceExecutor resourceExecutor;
        String resourceType = item.getType();
        // A switch on a String throws NullPointerException for a null type. Type names must match
        // exactly, including case.
        switch (resourceType) {
        // Tests and stubs share one executor.
        case "test_resource":
            // falling through is deliberate
        case "stub_resource":
            resourceExecutor = new TestOrStubExecutor();
            break;
        case "performance_test_resource":
            resourceExecutor = new PerformanceTestResourceExecutor();
            break;
        case "test_suite_resource":
            resourceExecutor = new TestSuiteExecutor();
            break;
        case "datbase_stub_resource":
            resourceExecutor = new DatabaseStubExecutor();
            break;
        case "env_task_resource":
            resourceExecutor = new EnvironmentTaskExecutor();
            break;
        case "trigger_resource":
            resourceExecutor = new TriggerExecutor();
            break;
        default:
            // Every other type fails here, and the message carries the item's display path.
            throw new IllegalArgumentException("Integration Tester could not execute " + item.getDisplayPath()); //$NON-NLS-1$
        }
        return resourceExecutor;
    }

}

/*
 * Listens for job phase changes, and when a stub's job reaches FINALISED or COMPLETED it works out
 * which environment tasks no longer serve any stub and passes them to a subclass to run under a
 * clean-up compile context. The shared map from each task to its stub IDs is used up as jobs
 * finish: each finishing stub is removed from every task's set, and a task is released only when
 * its set becomes empty.
 */
package com.talnoro.ghTester.runtime.testsuite;

import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

abstract class DependancyCleanupTaskStarter implements JobStatusListener {
    private final CompileContext parentCompileContext;
    private final Map<ResourceReference, Set<String>> envTasksToStubIds;

    public DependancyCleanupTaskStarter(Map<ResourceReference, Set<String>> envTasksToStubIds, CompileContext compileContext) {
        this.envTasksToStubIds = envTasksToStubIds;
        this.parentCompileContext = compileContext;
    }

    @Override
    public final void jobPhaseChanged(ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase) {

        // If a job reaches both terminating phases, only the first removal of its stub id returns
        // tasks, so the same task is not passed on twice.
        if (currentPhase != null && terminatingPhases.contains(currentPhase)) {
            EnvironmentTaskExecutor.EnvironmentTaskCompileContext ctx = createCleanUpCompileContext();
            String stubId = job.getData().getApplicationItem().getID();
            execute(getTasks(stubId), ctx);
        }
    }

    protected final EnvironmentTaskExecutor.EnvironmentTaskCompileContext createCleanUpCompileContext() {
        return EnvironmentTaskExecutor.EnvironmentTaskCompileContext.createCleanUpContext(parentCompileContext);
    }

    protected abstract void execute(Set<ResourceReference> stubIds, EnvironmentTaskExecutor.EnvironmentTaskCompileContext ctx);

    /**
     * Removes the stub from each task's set of associated stubs and returns the tasks
     * that no longer have any stubs associated with them.
     */
    private Set<ResourceReference> getTasks(String stubId) {
        Set<ResourceReference> tasks = new HashSet<ResourceReference>();
        for (Map.Entry<ResourceReference, Set<String>> entry : envTasksToStubIds.entrySet()) {
            Set<String> associatedStubs = entry.getValue();
            // A task that never listed this stub, or whose set was already empty, is skipped; for
            // example {A:[s1,s2], B:[s1]} yields {B} when s1 finishes and then {A} when s2
            // finishes.
            if (associatedStubs.remove(stubId) && associatedStubs.isEmpty()) {
                tasks.add(entry.getKey());
            }
        }
        return tasks;
    }

    private static final EnumSet<JobPhase> terminatingPhases =
        EnumSet.of(JobPhase.FINALISED, JobPhase.COMPLETED);
}

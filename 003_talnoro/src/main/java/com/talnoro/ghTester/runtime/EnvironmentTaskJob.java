/*
 * Wraps a launch so that its displayed name shows which environment task phase it runs and its
 * icon is the environment task icon. Everything else comes from DecoratedJob and the delegate.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.testexecution.model.DecoratedJob;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;

import java.text.MessageFormat;

public class EnvironmentTaskJob extends DecoratedJob {

    private final EnvironmentTaskExecutor.EnvironmentTaskPhase phase;

    public EnvironmentTaskJob(ILaunch delegate, EnvironmentTaskExecutor.EnvironmentTaskPhase phase) {
        super(delegate);
        this.phase = phase;
    }

    @Override
    public String getName() {
        String template;
        // PREPARE and CLEANUP each have their own template. Any other phase, including BOTH, falls
        // back to the generic environment task template.
        switch (this.phase) {
            case PREPARE :
                template = GHMessages.EnvironmentTaskDelegateJob_prepareTask;
                break;
            case CLEANUP :
                template = GHMessages.EnvironmentTaskDelegateJob_cleanupTask;
                break;
            default :
                template = GHMessages.EnvironmentTaskDelegateJob_envTask;
        }

        // The name from the superclass is filled in as the template's first argument, so the same
        // job reads differently in each phase.
        return MessageFormat.format(template, super.getName());
    }

    @Override
    public String getIconURL() {
        return "com/talnoro/ghTester/environment/earth_tasks_indent.png";
    }
}

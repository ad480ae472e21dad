/*
 * Runs an environment task's action tree for one phase and reports the outcome. PREPARE runs root
 * child 1 under the "execute" name, and any other phase except BOTH runs child 2 under "cleanup".
 * BOTH runs child 1 and then, from the finally block, child 2 as a teardown surrounded by
 * finalising events. The environment name is written to the console before anything runs, and
 * afterwards the timer is stopped and the message provider factory disposed. The result is reduced
 * to cancelled, failed or successful and written as one console summary with log level counts.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;
import com.talnoro.utils.StringUtils;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import java.text.MessageFormat;
import java.util.Timer;

public class EnvironmentTaskTask extends TestTask {

    /**
     * Set once at construction. It decides which root children run and whether a teardown follows.
     */
    private final EnvironmentTaskExecutor.EnvironmentTaskPhase phase;

    public EnvironmentTaskTask(final Class<? extends ActionNodeProvider> mode, // the mode
            final Node<Action> root, // the tree to execute
            final TestContext context, // the context
            final IApplicationItem resource,
            final ObjectCommunicatorImpl.SecurityToken securityToken,
            final EnvironmentTaskExecutor.EnvironmentTaskPhase phase) {
        super(mode, root, context, resource, securityToken);
        this.phase = phase;
    }

    @Override
    protected void executeActionTrees() {
        // Started before any node runs and stopped in the finally block.
        final Timer timer = timerInit();

        final Node<Action> root = getRoot();

        final String environmentName = EnvironmentUtils.getReadableName(getContext().getEnvironment());
        getContext().getConsoleWriter().writeToConsole(
                ConsoleEventFactory.info(MessageFormat.format(GHMessages.EnvironmentTaskTask_usingEnv, environmentName)));

        try {
            // BOTH also takes this branch, so for BOTH child 1 runs here and child 2 runs only in
            // the finally block. The main step passes false as the last runNode argument, while
            // the teardown passes true.
            if (phase == EnvironmentTaskExecutor.EnvironmentTaskPhase.PREPARE || phase == EnvironmentTaskExecutor.EnvironmentTaskPhase.BOTH) {
                // execute the start phase
                runNode(LogType.Container, root.getChild(1),
                        MessageFormat.format(GHMessages.EnvironmentTaskTask_startingEnv, this.getApplicationItem().getName()), "execute", false); //$NON-NLS-1$
            } else {
                // execute the stop phase
                runNode(LogType.Container, root.getChild(2),
                        MessageFormat.format(GHMessages.EnvironmentTaskTask_stopEnv, this.getApplicationItem().getName()), "cleanup", false); //$NON-NLS-1$
            }
        } finally {
            // BOTH also runs the stop phase as a teardown
            if (phase == EnvironmentTaskExecutor.EnvironmentTaskPhase.BOTH) {
                // teardown started
                fireTaskEvent(TaskEvent.TASK_FINALISING);

                // The teardown flag is set only while child 2 runs for BOTH. If this runNode
                // throws, the flag is not reset, TASK_FINALISED is not fired, and the timer stop and
                // dispose below are skipped.
                m_runningTeardown = true;
                // Because this sits in the finally block, it runs even when child 1 threw, so a
                // failed start is still followed by the stop phase.
                runNode(LogType.Container, root.getChild(2),
                        MessageFormat.format(GHMessages.EnvironmentTaskTask_stopEnv, this.getApplicationItem().getName()), "cleanup", true); //$NON-NLS-1$
                m_runningTeardown = false;

                // teardown completed
                fireTaskEvent(TaskEvent.TASK_FINALISED);
            }

            // For PREPARE and other single phases this is always reached after the single runNode.
            // For BOTH it is reached only once the teardown has returned.
            timerStop(timer);

            getMessageProviderFactory(false).dispose();
        }
    }

    @Override
    protected JobState getOverallStatus() {
        // iteration cancelled
        if (getIterationStatus() == Status.CANCELLED) {
            return JobState.CANCELLED;
        }
        if (hasFailed()) {
            return JobState.FAILED;
        }
        return JobState.SUCCESSFUL;
    }

    @Override
    protected void reportToConsole() {
        // Starts as ENV_TASK_SUCCESS and is replaced only for cancelled or failed runs.
        // getOverallStatus is recomputed on each call rather than cached.
        ConsoleEventType status = ConsoleEventType.ENV_TASK_SUCCESS;
        if (JobState.CANCELLED.equals(getOverallStatus())) {
            status = ConsoleEventType.CANCELLED;
        } else if (JobState.FAILED.equals(getOverallStatus())) {
            status = ConsoleEventType.FAILED;
        }

        final StringBuilder msg = new StringBuilder();
        buildReportOfLogLevelCounts(getLoggingActionCounter(), msg);

        // Overall task status
        final JobState overallStatus = getOverallStatus();
        final String localisedStatus;
        // A successful run shows the environment-task-specific OK text, and every other state uses
        // the generic JobState label.
        if (JobState.SUCCESSFUL.equals(overallStatus)) {
            localisedStatus = GHMessages.EnvironmentTaskTask_ok;
        } else {
            localisedStatus = JobState.toLabel(overallStatus);
        }
        final String statusMessage = MessageFormat.format(GHMessages.EnvironmentTaskTask_overallTaskStatus, localisedStatus);
        // The status line follows the log level counts on a new line, and the whole text is sent
        // as one console event of the chosen type.
        msg.append(StringUtils.NEWLINE).append(statusMessage);

        getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(status, msg.toString()));
    }
}

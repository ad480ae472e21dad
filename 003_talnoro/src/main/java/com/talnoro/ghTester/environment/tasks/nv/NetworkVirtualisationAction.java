/*
 * Runs one configured network virtualisation step at test time. execute reads the provider, action
 * type and action config from the properties shared with the definition, asks the provider for an
 * execution, runs it, and turns the result into the next task control. Another thread can call
 * cancel, which records the cancel in two volatile fields. execute checks those fields only after
 * the execution returns, so a cancel overrides both pass and fail. Each failure sets the iteration
 * status and returns the task's fail action.
 */
package com.talnoro.ghTester.environment.tasks.nv;

import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.system.console.ConsoleEventType;

import java.text.MessageFormat;

class NetworkVirtualisationAction extends GHTesterAction {

    /**
     * Same instance the definition holds, so editor changes applied to the definition are seen by
     * this action when it next executes.
     */
    private final NetworkVirtualisationActionProperties properties;
    /**
     * Volatile because cancel can run on a thread other than the one inside execute, and the flag
     * must be visible once the execution returns.
     */
    private volatile boolean                            wasCancelled;
    private volatile TaskControl                        cancelledTaskControl;


    public NetworkVirtualisationAction(final ActionDefinitionDescriptor descriptor, final NetworkVirtualisationActionProperties properties) {
        super(descriptor);
        this.properties = properties;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions) {
        fireActionStarted();
        // Reset on every run so that a cancel from an earlier execution does not turn this run
        // into a cancelled one.
        wasCancelled = false;
        final NetworkVirtualisationProvider provider = properties.getProvider();
        if (provider == null) {
            // A step that was added but never configured has no provider: it is reported on the
            // console and fails the iteration.
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newEnvironmentTaskInstance(ConsoleEventType.ERROR,
                    GHMessages.NetworkVirtualisationAction_noProviderMessage, getDescriptor(), task.getApplicationItem().getID()));
            return failed(task);
        }
        // An unknown action type is reported with the provider name and type, then fails the
        // iteration before anything runs.
        NetworkVirtualisationProviderActionExecution call;
        try {
            final String actionType = properties.getActionType();
            final Config actionConfig = properties.getActionConfig();
            call = provider.getActionExecution(actionType, actionConfig);
        } catch (final UnknownNetworkVirtualisationProviderActionException e) {
            writeError(task, provider);
            return failed(task);
        }
        // Blocks until the provider execution finishes; cancel interrupts this thread to cut it
        // short.
        final boolean successful = call.execute(task, getDescriptor());
        // The cancel check comes before the result is used, so a cancelled run returns the control
        // passed to cancel even if the execution reported success.
        if (wasCancelled) {
            return cancelledTaskControl;
        }

        return successful ? passed(task) : failed(task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasCancel() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel(final TaskControl taskControl) {
        interruptExecutingThread();
        // The control is stored before the flag is set, so a thread that sees the flag as true
        // also reads this control.
        cancelledTaskControl = taskControl;
        wasCancelled = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean wasCancelled() {
        return wasCancelled;
    }

    private void writeError(final TestTask task,
                            final NetworkVirtualisationProvider provider) {
        final ConsoleEvent ce = ConsoleEventFactory.newEnvironmentTaskInstance(ConsoleEventType.ERROR,
                MessageFormat.format(GHMessages.NetworkVirtualisationAction_unkownActionTypeMessage,
                        provider.getProviderName(),
                        properties.getActionType()),
                getDescriptor(),
                task.getApplicationItem().getID());
        task.getContext().getConsoleWriter().writeToConsole(ce);
    }


    /**
     * A successful step simply moves on to the next action.
     */
    private static TaskControl passed(final TestTask task) {
        return TaskControl.NEXT_ACTION;
    }

    private static TaskControl failed(final TestTask task) {
        // marks the iteration as failed
        task.setIterationStatus(Status.FAILED);
        return task.getFailAction();
    }

}

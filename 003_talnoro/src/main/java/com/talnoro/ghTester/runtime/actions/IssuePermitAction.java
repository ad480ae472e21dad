/*
 * Issues a permit from the permit issuer held in the task context's "_permit.issuer" variable,
 * then either spends it at once or stores it on the context for a later step. execute records the
 * running thread so that cancel can interrupt a blocking issue. The finally block clears that
 * thread under the same lock cancel uses, so a late cancel finds null rather than interrupting the
 * thread after it has left the action. An interruption or a configuration error is written to the
 * console and yields the task's fail action.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.ibm.greenhat.metric.client.ConfigurationException;
import com.ibm.greenhat.metric.client.Permit;
import com.ibm.greenhat.metric.client.PermitIssuer;

import java.text.MessageFormat;

/**
 * Action for issuing a permit from the context's permit issuer, either spending it
 * immediately or storing it on the context.
 */
public class IssuePermitAction extends Action {

	private volatile TaskControl cancelTaskControl;
	private volatile Thread executionThread;
	private final boolean spendImmediately;

	public IssuePermitAction(final boolean spendImmediately) {
		this.spendImmediately = spendImmediately;
	}
	
	@Override
    public TaskControl execute(final Task task, final Node<Action> subActions) {
		
		// Resets the cancel state so that a cancel from an earlier run does not make wasCancelled
		// report true for this one.
		cancelTaskControl = null;
		executionThread = Thread.currentThread();
		
		fireActionStarted();
        
        final TaskControl ret;
        try {
        	ret = doExecute(task, subActions);
        } finally {
        	synchronized (this) {
        		executionThread = null;
        	}
        }
        
        fireActionComplete(ret);
        
        return ret;
	}

	public TaskControl doExecute(final Task task, final Node<Action> subActions) {
		try {
			final PermitIssuer issuer = task.getContext().getVariableValue(PermitIssuer.class, "_permit.issuer");
			final Permit permit = issuer.newPermit();
			permit.issue();	
			
			if (spendImmediately) {
				permit.spend();
			} else {
				task.getContext().setPermit(permit);
			}
			
			return TaskControl.NEXT_ACTION;
		} catch (final InterruptedException e) {
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.info(GHMessages.IssuePermitAction_interruptedWhileIssuingPermit));
			// Restores the interrupt flag, which the thrown InterruptedException cleared, so that
			// callers further up the stack can still see it.
			Thread.currentThread().interrupt();
		} catch (final ConfigurationException e) {
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(MessageFormat.format(GHMessages.IssuePermitAction_couldNotIssuePermit, e.getLocalizedMessage()), e));
		}

		// Reached only from the catch blocks, and it assumes the task is a TestTask.
		return ((TestTask) task).getFailAction();
	}

	@Override
	public boolean hasCancel() {
		return true;
	}
	
	@Override
	public void cancel(final TaskControl taskControl) {
		// Set before the interrupt so that wasCancelled reports true even when no execution is
		// running.
		cancelTaskControl = taskControl;
		
		synchronized (this) {
			final Thread thread = executionThread;
			if (thread != null) {
				thread.interrupt();
			}
		}
	}
	
	@Override
	public boolean wasCancelled() {
		if (cancelTaskControl != null) {
			return true;
		}
		return false;
	}
}

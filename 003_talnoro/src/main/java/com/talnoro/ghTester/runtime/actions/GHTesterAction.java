/*
 * Base class for runtime test actions that wraps subclass execution with thread tracking, failure
 * reporting and log-span commit. The final execute(Task) records the running thread, calls the
 * subclass execute(TestTask), and passes the result through fireActionComplete. Any
 * RuntimeException or Error marks the task as failed, is written to the console, and is rethrown.
 * In the finally block the span from getLogNode is given the iteration status and committed, after
 * the completion event has fired. Descriptor getters return null when no descriptor was given.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPointSource;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.lang.Provider;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class GHTesterAction extends Action implements TimingPointSource {

	/**
	 * Set only while execute runs, so interruptExecutingThread does nothing outside execution.
	 */
	private volatile Thread m_executingThread = null;
	private final ActionDefinitionDescriptor m_actionDescriptor;

	/**
	 * Captured in initialise; stays null if initialise was never called or was given a null task.
	 */
	private ObjectCommunicatorImpl.SecurityToken securityToken;


	protected GHTesterAction() {
		this(null);
	}

	protected GHTesterAction(ActionDefinitionDescriptor actionDescriptor) {
		m_actionDescriptor = actionDescriptor;
	}
	
	public ActionDefinitionDescriptor getDescriptor() {
		return m_actionDescriptor;
	}
	
	public String getDescription() {
		return m_actionDescriptor != null ? m_actionDescriptor.getBusinessDescription() : null;
	}
	
	public String getDisplayType() {
		return m_actionDescriptor != null ? m_actionDescriptor.getDisplayType() : null;
	}

	@Override
	public String getName() {
		return m_actionDescriptor != null ? m_actionDescriptor.getTechnicalDescription() : null;
	}
	
	@Deprecated
	public DefaultLogNode getLogNode( final Node<?> node, final TestTask testTask ) {
		// A nested class such as Outer$Inner gives the span name Outer.Inner.
		final String name = getClass().getName().replace( '$', '.' );
		return testTask.newSpan(LogType.Action, node, name);
	}

    public void initialise( final TestTask task, final Node<Action> subActions ) {
    	if (task != null)
    	{
    		securityToken = task.getSecurityToken();
    	}
    }

	@Override
	public final void initialise( final Task task, final Node<Action> subActions ) {
		initialise( (TestTask) task, subActions );
	}

	@Override
	final public TaskControl execute( final Task task, final Node<Action> subActions ) {
		final TestTask testTask = (TestTask)task;
		
		m_executingThread = Thread.currentThread();
		try
		{
			final TaskControl execute = execute( testTask, subActions );
			if (execute == null)
			{
				// A null result is only logged as a warning; it is still passed to
				// fireActionComplete.
				Logger.getLogger(getClass().getName()).log(Level.WARNING, "Execution result was null");
			}
			return fireActionComplete(execute);
		}
		catch (RuntimeException | Error e)
		{
			testTask.setTaskFailure(true);
			testTask.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(e, this, testTask));
			throw e;
		}
		finally {
			// Runs on both success and failure, so a span is committed even when execution threw.
			m_executingThread = null;
			addStatusThenCommit(subActions, testTask);
		}
	}
	
	// getLogNode can return null, and we want to avoid creating an extra span if that is happening
	// so that logging hierarchy is consistent
	protected void addStatusThenCommit ( final Node<Action> subActions, final TestTask task) {
		if (isLogging(task)) {
			// The provider defers getLogNode so that no span is created when no logger is present.
			addStatusThenCommit(new Provider<DefaultLogNode>() {
				@Override
				public DefaultLogNode get() {
					return getLogNode(subActions, task);
				}},
				subActions, task, task.getIterationStatus());
		}
	}

	public final static void addStatusThenCommit ( final Provider<DefaultLogNode> spanProvider, final Node<Action> node, final TestTask task, final int status ) {
		DefaultLogNode span = spanProvider.get();
		// A null span, as returned by actions whose logging is handled by an enclosing loop, is
		// skipped without creating a span.
		if (span != null) {
			span.setStatus(Status.asString(status));
			span.endWithReference();
		}
	}
	
	protected boolean isLogging ( final TestTask task ) {
		return (task.getContext().getLogger() != null);
	}

	abstract public TaskControl execute( final TestTask task, final Node<Action> subActions);

	protected void interruptExecutingThread() {
		// Copied into a local variable so the null check and the interrupt act on the same value
		// even if execution ends in between.
		Thread taskThread = m_executingThread;
		if (taskThread != null) {
			taskThread.interrupt();
		}
	}

	public ObjectCommunicatorImpl.SecurityToken getSecurityToken() {
		return securityToken;
	}
}

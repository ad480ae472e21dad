package com.talnoro.ghTester.engine;

import com.talnoro.ghTester.runtime.logging.SpanAdapter;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Represents an atomic test item.
 */
public abstract class Action {

	/**
	 * A Vector so that adding and removing listeners from other threads is synchronised.
	 */
	private final Vector<ActionListener> m_listeners = new Vector<ActionListener>();

	private SpanAdapter parentSpan = null;

	public void initialise(Task task, Node<Action> subActions) {
		// nothing to do here - can be overridden
	}

	/**
	 * Called by a task (thread) to perform Action execution. Subclasses should
	 * implement this method.
	 * 
	 * @param task
	 *            the task performing or requesting the execution
	 * @param subActions
	 *            A node containing the subActions which should be performed
	 *            iff this Action requested it. Its OK to call
	 *            task.executeSubTree( subActions ) more than once (or 0 times)
	 *            - this is how iterative and conditional execution is
	 *            implemented. If the subActions do not exist then this node
	 *            will contain no children; you can safely call
	 *            task.executeSubTree with an empty sub-tree.
	 */
	public abstract TaskControl execute(Task task, Node<Action> subActions);


	/**
	 * Implement if the 'cancellable' aspect is applicable.
	 * 
	 * @param taskControl
	 */
	public void cancel(TaskControl taskControl) {
	}

	/**
	 * This must be 'true' if {@link #cancel(TaskControl)} is to be called.
	 * 
	 * @return false (default) except if overridden.
	 * @see #cancel(TaskControl)
	 * @see #wasCancelled()
	 */
	public boolean hasCancel() {
		return false;
	}

	/**
	 * Determines whether or not this action has been cancelled.
	 * 
	 * @return false except if overridden.
	 * @see #hasCancel()
	 * @see #cancel(TaskControl)
	 */
	public boolean wasCancelled() {
		return false;
	}

	/*
	 * Action listener interface
	 */
	public void addActionListener(ActionListener l) {
		m_listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		m_listeners.remove(l);
	}

	/**
	 * The listeners are copied before dispatch, so a listener may add or remove listeners during
	 * its callback without disturbing the loop. Events reach listeners on the firing thread, in
	 * the order they were added.
	 */
	void fireActionEvent(ActionEvent e) {
		if (!m_listeners.isEmpty()) {
			for (ActionListener a : new ArrayList<ActionListener>(m_listeners)) {
				a.actionStatus(e);
			}
		}
	}

	/**
	 * Whether this action may be reused when a task is reused.
	 * 
	 * @return <code>true</code> unless overridden.
	 */
	public boolean allowedInTaskReuse() {
		return true;
	}

	/**
	 * Returns the result unchanged so that callers can write "return fireActionComplete(x)".
	 */
	protected TaskControl fireActionComplete(TaskControl result) {
		fireAction(ActionEventType.ACTION_COMPLETE, result);
		return result;
	}

	protected void fireActionStarted() {
		fireAction(ActionEventType.ACTION_STARTED);
	}

	private void fireAction(ActionEventType type, TaskControl result) {
		fireActionEvent(new ActionEvent(this, type, result));
	}

	/**
	 * Events fired through this overload carry a null result.
	 */
	protected void fireAction(ActionEventType type) {
		fireAction(type, null);
	}

	/**
	 * Fire that the action has not executed.
	 */
	void fireActionNotExecuted() {
		// A skipped action reports NEXT_ACTION, so SynchroniseAction counts it as finished without
		// terminating the sub-tree.
		fireAction(ActionEventType.ACTION_NOT_EXECUTED, TaskControl.NEXT_ACTION);
	}

	public SpanAdapter getParentSpan() {
		return parentSpan;
	}

	public void setParentSpan(SpanAdapter parentSpan) {
		this.parentSpan = parentSpan;
	}
}

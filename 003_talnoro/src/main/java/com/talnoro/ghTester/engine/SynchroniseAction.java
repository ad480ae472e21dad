package com.talnoro.ghTester.engine;

import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.utils.ObjectSemaphore;

import org.apache.commons.lang.StringUtils;

/**
 * A synchronise action will only complete when the actions it
 * kicks off completes.
 */
public class SynchroniseAction extends Action implements ActionListener
{

	/**
	 * Per-run state is kept in fields, so one instance can serve only one execution at a time.
	 */
	private TaskControl m_ret;
    private final ObjectSemaphore m_actionSemaphore = new ObjectSemaphore();
    private boolean       m_wasCancelled;
    private TaskControl   m_cancelTaskControl;
    private Task          m_currentTask;
    private Node m_subTree;

	private final String m_name;

	/**
	 * Standard usage - no name for the synchronise node.
	 */
	public SynchroniseAction()
	{
	    this(null);
	}

	/**
	 * @param name for the synchronise node. If non empty and not null,
	 *          			gets used as descriptive text.
	 */
	public SynchroniseAction (String name)
	{
		m_name = name;
	}


	/**
	 * Executes all children and waits until each has reported completion
	 * or this action is cancelled.
	 */
	@Override
	public final TaskControl execute( Task task, Node<Action> subActions )
	{
	    // The task must be a TestTask, otherwise a ClassCastException is thrown.
	    return execute((TestTask) task, subActions);
	}

	public TaskControl execute(final TestTask task, final Node<Action> subActions) {
		m_currentTask = task;
		m_subTree = subActions;

		X_setRetVal( TaskControl.NEXT_ACTION );
		// Reset for each run, so wasCancelled() reflects only the latest execution.
		m_wasCancelled = false;
		// register every child before any completion can be handled
		synchronized (m_actionSemaphore) {
			for (final Node<Action> node : subActions.getChildren()) {
				final Action action = node.getContent();
				m_actionSemaphore.add( action );
				// Removing the listener first keeps a reused action from getting this listener
				// twice and reporting each completion twice.
				action.removeActionListener( this );
				action.addActionListener( this );
			}
		}

		task.executeSubTree( subActions );

		// Fired only after the sub-tree has been started.
		fireActionStarted();

		// wait until all children have been removed from the semaphore
		synchronized( m_actionSemaphore ) {
			m_actionSemaphore.waitForSemaphore( 0L );
		}

		m_currentTask = null;
		m_subTree = null;
		TaskControl ret = m_ret;
		// A cancel overrides any BREAK or CONTINUE collected from the children.
		if (m_wasCancelled) {
			ret = m_cancelTaskControl;
		}
		fireActionComplete( ret );
		return ret;
	}

	@Override
	public boolean hasCancel() {
		return true;
	}
	
	@Override
	public void cancel(TaskControl taskControl) {
	    // Releases the wait on all outstanding children; the latest
	    // cancel's TaskControl is the result.
	    synchronized( m_actionSemaphore ) {
    	    m_actionSemaphore.clear();
    		m_wasCancelled = true;
    		m_cancelTaskControl = taskControl;
	    }
	}
	
	@Override
	public boolean wasCancelled() {
	    return m_wasCancelled;
	}	
	
	@Override
	public void actionStatus( ActionEvent e )
	{
		if (e.getEventType() == ActionEventType.ACTION_COMPLETE   ||
			e.getEventType() == ActionEventType.ACTION_NOT_EXECUTED) {

			synchronized( m_actionSemaphore ) {
				TaskControl tc = e.getResult();
				// Any result other than NEXT_ACTION terminates the rest of the sub-tree. BREAK
				// always wins, and CONTINUE is kept only when no BREAK has been seen.
				if (tc != TaskControl.NEXT_ACTION) {
					// Stop tree if break happens
					if (tc ==  TaskControl.BREAK) {
						X_setRetVal( tc );
						
					// CONTINUE does not override an earlier BREAK
					} else 	if (tc ==  TaskControl.CONTINUE) {
								if (m_ret != TaskControl.BREAK) {
									X_setRetVal( tc );
								}
					}

					// Null once execute has finished waiting, so late events do not terminate a
					// finished tree.
					if (m_currentTask != null) {
						m_currentTask.terminate(m_subTree, TaskControl.NEXT_ACTION);
					}
				}

				m_actionSemaphore.remove( e.getSource() );
			}
		}
	}

	private void X_setRetVal( TaskControl tc ) {
		m_ret = tc;
	}

	@Override
	public String toString() {
		// A null or empty name falls back to the default toString.
		if (StringUtils.isEmpty(m_name)) {
			return super.toString();
		}
	    return m_name + " " + super.toString();
	}
}

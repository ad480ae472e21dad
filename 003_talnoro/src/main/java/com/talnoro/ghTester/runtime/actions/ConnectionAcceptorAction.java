/*
 * Opens an acceptor transport context and stores it in the task context under the base name plus
 * ".cxt". initialise prepares a separate acceptor context up front and registers a listener that
 * closes it when the task completes. execute creates a fresh context for subscribing, fires
 * started and ready, then calls open. cancel may be called while open is still running; it records
 * a TaskControl and calls cancelOpen on the current context. The two volatile fields are the state
 * shared between execute and cancel.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.utils.throwable.GHException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConnectionAcceptorAction extends GHTesterAction {
	private final Transport m_transport;
	private final String m_contextVar; 
	
	// starts mutable state  - lock as appropriate
	private volatile TaskControl m_cancelTaskControl;
	private volatile TransportContext m_currentTransportContext;
	// ends mutable state
	
	public ConnectionAcceptorAction(Transport transport, String contextVarBase) {
		m_transport = transport;
		m_contextVar = contextVarBase + ".cxt"; 
	}
	
	@Override
	public TaskControl execute(TestTask task, Node<Action> subActions) {
		TaskControl ret = TaskControl.NEXT_ACTION;
		try {
			// Cleared at the start of each run so a cancel from an earlier run cannot choose this
			// run's result.
			m_cancelTaskControl = null;
			m_currentTransportContext = m_transport.createTransportContext(TransportContext.Mode.ACCEPTOR);
			m_currentTransportContext.addUsage(TransportContext.Usage.SUBSCRIBE);
			
			fireActionStarted();
			task.fireReady();
			m_currentTransportContext.open();
		
			task.getContext().setVariableValue(m_contextVar, m_currentTransportContext);
		} catch(GHException e) {
			// When open failed because of a cancel, the TaskControl passed to cancel is returned
			// instead of the task's fail action.
			if(m_cancelTaskControl != null) {
				ret = m_cancelTaskControl;
			} else {
				ret = task.getFailAction();
			}
		}
		// Cleared after both success and failure, so a later cancel finds null and does not call
		// cancelOpen on a finished context.
		m_currentTransportContext = null;
		
		return ret;
	}

    @Override
	public boolean hasCancel() {
		return true;
	}

	@Override
	public void cancel(TaskControl cancelControl) {
		m_cancelTaskControl = cancelControl;
		
		TransportContext context = m_currentTransportContext;
		if (context != null) {
			context.cancelOpen();
		}
	}

	@Override
	public void initialise(TestTask task, Node<Action> subActions) {
		super.initialise(task, subActions);
		
		try {
			// If prepare fails, a warning is logged and initialisation stops with a
			// RuntimeException.
			final TransportContext safetyContext = m_transport.createTransportContext(TransportContext.Mode.ACCEPTOR);
			safetyContext.prepare();
			task.addTaskListener(new TaskListener() {
				@Override
				public void taskStatus(TaskEvent e) {
					// Only TASK_COMPLETE closes the context; a close failure is logged as a
					// warning and not rethrown.
					if(e.getEventType() == TaskEvent.TASK_COMPLETE) {
						try {
							safetyContext.close();
						} catch (GHException ex) {
							Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Failed to close safety context", ex);
						}
					}
				}
			});
		} catch (GHException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, "Failed to prepare safety context", ex);
			throw new RuntimeException("Unable to initialise stub", ex);
		}
	
	}
}

package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.tags.system.SystemFailureVariable;

/**
 * Child 0 holds the wrapped send, and child 1 holds the failure path that runs when the send
 * fails.
 */
public class SendRequestFailurePathAction extends GHTesterAction implements FailurePath{

	private boolean m_receiveReplyActionStarted = false;

	public SendRequestFailurePathAction() {
		super();
	}

	public void setReceiveReplyActionStarted(boolean receiveReplyActionStarted){
		m_receiveReplyActionStarted = receiveReplyActionStarted;
	}


	@Override
	public TaskControl execute(TestTask task, Node<Action> subActions) {
		fireActionStarted();
		TaskControl ret = task.executeSubTree(subActions.getChild(0));

		// FAILED marks a failed iteration. Once the receive reply has started, the failure is
		// left as it is and the failure path is not run.
		if( task.getIterationStatus() == Status.FAILED ){
			if( ! m_receiveReplyActionStarted ){
				// Clears the failure so the iteration proceeds down the failure path rather than
				// failing.
				task.setIterationStatus( Status.PASSED );
				// The cast assumes SYSTEM/FAILURE always holds a SystemFailureVariable.
				SystemFailureVariable sfv = (SystemFailureVariable) task.getContext().getTagDataStore().getSystemVariable("SYSTEM/FAILURE");

				// Sync up system/failure state with task
				if( sfv.hasFailureOccured() ) {
					sfv.failureHandled();
				}

				// The reply was not awaited yet, so run the failure path tree.
				ret = task.executeSubTree(subActions.getChild(1));
			}
		}
		else if( task.getIterationStatus() == Status.PASS_NOW ){
			// For iteration status PASS_NOW the send's own control result is replaced by CONTINUE.
			ret = TaskControl.CONTINUE;
		}

		return ret;
	}

    @Override
	public DefaultLogNode getLogNode(final Node<?> subActions, final TestTask instance) {
    	// Only the wrapped Send Request Action will log for itself
		return null;
	}

}

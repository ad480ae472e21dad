package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;

/**
 * Runs its first child and, if that failed, resets the iteration status and
 * runs its second child as a custom failure path.
 */

public class FailurePathAction extends GHTesterAction implements FailurePath {
    private DefaultLogNode      m_logNode;
    
    @Override
    public TaskControl execute(TestTask task, Node<Action> subActions) {
        fireActionStarted();
        
    	// Child 0 always runs. Child 1 runs only when the status afterwards is 2, the value
    	// FailAction sets.
    	TaskControl ret = task.executeSubTree(subActions.getChild(0));


    	if (task.getIterationStatus() == Status.FAILED){
            // Reset to PASSED before child 1 runs, so child 1 does not start from FAILED.
            task.setIterationStatus(Status.PASSED);
            ret = task.executeSubTree(subActions.getChild(1)); 
        }else if(task.getIterationStatus()== Status.PASS_NOW){
        	//an explicit cancel skips the failure path
        	ret = TaskControl.CONTINUE;
        }
        return ret;
    }

    @Override
    public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
        // Created once and reused by later calls, even when they pass a different node.
        if (m_logNode == null) {
            m_logNode = task.newSpan(LogType.Container, node, "failurePath");
        }
        
        return m_logNode;
    }

}

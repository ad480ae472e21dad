package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionEvent;
import com.talnoro.ghTester.engine.ActionEventType;
import com.talnoro.ghTester.engine.ActionListener;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;

/**
 * This class is the action to show the different path execution AFTER a mapper 
 * component actually fails.  The action registers itself as a listener on the
 * subscribe type action of the mapper, runs the mapper and then, on failure,
 * runs the branch for the failure path that was recorded.
 */
@SuppressWarnings("nls")
public class MapperActionFailurePathAction extends GHTesterAction implements ActionListener, FailurePath {
    /**
     * The value of the PATH variable selects child path + 1 of the sub-actions, so 0 selects child
     * 1 and 3 selects child 4.
     */
    public final static int INVALID_INPUT_PATH = 0;
    public final static int INVALID_STYLESHEET_PATH = 1;
    public final static int PROCESSING_ERROR_PATH = 2;
    public final static int CONVERSION_ERROR_PATH = 3;
    
    public final static String PATH = "mapperFailurePath";
    
    private DefaultLogNode m_logNode;
    
    @Override
    public TaskControl execute(TestTask task, Node<Action> subActions) {
        int path = -1;
        
        // Child 0 holds the mapper subtree, and its first child is the subscribe type action.
        Action subscribeTypeAction = subActions.getChild(0).getChild(0).getContent();
        
        /*
         * add ourselves as a listener to the subscribe type action so that
         * this action is reported as started when that action starts.
         */
        subscribeTypeAction.removeActionListener(this);
        subscribeTypeAction.addActionListener(this);
        
        TaskControl ret = task.executeSubTree(subActions.getChild(0));
        if (task.getIterationStatus() == Status.FAILED) {
            // Read only when the mapper subtree leaves iteration status FAILED; a value that is not an
            // integer throws NumberFormatException.
            path = Integer.parseInt(task.getContext().getVariableValue(PATH).toString());
            // A path outside 0 to 3 matches no case and keeps the mapper's result, but it still
            // gets a log span below.
            switch (path) {
                case INVALID_INPUT_PATH:
                    if (subActions.getChild(1).getChildren().size() > 0) {
                        // The status changes only when the branch has actions; an empty branch
                        // leaves the status as it was.
                        task.setIterationStatus(Status.PASSED);
                    }
                    ret = task.executeSubTree(subActions.getChild(1));
                    break;
                case INVALID_STYLESHEET_PATH:
                    if (subActions.getChild(2).getChildren().size() > 0) {
                        task.setIterationStatus(Status.PASSED);
                    }
                    ret = task.executeSubTree(subActions.getChild(2));
                    break;
                case PROCESSING_ERROR_PATH:
                    if (subActions.getChild(3).getChildren().size() > 0) {
                        task.setIterationStatus(Status.PASSED);
                    }
                    ret = task.executeSubTree(subActions.getChild(3));
                    break;
                case CONVERSION_ERROR_PATH:
                    if (subActions.getChild(4).getChildren().size() > 0) {
                        task.setIterationStatus(Status.PASSED);
                    }
                    ret = task.executeSubTree(subActions.getChild(4));
                    break;
           }
        } else if (task.getIterationStatus() == Status.PASS_NOW) {
            ret = TaskControl.CONTINUE;
        }
        // A span is created only when a path was read.
        if (path != -1) {
            m_logNode = task.newSpan(LogType.Container, subActions, MapperActionFailurePathAction.PATH);
            m_logNode.setAttribute("executionPath", String.valueOf(path));
        }
        return ret;
    }

    @Override
    public void actionStatus(ActionEvent e) {
        if (e.getEventType() == ActionEventType.ACTION_STARTED ||
            e.getEventType() == ActionEventType.ACTION_NOT_EXECUTED) {
            // The listener removes itself, so the start event is fired once per registration.
            e.getSource().removeActionListener(this);
            fireActionStarted();
        }
    }

    @Override
    public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
        if (m_logNode == null) 
            return null;
        // The span is handed out once; the next call returns null until execute sets a new one.
        DefaultLogNode ret = m_logNode;
        m_logNode = null;
        return ret;
    }
}

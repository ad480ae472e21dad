package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;

public class SwitchAction extends GHTesterAction  implements SlowFailActionAbortable {

    public SwitchAction(final ActionDefinitionDescriptor d) {
        super(d);
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions) {
        TaskControl ret = TaskControl.NEXT_ACTION;
        fireActionStarted();
        // Timing points 0 of 1 and 1 of 1 bracket the subtree run.
        task.fireTimingPointHit(this, 0, 1);

        // The subtree's TaskControl is ignored; the outcome comes only from the iteration status.
        task.executeSubTree(subActions);

        task.fireTimingPointHit(this, 1, 1);

        // Status 2 gives the fail action, 9 gives CONTINUE, and anything else moves to the next
        // action.
        if (task.getIterationStatus() == 2) {
            ret = task.getFailAction();
            task.fireTimingPointStateUpdate(this, 2);
        } else if (task.getIterationStatus() == 9) {
            ret = TaskControl.CONTINUE;
        }

        return ret;
    }

    @Override
    public DefaultLogNode getLogNode(final Node<?> n, final TestTask t) {
        return null;
    }

}

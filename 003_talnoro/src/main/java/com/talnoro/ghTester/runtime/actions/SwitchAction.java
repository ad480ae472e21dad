/*
 * Runs every child action as a single subtree between a transaction start and a transaction end
 * timing point, then turns the task's iteration status into the control signal for what runs next.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;

public class SwitchAction extends GHTesterAction  implements SlowFailActionAbortable {

    public SwitchAction(final ActionDefinitionDescriptor d) {
        super(d);
    }

    @Override
    public TaskControl execute(final TestTask task, final Node<Action> subActions) {
        TaskControl ret = TaskControl.NEXT_ACTION;
        fireActionStarted();
        // The start and end timing points, both PASSED, bracket the subtree run.
        task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);

        // The control value this returns is not used; the outcome is read from the iteration
        // status afterwards.
        task.executeSubTree(subActions);

        task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);

        // FAILED gives the fail action, PASS_NOW gives CONTINUE, and anything else moves to the next
        // action.
        if (task.getIterationStatus() == Status.FAILED) {
            ret = task.getFailAction();
            // Only a failure updates the timing point state, so a passing subtree keeps the PASSED
            // end point.
            task.fireTimingPointStateUpdate(this, Status.FAILED);
        } else if (task.getIterationStatus() == Status.PASS_NOW) {
            ret = TaskControl.CONTINUE;
        }

        return ret;
    }

    @Override
    public DefaultLogNode getLogNode(final Node<?> n, final TestTask t) {
        // The switch adds no log node of its own.
        return null;
    }

}

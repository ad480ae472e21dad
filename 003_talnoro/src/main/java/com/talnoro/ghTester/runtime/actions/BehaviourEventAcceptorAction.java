/*
 * Blocks the executing thread until a message is taken from a BlockingQueue held in one context
 * variable, then stores that message in another variable. Start and end timing points surround the
 * wait. cancel, called from another thread, interrupts the thread that execute recorded, and the
 * interrupted take makes execute return the control value passed to cancel.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;

import java.util.concurrent.BlockingQueue;

public class BehaviourEventAcceptorAction extends GHTesterAction {

    private final String m_msgVar;
    /**
     * Volatile because cancel writes it on another thread and execute reads it after the
     * interrupt.
     */
    private volatile TaskControl m_cancelTaskControl;
    /**
     * Stays null until execute records the thread; if cancel runs before that, it only stores the
     * control value and interrupts nothing.
     */
    private volatile Thread m_executionThread = null;
    private final String m_queueVar;

    public BehaviourEventAcceptorAction(String msgVar, String queueVar) {
        m_msgVar = msgVar;
        m_queueVar = queueVar;
    }

    @Override
    public final TaskControl execute(TestTask task, Node<Action> subActions) {

        TaskControl ret = TaskControl.NEXT_ACTION;

        // Cleared before waiting, so a cancelled or failed wait leaves the message variable null.
        task.getContext().setVariableValue(m_msgVar, null);

        fireActionStarted();
        task.fireReady();

        try {
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);

            m_executionThread = Thread.currentThread();

            // take waits with no timeout. If the variable is null or not a BlockingQueue, the
            // exception goes to the generic catch below.
            A3Message msg = ((BlockingQueue<A3Message>) task.getContext().getVariableValue(m_queueVar)).take();

            task.getContext().setVariableValue(m_msgVar, msg);

        } catch (InterruptedException e) {
            // On cancel, the end point gets state CANCELLED and the control value passed to cancel is
            // returned.
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.CANCELLED);
            return m_cancelTaskControl;
        } catch (Exception ex) {
            // After logging the error, control falls through to the PASSED end point and
            // NEXT_ACTION.
            task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(ex, this, task));
        }

        task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
        return ret;
    }

    @Override
    public boolean hasCancel() {
        // Returns true, so cancel is used for this action.
        return true;
    }

    @Override
    public void cancel(TaskControl taskControl) {
        m_cancelTaskControl = taskControl;

        if (m_executionThread != null) {
            m_executionThread.interrupt();
        }
    }
}

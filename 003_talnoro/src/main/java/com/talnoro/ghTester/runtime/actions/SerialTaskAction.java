package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ChildTestTaskProvider;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStores;

import java.text.MessageFormat;
import java.util.Map;

/**
 * Implementation of the Run Test action. This class runs a child task supplied by a ChildTestTaskProvider,
 * applying the inbound and outbound bindings around it.
 */
public class SerialTaskAction extends GHTesterAction implements TaskListener {

    private final ChildTestTaskProvider m_testTaskProvider;

    /**
     * Written by cancel, which can run on another thread while execute is blocked running the
     * child.
     */
    private volatile boolean m_wasCancelled = false;
    private volatile TaskControl m_cancelTaskControl = null;
    private volatile TestTask m_childTask = null;
    private final Map<String, String> m_inboundBindings;
    private final Map<String, String> m_outboundBindings;

    private DefaultLogNode m_logNode;

    public SerialTaskAction(ActionDefinitionDescriptor descriptor, ChildTestTaskProvider testTaskProvider, Map<String, String> inboundBindings, Map<String, String> outboundBindings) {
        super(descriptor);
        m_testTaskProvider = testTaskProvider;
        m_inboundBindings = inboundBindings;
        m_outboundBindings = outboundBindings;
    }

    public TaskControl execute(TestTask testTask, Node<Action> subActions) {
        // Reset on every run so a cancel from an earlier run does not change this result.
        m_wasCancelled = false;
        TaskControl ret = TaskControl.NEXT_ACTION;

        if( testTask.isLogging() ) {
            m_logNode = testTask.newSpan(LogType.Action, subActions, getDescriptor());
        }

        m_childTask = m_testTaskProvider.getChildTask(testTask);

        if(m_childTask != null) {

            if(m_logNode != null) {
                m_logNode.setAttribute("task", m_childTask.getApplicationItem().getDisplayPath());
            }

            // Removing before adding keeps the listener registered only once when the same child
            // task is run again.
            m_childTask.removeTaskListener(this);
            m_childTask.addTaskListener(this);

            // Zap the harness variables of the test in case of undefined references
            m_childTask.getContext().getTagDataStore().resetAllToDefault();

            // inbound bindings
            if(m_inboundBindings != null) {
                // Binding failures are only printed, and the child still runs with whatever values
                // were set.
                try {
                    TagDataStores.setValues(m_childTask.getContext().getTagDataStore(), m_inboundBindings,
                            testTask.getContext().getTagReplacer());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // run the test case
            
        	testTask.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
            
            // The outbound bindings below read the child's values after this returns.
            m_childTask.execute();
            
            testTask.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);

            if(m_outboundBindings != null) {
                try {
                    TagDataStores.setValues(testTask.getContext().getTagDataStore(), m_outboundBindings,
                            m_childTask.getContext().getTagReplacer());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // A child failure takes precedence over a cancel.
            if(m_childTask.hasFailed()) {
                ret = X_handleChildTestFailure(testTask);
            } else if (m_wasCancelled){
                ret = m_cancelTaskControl;
            }

        } else {
            testTask.getContext().getConsoleWriter().writeToConsole( ConsoleEventFactory.error(GHMessages.SerialTaskAction_couldNotCreateChildTask, this, testTask));
            ret = testTask.getFailAction();
            testTask.setIterationStatus(Status.FAILED);
        }

        // Cleared so that a cancel arriving after the run does nothing.
        m_childTask = null;

        // failures propagate up from children so post refreshing failure to state to make sure everything is revealed.
        if( testTask.getIterationStatus()==Status.FAILED) {
            testTask.fireTimingPointStateUpdate(this, Status.FAILED);
        }

        return ret;
    }

    /**
     * Handles the fail pathed on the control line in the event of a failure within a child test.
     * @param testTask the parent task
     * @return the TaskControl that determines the fail path.
     */
    private TaskControl X_handleChildTestFailure(final TestTask testTask) {
        final ConsoleWriter consoleWriter = testTask.getContext().getConsoleWriter();

     	
        // The console message reports failed iterations against the total, for example 2 of 5.
        if(m_childTask.getFailedIterationCount() > 0) {
            // one of the child test's iteration has failed.
            if(m_logNode != null) {
                m_logNode.setAttribute("error", GHMessages.SerialTaskAction_childHasFailedIterations);
            }
            consoleWriter.writeToConsole( ConsoleEventFactory.newInstance(ConsoleEventType.FAILED, MessageFormat.format(GHMessages.SerialTaskAction_childTest, m_childTask.getFailedIterationCount(), 
            																								   m_childTask.getNumOfIterations()), this, m_childTask));
        } else {
            // child test has failed.
            if(m_logNode != null) {
                m_logNode.setAttribute("error", GHMessages.SerialTaskAction_childHasFailed);
            }
            consoleWriter.writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.FAILED, GHMessages.SerialTaskAction_childTestFailed, this, m_childTask));
        }

        // The parent test should draw from the fail branch from the control line.
        testTask.setIterationStatus(Status.FAILED);
        return testTask.getFailAction();
    }

    public boolean hasCancel() {
        return true;
    }

    /**
     * Does nothing when no child is running. The flags are set only after terminate has been
     * requested.
     */
    public void cancel(final TaskControl taskControl_) {
        if(m_childTask != null) {
            m_childTask.terminate();
            m_wasCancelled = true;
            m_cancelTaskControl = taskControl_;
        }
    }

    public boolean wasCancelled() {
        return m_wasCancelled;
    }

    /**
     * Hands the log node over once. Later calls return null until the next execute creates a new
     * one.
     */
    public DefaultLogNode getLogNode(Node<?> subActions, TestTask instance) {
        DefaultLogNode ret = m_logNode;
        m_logNode = null;
        return ret;
    }

	@Override
	public void taskStatus(TaskEvent e) {
		// TASK_STARTED from the child is reported as this action starting.
		if ( e.getEventType() == TaskEvent.TASK_STARTED) {
			fireActionStarted();
		}
			
	}
}

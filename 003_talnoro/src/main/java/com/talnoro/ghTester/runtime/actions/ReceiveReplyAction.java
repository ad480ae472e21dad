/*
 * Waits for the reply to a request sent by a paired SendRequestAction and stores it in task
 * variables. The constructor registers this action with the request action, which calls
 * calculateWait when it publishes. execute then resolves the tag-based timeout and tolerance,
 * turns them into an absolute deadline counted from the request's send time, blocks in
 * waitForReply, and rejects a reply whose received timestamp is later than the timeout allows. A
 * failure is logged, written to the console and fails the iteration, unless cancel ran first, in
 * which case the control passed to cancel is returned instead.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeout;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeoutFactory;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeoutToleranceFactory;
import com.talnoro.ghTester.gui.tagawaretimeout.TimeUnit;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.Wait;
import com.talnoro.utils.Waits;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;

/**
 * Action used as a part of the Send Request/ReceiveReplyAction invocations. Waits for the reply queue to get a message
 */
public class ReceiveReplyAction extends MessageAction implements FilterLoopAction.FilterLoopControlledAction
{
    /* ******************************************************* */
    /* State */
    /* ******************************************************* */
    private final SendRequestAction   requestAction; // SendRequestAction that initiated the publish
    private final TagAwareTimeout     m_timeout; // timeout that we have been called with
                                                 // Time tolerance allowed between the time the message was received by the transport and the time that this action got the message.
    private final TagAwareTimeout     m_timeoutTolerance;
                                                 // message variable to populate the message into
    private final String              m_msgVar;
    /**
     * Volatile so that values written by cancel are seen by the thread running execute.
     */
    private volatile boolean          wasCancelled;
    private volatile TaskControl      cancelTaskControl;
    /**
     * Null until initialiseTimeoutValues runs, so getTimeToWait and validateMessage must only be
     * used after it, since both unbox this value; 0 means no deadline.
     */
    private Long finalEndTime;
    /**
     * Set by calculateWait and kept so that cancel can release it.
     */
    private Wait wait;


    /* ******************************************************* */
    /* Public */
    /* ******************************************************* */
    public ReceiveReplyAction(ActionDefinitionDescriptor descriptor, SendRequestAction requestAction,
            String timeout, String timeoutTolerance, String msgVar, int loggingMessagesFlags)
    {
        super(descriptor);

        this.requestAction = requestAction;

        // Both timeouts may hold tags, so their values are only known after initialiseValue is
        // called with the task's tag store.
        this.m_timeout = new TagAwareTimeoutFactory().createVariableTimeout(timeout, TimeUnit.MILLISECONDS);

        this.m_timeoutTolerance = new TagAwareTimeoutToleranceFactory().createVariableTimeout(timeoutTolerance, TimeUnit.MILLISECONDS);

        this.m_msgVar = msgVar;

        // finally set the receive reply action into the request
        // we need to know the identity of the action that will wait for the reply
        // this is so the request knows what timeout to use etc etc.

        if (requestAction != null)
        {
            // Lets the request action call calculateWait on this action when it sends, so that the
            // transport waits for the same span this action does.
            requestAction.setReceiveReplyAction(this);
        }
    }

    @Override
    public TaskControl execute(TestTask task, Node<Action> subActions) {
        TaskControl ret = TaskControl.NEXT_ACTION;

        wasCancelled = false; // reset cancellation

        // The previous run's message is cleared first, so a failed or cancelled receive never
        // leaves an older reply in these variables.
        task.getContext().setVariableValue(getName(), null);
        task.getContext().setVariableValue(this.m_msgVar, null);
        task.getContext().setVariableValue("a3MessageResponse", null); //$NON-NLS-1$

        fireActionStarted();

        try{
            initialiseTimeoutValues(task);
        }catch(Exception e){
        	// If a timeout tag cannot be resolved, the iteration fails at once, with no timing
        	// points, log span or console event.
        	task.setIterationStatus(Status.FAILED);
        	return task.getFailAction();
        }

        A3Message msg = null;

        String error = null;
        ConsoleEventType errorLevel = ConsoleEventType.ERROR;

        try
        {
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);

            // validate Message and ensure that we didn't get it late
            msg = requestAction.waitForReply(getTimeToWait());
            validateMessage(msg);

            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
        }
        catch (GHException e)
        {
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.CANCELLED);
            error = e.getMessage();
        }
        catch (InterruptedException ex)
        {
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.CANCELLED);
            error = ex.getMessage();
        }
        catch (SendRequestAction.ReplyWaitTimeoutException ex)
        {
            task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.CANCELLED);
            error = ex.getMessage();
            // Only this path reports as a timeout on the console; validateMessage also throws this
            // type for a missing reply and for a late reply.
            errorLevel = ConsoleEventType.TIMEOUT;

            // validateMessage throws after msg has been assigned, so it is reset here to keep a
            // late reply out of the variables and make it count as a failure.
            msg = null;
        }

        // log receive
        if (task.isLogging())
        {
            DefaultLogNode mln = task.newSpan(LogType.Receive, subActions, getDescriptor());

            if (error != null)
            {
                mln.setAttribute("error", error);
            }
            else if (msg == null)
            {
                // waitForReply returns null without throwing once the deadline passes, so this
                // case still needs an error text.
                mln.setAttribute("error", GHMessages.ReceiveReplyAction_noMessageReceived);
            }

            setLogNode(mln);
            setMessage(msg);
        }

        if (msg == null)
        {
            if (wasCancelled)
            {
                // A cancelled receive returns the caller's control and does not mark the iteration
                // failed or write to the console.
                ret = cancelTaskControl;
            }
            else
            {
                if (error == null)
                {
                    error = GHMessages.ReceiveReplyAction_noMessageReceived;
                }
                task.getContext().getConsoleWriter().writeToConsole(
                      ConsoleEventFactory.newInstance(errorLevel, error, this, task));
                task.setIterationStatus(Status.FAILED);
                ret = task.getFailAction();
            }
        }
        else
        {
            // set message in register
            task.getContext().setVariableValue(getName(), msg);
            task.getContext().setVariableValue(this.m_msgVar, msg);

            task.getContext().setVariableValue("a3MessageResponse", msg); //$NON-NLS-1$
        }

        return ret;
    }


    /**
     * check that it hasn't been received too late
     *
     * @param msg
     * @throws SendRequestAction.ReplyWaitTimeoutException
     */
    private void validateMessage(A3Message msg) throws SendRequestAction.ReplyWaitTimeoutException
    {
        if (msg == null)
        {
            throw new SendRequestAction.ReplyWaitTimeoutException(MessageFormat.format(GHMessages.ReceiveReplyAction_noMessageReceivedwithin, m_timeout.getTimeout()));
        }

        MessageField timestampField = msg.getHeader().getChild("rcvdTimestamp");
        if(timestampField == null || timestampField.getValue() == null)
        {
        	// This is not one of the exception types caught in execute, so it propagates out of
        	// execute.
        	throw new NullPointerException(MessageFormat.format(GHMessages.ReceiveReplyAction_fieldCannotNull, "rcvdTimestamp"));
		}

        // A timeout of 0 means an unlimited wait, and then no lateness check is done.
        if (m_timeout.getTimeout() != 0){
        	// no need to perform timeout validation if timeout is set to infinite wait
	        long timestamp = ((GHDate)timestampField.getValue()).getTime();

	        long tolerance = m_timeoutTolerance.getTimeout();
	        // finalEndTime minus tolerance equals the request time plus the timeout. For example,
	        // with a request at 1000, timeout 500 and tolerance 100, the deadline is 1600 and the
	        // limit is 1500, so a reply stamped 1550 is reported as 50 ms late.
	        if (finalEndTime - tolerance < timestamp)
	        {
	            throw new SendRequestAction.ReplyWaitTimeoutException(MessageFormat.format(GHMessages.ReceiveReplyAction_messageReceivedLate,
	                    timestamp - (finalEndTime - tolerance), m_timeout.getTimeout()));
	        }
        }
    }

    private long getTimeToWait()
    {
    	if (finalEndTime == 0){
    		return 0;
    	} else {
	        // An exact 0 is turned into -1 because waitForReply treats 0 as "wait forever"; with a
	        // negative value it only polls the queue once and returns.
	        long timeToWait = finalEndTime - System.currentTimeMillis();
	        if (timeToWait == 0)
	        {
	            // 0 would mean wait forever
	            timeToWait = -1;
	        }
	        return timeToWait;
    	}
    }

    @Override
    public boolean hasCancel()
    {
        return true;
    }

    @Override
    public void cancel(TaskControl taskControl)
    {
        // The control is stored before the flag is raised, so a thread that sees wasCancelled as
        // true also sees the control to return.
        this.cancelTaskControl = taskControl;
        wasCancelled = true;
        if (wait != null) {
            // Releases the wait handed to the transport, then interrupts the running thread; an
            // interrupt ends a blocking take or poll in waitForReply with InterruptedException.
            wait.cancel();
        }
        interruptExecutingThread();
    }

    @Override
    public boolean wasCancelled()
    {
        return this.wasCancelled;
    }

    @Override
    public void clearLogNode()
    {
        setLogNode(null);
    }

    @Override
    public TaskControl getCancelledTaskControl()
    {
        return this.cancelTaskControl;
    }

    @Override
    public DefaultLogNode getLogNodeForCurrentLoop(Node<?> node, TestTask task)
    {
        return this.getLogNode(node, task);
    }

    /**
     * Does nothing, because this action applies no filter.
     */
    @Override
    public void setFilterEnabled(boolean status)
    {
    }

    //So that this can be called after timeout tags have been resolved, and the dynamic values can be shared with SendRequestAction
    private void initialiseTimeoutValues(TestTask task) {
    	TagDataStore tds = task.getContext().getTagDataStore();
    	m_timeout.initialiseValue(tds);
    	m_timeoutTolerance.initialiseValue(tds);

    	if (m_timeout.getTimeout() == 0){ // A timeout value of 0 means wait indefinitely
    		finalEndTime = 0L;
    	} else {
    		// Example: a request sent at 1000 with timeout 500 and tolerance 100 gives a final end
    		// time of 1600.
    		finalEndTime = requestAction.getRequestTimestamp() + m_timeout.getTimeout()
    									+ m_timeoutTolerance.getTimeout();
    	}
    }

    public Wait calculateWait(TestTask task) {
    	// Called from the request action before it sends, so the tags are resolved here as well as
    	// in execute.
    	initialiseTimeoutValues(task);
    	if (m_timeout.getTimeout() == 0) {
    		wait = Waits.forever();
    	} else {
    		// With timeout 500 and tolerance 100, the wait lasts 600 ms from now.
    		wait = Waits.fromNowFor(m_timeout.getTimeout() + m_timeoutTolerance.getTimeout());
    	}
    	return wait;
    }
}

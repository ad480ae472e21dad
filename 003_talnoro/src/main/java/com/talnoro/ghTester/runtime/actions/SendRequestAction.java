package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContext;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.NoResponseActionTransportListener;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportEvent;
import com.talnoro.a3.a3core.TransportListener;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Sends a request message and receives a single response. Used in conjunction with the SendReplyAction and RecieveRequestAction.
 *
 */
public class SendRequestAction extends PublishAction implements TransportListener
{
	/* ******************************************************* */
	/* State */
	/* ******************************************************* */
	private final BlockingQueue<TransportEvent> replyQueue; // Queue holding reply events that have come in.

	private final MessageFormatter replyFormatter; // Formatter that will be used to decode the reply when it comes through
	private final Transport transport;
	private final TransportContext transportCxt;
	/**
	 * Epoch milliseconds, set just before each send. ReceiveReplyAction measures its deadline from
	 * this value.
	 */
	private long requestTimestamp; // stores the timestamp that the request was sent at.

	// Task this action runs in; used to report transport information to the console
	private TestTask task;
	/**
	 * Null when no receive action registered itself. The request is then sent with a listener that
	 * ignores responses and no Wait.
	 */
	private ReceiveReplyAction receiveReplyAction;

	/* ******************************************************* */
	/* Public */
	/* ******************************************************* */
	/**
	 * Create an action that sends a request over the supplied <code>Transport</code>
	 *
	 * @param descriptor			{@link ActionDefinitionDescriptor} of this action
	 * @param transport			{@link Transport} over which this message should be published.
	 * @param transportCxt		{@link TransportContext} to publish over.
	 * @param messageFormatter			{@link MessageFormatter} format of the request message
	 * @param msgModel				message tree of this message
	 * @param logMessagesFlags		extra settings for logging.
	 * @param resformatter			{@link MessageFormatter} used to decode the reply
	 */
	public SendRequestAction(ActionDefinitionDescriptor descriptor, Transport transport, TransportContext transportCxt,
	                         MessageFormatter messageFormatter,
	                         Envelope<MessageFieldNode> msgModel, int logMessagesFlags,
	                         MessageFormatter resformatter, MessageCompilationUtils.MessageCompilationResults headerPreCompile,
	                         MessageCompilationUtils.MessageCompilationResults bodyPreCompile)
	{
		super(descriptor, null, transport, transportCxt, messageFormatter, msgModel, logMessagesFlags, headerPreCompile, bodyPreCompile);

		this.replyFormatter = resformatter;
		this.transport = transport;
		this.transportCxt = transportCxt;
		replyQueue = new LinkedBlockingQueue<TransportEvent>();
	}

	/**
	 * We override doPublish since we need to send a request and listen for its reply.
	 */
	@Override
	protected boolean doPublish(TestTask testTask, Transport transport, TransportContext transportCxt, A3Message message,
	                            MessageFormatter formatter, String[] endpointDetails) throws Exception {
		// Removes this action as a listener before the new send, so replies left from an earlier
		// request are not queued for this one.
		stopListening(); // don't listen any more when sending a message

		// Set the request message into the register and send it out.
		task.getContext().setVariableValue("a3MessageRequest", null); //$NON-NLS-1$
		task.getContext().setVariableValue("a3MessageRequest", message); //$NON-NLS-1$

		CallingContext callingCtx = CallingContexts.of(transportCxt, ConsoleLogService.create(testTask, this), getSecurityToken(), endpointDetails);
		// Must come before calculateWait below, which reads this through getRequestTimestamp to
		// fix the deadline.
		requestTimestamp = System.currentTimeMillis(); // not quite the timestamp it was sent at but close
		// Anything queued before this point is discarded. Only events arriving after the clear can
		// answer this request.
		replyQueue.clear(); // clear the reply queue before we send the request and start waiting for messages
		if (receiveReplyAction != null) {
			return transport.sendRequest(callingCtx, message, formatter, this, replyFormatter, receiveReplyAction.calculateWait(testTask));
		} else   {
			return transport.sendRequest(callingCtx, message, formatter, NoResponseActionTransportListener.INSTANCE, replyFormatter, null);
		}
	}

	/* ******************************************************* */
	/* protected */
	/* ******************************************************* */

	/**
	 * Create Send node
	 */
	@Override
	protected DefaultLogNode getNewLogNode(Node<?> node, TestTask task)
	{
		return task.newSpan(LogType.Send, node, getDescriptor());
	}

	/**
	 * Attempt to get a message that this action is listening for. This method is synchronized to allow calls from other actions so we can handle Transport timeout
	 * ourselves
	 *
	 * @param timeout	this is the timeout, counted from the request timestamp, that we will wait. If zero then wait forever.
	 * @return {@link A3Message} return the message that we got, or null if none arrived in time
	 * @throws GHException
	 * @throws InterruptedException
	 */
	synchronized public A3Message waitForReply(long timeout) throws GHException, InterruptedException {
		A3Message a3Message = null;

		// An event already queued is handled first, even if the deadline has passed, so a reply
		// that arrived before this call is never lost to a timeout.
		TransportEvent response = replyQueue.poll();

		a3Message = handleMessageEvent(response);
		if (a3Message != null) {
			return a3Message;
		}

		long endTime = 0L;
		if (timeout != 0) {
			// Measured from the send time, not from this call. Example: sent at 10_000 with
			// timeout 5_200, a call at 12_000 polls for at most 3_200 ms.
			endTime = requestTimestamp + timeout;
		}

		long thisTimeout = endTime - System.currentTimeMillis();
		// This loops because non-fatal INFORMATION events return null without ending the wait.
		// Each pass polls only for the time still left.
		while (thisTimeout > 0 || timeout == 0) {
			// we are still in the timeout wait so wait for the next message.
			if (timeout == 0){
				// Timeout 0 blocks until an event arrives. An interrupt ends the wait with
				// InterruptedException.
				response= replyQueue.take();
			} else {
				response = replyQueue.poll(thisTimeout, TimeUnit.MILLISECONDS);
			}
			a3Message = handleMessageEvent(response);
			if (a3Message != null) {
				return a3Message;
			}
			thisTimeout = (endTime - System.currentTimeMillis());
		}
		return null;
	}

	/**
	 * we set the {@link ReceiveReplyAction} that will be waiting for us so we know what timeouts etc to use
	 *
	 * @param receiveReplyAction
	 */
	void setReceiveReplyAction(ReceiveReplyAction receiveReplyAction) {
		this.receiveReplyAction = receiveReplyAction;
	}

	/*
	 * Takes a transport event that we have just received from the Q and handles it. Check for end of messages and errors
	 */
	private A3Message handleMessageEvent(TransportEvent messageEvent) throws GHException {
		A3Message a3Message = null;

		if (messageEvent == null) {
			return null; // no message timeout and continue to wait
		}

		switch (messageEvent.getType()) {
		case MESSAGE_RECEIVED_OK:
			a3Message = messageEvent.getMessage();
			return a3Message;
		case INFORMATION:
			int errLevel = messageEvent.getErrorLevel();
			if (errLevel == 2){
				// fatal error, throw exception.
				throw new GHException(messageEvent.getError());
			} else {
				// intermittent errors are just reported to Console.
				if (task != null) {
					ConsoleCategory level = null;
					switch (messageEvent.getErrorLevel()) {
						case 0:
							level = ConsoleCategory.INFORMATION;
							break;
						case 2:
							level = ConsoleCategory.ERROR;
							break;
						default:
							level = ConsoleCategory.WARNING;
							break;
					}
					task.getContext().getConsoleWriter().writeToConsole(
							ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, level, messageEvent.getError()));
				}
			}
			break;
		// The end of the reply stream and unknown event types both end the wait with an error
		// instead of returning null.
		case NO_MORE_MESSAGES:
			throw new GHException(GHMessages.SendRequestAction_noMoreMessages);
		default:
			throw new GHException(GHMessages.SendRequestAction_unknownProblemReveiving);
		}

		return null;
	}

	/* ******************************************************* */
	/* Override PublishAction */
	/* ******************************************************* */
	@Override
	public void initialise(TestTask task, Node<Action> subActions)
	{
		this.task = task;

		// Make sure the listening transport gets nulled off each run
		task.addTaskListener(new TaskListener()
		{
			@Override
			public void taskStatus(TaskEvent e)
			{
				if (e.getEventType() == TaskEvent.TASK_COMPLETE)
				{
					// Stop listening when the task completes.
					stopListening();

					// Removed inside its own callback, so it fires once per task. initialise adds
					// a fresh listener on each run.
					e.getSource().removeTaskListener(this);
				}
			}
		});

		super.initialise(task, subActions);
	}

	/**
	 * Return the timestamp that we sent this request at
	 *
	 * @return
	 */
	public long getRequestTimestamp() {
		return requestTimestamp;
	}

	/**
	 * stop listening for incoming messages on the transport. Log any problem and swallow it so we don't affect main test execution.
	 */
	private void stopListening() {
		try {
			// Remove this action as a listener on the transport
			transport.removeMessageListener(CallingContexts.of(transportCxt, ConsoleLogService.create(task, this), getSecurityToken()), this);
		}catch(GHException ex){
			log.log(Level.WARNING, ex, "Error removing message listener."); //$NON-NLS-1$
		}
	}

	/**
	 * destroys this action. Clears any queued replies.
	 */
	@Override
	public void destroy() {
		replyQueue.clear();
	}

	@Override
	public void onMessage(TransportEvent event) {
		// Resume notices are never queued, so waitForReply never sees them.
		if (event.getType() == TransportEvent.Type.MESSAGES_RESUMED) {
			return;
		}

		// add a time stamp to the recieved timestamp so we can tell how long it took
		A3Message a3Message = event.getMessage();
		if (a3Message != null) {
			MessageField rcvdTimestamp = a3Message.getHeader().getChild("rcvdTimestamp");
			// Stamp the arrival time if the transport did not supply one, because
			// ReceiveReplyAction rejects a reply without it and judges lateness from it. This
			// stamp is taken on delivery to this listener.
			if (rcvdTimestamp == null) {
				long replyTimestamp = System.currentTimeMillis();
				a3Message.getHeader().add(new MessageField("rcvdTimestamp", GHDate.createDateTime(replyTimestamp),
				                                           NativeTypes.DATETIME.getType()));
				log.log(Level.WARNING, "No receivedTimestamp on message, adding one late."); //$NON-NLS-1$
			}
		}

		// All other events, including errors and end-of-messages, are queued for waitForReply to
		// interpret. The queue is unbounded, so add() never blocks.
		replyQueue.add(event);
	}

	/**
	 * Thrown when we have waited for a message for too long it will throw a timeout excpetion
	 */
	public static class ReplyWaitTimeoutException extends Exception
	{
		public ReplyWaitTimeoutException(String msg)
		{
			super(msg);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(SendRequestAction.class.getName());
}

/*
 * Waits for one message per execution from a transport through an A3 message provider, stores it
 * (or null) in test context variables, reports late, missing or error messages to the console, and
 * turns the outcome into the task's next control step. The provider is built lazily. initialise()
 * makes an early attempt with environment-scope tags and strict tag checking, and execute()
 * retries with the full tag store, leniently, if that attempt did not finish. Cancellation can
 * come from outside execute(): cancel() records the requested control and cancels the current
 * Wait, whose pushed cancel action interrupts the receiving thread. When the task completes, the
 * provider is disposed and the action is marked uninitialised.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3core.UsageDependentAvailability;
import com.talnoro.a3.a3utils.A3ErrorMessage;
import com.talnoro.common.HttpConsumerTypes;
import com.talnoro.config.Config;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionEvent;
import com.talnoro.ghTester.engine.ActionEventType;
import com.talnoro.ghTester.engine.ActionListener;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;
import com.talnoro.ghTester.gui.TagDataStoreConfig;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeout;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeoutFactory;
import com.talnoro.ghTester.gui.tagawaretimeout.TagAwareTimeoutToleranceFactory;
import com.talnoro.ghTester.gui.tagawaretimeout.TimeUnit;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.actions.retry.ErrorListener;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.runtime.messaging.providers.A3ErrorMessageFailureException;
import com.talnoro.ghTester.runtime.messaging.providers.A3ErrorMessageHandler;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProvider;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderDecoratorFactory;
import com.talnoro.ghTester.runtime.messaging.providers.A3MessageProviderFactory;
import com.talnoro.ghTester.runtime.messaging.providers.ChainedA3MessageProviderFactory;
import com.talnoro.ghTester.runtime.messaging.providers.InterruptedByPeerException;
import com.talnoro.ghTester.runtime.messaging.providers.basic.SubscriberContext;
import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.GHDate;
import com.talnoro.utils.Wait;
import com.talnoro.utils.Waits;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.utils.throwable.SubscriberException;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SubscribeAction extends MessageAction implements TaskListener, ActionListener, FilterLoopAction.FilterLoopControlledAction {
	/**
	 * Event handed to the context's ErrorListener each time a receive is treated as timed out,
	 * with this action as its source.
	 */
	public static final class TimeoutEvent extends EventObject {
		public TimeoutEvent(final Object source) {
			super(source);
		}
	}

	/**
	 * Identity decorator used when no decorator has been set. X_initialise compares against this
	 * exact instance by reference to tell whether a decorator was configured.
	 */
	private static A3MessageProviderDecoratorFactory DEFAULT_A3_MESSAGE_PROVIDER_DECORATOR_FACTORY = new A3MessageProviderDecoratorFactory() {
		@Override
		public A3MessageProvider decorateMessageProvider(A3MessageProvider messageProvider) {
			return messageProvider;
		}
	};

	/**
	 * Set by X_initialise and kept so X_killQueue can dispose the provider through the same
	 * factory that created it.
	 */
	private A3MessageProviderFactory m_messageProviderFactory;
	/**
	 * Undecorated provider as returned by the factory. It is the one that gets disposed, while
	 * m_messageProvider (the decorated wrapper) is the one that gets read from.
	 */
	private A3MessageProvider m_coreMessageProvider = null;
	private A3MessageProviderDecoratorFactory m_a3MessageProviderDecoratorFactory = DEFAULT_A3_MESSAGE_PROVIDER_DECORATOR_FACTORY;
	private A3MessageProvider m_messageProvider;
	private boolean m_initialised;
	private final TransportTemplate m_transportTemplate;
	private final Transport m_transport;
	private final TransportContext m_transportCxt;
	private final Config m_config;
	private final MessageFormatter m_formatter;
	private final TagAwareTimeout m_timeout;
	private final TagAwareTimeout m_timeoutTolerance;
	private final String m_msgVar;
	/**
	 * Written by cancel() and read by execute(). Volatile makes the writes visible when the two
	 * run on different threads.
	 */
	private volatile boolean m_wasCancelled;
	private volatile TaskControl m_cancelTaskControl;
	private SubscriberContext m_subscriberContext = null;
	private boolean m_filterEnabled = false;
	/**
	 * The Wait of the receive in progress, published so cancel() can stop it.
	 */
	private volatile Wait m_waitUntil;
	/**
	 * When true and a transport context exists, onMessage also stores a spawned context for each
	 * message under the message variable name plus ".cxt".
	 */
	private final boolean m_pseudoAcceptor;
	private volatile TestTask m_task;

	public SubscribeAction(ActionDefinitionDescriptor descriptor, TransportTemplate transportTemplate, Transport transport,
			TransportContext transportContext, MessageFormatter formatter, Config config, String timeout, String timeoutTolerance,
			String messageVar, int loggingMessagesFlags) {
		// Same as the full constructor with pseudoAcceptor false.
		this(descriptor, transportTemplate, transport, transportContext, formatter, config, timeout, timeoutTolerance, messageVar,
				loggingMessagesFlags, false);
	}

	public SubscribeAction(ActionDefinitionDescriptor descriptor, TransportTemplate transportTemplate, Transport transport,
			TransportContext transportContext, MessageFormatter formatter, Config config, String timeout, String timeoutTolerance,
			String messageVar, int loggingMessagesFlags, boolean pseudoAcceptor) {

		super(descriptor);

		m_transportTemplate = transportTemplate;
		m_transport = transport;
		m_config = config;
		m_formatter = formatter;
		// Timeout strings are only parsed here, in milliseconds. Their tag-dependent values are
		// resolved against the tag store on every execute().
		m_timeout = new TagAwareTimeoutFactory().createVariableTimeout(timeout, TimeUnit.MILLISECONDS);
		m_timeoutTolerance = new TagAwareTimeoutToleranceFactory().createVariableTimeout(timeoutTolerance, TimeUnit.MILLISECONDS);
		m_msgVar = messageVar;
		m_transportCxt = transportContext;
		m_messageProvider = null;
		m_initialised = false;
		m_pseudoAcceptor = pseudoAcceptor;
	}

	/**
	 * Configures the subscribers that this action will use when performing a
	 * subscription, if not specified then the default subscription context will
	 * be used.
	 *
	 * @param context
	 *            the subscriber context that this action should use for
	 *            resource allocation
	 */
	public void setSubscriberContext(final SubscriberContext context) {
		m_subscriberContext = context;
	}

	/**
	 * Listening to the controlling action lets actionStatus drop this provider's interest from the
	 * subscriber context once that action completes or is skipped.
	 */
	public void setControllingAction(Action controllingAction) {
		if (controllingAction != null) {
			controllingAction.addActionListener(this);
		}
	}

	public MessageFormatter getFormatter() {
		return m_formatter;
	}

	public Transport getTransport() {
		return m_transport;
	}

	/**
	 * Returns null when the task is not logging, so later steps must accept a null log node. In
	 * that case the message variables are also cleared at once through onMessage.
	 */
	private DefaultLogNode X_initialiseLogNode(Node<?> node, TestContext cxt, TestTask task) {
		if (task.isLogging()) {
			DefaultLogNode log = task.newSpan(LogType.Receive, node, getDescriptor());
			setLogNode(log);
			return log;
		} else {
			onMessage(cxt, null);
		}
		return null;
	}

	private void X_doEnterExecuteLogging(TestTask task, DefaultLogNode logNode) {
		if (task.isLogging()) {
			logNode.setAttribute("formatter", m_formatter.getID());
			logNode.setAttribute("transport", m_transport.getDisplayName());
		}
	}
	
	/**
	 * Becomes true only through setA3MessageProviderDecoratorFactory. Together with a transport
	 * context, it silences the report for a closed provider and turns a failed receive into a
	 * CANCELLED break instead of a failure.
	 */
	private boolean m_isStubStarter = false;

	/**
	 * Prints the consumer settings only at DEBUG console level. The tag config is lenient so that
	 * tags not yet resolvable do not make this output throw.
	 */
	private void X_doEnterExecuteDebugging(TestTask task) {
		if (task.getContext().isConsoleWriterLevel(ConsoleWriter.Level.DEBUG)) {
			if (m_transportTemplate != null) {
				TagDataStoreConfig tagConfig = new TagDataStoreConfig(task.getContext().getTagDataStore());
				tagConfig.setIsLenient(true);
				m_config.copyTo(tagConfig);
				String settings = MessageFormat.format(GHMessages.SubscribeAction_startingSubscriber,
						m_transportTemplate.getSettings(TransportTemplate.Feature.CONSUMER, tagConfig, m_transport));
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.debug(settings, this, task));
			}
		}
	}

	/**
	 * If initialisation throws, the failure is reported as an infrastructure event and as a fatal
	 * context error, and m_initialised stays false. execute() then skips the receive and takes the
	 * failure path.
	 */
	private void X_ensureInitialised(TestTask task, DefaultLogNode logNode) {
		if (m_initialised == false) {
			if (m_transportCxt != null) {
				// Announces that the action can be cancelled before the provider is created, but
				// only when there is a transport context.
				fireAction(ActionEventType.ACTION_CAN_BE_CANCELLED);
			}
			try {
				X_initialise(task, task.getContext().getTagDataStore(), true);
			} catch (final Exception ex) {
				final String msg = MessageFormat.format(
						GHMessages.SubscribeAction_fatalError, ExceptionUtils.throwableToString(ex));
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, msg, this, task));

				task.getContext().setFatalErrorHasOcurred();
				if (logNode != null) {
					logNode.setAttribute("error", msg);
				}
			}
		}
	}

	/**
	 * only returns true if there is a message, used to differentiate between
	 * fatal errors and we timed out
	 *
	 * @throws InterruptedByPeerException
	 * @throws A3ErrorMessageFailureException
	 */
	private boolean X_processMessage(final TestTask task, TestContext cxt, DefaultLogNode logNode, final Wait maxWait)
			throws InterruptedByPeerException, A3ErrorMessageFailureException {
		A3Message msgReceived = null;

		try {
			// Errors the provider delivers as error messages during the wait go through the same
			// logging as a received error message, so a level 2 error leaves getNext as an
			// A3ErrorMessageFailureException.
			msgReceived = m_messageProvider.getNext(maxWait, new A3ErrorMessageHandler() {
				@Override
				public void onErrorMessage(A3ErrorMessage errorMessage) throws A3ErrorMessageFailureException {
					X_doProcessMessageErrorLogging((A3Message) (Object) errorMessage, task, logNode);
				}
			});

			// A message that arrives too late counts as a timeout. Returning here skips the
			// null-message logging below, because X_validateMessageTimestamp has already reported
			// the problem and fired the timeout.
			if (msgReceived != null && !X_validateMessageTimestamp(msgReceived, task, logNode, maxWait)) {
				// timed out
				onMessage(cxt, null);
				return false;
			}
		} catch (InterruptedException e) {
			// this is normal flow control
		}
		onMessage(cxt, msgReceived);
		// Produces output only for error messages or a null result. An ordinary message passes
		// through without logging.
		X_doProcessMessageErrorLogging(msgReceived, task, logNode);
		
		if (msgReceived != null) {
			return true;
		}
		return false;
	}

	/**
	 * Only a finite wait is checked. The tolerance added to the wait length is taken off its
	 * finish again, so a message stamped inside the tolerance window still counts as late.
	 * Example: timeout 5000, tolerance 1000 and no offset give a wait finishing at start+6000, so
	 * endtime is start+5000. A message stamped at start+5200 is reported as 200 ms late against
	 * 5000.
	 */
	private boolean X_validateMessageTimestamp(A3Message msgReceived, TestTask task, DefaultLogNode logNode, final Wait maxWait) {
		if (maxWait.isForever()) {
			return true;
		}
		
		MessageField timestampField = msgReceived.getHeader().get("rcvdTimestamp");
		// A message without a received timestamp cannot be checked. It is accepted, and only a
		// SEVERE log entry is written.
		if (timestampField == null) {
			Logger.getLogger(SubscribeAction.class.getName()).log(Level.SEVERE, GHMessages.SubscribeAction_missHeader);
			return true;
		}
		
		long timestamp = ((GHDate) timestampField.getValue()).getTime();
		long timeout = m_timeout.getTimeout();
		long tolerance = m_timeoutTolerance.getTimeout();
		long endtime = maxWait.finish() - tolerance;
		
		if (endtime < timestamp) {
			String errorMsg = MessageFormat.format(GHMessages.SubscribeAction_messageReceivedLate, Long.valueOf(timestamp - endtime), Long.valueOf(timeout));
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.ERROR, errorMsg, this, task));
			X_fireTimedOut(task.getContext());
			if (logNode != null) {
				logNode.setAttribute("error", errorMsg);
			}
			return false;
		}
		return true;
	}

	/**
	 * An error message at level 0 is logged as information, level 2 throws
	 * A3ErrorMessageFailureException, and any other level is logged as a warning. A null message
	 * is reported, in order of precedence, as cancelled, as provider unavailable (when the
	 * provider is closed), or as a timeout, which also fires the timeout event.
	 */
	private void X_doProcessMessageErrorLogging(A3Message msgReceived, TestTask task, DefaultLogNode logNode) throws A3ErrorMessageFailureException {
		TestContext cxt = task.getContext();

		if ((Object) msgReceived instanceof A3ErrorMessage) {
			A3ErrorMessage a3ErrorMessage = (A3ErrorMessage) (Object) msgReceived;
			String errMessage = a3ErrorMessage.getErrorMessage();

			ConsoleCategory level;
			switch (a3ErrorMessage.getErrorLevel()) {
				case 0: {
					level = ConsoleCategory.INFORMATION;
					break;
				}
				case 2: {
					throw new A3ErrorMessageFailureException(errMessage);
				}
				default: {
					level = ConsoleCategory.WARNING;
					break;
				}
			}

			cxt.getConsoleWriter().writeToConsole(
					ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, level, errMessage, this, task));
			if (logNode != null) {
				logNode.setAttribute("error", errMessage);
			}
		}
		else if (msgReceived == null) {
			ConsoleEventType logLevel = ConsoleEventType.ERROR;
			String errorMsg = null;

			if (wasCancelled()) {
				errorMsg = GHMessages.SubscribeAction_noMessageReceivedSubscribeCancelled;
				logLevel = ConsoleEventType.CANCELLED;
			}
			else if (m_messageProvider != null && m_messageProvider.isClosed()) {
				// A stub starter on a transport context reports nothing here, so errorMsg stays
				// null and nothing is written.
				if (m_transportCxt != null && m_isStubStarter) {
					// a stub starter reports no error for a closed provider
				} else {
					errorMsg = GHMessages.SubscribeAction_noMessageReceivedProviderUnavailable;
				}
			}
			else {
				logLevel = ConsoleEventType.TIMEOUT;
				errorMsg = MessageFormat.format(GHMessages.SubscribeAction_noMessageReceivedWithinTimeout, m_timeout.getTimeout());

				X_fireTimedOut(cxt);
			}

			if (errorMsg != null) {
				cxt.getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(logLevel, errorMsg , this, task));
				if (logNode != null) {
					logNode.setAttribute("error", errorMsg);
				}
			}
		}
	}


	/**
	 * Called when the action interprets the next message as the result of its
	 * execution. This method is guaranteed to be called before the next action
	 * executes.
	 */
	protected void onMessage(TestContext cxt, A3Message message) {
		// The message is published under both the configured variable and the fixed
		// "a3MessageResponse" name. Both get null when nothing was received.
		cxt.setVariableValue(m_msgVar, message);
		cxt.setVariableValue("a3MessageResponse", message);
		if (m_pseudoAcceptor && m_transportCxt != null) {
			if (message != null) {
				cxt.setVariableValue(m_msgVar + ".cxt", m_transportCxt.createSpawnedContextFor(message));
			} else {
				cxt.setVariableValue(m_msgVar + ".cxt", null);
			}
		}
		setMessage(message);
	}



	@Override
	public final TaskControl execute(TestTask task, Node<Action> subActions) {
		m_task = task;
		TaskControl ret = TaskControl.NEXT_ACTION;
		m_wasCancelled = false;

		boolean msgProcessed = false;
		DefaultLogNode logNode = X_initialiseLogNode(subActions, task.getContext(), task);
		X_doEnterExecuteLogging(task, logNode);
		X_doEnterExecuteDebugging(task);

		X_ensureInitialised(task, logNode);
		TestContext context = task.getContext();

		// Cleared before the receive so that a message left from an earlier iteration is never
		// visible to later actions when this receive fails.
		context.setVariableValue(m_msgVar, null);
		context.setVariableValue("a3MessageResponse", null);
		context.setVariableValue(m_msgVar +".fmt", getFormatter());
		context.setVariableValue("replySent", Boolean.FALSE);

		boolean interruptedByPeer = false;
		Wait wait;

		try {
			// If the timeouts cannot be resolved, the iteration fails at once. No cancel action
			// has been pushed yet, so nothing needs popping.
			wait = X_ensureTimeoutValuesInitialised(context);
		} catch (Exception e) {
			task.setIterationStatus(Status.FAILED);
			return task.getFailAction();
		}
		
		// The cancel action is pushed before the Wait is published in m_waitUntil, so a cancel()
		// that sees the Wait also interrupts this thread.
		pushCancelAction(wait);
		
		m_waitUntil = wait;
		
		fireActionStarted();
		try {
			// An initialisation that failed leaves msgProcessed false, which leads to the failure
			// branch below without any receive.
			if (m_initialised) {
				task.fireReady();
	
				try {
					task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);
	
					msgProcessed = X_processMessage(task, context, logNode, wait);
				}  catch (InterruptedByPeerException e) {
					interruptedByPeer = true;
				} catch (Exception ex) {
					task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(ex, this, task));
					if (logNode != null) {
						logNode.setAttribute("error", ex.getMessage());
					}
				}
			}
	
			// Cancellation comes before a peer interrupt, which comes before a missing message.
			// The cancelled control is whatever the caller passed to cancel().
			if (m_wasCancelled) {
				ret = m_cancelTaskControl;
			} else if (interruptedByPeer) {
				ret = TaskControl.BREAK;
			} else if (msgProcessed == false) {
				if (m_transportCxt != null && m_isStubStarter) {
					//the stubstarter should continue to listen for incoming requests, so break out of the loop
					task.setIterationStatus(Status.CANCELLED);
					ret = TaskControl.BREAK;
				} else {
					task.setIterationStatus(Status.FAILED);
					//if the provider was closed (e.g. a queue was deleted) then break out of any continuous loop
					if (m_messageProvider != null && m_messageProvider.isClosed()) {
						ret = TaskControl.BREAK;
					} else {
						ret = task.getFailAction();
					}					
				}
			} else {
				//Msg was processed ok so keep listening
			}
	
			task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, msgProcessed ? 1 : 4);
	
			return ret;
		} finally {
			wait.popCancelAction();
		}
	}
	
	/**
	 * The thread is captured at push time, so when another thread runs the action, the executing
	 * thread is interrupted and getNext ends with InterruptedException.
	 */
	private static void pushCancelAction(Wait wait) {
		final Thread t = Thread.currentThread();
		wait.pushCancelAction(new Runnable() {
			@Override
			public void run() {				
				t.interrupt();
			}
		});
	}
	
	/**
	 * A timeout of 0 means wait forever. Otherwise the wait lasts timeout + tolerance − offset,
	 * where the offset comes from the context variable "<msgVar>_timeout_offset" and defaults to
	 * 0. Example: 5000 + 500 − 1200 gives a 4300 ms wait.
	 */
	private Wait X_ensureTimeoutValuesInitialised(TestContext context) {
		TagDataStore tds = context.getTagDataStore();
		m_timeout.initialiseValue(tds);
		m_timeoutTolerance.initialiseValue(tds);
		
		if (m_timeout.getTimeout() == 0) {
			return Waits.forever();
		} else {
			Long offset = context.getVariableValue(Long.class, m_msgVar + "_timeout_offset");
			if (offset == null) {
				offset = 0L;
			}
			
			long duration = m_timeout.getTimeout() + m_timeoutTolerance.getTimeout() - offset;
			
			return Waits.fromNowFor(duration);
		}
	}

	@Override
	public boolean hasCancel() {
		return true;
	}

	@Override
	public void cancel(TaskControl taskControl) {
		m_cancelTaskControl = taskControl;
		m_wasCancelled = true;

		if (m_transportCxt != null && !m_transportCxt.isOpen()) {
			m_transportCxt.cancelOpen();
		}

		// Read once into a local so that the null check and the cancel both use the same Wait.
		Wait waitUntil = m_waitUntil;
		if (m_messageProvider != null && waitUntil != null) {
			waitUntil.cancel();
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean wasCancelled() {
		return m_wasCancelled;
	}

	/**
	 * Has no effect; the timeouts are taken from the values given at
	 * construction.
	 */
	public void setTimeout(final long timeout, final long timeoutTolerance) {
	}

	@Override
	public void taskStatus(TaskEvent e) {
		if (e.getEventType() == TaskEvent.TASK_COMPLETE) {
			X_killQueue(e.getSource());
		}
	}

	@Override
	public TaskControl getCancelledTaskControl() {
		if (wasCancelled()) {
			return m_cancelTaskControl;
		}

		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void actionStatus(final ActionEvent e) {
		// Applies only after execute() has stored a task, and only when a subscriber context was
		// supplied.
		if ((e.getEventType() == ActionEventType.ACTION_COMPLETE
				|| e.getEventType() == ActionEventType.ACTION_NOT_EXECUTED)
				&& m_subscriberContext != null
				&& m_task != null) {
			// Interest is removed only when the iteration status is PASSED.
			if (m_task.getIterationStatus() == Status.PASSED) {
				m_subscriberContext.removeInterest(this.m_messageProvider);
			}
		}
	}

	/**
	 * Disposes the undecorated provider and marks the action uninitialised, so a later execute()
	 * builds a new provider. The subscriber context is disposed even when no provider was created.
	 */
	private void X_killQueue(TestTask task) {
		if (m_coreMessageProvider != null) {
			m_messageProviderFactory.disposeProvider(m_subscriberContext, m_coreMessageProvider, m_transportCxt);
			m_messageProvider = null;
			m_initialised = false;
		}
		
		if (m_subscriberContext != null) {
			m_subscriberContext.dispose();
		}
	}

	// TestAction implementations
	/**
	 * Initialises the action to listen for the messages it will receive.
	 *
	 * @param task
	 *            the task context of this action
	 */
	@Override
	public void initialise(TestTask task, Node<Action> subActions) {
		// Makes an early, strict initialisation attempt using only environment-scope tags. If that
		// attempt fails, m_initialised stays false and execute() tries again leniently with the
		// full tag store.
		super.initialise(task, subActions);
		
		if (m_transport != null) {
			if (m_transport instanceof UsageDependentAvailability) {
				((UsageDependentAvailability) m_transport).isAvailableForSubscribe();
			}
			else {
				m_transport.isAvailable();
			}
		}
		// A transport context that is not open is skipped here. Initialisation is then left
		// entirely to execute().
		if (m_transportCxt != null && !m_transportCxt.isOpen()) {
			// no-op. If it is not open, then it is probably cancelled
		}
		else {
			try {
				// Tag variables have not yet been resolved - they will be later
				// in execute()
				ProjectTagDataStore tds = (ProjectTagDataStore) task.getContext().getTagDataStore();
				X_initialise(task, tds.getTagDataStore(ProjectTagDataStore.Scopes.ENVIRONMENT), false);
			} catch (SubscriberException ex) {
				// Subscriber failures are logged at INFO level. An extra console warning is added
				// only for Watch consumer configs.
				if (X_isProxyRecordingRuleUsedForSubscribe()) {
					logInfrastructureMessage(task, ConsoleCategory.WARNING, GHMessages.SubscribeAction_configuringRoutingForSubscriptionFailed);
				}
				Logger.getLogger(SubscribeAction.class.getName()).log(Level.INFO, null, ex);
			} catch (TagNotFoundException e) {
				// possible that not all variables are resolvable at this point.
				// Just proceed.
			}
		}
	}

	/**
	 * Initialise the message provider.
	 *
	 * @param tds
	 *            the tag data store used to resolve the tags referenced by
	 *            the config.
	 * @param lenient
	 *            true if the de-referencing of tags is to be performed
	 *            leniently otherwise false.
	 */
	private void X_initialise(TestTask task, TagDataStore tds, boolean lenient) throws SubscriberException {
		// Removing before adding keeps the listener registered once, even though this method can
		// run from both initialise() and execute().
		task.removeTaskListener(this);
		task.addTaskListener(this);

		if (lenient == false) {
			// automatic environment routines cannot have parameters that
			// reference non-environment tags at this point
			X_checkSubconfigForNonEnvironmentTags(tds, m_config);
		}

		TagDataStoreConfig tagConfig = new TagDataStoreConfig(tds);
		m_config.copyTo(tagConfig);
		
		// A new provider is created when no decorator was set or when the transport context can
		// open. Otherwise the existing core provider, possibly null, is decorated again.
		if (m_a3MessageProviderDecoratorFactory == DEFAULT_A3_MESSAGE_PROVIDER_DECORATOR_FACTORY || (m_transportCxt != null && m_transportCxt.canOpen())) {
			// The factory is chosen by whether the transport has queue semantics for this context
			// and config.
			m_messageProviderFactory = getA3MessageProviderFactory(task, m_transport.hasQueueSemantics(m_transportCxt, tagConfig));

			if (X_isProxyRecordingRuleUsedForSubscribe()) {
				logInfrastructureMessage(task, GHMessages.SubscribeAction_configuringRoutingForSubscription);
			}
			
			String serverExecutionId = null;
			if (task.getContext() != null && task.getContext().getCompileContext() != null) {
				// The server execution id is passed on only when the compile context holds it as a
				// String; anything else becomes null.
				Object seid = task.getContext().getCompileContext().getProperty("stub.server.executionId");
				serverExecutionId = seid instanceof String ? (String)seid : null;
			}
			
			m_coreMessageProvider = m_messageProviderFactory.get(m_subscriberContext, m_transport,
					CallingContexts.of(m_transportCxt, ConsoleLogService.create(task, this), task.getSecurityToken(), null, serverExecutionId), tagConfig, m_formatter, getSubscriptionType());	
		}

		m_messageProvider = m_a3MessageProviderDecoratorFactory.decorateMessageProvider(m_coreMessageProvider);
		m_initialised = true;
	}

	/**
	 * True only when the config's "consumerType" parameter equals the Watch consumer type name.
	 */
	private boolean X_isProxyRecordingRuleUsedForSubscribe() {
		if (m_config != null && m_config.getParameters() != null && m_config.getParameters().get("consumerType")!=null) {
			if (m_config.getParameters().get("consumerType").equals(HttpConsumerTypes.Watch.toString()) ) {
				return true;
			}
		}

		return false;
	}

	protected void logInfrastructureMessage(TestTask task, String message) {
		ConsoleCategory category = ConsoleCategory.INFORMATION;
		logInfrastructureMessage(task, category, message);
	}

	private static void logInfrastructureMessage(TestTask task, ConsoleCategory category, String message) {
		TestContext taskContext = task.getContext();
		taskContext.getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, category, message));
	}

	/**
	 * Does nothing when the context has no ErrorListener.
	 */
	private void X_fireTimedOut(final TestContext cxt) {
		final ErrorListener listener = cxt.get(ErrorListener.class);
		if (listener != null) {
			listener.onError(new TimeoutEvent(this));
		}
	}

	/**
	 * Checks the config for any tag variables that fail a strict dereference
	 *
	 * @param tds
	 *            the tag data store containing the tags
	 * @param config
	 *            the config to check
	 */
	private void X_checkSubconfigForNonEnvironmentTags(TagDataStore tds, Config config) {
		// Each parameter is read with leniency off. The value is thrown away, because only the
		// strict dereference matters. Child configs are then checked recursively.
		TagDataStoreConfig tagConfig = new TagDataStoreConfig(tds);
		tagConfig.setIsLenient(false);
		config.copyTo(tagConfig);

		for (final Iterator<String> params = tagConfig.getParameters_keySet().iterator(); params.hasNext();) {
			String parameter = params.next();
			tagConfig.getString(parameter);
		}

		for (final Iterator<Config> children = tagConfig.getChildren().iterator(); children.hasNext();) {
			final Config child = children.next();
			X_checkSubconfigForNonEnvironmentTags(tds, child);
		}
	}

   /**
    * Passed to the factory as the subscription type when the provider is created. Subclasses can
    * override it.
    */
   protected int getSubscriptionType() {
      return 0;
   }

	/**
	 * Called by the compiler to set the factory for decorating
	 * {@link A3MessageProvider}s for this action.
	 *
	 * @param messageProviderDecoratorFactory
	 *            the A3 message provider decorator factory to set
	 */
	public void setA3MessageProviderDecoratorFactory(final A3MessageProviderDecoratorFactory messageProviderDecoratorFactory) {
		// Setting a decorator also marks this action as a stub starter, which changes how closed
		// providers and failed receives are handled.
		m_a3MessageProviderDecoratorFactory = messageProviderDecoratorFactory;
		m_isStubStarter = true;
	}

	@Override
	public void clearLogNode() {
		setLogNode(null);
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> actionNode, final TestTask task) {
		// While a filter loop controls this action, no log node is returned here.
		// getLogNodeForCurrentLoop still returns the node regardless of the filter.
		if (!m_filterEnabled) {
			return super.getLogNode(actionNode, task);
		}

		return null;
	}

	@Override
	public DefaultLogNode getLogNodeForCurrentLoop(Node<?> actionNode, TestTask task) {
		return super.getLogNode(actionNode, task);
	}

	@Override
	public void setFilterEnabled(final boolean status) {
		m_filterEnabled = status;
	}
	
	private A3MessageProviderFactory compilerA3MessageProviderFactory = null;
	
	/**
	 * Called by the compiler to configure user defined chained 
	 * {@link A3MessageProviderFactory} for this action.
	 *
	 * @param a3MessageProviderFactory factory
	 */
	public void setA3MessageProviderFactory(A3MessageProviderFactory a3MessageProviderFactory) {
		compilerA3MessageProviderFactory = a3MessageProviderFactory;
	}
	
	/**
	 * A factory set through setA3MessageProviderFactory is chained with the task's own factory.
	 * Without one, the task's factory is used directly.
	 */
	private final A3MessageProviderFactory getA3MessageProviderFactory(final TestTask task, final boolean forQueueBasedSubscription) {
		if (compilerA3MessageProviderFactory != null) {
			return ChainedA3MessageProviderFactory.create(compilerA3MessageProviderFactory, task.getMessageProviderFactory(forQueueBasedSubscription));
		} else {
			return task.getMessageProviderFactory(forQueueBasedSubscription);
		}
	}
}

/*
 * Builds a message from a header/body field-node model, runs its field actions, compiles it with
 * the formatter and sends it over a transport, reporting the outcome to the console, the log span
 * and timing points. execute clears the cancel flag, opens a Send span and calls X_publish.
 * X_publish checks availability, runs header then body field actions into one result collection,
 * stops on compile or fatal results or on VALIDATE warnings, builds the A3Message, honours any
 * stub response delay and then calls doPublish. doPublish stores the message in the context and
 * sends it through setPassthrough, which sets replySent on success. cancel can run while a publish
 * is in progress, and its TaskControl then replaces whatever execute would return.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3core.UsageDependentAvailability;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MFNModificationListener;
import com.talnoro.a3.a3utils.MFNModifications;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeProcessor;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.ActionResults;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.LazyCreateTagDataStore;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.TargetSleeper;

import java.text.MessageFormat;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class PublishAction extends MessageAction {
	/**
	 * Name of the context variable that setPassthrough sets to true after the transport reports a
	 * successful publish.
	 */
	public static final String REPLY_SENT_VARIABLE = "replySent";

	private final Transport m_transport;

	private final TransportContext m_context;

	private final TransportTemplate m_transportTemplate;

	private final Envelope<MessageFieldNode> m_msgModel;

	private final MessageFormatter m_formatter;
	private String overrideHost;
	private String overridePort;

	/**
	 * Reset at the start of each execute and set by cancel; when true, a failed publish is not
	 * marked FAILED and execute returns m_cancelTaskControl.
	 */
	private boolean m_wasCancelled = false;

	private TaskControl m_cancelTaskControl;

	/**
	 * If we want to validate on publish when the user sets it
	 */
	private boolean m_validateMessage = true;

    /**
     * Precompiled results handed to processFieldActions; the header results are used both for the
     * pre-send pass and for the post-send Store pass.
     */
    private final MessageCompilationUtils.MessageCompilationResults m_headerPreCompile;
    private final MessageCompilationUtils.MessageCompilationResults m_bodyPreCompile;

	public PublishAction(ActionDefinitionDescriptor descriptor, TransportTemplate template, Transport transport, TransportContext context, MessageFormatter formatter, Envelope<MessageFieldNode> msgModel, int logMessagesFlags, MessageCompilationUtils.MessageCompilationResults headerPreCompile, MessageCompilationUtils.MessageCompilationResults bodyPreCompile) {
		super(descriptor);

		m_transportTemplate = template;
		m_transport = transport;
		m_msgModel = msgModel;
		m_formatter = formatter;
		m_context = context;
		m_headerPreCompile = headerPreCompile;
		m_bodyPreCompile = bodyPreCompile;
	}

	public void setValidateMessage(boolean flag) {
		this.m_validateMessage = flag;
	}

	@Override
	public final TaskControl execute(final TestTask task, final Node<Action> subActions) {
		TaskControl ret = TaskControl.NEXT_ACTION;

		task.getNumOfIterations();

		m_wasCancelled = false;

		fireActionStarted();

		if (task.isLogging()) {
			final DefaultLogNode logNode = getNewLogNode(subActions, task);
			logNode.setAttribute("formatter", m_formatter.getID());
			logNode.setAttribute("transport", m_transport.getDisplayName());
			setLogNode(logNode);
		}

		// A publish that fails because of a cancellation does not mark the iteration FAILED or
		// take the task's fail action.
		if(! X_publish(task) && ! m_wasCancelled) {
			task.setIterationStatus(Status.FAILED);

			ret = task.getFailAction();
		}

		// Checked after the publish, so a cancel that arrives during a successful send still
		// replaces NEXT_ACTION with the cancelling TaskControl.
		if(m_wasCancelled) {
			ret = m_cancelTaskControl;
		}

		return ret;
	}

	@Override
	public void initialise(TestTask task, Node<Action> actionNode) {
		super.initialise(task, actionNode);

		if(m_transport != null) {
			if(m_transport instanceof UsageDependentAvailability) {
				((UsageDependentAvailability) m_transport).isAvailableForPublish(isReply());
			} else {
				m_transport.isAvailable();
			}
		}
	}

	@Override
	public boolean hasCancel() {
		// Cancelling works by calling cancelOpen on the transport context, so it is only offered
		// when a context was supplied.
		if(m_context != null) {
			return true;
		}

		return false;
	}

	@Override
	public void cancel(TaskControl taskControl) {
		m_cancelTaskControl = taskControl;
		m_wasCancelled = true;

		if(m_context != null) {
			m_context.cancelOpen();
		}
	}

	@Override
	public boolean wasCancelled() {
		return m_wasCancelled;
	}

	/**
	 * Protected so subclasses can open a different kind of span; by default it is a Send span
	 * under the given sub-action node.
	 */
	protected DefaultLogNode getNewLogNode(Node<?> subActions, TestTask task) {
		return task.newSpan(LogType.Send, subActions, getDescriptor());
	}

	/**
	 * Perform the publish
	 */
	protected boolean doPublish(final TestTask testTask, final Transport transport, final TransportContext context, final A3Message message, final MessageFormatter formatter, final String [] endpointDetails) throws Exception {
		final ConsoleLogService log = ConsoleLogService.create(testTask, this);

		TestContext testContext = testTask.getContext();

		// Clear the request variable before setting the new message
		testContext.setVariableValue("a3MessageRequest", null);
		testContext.setVariableValue("a3MessageRequest", message);

		// The transport call is wrapped in an Invoker so setPassthrough can record replySent only
		// when it returns true. The invoker reads "stubTriggerMessage" from the context at call
		// time and passes it along. endpointDetails is a one-element array the transport may fill
		// in, and X_publish later appends it to the console message.
		final boolean doPublishResult = setPassthrough(
			new Invoker() {
				@Override
				public boolean invoke() throws Exception {
					A3Message msg = testTask.getContext().getVariableValue(A3Message.class,  "stubTriggerMessage");
					return transport.publish(CallingContexts.of(context, log, getSecurityToken(), endpointDetails), message, formatter, msg);
				}
			},
			testTask.getContext());

		return doPublishResult;
	}

	private boolean X_publish(TestTask task) {
		boolean pubResult = false;
		boolean available;

		// Transports that implement UsageDependentAvailability are asked about publishing
		// specifically, passing isReply(), which subclasses may override.
		if (m_transport instanceof UsageDependentAvailability) {
			available = ((UsageDependentAvailability) m_transport).isAvailableForPublish(isReply());
		} else {
			available = m_transport.isAvailable();
		}

		// With the transport unavailable, nothing is built or sent: the error goes to the console
		// and the log, and the context is flagged with a fatal error.
		if (! available) {
			String message = MessageFormat.format(GHMessages.PublishAction_fetalError, m_transport.getDisplayName(), m_transport.getAvailabilityError());
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.INFRASTRUCTURE, message, this, task));
			addLogAttribute("error", message);
			task.getContext().setFatalErrorHasOcurred();

			// We return false to make it clear that we did NOT send a message.
			return false;
		}
		try {
			FieldActionProcessingContext msgContext = X_createMessageContext(task, false);

			ActionResultCollection resultSet = new ActionResultList( new ActionResultCollection.ResultLevel[] { ActionResultCollection.ResultLevel.COMPILE, ActionResultCollection.ResultLevel.FATAL, ActionResultCollection.ResultLevel.WARNING, ActionResultCollection.ResultLevel.PASS } );

			NodeProcessorSession session = task.getContext().getNodeFormatterSession();

			// One modification record is shared by the header and body passes and then handed to
			// both field conversions, so optional-field removal for either part sees what the
			// field actions changed.
			MFNModifications modifications = new MFNModifications();

			//Run the header field actions
			MessageFieldNode clonedHeader = MessageProcessingUtils.processFieldActions(
					this.m_msgModel.getHeader(),
					msgContext,
					session,
					resultSet,
					new int[] { 2 },
					m_headerPreCompile,
					modifications);

			// Body field actions see the processed header through the session; the finally block
			// clears it even if body processing throws, so the session from the test context never
			// keeps a stale header.
			session.setAssociatedHeader(clonedHeader);
			MessageFieldNode clodedBody;
			try {
				//Run the body field actions
				clodedBody = MessageProcessingUtils.processFieldActions(
		    									this.m_msgModel.getBody(),
		    									msgContext,
		    									session,
		    									resultSet,
		    									m_bodyPreCompile,
		    									modifications);
			} finally {
				session.clearAssociatedHeader();
			}

			//Check for validation failures
			if (resultSet.getStatusCount(ActionResultCollection.ResultLevel.FATAL) > 0 || resultSet.getStatusCount(ActionResultCollection.ResultLevel.COMPILE) > 0 || resultSet.getStatusCount(ActionResultCollection.ResultLevel.WARNING) > 0) {

				// Warnings also enter this block, but only compile or fatal results and WARNING
				// results from VALIDATE actions fail the publish. For example, a single WARNING
				// from a VALUE action logs nothing, leaves failAction false, and the send
				// continues.
				boolean failAction = false;

				//For each validation
				for (ActionResult result : resultSet.asCollection()) {
					if (EnumSet.of(ActionResultCollection.ResultLevel.FATAL, ActionResultCollection.ResultLevel.COMPILE).contains(result.getStatus())) {
						String msg = ActionResults.getConsoleMessage(result);
						this.addChildTextLogNode("validationMessage", msg);
						task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(msg, this, task));
						failAction = true;
					} else if (result.getStatus() == ActionResultCollection.ResultLevel.WARNING && result.getFieldActionCategory() == FieldActionCategory.VALIDATE) {
						String msg = ActionResults.getConsoleMessage(result);
						this.addChildTextLogNode("validationMessage", msg);
						task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.ASSERT_FAILED, msg, this, task));
						failAction = true;
					}
				}

				if (failAction) {
					this.addLogAttribute("error", GHMessages.PublishAction_messageInvalid);
					return false;
				}
			}


			MessageField headerField = null;
			MessageField bodyField = null;

			// Built from the processed header copy, not from the model header.
			headerField = MessageFieldConversionUtils.createMessageFieldRemovingOptionalFields(clonedHeader, modifications);

			//If there is a formatter then re-compile to reflect any changes to the body.
			if (m_formatter != null) {
				MessageSchema msgSchema = MessageFormatterManager.getMessageSchema(m_formatter.getID());
				clodedBody = MessageFieldNodeProcessor.compileTransform(clodedBody, true, msgSchema);
			}

			bodyField = MessageFieldConversionUtils.createMessageFieldRemovingOptionalFields(clodedBody, modifications);

			// Assumes both converted field values are Message instances; a different value type
			// would throw, and the outer catch would report it.
			A3Message message = new A3Message(
								(Message)headerField.getValue(),
								(Message)bodyField.getValue());

			// Name, meta type and schema name are copied from the model body's root node, not from
			// the processed copy; a null value leaves the message as built.
			if ( m_msgModel.getBody().getName() != null )
			{
				message.setName(m_msgModel.getBody().getName());
			}

			if ( m_msgModel.getBody().getMetaType() != null )
			{
				message.setMetaType(m_msgModel.getBody().getMetaType());
			}

			if ( m_msgModel.getBody().getSchemaName() != null )
			{
				message.addProperty("usefulID", m_msgModel.getBody().getSchemaName());
			}



			setMessage(message);
			// Clears any compiler result before recompiling with the formatter; if compilation
			// throws, the compiled form is recorded as null and the send still goes ahead.
			message.clearCompilerResult();

			if (task.getContext().isConsoleWriterLevel(ConsoleWriter.Level.DEBUG) && m_transportTemplate != null) {
			    String settings = MessageFormat.format(GHMessages.PublishAction_startingPublisher, m_transportTemplate.getSettings(TransportTemplate.Feature.PRODUCER, message, m_transport));

				task.getContext().getConsoleWriter().writeToConsole((ConsoleEventFactory.debug(settings, this, task)));
			}

			try {
				message.setCompiled(m_formatter.getCompiledType(), m_formatter.compile(message));
			} catch (Exception e) {
				message.setCompiled(m_formatter.getCompiledType(), null);
			}

			// The transaction starts before the stub delay, so any delay is counted in the
			// transaction time.
			task.fireTimingPointHit(this, TimingPoint.TRANSACTION_START, Status.PASSED);

			// make a micro-pause to see if we have a broker latency time period to respect
			final TargetSleeper stubResponseTimeSleeper = (TargetSleeper) task.getContext().getVariableValue("stubResponseDelay");
			if (stubResponseTimeSleeper != null) {

				// A negative return is reported as an overrun: the warning shows targetDelay -
				// delayPeriod as the time taken against the target. For example, a target of 100
				// and a return of -20 shows 120 against 100.
				final double delayPeriod = stubResponseTimeSleeper.sleep();

				if (delayPeriod < 0) {

					final double targetDelay = stubResponseTimeSleeper.getActivityDuration();

					task.getContext().getConsoleWriter().writeToConsole(
						ConsoleEventFactory.newInstance(
							ConsoleEventType.WARNING,
							MessageFormat.format(GHMessages.PublishAction_messageDelayAgainstTargetDelay, (targetDelay - delayPeriod), targetDelay),
							this, task));
				}
			}

			String[] endpointDetails = new String[1];
			pubResult = doPublish(task, m_transport, m_context, message, m_formatter, endpointDetails);

			if(pubResult) {
				// After a successful send, header values in the model are refreshed from the sent
				// message's header, which the transport may have changed. The header field actions
				// are then rerun so that Store actions capture those values. This changes the
				// shared model's header nodes.
				if (MessageFieldNodes.hasEnabledStoreActions(m_msgModel.getHeader())) {
					X_updateHeaderFields(m_msgModel.getHeader(), message.getHeader());
					//Run the Header field actions so Store actions are run
					MessageProcessingUtils.processFieldActions(m_msgModel.getHeader(), msgContext, task.getContext().getNodeFormatterSession(), resultSet, new int[] { 0, 1 }, m_headerPreCompile, MFNModificationListener.NONE);
				}

				task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);

				String consoleMessage = GHMessages.PublishAction_sendMessage;
				// The endpoint is appended only if the transport filled in a non-blank
				// description.
				if(StringUtils.isNotBlank(endpointDetails[0])) {
					consoleMessage += " -> " + endpointDetails[0];
				}

				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newPublishedInstance(ConsoleEventType.INFORMATION, consoleMessage, this, task, new LazyCreateTagDataStore(new DefaultTagDataStore()), message));
			} else {
				task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.FAILED);

				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newPublishedInstance(ConsoleEventType.ERROR, GHMessages.PublishAction_failedToSendMessage, this, task, new DefaultTagDataStore(), message));
			}
		} catch (Exception e) {
			String msg = MessageFormat.format(GHMessages.PublishAction_fetalError1, e.toString());
			Logger.getLogger(PublishAction.class.getName()).log(Level.WARNING, null, e);
			addLogAttribute("error", msg);
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(msg, this, task));
		}

		return pubResult;
	}

	/**
	 * Walks the model's children and looks up each one by name in the sent header, skipping names
	 * that are absent. It recurses into message-typed nodes and overwrites a leaf value only when
	 * it differs, using the native type of the sent field.
	 */
	private void X_updateHeaderFields(MessageFieldNode model, Object header) {
		for(Iterator<MessageFieldNode> it = model.getChildren().iterator(); it.hasNext();) {
			MessageFieldNode node = it.next();
			MessageField field = ((Message)header).getChild(node.getName());

			if (field == null) {
				continue;
			}

			if (node.getType().isMessage()) {
				X_updateHeaderFields(node, field.getValue());
			} else {
				Object value = field.getValue();

				if (!value.equals(node.getValue())) {
					node.setValue(value, TypeManager.INSTANCE.getNativeType(field.getType()));
				}
			}
		}
	}

	/**
	 * Runs the invoker and sets REPLY_SENT_VARIABLE only on a true result; a false result or an
	 * exception leaves the variable unchanged.
	 */
	protected boolean setPassthrough(Invoker invoker, TestContext context) throws Exception {
		boolean result = invoker.invoke();

		if (result) {
			context.setVariableValue(REPLY_SENT_VARIABLE, true);
		}

		return result;
	}

	protected interface Invoker {
		boolean invoke() throws Exception;
	}

	/**
	 * @return whether this publish sends a reply
	 */
	protected boolean isReply() {
	    // Plain publishes are not replies; this value only affects the publish availability check.
	    return false;
	}

    /**
     * VALUE and STORE actions are always enabled, so Store actions also run in the pre-send
     * passes; VALIDATE follows m_validateMessage, which setValidateMessage can turn off.
     */
    private FieldActionProcessingContext X_createMessageContext(TestTask task, boolean validateOption) {
		FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this);

		ret.setActionFlag(FieldActionCategory.VALUE, true);
		ret.setActionFlag(FieldActionCategory.STORE, true);

		//Validate only if the user wants to
		ret.setActionFlag(FieldActionCategory.VALIDATE, m_validateMessage);

		return ret;
	}

	/**
	 * @return the overrideHost
	 */
	public String getOverrideHost() {
		return overrideHost;
	}

	/**
	 * @param overrideHost the overrideHost to set
	 */
	public void setOverrideHost(String overrideHost) {
		this.overrideHost = overrideHost;
	}

	/**
	 * @return the overridePort
	 */
	public String getOverridePort() {
		return overridePort;
	}

	/**
	 * @param overridePort the overridePort to set
	 */
	public void setOverridePort(String overridePort) {
		this.overridePort = overridePort;
	}
}

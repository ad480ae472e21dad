/*
 * Hands the message a stub received back to its transport's supervisor for pass-through, after an
 * optional delay. The message, transport context and formatter are read from task variables whose
 * names are built from msgVar. The action shares the "replySent" task variable with
 * PassThroughGuardAction and PassThroughContextAction: it fails when that variable is already
 * true, and sets it before passing the message through. cancel() only records a flag, and execute
 * checks that flag once the delay has ended. The logging span made in execute is handed out once
 * by getLogNode.
 */
package com.talnoro.ghTester.passthrough;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.CallingContexts;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3core.TransportContext;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ConsoleLogService;
import com.talnoro.ghTester.runtime.ConsoleWriter;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.passthrough.BehaviourProperties;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;

public class PassThroughAction extends GHTesterAction {

	private static final String BEHAVIOUR_LOG_ATTRIB = "passThroughBehaviour";
	private static final String DISPLAY_TEXT_LOG_ATTRIB = "displayText";
	private static final String ERROR_LOG_ATTRIB = "error";

	/**
	 * Span created by execute when the task is logging; getLogNode returns it and clears it, so
	 * each span is handed out at most once.
	 */
	private DefaultLogNode logNode;


	private final Transport transport;

	private final String msgVar;
	private final String transportContextVar;
	private final String messageFormatterVar;

	private final PassThroughProperties properties;
	private final BehaviourProperties behaviourProperties;
	/**
	 * Set by cancel() and checked by execute only after the delay; cancelTaskControl is the
	 * control execute returns in that case.
	 */
	private boolean wasCancelled = false;
	private TaskControl cancelTaskControl;

	public PassThroughAction(String msgVar, Transport transport, PassThroughProperties properties, ActionDefinitionDescriptor actionDescriptor, boolean explicitAction) {
		super(actionDescriptor);

		if (properties == null) {
			throw new IllegalArgumentException("@properties must be non null."); //$NON-NLS-1$
		}
		this.msgVar = msgVar;
		// The context and formatter variables share the message variable's name as a prefix, e.g.
		// msgVar "abc" gives "abc.cxt" and "abc.fmt".
		this.transportContextVar = msgVar + ".cxt"; //$NON-NLS-1$
		this.messageFormatterVar = msgVar + ".fmt"; //$NON-NLS-1$
		this.transport  = transport;
		this.properties = properties;
		this.behaviourProperties = this.properties.getBehaviourProperties();
	}

	@Override
	public TaskControl execute(final TestTask task, final Node<Action> subActions) {
		// Reset on every run so a cancel recorded during an earlier execution does not end this
		// one.
		wasCancelled = false;
		this.cancelTaskControl = null;
		// Only a stored Boolean.TRUE counts as sent; a missing or null variable means no reply
		// yet.
		boolean replySent = Boolean.TRUE.equals(task.getContext().getVariableValue(Boolean.class, "replySent")); //$NON-NLS-1$

		final ConsoleWriter writer = task.getContext().getConsoleWriter();
		// Tags are expanded here but parsed only inside doDelay, so a tagged value that expands to
		// non-numeric text is reported by the NumberFormatException handler below.
		final String delayString = resolveDelay(task);

		//log:
		if (task.isLogging()) {
			// log() writes attributes only while logNode is non-null, so these attributes are
			// recorded only on the logging path.
			logNode = task.newSpan(LogType.Action, subActions, this.getDescriptor());
			log("passThroughBehaviour", this.properties.getBehaviour().toString()); //$NON-NLS-1$
			log("displayText", this.properties.getBehaviourProperties().getDisplayText()); //$NON-NLS-1$
		}

		if (replySent) {
			//fail: an explicit passthrough cannot follow a reply that was already sent
			reportError("Reply already been sent before explicit passthrough", task); //$NON-NLS-1$
			//set as failed:
			task.setIterationStatus(Status.FAILED);
			task.fireTimingPointStateUpdate(this, Status.FAILED);
			return task.getFailAction();
		} else {

			fireActionStarted();
			//passthrough or passthrough after delay
			try {
				// Blocks the executing thread for the whole delay; a cancel that arrives during
				// the wait takes effect only once the sleep returns.
				doDelay(delayString, writer, task);				
				if(wasCancelled) {
					reportError("Pass-through Cancelled", task); //$NON-NLS-1$
					task.fireTimingPointStateUpdate(this, Status.CANCELLED);
					return cancelTaskControl;
				}
				final String technicalDescription = this.properties.getBehaviourProperties().getTechnicalDescription();

				// Console text is the behaviour followed by " : " and the technical description,
				// or the behaviour alone when the description is blank or null.
				writer.writeToConsole(ConsoleEventFactory.info(this.properties.getBehaviour().toString()+ (StringUtils.isBlankOrNull(technicalDescription)? "" : " : "+ technicalDescription), this, task)); //$NON-NLS-1$ //$NON-NLS-2$
				
				// prevent other passthrough actions from sending replies
				task.getContext().setVariableValue("replySent", true);		 //$NON-NLS-1$

				// The variable is set before the supervisor call, so it stays true even if
				// passThrough throws and this action reports a failure.
				final ConsoleLogService log = ConsoleLogService.create(task, this);

				transport.getSupervisor().passThrough(
						CallingContexts.of(getTransportContext(task), log, task.getSecurityToken()),
						getA3Message(task), getMessageFormatter(task), replySent ? null : properties);

			} catch (NumberFormatException e) {
				reportError("Invalid delay value : " + delayString, task); //$NON-NLS-1$
				//set as failed:
				task.setIterationStatus(Status.FAILED);
				task.fireTimingPointStateUpdate(this, Status.FAILED);
				return task.getFailAction();
			}catch (GHException e){
				reportException(e, task);

				//set as failed:
				task.setIterationStatus(Status.FAILED);
				task.fireTimingPointStateUpdate(this, Status.FAILED);
				return task.getFailAction();
			}		
		}

		// Reached only after passThrough returns without a GHException.
		return TaskControl.NEXT_ACTION;
	}

	@Override
	public DefaultLogNode getLogNode(final Node<?> node, final TestTask task) {
		DefaultLogNode ret = logNode;
		logNode = null;
		return ret;
	}

	@Override
	public boolean hasCancel() {
		return true;
	}

	@Override
	public boolean wasCancelled() {
		return wasCancelled;
	}

	@Override
	public void cancel(TaskControl taskControl) {
		// Records only the request; the running execute reacts after its delay and returns
		// taskControl.
		wasCancelled = true;
		cancelTaskControl = taskControl;
	}

	private void doDelay(final String delayString, ConsoleWriter writer, TestTask task) {
		// A negative delay such as "-20" is clamped to a zero sleep below; parse failures
		// propagate to execute.
		long sleepPeriod = Integer.parseInt(delayString);

		try {
			Thread.sleep(sleepPeriod > 0 ? sleepPeriod : 0);		
		} catch (final InterruptedException e) {			
		}		
	}
	private A3Message getA3Message(final TestTask task) {
		// The variable must hold an A3Message, otherwise the cast throws.
		return (A3Message)task.getContext().getVariableValue(this.msgVar);
	}
	private MessageFormatter getMessageFormatter(final TestTask task) {
		return task.getContext().getVariableValue(MessageFormatter.class, this.messageFormatterVar);
	}

	private TransportContext getTransportContext(final TestTask task) {
		return (TransportContext)task.getContext().getVariableValue(this.transportContextVar);
	}

	private void log(String attribName, String value) {
		if (logNode != null) logNode.setAttribute(attribName, value);
	}

	/**
	 * Errors go both to the console and, when a span exists, to its "error" attribute.
	 */
	private void reportError(String errorText, TestTask task) {
		task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(errorText, this, task));
		log(ERROR_LOG_ATTRIB, errorText);
	}

	private void reportException(Exception e, TestTask task) {
		task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(e, this, task));
		log(ERROR_LOG_ATTRIB, e.getMessage());		
	}
	
	
	private String resolveDelay(Task<TestContext> task) {
		TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(task.getContext().getTagDataStore());
		// Expands tags in the configured delay against the task's tag data store; String.valueOf
		// turns a null result into the text "null", which later fails parsing as an invalid delay.
		return String.valueOf(replacer.processTaggedString(this.behaviourProperties.getDelay()));
	}
}

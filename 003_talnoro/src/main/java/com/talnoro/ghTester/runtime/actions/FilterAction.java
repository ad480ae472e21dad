/*
 * Decides whether the message held in a task variable passes configured header and body filters,
 * and turns the outcome into a loop control value for the enclosing FilterLoopAction. execute
 * reads the variable, runs runFilterActions, logs the expected message, and clears the variable
 * when the outcome is CONTINUE. runFilterActions checks the header first and checks the body only
 * if the header pass returned no result. Controller maps each result set to CONTINUE, to the
 * task's fail action, or to null, and a null after both passes becomes BREAK. The log node built
 * on each run is handed to the loop through getLogNodeForCurrentLoop and dropped by clearLogNode.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3core.MessageFieldWriter;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.Parts;
import com.talnoro.a3.path.FilterMatcher;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.ActionResults;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.FilterActionProcessor;
import com.talnoro.fieldactions.MessageActionProcessorPhaser;
import com.talnoro.fieldactions.validate.DoesExistAction;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.lang.Visitor;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.PairValue;
import com.google.common.collect.Iterables;

/**
 * The run-time end of the filtering action.
 */
public class FilterAction extends GHTesterAction implements FilterLoopAction.FilterLoopControlledAction, SlowFailActionAbortable {

	private final String m_msgVar;
	private final MessageFieldNode m_expectedHeader;
    /**
     * Null when header processing was switched off in the constructor, which makes
     * runFilterActions skip the header pass entirely.
     */
    private final FilterMatcher m_expectedHeaderPaths;
	private final MessageFieldNode m_expectedBody;
	/**
	 * Null when body processing was switched off, so the body pass is skipped.
	 */
	private final FilterMatcher m_expectedBodyPaths;
	/**
	 * Rebuilt by each logExpectedMessage call while a logger is present, and set back to null by
	 * clearLogNode after the loop has taken it.
	 */
	private DefaultLogNode m_logNode = null;
	private final MessageFormatter m_formatter;
	private final MessageActionProcessorPhaser m_phaser;
	/**
	 * Optional; when present it is applied to every processing context after the category flags
	 * are set, so it can override them.
	 */
	private final Visitor<? super FieldActionProcessingContext> m_contextTweaks;

	/**
	 * Turns FilterActionProcessor callbacks into a control value plus the result that caused it; a
	 * null return means the result set gave no reason to stop or skip.
	 */
	private final class Controller implements FilterActionProcessor.WalkController<PairValue<TaskControl, ActionResult>> {
		private final TestTask task;

		private Controller(TestTask task) {
			this.task = task;
		}

		@Override
		public PairValue<TaskControl, ActionResult> onMissing(MessageFieldNode expected) {
			// A missing expected field rejects the message but does not fail the loop, so the loop
			// goes on to the next message.
			return PairValue.of(TaskControl.CONTINUE, DoesExistAction.getFailureResult(expected));
		}

		@Override
		public PairValue<TaskControl, ActionResult> onResult(ActionResultCollection resultSet) {
			// Checked in order COMPILE, FATAL, WARNING, so a set holding both a FATAL and a
			// WARNING result is treated as FATAL.
			if(resultSet.getStatusCount(ResultLevel.COMPILE) > 0) {
				// FAILED is what FilterLoopAction reads after a BREAK to report the whole loop
				// as failed.
				task.setIterationStatus(Status.FAILED);
				for (ActionResult result : resultSet.asCollection()){
					if (result.getStatus() == ResultLevel.COMPILE){
						// Each COMPILE result gets its own console error; FATAL results are
						// reported only once, as warnings, through the FilteredOutNotification in
						// execute.
						task.getContext().getConsoleWriter().writeToConsole(
								ConsoleEventFactory.error(
										ActionResults.getConsoleMessage(result),
										FilterAction.this, 
										task));
					}
				}
				return createTaskControlResult(resultSet, task.getFailAction(), ResultLevel.COMPILE);
			}

			if(resultSet.getStatusCount(ResultLevel.FATAL) > 0) {
				task.setIterationStatus(Status.FAILED);
				return createTaskControlResult(resultSet,
						task.getFailAction(), ResultLevel.FATAL);
			}

			if(resultSet.getStatusCount(ResultLevel.WARNING) > 0) {
				// A warning rejects the message without failing the iteration, so the loop keeps
				// receiving.
				return createTaskControlResult(resultSet, TaskControl.CONTINUE, ResultLevel.WARNING);
			}

			// PASS results alone, or an empty set, give null here.
			return null;
		}
	}
	
	/**
	 * Callback for when a filter action rejects the message. 
	 */
	public static interface FilteredOutNotification {
		/**
		 * Called at most once per part per run, and only when that part produced a non-null
		 * result.
		 */
		void callback(Part part, ActionResult result);
	}

	public FilterAction(final ActionDefinitionDescriptor descriptor, String msgVar,
			boolean processHeader,
			MessageFieldNode expectedHeaderMsg,
			boolean processBody, MessageFieldNode expectedBodyMsg,
			MessageFormatter messageFormatter, MessageActionProcessorPhaser phaser) {
		this(descriptor, msgVar, processHeader, expectedHeaderMsg, processBody, expectedBodyMsg, messageFormatter, phaser, null);
	}
	
	protected FilterAction(final ActionDefinitionDescriptor descriptor, String msgVar,
			boolean processHeader,
			MessageFieldNode expectedHeaderMsg,
			boolean processBody, MessageFieldNode expectedBodyMsg,
			MessageFormatter messageFormatter, MessageActionProcessorPhaser phaser,
			final Visitor<? super FieldActionProcessingContext> contextTweaks) {
		super(descriptor);

		m_msgVar = msgVar;
		m_expectedHeader = expectedHeaderMsg;
		m_expectedBody = expectedBodyMsg;
		m_formatter = messageFormatter;
		m_phaser = phaser;
		m_contextTweaks = contextTweaks;

		// Matchers are built from the same phaser the processors use, so paths and phases agree.
		m_expectedHeaderPaths = processHeader ? FilterMatcher.matcher(expectedHeaderMsg, phaser) : null;
		m_expectedBodyPaths   = processBody   ? FilterMatcher.matcher(expectedBodyMsg  , phaser) : null;
	}

	@Override
	public TaskControl execute(final TestTask task, Node<Action> subActions) {
		fireActionStarted();

		// The callback only writes FATAL results to the console; COMPILE results are already
		// written by Controller.
		final TaskControl flow = runFilterActions(task, new FilteredOutNotification() {
			@Override
			public void callback(Part part, ActionResult result) {
				if (result.getStatus() == ResultLevel.FATAL) {
					task.getContext().getConsoleWriter().writeToConsole(
							ConsoleEventFactory.warn(
									ActionResults.getConsoleMessage(result),
									FilterAction.this, 
									task));
				}
			}
		}, getReceivedMessage(task));
		
		// Logging runs whatever the flow is, so the expected message appears for discarded and
		// matched messages alike.
		logExpectedMessage(subActions, task);	

		if (flow == TaskControl.CONTINUE) {
			// Only a CONTINUE outcome clears the variable, so the rejected message is not left
			// behind; on BREAK the message stays, which is how FilterLoopAction tells a match from
			// an empty receive.
			task.getContext().setVariableValue(m_msgVar, null);
		}

		return flow;
	}

	/**
	 * Retrieves the received message stored in the message variable.
	 * 
	 * @param task  the test task
	 * 
	 * @return the received message, or null if none is stored.
	 */
	protected final A3Message getReceivedMessage(final TestTask task) {
		return (A3Message)task.getContext().getVariableValue(m_msgVar);
	}
	
	/**
	 * Returns BREAK when no message was received or when neither pass produced a result; otherwise
	 * returns the control value of the first part that produced one.
	 */
	protected final TaskControl runFilterActions(TestTask task, FilteredOutNotification callback, A3Message receivedA3Msg) {
		PairValue<TaskControl, ActionResult> result = null;

		if (receivedA3Msg != null) {
			// Unchecked cast: the code assumes toPublisher gives an envelope of MessageFieldNode
			// parts.
			Envelope<MessageFieldNode> received = (Envelope<MessageFieldNode>) A3MsgNode.toPublisher(receivedA3Msg);

			if (m_expectedHeaderPaths != null) {
				// The expected header is mapped onto the received header's schema before matching,
				// without a formatter.
				MessageSchemaMapper.mapToExpectedSchema(m_expectedHeader, 
						received.getHeader(), null);
				result = new FilterActionProcessor<>(m_expectedHeaderPaths, m_phaser, new Controller(task)).process(X_createActionResultSet(), X_createMessageContext(task, received.getHeader()), received.getHeader());
				if (callback != null && result != null) {
					callback.callback(Parts.HEADER, result.getSecond());
				}
			}
			// Skipped once the header pass produced a result, so a rejected or failed header is
			// never followed by body checks.
			if (m_expectedBodyPaths != null && result == null) {
				MessageSchemaMapper.mapToExpectedSchema(m_expectedBody, 
						received.getBody(), m_formatter);
				// The body pass also builds its context from the received header, not from the
				// body.
				result = new FilterActionProcessor<>(m_expectedBodyPaths, m_phaser, new Controller(task)).process(X_createActionResultSet(), X_createMessageContext(task, received.getHeader()), received.getBody());
				if (callback != null && result != null) {
					callback.callback(Parts.BODY, result.getSecond());
				}
			}
		}

		return result != null ? result.getFirst() : TaskControl.BREAK;
	}
	
	/**
	 * Creates the processing context for filtering: only validate actions are enabled, and the
	 * optional context tweaks are applied afterwards.
	 */
	private FieldActionProcessingContext X_createMessageContext(TestTask task, MessageFieldNode header) {
		// Value and store actions are turned off so filtering only validates and cannot write
		// fields or variables.
		FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this,header);
		
		ret.setActionFlag(FieldActionCategory.VALUE, false);
		ret.setActionFlag(FieldActionCategory.STORE, false);
		ret.setActionFlag(FieldActionCategory.VALIDATE, true);
		
		if (m_contextTweaks != null) {
			m_contextTweaks.visit(ret);
		}
		
		return ret;
	}

	private static ActionResultCollection X_createActionResultSet() {
		// A fresh collection is used for each part, so header results never leak into the body
		// pass.
		return new ActionResultList(new ResultLevel[] { ResultLevel.FATAL, ResultLevel.WARNING, ResultLevel.PASS, ResultLevel.COMPILE });
	}

	private static PairValue<TaskControl, ActionResult> createTaskControlResult(
			ActionResultCollection resultSet, TaskControl flow, ResultLevel status) {
		// Pairs the flow with the first result of the given level; callers only use it after
		// counting at least one result of that level, so a match exists.
		return PairValue.of(flow, com.talnoro.utils.Iterables.getFirst(Iterables.filter(resultSet.asCollection(), ActionResults.createStatusPredicate(status))));
	}

	@Override
	public void setFilterEnabled(boolean status) {
		// dummy method
	}
	
	@Override
	public TaskControl getCancelledTaskControl() {
		// The loop asks the retrieve action, not this one, for its cancelled control value.
		return null;
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
		// the log node is supplied through getLogNodeForCurrentLoop instead
		return null;
	}

	protected final void logExpectedMessage(Node<?> node, TestTask task) {
		if (task.getContext().getLogger() != null) {
			// A new node is created on every call, replacing any node the loop has not yet
			// collected.
			m_logNode = getNewLogNode(node, task);
			// The synthesized expected message is added only when both header and body were given;
			// otherwise the node stays empty.
			if (m_expectedHeader != null && m_expectedBody != null) {
				A3Message message = new A3Message();
				message.setName("filter-expected-message");
				MessageField header = MessageFieldConversionUtils.createMessageField(m_expectedHeader, new FilterGroupValueMessageFieldParser());
				MessageField body = MessageFieldConversionUtils.createMessageField(m_expectedBody, new FilterGroupValueMessageFieldParser());
				message.setHeader((Message) header.getValue());
				message.setBody((Message) body.getValue());
				m_logNode.add(message);
			}
		}
	}

	protected DefaultLogNode getNewLogNode(Node<?> node, TestTask task) {
		return task.newSpan(LogType.Action, node, "filteraction");
	}

	private class FilterGroupValueMessageFieldParser implements MessageFieldWriter {
		@Override
		public void setValue(MessageField target, MessageFieldNode source) {
			// Only the first action of the filter group becomes the logged value; fields with no
			// filter actions get no value.
			if (!source.getFilterActionGroup().isEmpty()) {
				FieldAction filterAction = source.getFilterActionGroup().get(0);
				target.setValue(filterAction, source.getType().getType());
			}
			// Non-native types keep their type name as meta type so the log shows it.
			if (!TypeManager.INSTANCE.isNativeType(source.getType()))
				target.setMetaType(source.getType().getName());
		}
	}

	@Override
	public void clearLogNode() {
		m_logNode = null;
	}

	@Override
	public DefaultLogNode getLogNodeForCurrentLoop(Node<?> node, TestTask task) {
		// Lazily created when the loop asks before logExpectedMessage has run, for example when no
		// logger was present at that time.
		if (m_logNode == null) {
			m_logNode = getNewLogNode(node, task);
		}
		return m_logNode;
	}
}

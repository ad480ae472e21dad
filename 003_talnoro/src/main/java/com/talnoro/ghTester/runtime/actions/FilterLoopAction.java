/*
 * Repeats a retrieve action and a FilterAction until the filter accepts a message, the receive
 * comes back empty, a failure occurs, or the loop is cancelled. appendActions builds the tree with
 * the retrieve action as child 0 and the FilterAction as child 1, and execute depends on that
 * order. On each pass execute runs the whole subtree, reads the result, and logs a match or
 * discarded span holding the two children's log nodes, up to a preference-based limit. The loop
 * listens to the retrieve action so that its own start event fires when retrieval starts. The log
 * span it builds is handed out once through getLogNode and then reset.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.MessageActionProcessorPhaser;
import com.talnoro.fieldactions.MessageActionProcessorPhasers;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ActionEvent;
import com.talnoro.ghTester.engine.ActionEventType;
import com.talnoro.ghTester.engine.ActionListener;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.preferences.WorkspacePreferences;

public class FilterLoopAction extends GHTesterAction implements ActionListener {
	public static String FILTERED_MESSAGE_COUNT = "filteredMessageCount";
	
	private DefaultLogNode m_logNode;
	/**
	 * Volatile so that a cancel from another thread is seen by the loop condition; it is checked
	 * only after each subtree run finishes.
	 */
	private volatile boolean m_cancelled;
	/**
	 * -1 logs every pass; any other value limits the discarded passes that get logged, while the
	 * pass that ends the loop is always logged.
	 */
	private final int m_maxMessagesToLog;
	private final String m_msgVar;

	public static interface FilterLoopControlledAction {
		void setFilterEnabled(boolean status);
		TaskControl getCancelledTaskControl();
		DefaultLogNode getLogNodeForCurrentLoop(Node<?> node, TestTask task);
		void clearLogNode();
	}
	
	public FilterLoopAction(final ActionDefinitionDescriptor descriptor, int maxFilteredMessageLogCount, String msgVar) {
		super(descriptor);
		m_maxMessagesToLog = maxFilteredMessageLogCount;
		m_msgVar = msgVar;
	}

	@Override
	public TaskControl execute(TestTask task, Node<Action> subActions) {
		final GHTesterAction controlledAction = ((GHTesterAction) subActions.getChild(0).getContent());
		final GHTesterAction controlledFilterAction = ((GHTesterAction) subActions.getChild(1).getContent());

		// Removing before adding keeps a single registration across repeated executions;
		// actionStatus removes it again once the retrieve action starts.
		controlledAction.removeActionListener(this);
		controlledAction.addActionListener(this);
		boolean failed = false;
		int filteredCount = 0;
		m_cancelled = false;
		
		final long startTime = System.currentTimeMillis();
		do {
			// Elapsed milliseconds since the loop started, for example 1500 after 1.5 seconds,
			// stored under the message variable name plus a suffix for the retrieve action to
			// read.
			task.getContext().setVariableValue(m_msgVar + "_timeout_offset", System.currentTimeMillis() - startTime);
			
			TaskControl tc = task.executeSubTree(subActions);
			// Post-increment: the first pass logs with 0, so the count recorded on each pass is
			// the number of earlier passes.
			X_doLogging(subActions, task, tc, controlledFilterAction,
					controlledAction, filteredCount++);
			
			// Any value other than BREAK, such as the CONTINUE that FilterAction returns for a
			// rejected message, runs another pass.
			if (tc.equals(TaskControl.BREAK)) {				
				// FAILED is set by FilterAction on COMPILE or FATAL results. Any other BREAK is
				// a match or an empty receive.
				if(task.getIterationStatus() == Status.FAILED) {
					failed = true;
				}
				break;
			}
		} while (!m_cancelled);
		
		// Cancellation of the retrieve action takes priority over a failure seen in the loop.
		if (controlledAction.wasCancelled()) {
			return ((FilterLoopControlledAction) controlledAction).getCancelledTaskControl();
		}
		
		if (failed) {
			task.setIterationStatus(Status.FAILED);
			return task.getFailAction();
		}
		return TaskControl.NEXT_ACTION;
	}

	protected DefaultLogNode getNewLogNode(Node<?> node, TestTask task) {
		return task.newSpan(LogType.Action, node, GHMessages.FilterLoopAction_filter);
	}

	private void X_doLogging(Node<Action> node, TestTask task,
			TaskControl controlledActionsResult,
			final GHTesterAction controlledFilterAction,
			final GHTesterAction controlledAction, int filteredCount) {
		if (m_logNode == null) {
			m_logNode = getNewLogNode(node, task);
		}

		// Example with a limit of 3: passes 0, 1 and 2 are logged, later discarded passes are not,
		// and the final BREAK pass is logged whatever its number.
		if (m_maxMessagesToLog == -1 
				|| TaskControl.BREAK.equals(controlledActionsResult)
				|| filteredCount < m_maxMessagesToLog) {
			DefaultLogNode statusLog = X_createStatusLogNode(node, task,
					X_isMatched(task, controlledActionsResult));

			X_logControlledActions(node, task, statusLog, (FilterLoopControlledAction) controlledFilterAction, (FilterLoopControlledAction)controlledAction);
			m_logNode.appendChild(statusLog);
		}

		// Updated on every pass, logged or not; when the fifth pass matches, the attribute reads
		// 4, the number of messages discarded before it.
		m_logNode.setAttribute(FILTERED_MESSAGE_COUNT, Integer.toString(filteredCount));
	}

	private void X_logControlledActions(Node<?> node, TestTask task,
			DefaultLogNode statusLog, FilterLoopControlledAction controlledFilterAction,
			FilterLoopControlledAction controlledAction) {
		// Retrieve log first, then filter log, and each is cleared so the next pass starts with
		// fresh nodes; both children must implement FilterLoopControlledAction or the casts fail.
		X_appendLogNode(node, task, controlledAction, statusLog);
		controlledAction.clearLogNode();
		X_appendLogNode(node, task, controlledFilterAction, statusLog);
		controlledFilterAction.clearLogNode();
	}

	private void X_appendLogNode(Node<?> node, TestTask task,
			FilterLoopControlledAction action, DefaultLogNode statusLog) {
		DefaultLogNode actionLog = action.getLogNodeForCurrentLoop(node, task);
		if (actionLog != null) {
			statusLog.appendChild(actionLog);
		}
	}

	private DefaultLogNode X_createStatusLogNode(Node<Action> node,
			TestTask task, Boolean filterMatch) {
		DefaultLogNode statusLog = null;
		if (filterMatch) {
			statusLog = task.newSpan(LogType.Action, node, GHMessages.FilterLoopAction_match);
		} else {
			statusLog = task.newSpan(LogType.Action, node, GHMessages.FilterLoopAction_discarded);
		}
		return statusLog;
	}

	private boolean X_isMatched(TestTask task, TaskControl tc) {
		// An empty receive also ends with BREAK, but leaves the variable null, so it is logged as
		// discarded.
		if (tc.equals(TaskControl.BREAK) && task.getContext().getVariableValue(m_msgVar) != null) {
			return true;
		}
		return false;
	}

	@Override
	public void actionStatus(ActionEvent e) {
		// Either event starts the loop's own span; the listener is removed so later passes do not
		// fire the start event again.
		if (e.getEventType() == ActionEventType.ACTION_STARTED || e.getEventType() == ActionEventType.ACTION_NOT_EXECUTED) {
			e.getSource().removeActionListener(this);
			fireActionStarted();
		}
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> node, TestTask task) {
		// Hands the span over once and resets the field, so the next execute creates a new span
		// instead of appending to a committed one.
		DefaultLogNode ret = m_logNode;
		m_logNode = null;
		return ret;
	}
	
	@Override
	public boolean hasCancel() {
		return true;
	}
	
	@Override
	public boolean wasCancelled() {
		return m_cancelled;
	}
	
	@Override
	public void cancel(TaskControl taskControl) {		
		super.cancel(taskControl);
		m_cancelled = true;
	}

	/**
	 * Wraps any message action in a FilterLoopAction but only if the header filter or
	 * the body filter has some enabled actions on it; otherwise the action is added directly
	 * and null is returned.
	 */
	public static FilterLoopAction appendActions(final Node<Action> parent, final ActionDefinitionDescriptor def, final String msgVar, final MessageAction retrieveAction, MessageFieldNode head, MessageFieldNode body, MessageFormatter formatter) {
		FilterLoopAction filterLoopAction;
		// The same phaser instance is passed to FilterAction, so the filter runs the phases that
		// were used here to detect enabled actions.
		final MessageActionProcessorPhaser phaser = MessageActionProcessor.newPhaserForFilter();
		final boolean hasHeaderFilters = MessageActionProcessorPhasers.containsEnabledAction(phaser, head);
		final boolean hasBodyFilters = MessageActionProcessorPhasers.containsEnabledAction(phaser, body);
		
		// With no enabled filters anywhere, no loop is built and the retrieve action runs once on
		// its own.
		if (!hasHeaderFilters && !hasBodyFilters) {
			parent.addNode(retrieveAction);
			return null;
		}
		
		
		int maxFileredMessageCount = -1;
		// A missing LOG_ALL preference parses as false; the count then defaults to 0, which logs
		// only the final pass, and a non-numeric value throws NumberFormatException.
		if (!Boolean.parseBoolean(WorkspacePreferences.getInstance().getPreference("FilterLoop.maxNumberOfLog.LOG_ALL"))) {
			maxFileredMessageCount = Integer.parseInt(WorkspacePreferences.getInstance().getPreference("FilterLoop.maxNumberOfLog", "0"));
		}
		
		filterLoopAction = new FilterLoopAction(def, maxFileredMessageCount, msgVar);
		// Retrieve actions that support it are told they run inside a filter loop
		final Node<Action> loopNode = parent.createNode(filterLoopAction);
		if (retrieveAction instanceof FilterLoopAction.FilterLoopControlledAction) {
			((FilterLoopAction.FilterLoopControlledAction)retrieveAction).setFilterEnabled(true);
		}
		// Child order matters: execute reads child 0 as the retrieve action and child 1 as the
		// filter.
		loopNode.addNode(retrieveAction);
		loopNode.addNode(new FilterAction(def, msgVar, hasHeaderFilters, head, hasBodyFilters, body, formatter, phaser));
		
		return filterLoopAction;
	}
}

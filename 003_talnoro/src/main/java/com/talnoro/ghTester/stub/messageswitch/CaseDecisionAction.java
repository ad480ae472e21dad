/*
 * A decision action for a switch case or stub guard that writes a session-debug console message on
 * each evaluation and then defers to DecisionAction for the control result.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.DecisionAction;
import com.talnoro.ghTester.system.console.ConsoleEventType;

import org.apache.commons.lang.StringUtils;

public class CaseDecisionAction extends DecisionAction {

	/**
	 * Chooses the label used in the console messages: "Stub guard condition" when true, "Case
	 * filter expression" otherwise.
	 */
	private final boolean stubInputAction;

	public CaseDecisionAction(
			final ActionDefinitionDescriptor definition, final DecisionProperties decisionProps,
			boolean stubInputAction) {
		super(definition, decisionProps, TaskControl.BREAK);
		this.stubInputAction = stubInputAction;
	}

	@Override
	protected TaskControl executeTrueEvaluation(
		    final TestTask task, final Node<Action> subActions) {

		String message = String.format(
		    "%s evaluated to true, continuing to subtree.",
		    getQualifiedExpressionName());

        X_writeSessionDebugMessageToConsole(task, message);

		return super.executeTrueEvaluation(task, subActions);
	}

	@Override
	protected TaskControl executeFalseEvaluation(
		    final TestTask task, final InfoBoolean infoBoolean,
			final Node<Action> subActions) {

		String message = String.format("%s evaluated to false",
			getQualifiedExpressionName());

		// The evaluation detail is appended only when it is not blank. For example, a non-blank
		// detail "x" gives "Case filter expression evaluated to false: x, trying next..".
		String detail = infoBoolean.getInfoAsString();
		if (StringUtils.isNotBlank(detail)) {
			message += ": " + detail;
		}

		message += ", trying next..";

        X_writeSessionDebugMessageToConsole(task, message);

		return super.executeFalseEvaluation(task, infoBoolean, subActions);
	}

	private String getQualifiedExpressionName() {
	    if (stubInputAction) {
	        return "Stub guard condition";
	    }
		return "Case filter expression";
	}

	/**
	 * Writes a SESSION_DEBUG event through the task context's console writer, with this action and
	 * the task attached to the event.
	 */
	private void X_writeSessionDebugMessageToConsole(final TestTask task,
		String message) {

        task.getContext().getConsoleWriter().writeToConsole(
					ConsoleEventFactory.newInstance(
							ConsoleEventType.SESSION_DEBUG,
							message,
							this,
							task));
	}

}

package com.talnoro.ghTester.passthrough;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ManagedAction;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.utils.StringUtils;

/**
 * Stores the ID of the first case to run before a reply is sent. An existing non-blank value is
 * kept, and nothing is stored once a reply was sent.
 */
public class PassThroughContextAction extends ManagedAction {

	/**
	 * The key used to store the case id (i.e. id of CaseActionDefinition) that executed a passthrough into the variable
	 * context
	 */
	static final String CASE_ID_VARIABLE = "passthrough_case_id";

	/**
	 * The original case action definition associated with this context action.
	 */
	private final CaseActionDefinition definition;

	public PassThroughContextAction(CaseActionDefinition definition) {
		this.definition = definition;
	}

	@Override
	public TaskControl doExecute(Task task, Node<Action> subActions) {
		final TestContext context = (TestContext) task.getContext();
		final boolean replySent = Boolean.TRUE.equals(context.getVariableValue(Boolean.class, "replySent")); //$NON-NLS-1$
		if (!replySent) {
			final String caseId = context.getVariableValue(String.class, CASE_ID_VARIABLE);
			if (StringUtils.isBlankOrNull(caseId)) {
				context.setVariableValue(CASE_ID_VARIABLE, definition.getID());
			}
		}

		return TaskControl.NEXT_ACTION;
	}
}

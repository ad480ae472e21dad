/*
 * Decision step whose evaluation is done by AbstractDecisionAction. A true result runs the
 * sub-actions and then returns the TaskControl given to the constructor. A false result skips them
 * and moves to the next action.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.runtime.TestTask;

public class DecisionAction extends AbstractDecisionAction implements SlowFailActionAbortable {
	private TaskControl m_trueControl = null;
	
	public DecisionAction(ActionDefinitionDescriptor actionDefinitionDescriptor, DecisionProperties properties,TaskControl trueControl) {
		super(actionDefinitionDescriptor,properties);
		m_trueControl = trueControl;
	}
	
	@Override
	protected TaskControl executeFalseEvaluation(TestTask task,InfoBoolean infoBoolean,Node<Action> subActions) {
		return TaskControl.NEXT_ACTION;
	}
	
	@Override
	protected TaskControl executeTrueEvaluation(TestTask task, Node<Action> subActions) {
		// The sub-tree's own TaskControl is discarded; m_trueControl is returned whatever the
		// sub-actions did.
		task.executeSubTree(subActions);	
		return m_trueControl;
	}
	
}

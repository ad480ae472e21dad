/*
 * Evaluates the function text as a legacy Expression, parsed once at construction and evaluated
 * against the task's context on each call.
 */
package com.talnoro.ghTester.runtime.actions.function;

import com.talnoro.ghTester.expressions.Expression;
import com.talnoro.ghTester.runtime.TestTask;

public class LegacyFunctionEvaluator extends AbstractFunctionEvaluator {

	private final Expression m_expression;

	public LegacyFunctionEvaluator(final String function) {
		super(function);
		m_expression = new Expression(function);
	}

	@Override
	public Object eval(TestTask task) {
		return m_expression.evaluate(task.getContext());
	}
}

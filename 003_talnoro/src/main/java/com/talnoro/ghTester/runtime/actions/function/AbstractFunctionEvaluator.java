/*
 * Base for evaluators that holds the function text they were built with.
 */
package com.talnoro.ghTester.runtime.actions.function;

abstract class AbstractFunctionEvaluator implements FunctionEvaluator {

	private final String m_function;

	AbstractFunctionEvaluator(final String function) {
		m_function = function;
	}

	public String getFunction() {
		return m_function;
	}
}

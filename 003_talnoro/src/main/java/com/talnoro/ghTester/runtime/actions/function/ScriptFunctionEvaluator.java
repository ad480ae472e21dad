/*
 * Delegates evaluation to a ScriptExecutor, passing the stored function text and the task on every
 * call; any exception the executor throws reaches the caller.
 */
package com.talnoro.ghTester.runtime.actions.function;

import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.script.execution.ScriptExecutor;

public class ScriptFunctionEvaluator extends AbstractFunctionEvaluator {

	private final ScriptExecutor m_scriptExecutor;

	public ScriptFunctionEvaluator(final String function, final ScriptExecutor scriptExecutor) {
		super(function);
		m_scriptExecutor = scriptExecutor;
	}

	@Override
	public Object eval(TestTask task) throws Exception {
		return m_scriptExecutor.execute(getFunction(), task);
	}

}

/*
 * Chooses an evaluator by type. The legacy constant yields a LegacyFunctionEvaluator, and any
 * other value is resolved as a script engine name to back a ScriptFunctionEvaluator.
 */
package com.talnoro.ghTester.runtime.actions.function;

import com.talnoro.ghTester.runtime.actions.script.execution.ScriptExecutorFactory;
import com.talnoro.utils.throwable.GHException;

public class FunctionEvaluatorFactory {

	public static FunctionEvaluator create(String evalType, String function) throws GHException {
		if (FunctionEvaluator.LEGACY.equals(evalType)) {
			return new LegacyFunctionEvaluator(function);
		} else {
			return new ScriptFunctionEvaluator(function, ScriptExecutorFactory.newScriptExecutor(ScriptExecutorFactory.getEvaluationEngineByEngineName(evalType)));
		}
	}
}

package com.talnoro.ghTester.runtime.actions.script.execution;

import com.talnoro.ghTester.gui.decision.EvalServices;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;

/**
 * Represents an object that is capable of executing a script or expressions in a
 * particular scripting language.
 *
 */
public abstract class ScriptExecutor {
	public static final String TAGS_MAP_NAME = "tags";
	public static final String DATA_MODEL_MAP_NAME = "dm";
	/**
	 * Null until setActionDescriptor is called; the factory sets it only for executors built
	 * through newFunctionEvaluator.
	 */
	private ActionDefinitionDescriptor actionDescriptor;

	/**
	 * Execute the script or expression and return the result
	 *
	 * @param expression
	 *            the script or expression to execute
	 * @param requestData
	 *            the request data used for script or expression evaluation
	 * @return the result of execution in the implementation's native type
	 * @throws Exception
	 *             if execution fails
	 */
	public abstract Object execute(String expression, TestTask requestData) throws Exception;

	/**
	 * Execute the script or expression and return the result as a boolean
	 *
	 * @param scriptServices
	 *            services to use as part of the execution
	 * @param expression
	 *            the script or expression to execute
	 * @param requestData
	 *            the request data used for script or expression evaluation
	 * @return the result of execution converted to a boolean
	 * @throws Exception
	 *             if execution fails
	 */
	public Boolean executeToBoolean(final EvalServices scriptServices, final String expression, final TestTask requestData) throws Exception {
		// Any exception from execute propagates unchanged; no boolean conversion is attempted in
		// that case.
		final Object result = execute(expression, requestData);
		// The conversion is left to scriptServices, which is given the original expression text
		// along with the raw result.
		return scriptServices.booleanValue(expression, result);
	}

	/**
	 * @return the actionDescriptor
	 */
	public ActionDefinitionDescriptor getActionDescriptor() {
		return this.actionDescriptor;
	}

	/**
	 * @param actionDescriptor
	 *            the actionDescriptor to set
	 */
	public void setActionDescriptor(final ActionDefinitionDescriptor actionDescriptor) {
		this.actionDescriptor = actionDescriptor;
	}

}

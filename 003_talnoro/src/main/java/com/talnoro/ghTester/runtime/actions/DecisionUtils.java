package com.talnoro.ghTester.runtime.actions;

import com.talnoro.ghTester.expressions.InfoBoolean;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.gui.decision.EvalServices;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.tags.TagNotFoundException;

import java.text.MessageFormat;

public class DecisionUtils {
	/**
	 * Evaluates the decision. A result that is not a boolean is coerced when coerce is true,
	 * otherwise an exception is thrown.
	 * Coercion gives false for null and for empty, "null", "false" or numeric zero strings;
	 * anything else is true.
	 * @param task the test task
	 * @param properties the properties including the decision expression to evaluate
	 * @param logNode the log node to write the information to
	 * @param coerce if false, the decision must return true or false (not strings). Otherwise the value can be anything that evaluates to a boolean
	 * @return the result of the expression evaluation
	 * @throws Exception an exception if the evaluator throws an exception, or the return type of the evaluated expression is not a boolean and coerce is false
	 */
	public static InfoBoolean evaluate(final TestTask task, final DecisionProperties properties, final DefaultLogNode logNode, final boolean coerce) throws Exception {
		// Every value passed to booleanValue is converted and, if a log node was given, logged as
		// an expression node.
		return properties.eval(new EvalServices() {
			@Override
			public boolean booleanValue(String eval, Object result) throws Exception {
				boolean booleanResult = X_asBoolean(result, coerce, eval);
				
				X_reportResult(logNode, task, eval, booleanResult);
				return booleanResult;
			}
		}, task);
	}
	
	/**
	 * {@link #evaluate(TestTask, DecisionProperties, DefaultLogNode, boolean)}
	 */
	public static InfoBoolean evaluate(final TestTask task, final DecisionProperties properties, final DefaultLogNode logNode, final boolean coerce, ActionDefinitionDescriptor actionDefDesc) throws Exception {
		// Same as the other overload, but actionDefDesc is also passed to eval.
		return properties.eval(new EvalServices() {
			@Override
			public boolean booleanValue(String eval, Object result) throws Exception {
				boolean booleanResult = X_asBoolean(result, coerce, eval);
				
				X_reportResult(logNode, task, eval, booleanResult);
				return booleanResult;
			}
		}, task, actionDefDesc);
	}

	private static boolean X_asBoolean(Object result, boolean coerce, String expr) throws Exception {
		// InfoBoolean and Boolean results are used as they are, whatever coerce says. Only other
		// types reach coercion or the exception.
		if (result instanceof InfoBoolean) {
			return ((InfoBoolean) result).getResult();
		}
		else if (result instanceof Boolean) {
			return ((Boolean) result).booleanValue();
		}
		
		if (coerce) {
			return coerceToBoolean(result);
		}
		
		throw new Exception(MessageFormat.format(GHMessages.DecisionUtils_returnNotBoolean, expr));
	}

	private static boolean coerceToBoolean(Object result) {
		if (result instanceof String) {
			// Trimmed and lower-cased first, so " FALSE " and "Null" both give false.
			String text = ((String) result).trim().toLowerCase();
			
			if (text.isEmpty()) {
				return false;
			}
			if (text.equals("null")) { //$NON-NLS-1$
				return false;
			}
			if (text.equals("false")) { //$NON-NLS-1$
				return false;
			}
			// Only strings containing a '0' are parsed: "0.0", "00" and "-0" give false, "10"
			// gives true, and "0x" fails to parse and gives true.
			if (text.contains("0")) { //$NON-NLS-1$
				// potentially a numeric 0.
				try {
					return Double.parseDouble(text) != 0;
				} catch (Exception ex) {
					return true;
				}
			}
			return true;
		}
		else if (result == null) {
			return false;
		}
		
		// Any other non-null object, including Integer 0, coerces to true.
		return true;
		
	}

	private static void X_reportResult(final DefaultLogNode logNode, final TestTask task, String expr, final boolean result) {
		if (logNode != null) {
			String resolved = expr;
			try {
				// Tags are resolved for the log text only. A null result is logged as "null".
				resolved = String.valueOf(task.getContext().getReportingTagReplacer().processTaggedString(expr));
			}
			catch (TagNotFoundException e) {
			}
			// Logged as "<result>:<expression>", for example "false:5 > 10".
			logNode.createNode("expression", result + ":" + resolved); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}

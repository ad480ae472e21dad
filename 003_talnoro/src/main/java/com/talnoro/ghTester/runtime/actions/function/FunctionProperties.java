package com.talnoro.ghTester.runtime.actions.function;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.runtime.actions.script.execution.ChaiECMAScriptExecutor;

/**
 * @see FunctionAction
 *
 */
public class FunctionProperties {

	private String m_function;
	private FieldActionGroup m_fieldActionGroup;
	private String m_evalType;
	
	/**
	 * Values go through the setters unchecked, so any argument may be null or empty.
	 */
	public FunctionProperties( String function, String evalType, FieldActionGroup actions) {
		super();
		setFunction(function);
		setEvalType(evalType);
		setFieldActionGroup(actions);
	}

	/**
	 * @return the function
	 */
	public String getFunction() {
		return m_function;
	}

	/**
	 * @param function the function to set
	 */
	public void setFunction(String function) {
		m_function = function;
	}
	
	/**
	 * @return the field action group
	 */
	public FieldActionGroup getFieldActionGroup() {
		return m_fieldActionGroup;
	}

	/**
	 * @param fieldActionGroup the field action group to set
	 */
	public void setFieldActionGroup(FieldActionGroup fieldActionGroup) {
		m_fieldActionGroup = fieldActionGroup;
	}
	
	/**
	 * @return the evalType
	 */
	public String getEvalType() {
		return m_evalType;
	}

	/**
	 * @param evalType the evalType to set
	 */
	public void setEvalType(String evalType) {
		m_evalType = evalType;
	}
	

	/**
	 * Defaults to an empty function body, the Rhino engine's name as the evaluation type and an
	 * empty field action group.
	 */
	public static FunctionProperties createDefault() {
		return new FunctionProperties("",ChaiECMAScriptExecutor.CHAI_RHINO_ENGINE.getEngineName(), new FieldActionGroup());
	}

}

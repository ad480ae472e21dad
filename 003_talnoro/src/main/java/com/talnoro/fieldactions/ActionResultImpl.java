/*
 * Holds one field action's result as values fixed in the constructor, so a result reads the same
 * wherever it is passed; its text comes from ActionResults.getConsoleMessage, which names the
 * input field before the source field.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;

public class ActionResultImpl implements ActionResult {

	private final FieldActionObject m_source;
	private final FieldActionObject m_input;
	private final FieldAction m_action;
	private final ResultLevel m_status;
	private final String m_message;

	public ActionResultImpl(final FieldActionObject source, final FieldActionObject input, final FieldAction action, final ResultLevel status, final String message) {
		m_source = source;
		m_input = input;
		m_action = action;
		m_status = status;
		m_message = message;
	}

	@Override
	public ResultLevel getStatus() {
		return m_status;
	}

	@Override
	public String getMessage() {
		return m_message;
	}

	@Override
	public FieldAction getFieldAction() {
		return m_action;
	}

	@Override
	public FieldActionObject getSourceObject() {
		return m_source;
	}

	@Override
	public FieldActionObject getInputObject() {
		return m_input;
	}

	/**
	 * A null field, action or message is allowed here; the console text then falls back step by
	 * step, down to the bare status.
	 */
	@Override
	public String toString() {
		return ActionResults.getConsoleMessage(this);
	}
}

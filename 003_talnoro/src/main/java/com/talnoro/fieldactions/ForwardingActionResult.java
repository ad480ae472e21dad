/*
 * A result that answers every ActionResult getter by calling the same getter on delegate(). A
 * subclass overrides only what it changes.
 */
package com.talnoro.fieldactions;

import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;

/** A result that hands every call on to another result; subclasses add to it. */
public abstract class ForwardingActionResult implements ActionResult {

	/**
	 * Each getter calls this again rather than keeping the result it got, so it must return a
	 * non-null result on every call.
	 */
	protected abstract ActionResult delegate();

	@Override
	public ResultLevel getStatus() {
		return delegate().getStatus();
	}

	@Override
	public String getMessage() {
		return delegate().getMessage();
	}

	@Override
	public FieldAction getFieldAction() {
		return delegate().getFieldAction();
	}

	@Override
	public FieldActionCategory getFieldActionCategory() {
		return delegate().getFieldActionCategory();
	}

	@Override
	public FieldActionObject getSourceObject() {
		return delegate().getSourceObject();
	}

	@Override
	public FieldActionObject getInputObject() {
		return delegate().getInputObject();
	}
}

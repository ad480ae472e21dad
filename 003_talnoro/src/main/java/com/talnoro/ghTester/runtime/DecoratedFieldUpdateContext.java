/*
 * Forwards every FieldUpdateContext call unchanged to a wrapped context. An abstract subclass can
 * then override only the methods whose behaviour it changes, while the rest stay with the wrapped
 * object, including the updated flag. The wrapped context is fixed at construction and cannot be
 * null.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

public abstract class DecoratedFieldUpdateContext implements FieldUpdateContext {

	/**
	 * Receives every delegated call. Because flagUpdated and isUpdated both forward here, an
	 * update flagged through the wrapper or through the wrapped object shows in both.
	 */
	private final FieldUpdateContext decorated;

	public DecoratedFieldUpdateContext(FieldUpdateContext decorated) {
		// Rejecting null once here means none of the forwarding methods needs its own null check.
		if (decorated == null) {
			throw new IllegalArgumentException("decorated cannot be null");
		}
		this.decorated = decorated;
	}

	@Override
	public A3Message getReceivedMessage(Project project) {
		return decorated.getReceivedMessage(project);
	}

	@Override
	public TagDataStore getTagDataStore(Project project) {
		return decorated.getTagDataStore(project);
	}

	@Override
	public String getFieldPath() {
		return decorated.getFieldPath();
	}

	@Override
	public Part getMessagePart() {
		return decorated.getMessagePart();
	}

	@Override
	public String getFieldActionName() {
		return decorated.getFieldActionName();
	}

	@Override
	public String getActionResourceId() {
		return decorated.getActionResourceId();
	}

	@Override
	public String getResourceId() {
		return decorated.getResourceId();
	}

	@Override
	public FieldActionCategory getDefaultFieldAction(Project project) {
		return decorated.getDefaultFieldAction(project);
	}

	@Override
	public void flagUpdated() {
		decorated.flagUpdated();
	}

	@Override
	public boolean isUpdated() {
		return decorated.isUpdated();
	}

}

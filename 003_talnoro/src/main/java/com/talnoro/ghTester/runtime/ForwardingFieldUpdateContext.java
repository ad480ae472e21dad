package com.talnoro.ghTester.runtime;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;

/**
 * A base class for a {@link FieldUpdateContext} that will forward all the calls
 * onto another {@link FieldUpdateContext}.
 */
public abstract class ForwardingFieldUpdateContext implements FieldUpdateContext {

	/**
	 * The {@link FieldUpdateContext} to forward all the calls to.
	 * @return this should not be {@code null}
	 */
	protected abstract FieldUpdateContext delegate();

	/**
	 * delegate() is called again on every forwarded call. A subclass may return a different
	 * context over time, and each call goes to whichever context it returns then.
	 */
	@Override
	public A3Message getReceivedMessage(Project project) {
		return delegate().getReceivedMessage(project);
	}

	@Override
	public TagDataStore getTagDataStore(Project project) {
		return delegate().getTagDataStore(project);
	}

	@Override
	public String getFieldPath() {
		return delegate().getFieldPath();
	}

	@Override
	public Part getMessagePart() {
		return delegate().getMessagePart();
	}

	@Override
	public String getFieldActionName() {
		return delegate().getFieldActionName();
	}

	@Override
	public String getActionResourceId() {
		return delegate().getActionResourceId();
	}

	@Override
	public String getResourceId() {
		return delegate().getResourceId();
	}

	@Override
	public FieldActionCategory getDefaultFieldAction(Project project) {
		return delegate().getDefaultFieldAction(project);
	}

	/**
	 * No updated flag is kept here. It is both written and read on the delegate.
	 */
	@Override
	public void flagUpdated() {
		delegate().flagUpdated();
	}

	@Override
	public boolean isUpdated() {
		return delegate().isUpdated();
	}
}

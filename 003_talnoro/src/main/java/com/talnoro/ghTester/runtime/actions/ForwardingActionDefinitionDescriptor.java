/*
 * Abstract descriptor that forwards every getter to the descriptor returned by delegate(), so
 * subclasses override only the getters they need to change.
 */
package com.talnoro.ghTester.runtime.actions;

public abstract class ForwardingActionDefinitionDescriptor implements ActionDefinitionDescriptor {

	/**
	 * Called on each getter call, so the delegate can change between calls.
	 */
	protected abstract ActionDefinitionDescriptor delegate();

	@Override
	public String getTechnicalDescription() {
		return delegate().getTechnicalDescription();
	}

	@Override
	public String getBusinessDescription() {
		return delegate().getBusinessDescription();
	}

	@Override
	public String getDisplayType() {
		return delegate().getDisplayType();
	}

	@Override
	public String getID() {
		return delegate().getID();
	}

	@Override
	public String getLogType() {
		return delegate().getLogType();
	}

}

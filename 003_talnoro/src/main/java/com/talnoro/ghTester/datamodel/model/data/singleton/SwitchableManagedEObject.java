/*
 * Holds the delegate last passed to setDelegate for ForwardingManagedEObject; volatile makes a
 * switch on one thread visible to others, and the delegate is null before the first set.
 */
package com.talnoro.ghTester.datamodel.model.data.singleton;

import com.talnoro.ghTester.datamodel.model.data.ForwardingManagedEObject;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;

public final class SwitchableManagedEObject extends ForwardingManagedEObject {

	private volatile ManagedEObject delegate = null;

	public SwitchableManagedEObject() {
	}

	@Override
	protected ManagedEObject delegate() {
		return delegate;
	}

	public final ManagedEObject setDelegate(ManagedEObject delegate) {
		this.delegate = delegate;
		return this;
	}
}

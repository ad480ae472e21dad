/*
 * Implements RuntimeDataModelRef by passing every call to the reference the subclass returns from
 * delegate(). delegate() is called anew on each method, so a subclass can swap that reference or
 * refuse to return one.
 */
package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.ghTester.datamodel.model.data.EObjectResolver;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;

import java.util.Set;

import org.eclipse.emf.ecore.EClass;

public abstract class ForwardingRuntimeDataModelRef implements RuntimeDataModelRef {
	protected abstract RuntimeDataModelRef delegate();
	
	@Override
	public EObjectResolver<ManagedEObject> resolver() {
		return delegate().resolver();
	}

	@Override
	public Set<EClass> types() {
		return delegate().types();
	}
	
	@Override
	public void release() {
		delegate().release();
	}
}

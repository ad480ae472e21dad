/*
 * Shares one resolver and one type set among users and counts them. Each acquire adds one, each
 * release removes one, and the purge action runs when the count falls back to zero.
 */
package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.ghTester.datamodel.model.data.EObjectResolver;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;

import java.util.Set;

import org.eclipse.emf.ecore.EClass;

public class RuntimeDataModelRefImpl implements RuntimeDataModelRef {
	
	private int count = 0;
	
	private final EObjectResolver<ManagedEObject> resolver;
	private final Set<EClass> types;
	private final Runnable purge;
	
	public RuntimeDataModelRefImpl(EObjectResolver<ManagedEObject> resolver, Set<EClass> types, Runnable purge) {
		this.resolver = resolver;
		this.types = types;
		this.purge = purge;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.datamodel.runtime.RuntimeDataModelRef#resolver()
	 */
	@Override
	public EObjectResolver<ManagedEObject> resolver() {
		return resolver;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.datamodel.runtime.RuntimeDataModelRef#types()
	 */
	@Override
	public Set<EClass> types() {
		return types;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.talnoro.ghTester.datamodel.runtime.RuntimeDataModelRef#release()
	 */
	@Override
	public synchronized void release() {
		// The count starts at zero, so each release needs an earlier acquire. For example, one
		// acquire followed by one release takes the count from 1 to 0 and runs purge.
		if (--count == 0) {
			purge.run();
		}
	}
	
	public synchronized void acquire() {
		++count;
	}
}

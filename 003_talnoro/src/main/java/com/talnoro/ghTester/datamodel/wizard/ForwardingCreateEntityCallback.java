/*
 * Base class that passes each CreateEntityCallback call unchanged to delegate(); subclasses
 * override only the calls they need to change.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.ghTester.recordingstudio.merge.Cardinality;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;

public abstract class ForwardingCreateEntityCallback implements CreateEntityCallback {
	/**
	 * delegate() is called anew on every forwarded call, so begin, the create calls and commit
	 * reach whatever callback it returns at that moment.
	 */
	protected abstract CreateEntityCallback delegate();
	
	@Override
	public void createEntity(EClassifier classifier) {
		delegate().createEntity(classifier);
	}
	
	@Override
	public void createEAttribute(EClassifier entity, EAttribute attribute) {
		delegate().createEAttribute(entity, attribute);
	}
	
	@Override
	public void createEReference(EClassifier entity, EReference reference, Cardinality direction) {
		delegate().createEReference(entity, reference, direction);
	}
	
	@Override
	public void commit() {
		delegate().commit();
	}
	
	@Override
	public void begin() {
		delegate().begin();
	}
}

package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.ghTester.datamodel.model.data.EObjectResolver;
import com.talnoro.ghTester.datamodel.model.data.ManagedEObject;

import java.util.Set;

import org.eclipse.emf.ecore.EClass;

/**
 * Access to the Data Model EObjects
 *
 */
public interface RuntimeDataModelRef {
	public EObjectResolver<ManagedEObject> resolver();
	public Set<EClass> types();
	
	/**
	 * Releases this reference
	 */
	public void release();
}

package com.greenhat.vie.comms.util;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * An object of one of the models that the program exchanges with the server as EMF XML. Its
 * features are those of its EClass; the typed accessors of the model classes read and write them
 * by name.
 */
public abstract class ModelObject extends DynamicEObjectImpl {

	protected ModelObject(final EClass eClass) {
		super(eClass);
	}

	protected Object get(final String feature) {
		return eGet(eClass().getEStructuralFeature(feature));
	}

	protected void set(final String feature, final Object value) {
		eSet(eClass().getEStructuralFeature(feature), value);
	}

	@SuppressWarnings("unchecked")
	protected <T> EList<T> list(final String feature) {
		return (EList<T>) get(feature);
	}
}

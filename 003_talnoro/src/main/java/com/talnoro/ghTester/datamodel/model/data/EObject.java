/*
 * Minimal object contract in the shape of EMF's EObject: its EClass, feature-keyed get and set, an
 * is-set test and a proxy flag.
 */
package com.talnoro.ghTester.datamodel.model.data;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public interface EObject {

    EClass eClass();

    Object eGet(EStructuralFeature name);

    Object eGet(EStructuralFeature feature, boolean resolve);

    void eSet(EStructuralFeature role, Object value);

    boolean eIsSet(EStructuralFeature role);

    boolean eIsProxy();
}

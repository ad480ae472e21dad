/*
 * Abstract decorator that forwards each EObject call to whatever delegate() returns at call time,
 * so subclasses choose the target on each call.
 */
package com.talnoro.ghTester.datamodel.model.data;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class ForwardingEObject implements EObject {
    protected abstract EObject delegate();

    @Override
    public EClass eClass() {
        return delegate().eClass();
    }

    @Override
    public final Object eGet(final EStructuralFeature name) {
        return delegate().eGet(name, true);
    }

    @Override
    public void eSet(final EStructuralFeature name, final Object value) {
        delegate().eSet(name, value);
    }

    @Override
    public boolean eIsProxy() {
        return delegate().eIsProxy();
    }

    @Override
    public boolean eIsSet(final EStructuralFeature feature) {
        return delegate().eIsSet(feature);
    }

    @Override
    public String toString() {
        // A null delegate gives a null string here; the other methods would throw
        // NullPointerException.
        return delegate() == null ? null : delegate().toString();
    }

    @Override
    public Object eGet(EStructuralFeature feature, boolean resolve) {
        return delegate().eGet(feature, resolve);
    }
}

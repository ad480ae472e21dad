/*
 * Extends the forwarding base to the management operations and narrows delegate() to
 * ManagedEObject. Data access and the id, persistence, write and search calls all reach the same
 * target, which is looked up again on each call.
 */
package com.talnoro.ghTester.datamodel.model.data;

import com.talnoro.utils.PairValue;

import java.util.Set;

import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class ForwardingManagedEObject extends ForwardingEObject implements ManagedEObject {

    @Override
    protected abstract ManagedEObject delegate();

    @Override
    public Number getId() {
        return delegate().getId();
    }

    @Override
    public void setId(final Number value) {
        delegate().setId(value);
    }

    @Override
    public void remove() {
        delegate().remove();
    }

    @Override
    public void persist() {
        delegate().persist();
    }

    @Override
    public void write(final EStructuralFeature attribute, final Object value) {
        delegate().write(attribute, value);
    }

    @Override
    public void setId(String value) {
        delegate().setId(value);
    }

    @Override
    public boolean isPersisted() {
        return delegate().isPersisted();
    }

    @Override
    public PairValue<Result, Set<Number>> search() {
        return delegate().search();
    }

}

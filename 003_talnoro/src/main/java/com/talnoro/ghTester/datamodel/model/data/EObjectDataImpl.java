/*
 * Map-backed EObjectData that stores feature values by feature name and locks that map on each
 * read and write. Many-valued features (upper bound -1) are held as lists created on first read.
 * Single-valued features are checked against the feature's type before being stored.
 */
package com.talnoro.ghTester.datamodel.model.data;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

class EObjectDataImpl implements EObjectData {
	private final Map<String, Object> attributes;
	private final EClass type;

	EObjectDataImpl(final EClass type) {
		super();
		this.attributes = new HashMap<>();
		this.type = type;
	}

	@Override
	public EClass eClass() {
		return type;
	}

	@Override
	public Object eGet(final EStructuralFeature feature, boolean resolve) {
		synchronized (this.attributes) {
			// Values are keyed by name only, so features sharing a name share one slot; the
			// resolve flag has no effect here.
			Object object = this.attributes.get(feature.getName());
			if (object == null) {
			    // An absent many-valued feature gets an empty LinkedList that is also stored, so
			    // items added to the returned list are seen on the next read.
			    if (feature.getUpperBound() == -1) {
			        object = new LinkedList<>();
			        this.attributes.put(feature.getName(), object);
			    }
			}
			return object;
		}
	}

	@Override
	public Object eGet(EStructuralFeature feature) {
	    return eGet(feature, true);
	}

	@Override
	public void eSet(final EStructuralFeature attribute, final Object value) {
		synchronized (this.attributes) {
			// Null clears the entry, so a later read of a many-valued feature yields a new empty
			// list.
			if (value == null) {
				this.attributes.remove(attribute.getName());
			} else if (attribute.getUpperBound() == -1) {
				// collection type.
				if (value instanceof List<?>) {
					this.attributes.put(attribute.getName(), value);
				} else if (value instanceof ManagedEObject) {
					throw new IllegalArgumentException("Can not replace List with single object on attribute " + attribute.getName()
							+ " of type " + attribute.getEType().getName());
				}
			} else {
				// single type.
				if (attribute.getEType().isInstance(value) || (value instanceof ManagedEObject && (attribute.getEType().equals(((EObject) value).eClass())))) {
					this.attributes.put(attribute.getName(), value);
				} else if (value instanceof ManagedEObject) {
					throw new IllegalArgumentException("Object of type " + ((EObject) value).eClass().getName() + " is not assignable to attribute "
							+ attribute.getName() + " of type " + attribute.getEType().getName());
				} else {
					throw new IllegalArgumentException("Object of type " + value.getClass().getName() + " is not assignable to attribute "
							+ attribute.getName() + " of type " + attribute.getEType().getName());
				}
			}
		}
	}

	@Override
	public String toString() {
		return EObjects.toString(this);
	}

	@Override
	public boolean eIsProxy() {
		return false;
	}

	@Override
	public boolean eIsSet(final EStructuralFeature feature) {
	    if (feature.getUpperBound() == -1) {
	        // Reading here stores an empty list if none existed, so this test has that side
	        // effect.
	        return !((List<?>) eGet(feature, false)).isEmpty();
	    }
	    if (eGet(feature, false) != null) {
	        return true;
	    }
        return false;
	}
}

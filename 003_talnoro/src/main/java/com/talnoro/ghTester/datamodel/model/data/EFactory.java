/*
 * Single-method factory that builds an object of type T for an EClass.
 */
package com.talnoro.ghTester.datamodel.model.data;

import org.eclipse.emf.ecore.EClass;

public interface EFactory<T extends EObject> {
    T create(EClass type);
}

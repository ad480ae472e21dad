/*
 * Supplies an EObjectIndex per EClass, built with the given data and managed factories, and offers
 * a flush operation.
 */
package com.talnoro.ghTester.datamodel.model.data;

import org.eclipse.emf.ecore.EClass;

public interface EObjectIndexProvider {
    EObjectIndex get(EClass type, EFactory<EObjectData> dataFactory,
            EFactory<ManagedEObject> managedFactory);

    void flush();
}

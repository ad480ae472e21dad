/*
 * Supplies an EFactory that builds a new, empty EObjectDataImpl for each EClass it is given, so
 * callers never touch the package-private class.
 */
package com.talnoro.ghTester.datamodel.model.data;

import org.eclipse.emf.ecore.EClass;

public class EFactories {
    public static EFactory<EObjectData> create() {
        return new EFactory<EObjectData>() {

            @Override
            public EObjectData create(EClass type) {
                return new EObjectDataImpl(type);
            }
        };
    }
}

/*
 * Factory helpers for resolvers. One wraps any resolver in a CachingEObjectResolver. The other
 * builds a resolver of managed objects over a fixed set of EClasses. That resolver maps each class
 * name to its EClass, and both its name lookup and create pass through one factory built by
 * DataSingletons from plain data objects, the index provider and the id provider.
 */
package com.talnoro.ghTester.datamodel.model.data;

import com.talnoro.ghTester.datamodel.model.data.singleton.DataSingletons;
import com.talnoro.lang.Functions;

import java.util.Collection;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public class EObjectResolvers {
    public static <T extends EObject> CachingEObjectResolver<T> caching(EObjectResolver<T> factory) {
        if (factory == null) {
            throw new NullPointerException("EObjectResolver<T> may not be null");
        }
        return new CachingEObjectResolver<T>(factory);
    }

    public static EObjectResolver<ManagedEObject> create(final Collection<EClass> types, final EObjectIndexProvider data, final IdProvider idFactory) {
        return new EObjectResolver<ManagedEObject>() {
            final EFactory<ManagedEObject> factory;
            Map<String, EClass> strings;

            {
                factory = DataSingletons.singleton(EFactories.create(), data, idFactory);
                strings = Functions.mapFor(types, EObjects.ECLASS_NAME);
            }

            @Override
            public ManagedEObject get(String from) {
                // A name outside the given classes throws IllegalArgumentException instead of
                // returning null.
                EClass type = strings.get(from);
                if (type == null) {
                    throw new IllegalArgumentException("Entity type " + from + " is undefined");
                }
                return factory.create(type);
            }

            @Override
            public ManagedEObject create(EClass type) {
                return factory.create(type);
            }
        };
    }
}

/*
 * Wraps another EObjectResolver and remembers get results per type string in a HashMap. Repeated
 * lookups of the same name return the same instance until clear empties the map. create always
 * goes straight to the delegate and is never cached.
 */
package com.talnoro.ghTester.datamodel.model.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public class CachingEObjectResolver<T extends EObject> implements EObjectResolver<T> {
    private final EObjectResolver<T> delegate;
    private final Map<String, T> types;

    public CachingEObjectResolver(EObjectResolver<T> delegate) {
        super();
        this.types = new HashMap<>();
        if (delegate == null) {
            throw new NullPointerException("EObjectResolver<T> may not be null");
        }
        this.delegate = delegate;
    }

    public Collection<String> roots() {
        return Collections.unmodifiableCollection(types.keySet());
    }

    public void clear() {
        this.types.clear();
    }

    @Override
    public T get(final String type) {
        // A delegate result of null is stored, but it still counts as a miss on the next get, so
        // the delegate is asked again.
        T entity = this.types.get(type);
        if (entity == null) {
            entity = this.delegate.get(type);
            this.types.put(type, entity);
        }
        return entity;
    }

    @Override
    public T create(final EClass type) {
        return this.delegate.create(type);
    }
}

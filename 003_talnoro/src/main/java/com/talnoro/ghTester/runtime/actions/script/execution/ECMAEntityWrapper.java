/*
 * Exposes a behaviour instance to Rhino as a read-only scope property. Reads through getter return
 * the held object and writes through setter throw. The two static lookups return the Method
 * objects with the exact parameter lists Rhino uses for delegated accessors: the owning object,
 * plus the value for setter. Renaming or changing these parameters makes the lookups fail with
 * NoSuchMethodException.
 */
package com.talnoro.ghTester.runtime.actions.script.execution;

import java.lang.reflect.Method;

import org.mozilla.javascript.ScriptableObject;

class ECMAEntityWrapper {
    private final Object m_entity;

    public ECMAEntityWrapper(Object entity) {
        this.m_entity = entity;
    }

    /** Returns the wrapped entity */
    public Object getter(ScriptableObject obj) {
        return m_entity;
    }

    /** Entities are read-only, so this always fails */
    public void setter(ScriptableObject obj, Object val) {
        throw new UnsupportedOperationException("Behavioural Entities cannot be written to.");
    }

    /** <code>Method</code> object for getter() */
    public static Method getGetterMethod() throws SecurityException,
            NoSuchMethodException {
        return ECMAEntityWrapper.class.getMethod("getter",
                new Class[] { ScriptableObject.class });
    }

    /** <code>Method</code> object for setter() */
    public static Method getSetterMethod() throws SecurityException,
            NoSuchMethodException {
        return ECMAEntityWrapper.class.getMethod("setter", new Class[] {
                ScriptableObject.class, Object.class });
    }    
}

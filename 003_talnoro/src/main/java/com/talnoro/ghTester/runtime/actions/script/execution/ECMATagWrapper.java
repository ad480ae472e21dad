/*
 * Links a tag to a Rhino scope property so that script reads and writes act on the tag itself.
 * getter returns the tag's current value and setter stores into the tag. The static lookups return
 * the Method objects that defineProperty needs, with parameter lists Rhino accepts for delegated
 * accessors.
 */
package com.talnoro.ghTester.runtime.actions.script.execution;

import com.talnoro.tags.Tag;

import java.lang.reflect.Method;

import org.mozilla.javascript.ScriptableObject;

class ECMATagWrapper {

    private final Tag m_tag;

    public ECMATagWrapper(Tag tag) {
        this.m_tag = tag;
    }

    /** Returns the current value of Tag */
    public Object getter(ScriptableObject obj) {
        return m_tag.getValue();
    }

    /** Sets a new value to Tag */
    public void setter(ScriptableObject obj, Object val) {
        m_tag.setValue(val);
    }

    /** <code>Method</code> object for getter() */
    public static Method getGetterMethod() throws SecurityException,
            NoSuchMethodException {
        return ECMATagWrapper.class.getMethod("getter",
                new Class[] { ScriptableObject.class });
    }

    /** <code>Method</code> object for setter() */
    public static Method getSetterMethod() throws SecurityException,
            NoSuchMethodException {
        return ECMATagWrapper.class.getMethod("setter", new Class[] {
                ScriptableObject.class, Object.class });
    }
}

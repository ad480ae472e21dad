package com.talnoro.ghTester.runtime.actions.script;

import org.mozilla.javascript.WrapFactory;

/**
 * Rhino wrap factory for the ECMAScript executors. Rhino's default wraps the strings, numbers and
 * booleans that Java methods return as Java objects, so that in a script they carry Java's methods
 * (a Java toString, equals) instead of behaving as script values. This factory hands them to the
 * script as its own primitive values; other Java objects are wrapped as usual.
 */
public class NativeWrapFactory extends WrapFactory {

    public NativeWrapFactory() {
        setJavaPrimitiveWrap(false);
    }
}

package com.talnoro.ghTester.runtime.jobs;

/**
 * This is just a dummy class used for testing Generics
 * to ascertain what the capabilities are of Java Generics.
 */
interface DummyInterface<T>
{
    /**
     * In both implementations this returns the constructor argument unchanged.
     */
    T getData();

    int getValue();
}

package com.talnoro.ghTester.runtime.jobs;

/**
 * This is just a dummy class used for testing Generics
 * to ascertain what the capabilities are of Java Generics.
 */
abstract class AbstractDummyInterface<T> implements DummyInterface<T> {
    /**
     * Holds the number that getValue returns; each subclass fixes it in its constructor.
     */
    int m_value = 0;

    public AbstractDummyInterface(int value)
    {
        m_value = value;
    }

    @Override
    public int getValue()
    {
        return m_value;
    }
}

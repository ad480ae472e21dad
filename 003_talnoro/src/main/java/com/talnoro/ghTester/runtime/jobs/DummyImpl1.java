/*
 * Generic fixture holding one data value, with the superclass value fixed at 1.
 */
package com.talnoro.ghTester.runtime.jobs;

class DummyImpl1<T> extends AbstractDummyInterface<T> {

    private T m_data;

    public DummyImpl1(T data)
    {
        super(1);
        m_data = data;
    }

    @Override
    public T getData()
    {
        return m_data;
    }

}

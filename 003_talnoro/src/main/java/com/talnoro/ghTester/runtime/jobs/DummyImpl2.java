/*
 * Generic fixture holding one data value, with the superclass value fixed at 2.
 */
package com.talnoro.ghTester.runtime.jobs;

class DummyImpl2<T> extends AbstractDummyInterface<T> {

    private T m_data;

    public DummyImpl2(T data)
    {
        super(2);
        m_data = data;
    }

    @Override
    public T getData()
    {
        return m_data;
    }

}

/*
 * Generic, mutable holder for a name and a value. Two pairs are equal when both names and both
 * values are equal by equals. The hash combines the two hashes with a bitwise AND. Both equals and
 * hashCode call methods on the name and value, so they expect both to be non-null.
 */
package com.talnoro.ghTester.performance.model;

/**
 * A name-value pair.
 */
public class NameValuePair<N, V> {

    private N m_name;
    private V m_value;


    public NameValuePair() {
    }


    public NameValuePair(final N name, final V value) {
        m_name = name;
        m_value = value;
    }


    @Override
    public boolean equals(final Object o) {
        if (o instanceof NameValuePair) {
            NameValuePair rhs = (NameValuePair) o;
            if (rhs.getName().equals(getName()) && rhs.getValue().equals(getValue())) {
                return true;
            }
            return false;
        }
        return false;
    }


    @Override
    public int hashCode() {
        // Bitwise AND, not a sum: hashes 6 and 3 give 6 & 3 = 2.
        return getName().hashCode() & getValue().hashCode();
    }


    public N getName() {
        return m_name;
    }


    public V getValue() {
        return m_value;
    }


    public void setName(final N name) {
        m_name = name;
    }


    public void setValue(final V value) {
        m_value = value;
    }
}

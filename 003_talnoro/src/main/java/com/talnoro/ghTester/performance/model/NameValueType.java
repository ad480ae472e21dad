/*
 * Adds a fixed REAL or STRING tag to a name-value pair. Equality needs the parent's name and value
 * match plus the same type. The hash adds the type's ordinal to the parent's hash.
 */
package com.talnoro.ghTester.performance.model;

/**
 * A name-value pair with a value type.
 */
public class NameValueType<N, V> extends NameValuePair<N, V> {

    public enum Type {
        REAL,
        STRING
    }

    private final Type m_type;


    public NameValueType(final N name, final V value, final Type type) {
        super(name, value);
        m_type = type;
    }


    @Override
    public boolean equals(final Object o) {
        if (o instanceof NameValueType) {
            // Reuses the parent check on name and value, then compares the type by identity, which
            // is enough for enum constants.
            if (super.equals(o)) {
                @SuppressWarnings("unchecked")
                NameValueType<N, V>rhs = (NameValueType<N, V>) o;
                if (m_type == rhs.getType()) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public int hashCode() {
        // For example, a parent hash of 2 with STRING (ordinal 1) gives 3.
        return super.hashCode() + m_type.ordinal();
    }


    public Type getType() {
        return m_type;
    }
}

/*
 * A tag name and value that a scenario hands to a stub when it starts it, compared by value.
 */
package com.talnoro.ghTester.ant.vie.stubs;

import java.util.Objects;

/**
 * A tag value that a scenario passes to a stub when it starts it.
 */
public class InputTag {
    public final String name;
    public final String value;

    public InputTag(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain InputTag.
        if (obj == null || getClass() != obj.getClass())
            return false;
        InputTag other = (InputTag) obj;
        // Both fields may be null, and two nulls match; hashCode uses the same two fields, so
        // equal tags hash alike.
        return Objects.equals(name, other.name) && Objects.equals(value, other.value);
    }

    @Override
    public String toString() {
        return "InputTag [name=" + name + ", value=" + value + "]";
    }
}

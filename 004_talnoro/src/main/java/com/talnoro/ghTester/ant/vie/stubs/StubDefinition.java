/*
 * Holds a stub as the server lists it, as six immutable strings that may each be null, with value
 * equality over all of them.
 */
package com.talnoro.ghTester.ant.vie.stubs;

import java.util.Objects;

/**
 * A stub as the server lists it: the absolute href of its resource, its id, version and name, and
 * the component and operation it belongs to (null where the server gives none).
 */
public class StubDefinition {
    private final String href;
    private final String id;
    private final String version;
    private final String name;
    private final String component;
    /**
     * Has no getter; it is read only by equals, hashCode and toString.
     */
    private final String operation;

    public StubDefinition(String href, String id, String version, String name, String component, String operation) {
        this.href = href;
        this.id = id;
        this.version = version;
        this.name = name;
        this.component = component;
        this.operation = operation;
    }

    public String getHref() {
        return href;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getComponent() {
        return component;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, and it uses the same six fields as equals, so equal
        // definitions hash alike.
        return Objects.hash(href, id, version, name, component, operation);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // StubDefinition.
        if (obj == null || getClass() != obj.getClass())
            return false;
        StubDefinition other = (StubDefinition) obj;
        // Each field is compared with Objects.equals, so two null fields match and a null never
        // matches a set value.
        return Objects.equals(href, other.href) && Objects.equals(id, other.id) && Objects.equals(version, other.version)
                && Objects.equals(name, other.name) && Objects.equals(component, other.component) && Objects.equals(operation, other.operation);
    }

    @Override
    public String toString() {
        return "StubDefinition [href=" + href + ", id=" + id + ", version=" + version + ", name=" + name + ", component=" + component
                + ", operation=" + operation + "]";
    }
}

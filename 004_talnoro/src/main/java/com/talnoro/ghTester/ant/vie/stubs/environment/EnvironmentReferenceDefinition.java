package com.talnoro.ghTester.ant.vie.stubs.environment;

/**
 * An environment as the server lists it: its name and the absolute href of its own resource.
 */
public class EnvironmentReferenceDefinition {
    private final String href;
    private final String name;

    public EnvironmentReferenceDefinition(final String href, final String name) {
        this.href = href;
        this.name = name;
    }

    public String getHref() {
        return href;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "EnvironmentReferenceDefinition [href=" + href + ", name=" + name + "]";
    }
}

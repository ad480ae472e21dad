package com.talnoro.ghTester.ant.vie.scenarios;

/** Encapsulates references to scenarios returned as part of scenario lists. */
public class ScenarioReference {

    public final String id;

    /**
     * Absolute after ScenarioReferenceFactory has resolved it against the base URL.
     */
    public final String href;

    public final String name;

    /**
     * Missing attributes arrive as empty strings.
     */
    public ScenarioReference(String id, String href, String name) {
        this.id = id;
        this.href = href;
        this.name = name;
    }

    @Override
    public String toString() {
        return "ScenarioReference [id=" + id + ", name=" + name + ", href=" + href + "]";
    }
}

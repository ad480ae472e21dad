/*
 * Immutable record of one scenario's id, name, owner and status, together with the stub
 * configurations read from the server's XML by ScenarioDetailsFactory.
 */
package com.talnoro.ghTester.ant.vie.scenarios;

import com.talnoro.ghTester.ant.vie.stubs.StubConfiguration;

import java.util.Collection;
import java.util.Collections;

/**
 * Encapsulates information for a single Scenario.
 */
public class ScenarioDetails {

    public final String id;

    public final String name;

    public final String owner;

    public final String status;

    public final Collection<StubConfiguration> stubConfigurations;

    public ScenarioDetails(String id, String name, String owner, String status, Collection<StubConfiguration> stubConfigurations) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.status = status;
        // Wraps the given collection in a read-only view, so callers cannot modify it through this
        // field. A null argument throws NullPointerException.
        this.stubConfigurations = Collections.unmodifiableCollection(stubConfigurations);
    }

    @Override
    public String toString() {
        // Owner and stub configurations are left out, which keeps the output short.
        return "ScenarioDetails [id=" + id + ", name=" + name + ", status=" + status + "]";
    }
}

package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.ant.vie.scenarios.ScenarioReference;

import java.util.Objects;

/**
 * A scenario that the RTCP server offers, as listed in the scenario selector. References with the
 * same id are equal; they sort by name (case ignored), then by id.
 */
public class RtcpScenarioReference implements Comparable<RtcpScenarioReference> {

    private final String id;
    private final String name;

    public RtcpScenarioReference(ScenarioReference reference) {
        this.id = reference.id;
        this.name = reference.name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(RtcpScenarioReference other) {
        int byName = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name), String.valueOf(other.name));
        return byName != 0 ? byName : String.valueOf(id).compareTo(String.valueOf(other.id));
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof RtcpScenarioReference && Objects.equals(id, ((RtcpScenarioReference) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name;
    }
}

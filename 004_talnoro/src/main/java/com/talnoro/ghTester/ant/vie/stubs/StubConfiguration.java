/*
 * Holds, as public final fields set once by the constructor, everything that configures a stub:
 * its definition, input tags, behaviour parameters, response time settings, the optimisation
 * switch, worker thread count, agent selections and engine. The constructor stores each argument
 * as given, without null checks or copying. equals and hashCode compare the eight fields pairwise
 * through each type's own equals and hashCode, so two configurations match only when every part
 * does.
 */
package com.talnoro.ghTester.ant.vie.stubs;

import java.util.List;

public class StubConfiguration {
    public final StubDefinition stubDefinition;
    /**
     * List equality is order-sensitive, so the same tags in a different order make two
     * configurations unequal.
     */
    public final List<InputTag> tags;
    public final List<BehaviourParameter> behaviourParameters;
    public final ResponseTimeConfiguration responseTimeConfiguration;
    public final DisableStubPerformanceOptimisationState disablePerformanceOptimisations;
    public final WorkerThreadCount workerThreadCount;
    /**
     * The same order rule applies as for tags: agent selections are compared position by position.
     */
    public final List<AgentSelection> agents;
    /**
     * Engine is mutable, so calling setDedicated or setJvmOptions on it also changes this
     * configuration's equals and hashCode results.
     */
    public final Engine engine;

    /**
     * Nulls are accepted for every argument, and equals and hashCode treat them as comparable
     * values.
     */
    public StubConfiguration(StubDefinition stubDefinition, List<InputTag> tags, List<BehaviourParameter> behaviourParameters, ResponseTimeConfiguration responseTimeConfiguration, DisableStubPerformanceOptimisationState disablePerformanceOptimisations, WorkerThreadCount workerThreadCount, List<AgentSelection> agents, Engine engine) {
        this.stubDefinition = stubDefinition;
        this.tags = tags;
        this.behaviourParameters = behaviourParameters;
        this.responseTimeConfiguration = responseTimeConfiguration;
        this.disablePerformanceOptimisations = disablePerformanceOptimisations;
        this.workerThreadCount = workerThreadCount;
        this.agents = agents;
        this.engine = engine;
    }

    @Override
    public int hashCode() {
        // Fields are folded in alphabetical order. Each step multiplies the running result by 31
        // and adds the field's hash, or 0 for null. With all eight fields null, the result is 1
        // multiplied by 31 eight times, wrapped in int arithmetic.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((agents == null) ? 0 : agents.hashCode());
        result = prime * result + ((behaviourParameters == null) ? 0 : behaviourParameters.hashCode());
        result = prime * result + ((disablePerformanceOptimisations == null) ? 0 : disablePerformanceOptimisations.hashCode());
        result = prime * result + ((engine == null) ? 0 : engine.hashCode());
        result = prime * result + ((responseTimeConfiguration == null) ? 0 : responseTimeConfiguration.hashCode());
        result = prime * result + ((stubDefinition == null) ? 0 : stubDefinition.hashCode());
        result = prime * result + ((tags == null) ? 0 : tags.hashCode());
        result = prime * result + ((workerThreadCount == null) ? 0 : workerThreadCount.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Because of the getClass check, a subclass instance never equals a StubConfiguration,
        // even when all fields are equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StubConfiguration other = (StubConfiguration) obj;
        if (agents == null) {
            if (other.agents != null)
                return false;
        } else if (!agents.equals(other.agents))
            return false;
        if (behaviourParameters == null) {
            if (other.behaviourParameters != null)
                return false;
        } else if (!behaviourParameters.equals(other.behaviourParameters))
            return false;
        if (disablePerformanceOptimisations == null) {
            if (other.disablePerformanceOptimisations != null)
                return false;
        } else if (!disablePerformanceOptimisations.equals(other.disablePerformanceOptimisations))
            return false;
        if (engine == null) {
            if (other.engine != null)
                return false;
        } else if (!engine.equals(other.engine))
            return false;
        if (responseTimeConfiguration == null) {
            if (other.responseTimeConfiguration != null)
                return false;
        } else if (!responseTimeConfiguration.equals(other.responseTimeConfiguration))
            return false;
        if (stubDefinition == null) {
            if (other.stubDefinition != null)
                return false;
        } else if (!stubDefinition.equals(other.stubDefinition))
            return false;
        if (tags == null) {
            if (other.tags != null)
                return false;
        } else if (!tags.equals(other.tags))
            return false;
        if (workerThreadCount == null) {
            if (other.workerThreadCount != null)
                return false;
        } else if (!workerThreadCount.equals(other.workerThreadCount))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Relies on each part's own toString, so the output is only as detailed as those types
        // make it.
        return "StubConfiguration [stubDefinition=" + stubDefinition + ", tags=" + tags + ", behaviourParameters=" + behaviourParameters
                + ", responseTimeConfiguration=" + responseTimeConfiguration + ", disablePerformanceOptimisations=" + disablePerformanceOptimisations
                + ", workerThreadCount=" + workerThreadCount + ", agents=" + agents + ", engine=" + engine + "]";
    }
}

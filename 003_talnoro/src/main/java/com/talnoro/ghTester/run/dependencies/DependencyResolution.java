package com.talnoro.ghTester.run.dependencies;

import com.talnoro.ghTester.ant.vie.stubs.Engine;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.SleepActionProperties;

import java.util.Collections;
import java.util.List;

/**
 * A resolution for a mapping. This includes the stub ID to use and also information related
 * to how to host that stub.
 */
public class DependencyResolution {
    /**
     * a constant stub id of LIVE_SYSTEM
     */
    public static final String LIVE_SYSTEM_STUB_ID = "LIVE_SYSTEM";

    /**
     * Null means "as is" (see isAsIs). LIVE_SYSTEM_STUB_ID means the live system.
     */
    private final String m_stubID;

    /** EditableResource name of the stub */
    private final String m_stubName;

    private final SleepActionProperties m_rtProps;

    /**
     * Null means not set. Only non-null values are persisted by DependencyModel.
     */
    private Boolean disablePerformanceOptimisations;

    private String workerThreadCount;

    /**
     * The ID of the engine resource we are going to run the scenario on.
     */
    private final String m_runOnEngineResourceId;

    /**
     * The version for the remote execution, or null for a local execution
     */
    private String m_remoteVersion;


    /**
     * The list of agent tags associated with a scenario.
     */
    private final List<AgentSelection> m_agents;


    private final Engine engine;

    /**
     * Create a new dependency resolution.
     *
     * @param stubID
     * @param stubName
     * @param rtProps
     * @param runOnEngineResourceId
     */
    public DependencyResolution( final String stubID, final String stubName, final SleepActionProperties rtProps, final String runOnEngineResourceId ) {
        // Builds a local resolution: null remote version, no agents and the standard engine. The
        // agent list is immutable, so it cannot be added to.
        this(stubID, stubName, rtProps, runOnEngineResourceId, null, Collections.<AgentSelection>emptyList(), Engine.standardEngine());
    }

    /**
     * Create a new dependency resolution.
     *
     * @param stubId
     * @param stubName
     * @param rtProps
     * @param runOnEngineResourceId
     * @param remoteVersion
     * @param agents
     * @param engine
     */
    public DependencyResolution( final String stubId, final String stubName, final SleepActionProperties rtProps, final String runOnEngineResourceId, final String remoteVersion, final List<AgentSelection> agents, final Engine engine ) {
        super();
        m_stubID = stubId;
        m_stubName = stubName;
        m_rtProps = rtProps;
        m_runOnEngineResourceId = runOnEngineResourceId;
        m_remoteVersion = remoteVersion;
        m_agents = agents;
        this.engine = engine;
    }

    /**
     * Copy the resolution.
     *
     * @param dependencyResolution    not <code>null</code>
     */
    public DependencyResolution(final DependencyResolution dependencyResolution) {
        m_stubID = dependencyResolution.m_stubID;
        m_stubName = dependencyResolution.m_stubName;
        m_rtProps = dependencyResolution.m_rtProps;
        m_runOnEngineResourceId = dependencyResolution.m_runOnEngineResourceId;
        m_remoteVersion = dependencyResolution.m_remoteVersion;
        m_agents = dependencyResolution.m_agents;
        disablePerformanceOptimisations = dependencyResolution.disablePerformanceOptimisations;
        workerThreadCount = dependencyResolution.workerThreadCount;
        engine = dependencyResolution.engine;
    }

    /**
     * @return the stub ID.
     */
    public final String getStubID() {
        return m_stubID;
    }

    /**
     * @return the name of the stub referenced by the resolution, or <code>null</code>.
     */
    public String getStubName() {
        return m_stubName;
    }

    /**
     * @return the response time properties that this resolution overrides, or null if we aren't overriding anything.
     */
    public final SleepActionProperties getOverridingResponseTimesProperties() {
        return m_rtProps;
    }


    /**
     * @return the ID of the resource representing the engine we are running the scenario on.
     */
    public final String getRunOnEngineResourceId() {
        return m_runOnEngineResourceId;
    }

    /**
     * @return if this resolution represents a live system
     */
    public final boolean isLiveSystem() {
        return LIVE_SYSTEM_STUB_ID.equals(m_stubID);
    }

    /**
     * @return if this resolution represents the as is state
     */
    public final boolean isAsIs() {
        if(m_stubID == null) {
            return true;
        }
        return false;
    }

    /**
     * @return if this resolution represents a local execution
     */
    public boolean isLocal() {
        // A null remote version is the sole marker of local execution. toLocal relies on this.
        if (getRemoteVersion() == null) {
            return true;
        }
        return false;
    }

    /**
     * @return the remote version of this resolution.
     */
    public String getRemoteVersion() {
        return m_remoteVersion;
    }

    /**
     * @return the agent tags we want to run this on.
     */
    public List<AgentSelection> getAgents() {
        return m_agents;
    }

    /**
     * @return the engine parameters we want to run this on.
     */
    public Engine getEngine() {
        return engine;
    }

    /**
     * Given an editable resource fetcher, find the editable resource this resolution is bound to.
     */
    public EditableResource resolveStubResource(final EditableResourceFetcher fetcher) {
        // The raw stub ID is passed on, including null and LIVE_SYSTEM_STUB_ID, so the fetcher
        // decides what those yield.
        return fetcher.fetch(m_stubID);
    }

    /**
     * Turn this resolution into a local one
     */
    public DependencyResolution toLocal() {
        final DependencyResolution clone = new DependencyResolution(this);
        clone.m_remoteVersion = null;
        return clone;
    }

    /**
     * Turn this resolution into a remote one.
     *
     * @param version
     */
    public DependencyResolution toRemote(final String version) {
        final DependencyResolution clone = new DependencyResolution(this);
        clone.m_remoteVersion = version;
        return clone;
    }

    public void setDisablePerformanceOptmisationsState( final Boolean disablePerformanceOptimisationsState ) {
        disablePerformanceOptimisations = disablePerformanceOptimisationsState;
    }

    public void setWorkerThreadCount (final String workerThreadCount) {
        this.workerThreadCount = workerThreadCount;
    }

    public Boolean isDisablePerformanceOptimisations() {
        return disablePerformanceOptimisations;
    }

    public String getWorkerThreadCount() {
        return workerThreadCount;
    }

    /**
     * Covers all nine fields, including the two mutable performance settings. Changing them alters
     * the hash of an instance already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((disablePerformanceOptimisations == null) ? 0 : disablePerformanceOptimisations.hashCode());
        result = prime * result + ((engine == null) ? 0 : engine.hashCode());
        result = prime * result + ((m_agents == null) ? 0 : m_agents.hashCode());
        result = prime * result + ((m_remoteVersion == null) ? 0 : m_remoteVersion.hashCode());
        result = prime * result + ((m_rtProps == null) ? 0 : m_rtProps.hashCode());
        result = prime * result + ((m_runOnEngineResourceId == null) ? 0 : m_runOnEngineResourceId.hashCode());
        result = prime * result + ((m_stubID == null) ? 0 : m_stubID.hashCode());
        result = prime * result + ((m_stubName == null) ? 0 : m_stubName.hashCode());
        result = prime * result + ((workerThreadCount == null) ? 0 : workerThreadCount.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
          return true;
        if (obj == null)
          return false;
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // DependencyResolution.
        if (getClass() != obj.getClass())
          return false;
        DependencyResolution other = (DependencyResolution) obj;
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
        // List equality, so the same agents in a different order are not equal.
        if (m_agents == null) {
          if (other.m_agents != null)
            return false;
        } else if (!m_agents.equals(other.m_agents))
          return false;
        if (m_remoteVersion == null) {
          if (other.m_remoteVersion != null)
            return false;
        } else if (!m_remoteVersion.equals(other.m_remoteVersion))
          return false;
        if (m_rtProps == null) {
          if (other.m_rtProps != null)
            return false;
        } else if (!m_rtProps.equals(other.m_rtProps))
          return false;
        if (m_runOnEngineResourceId == null) {
          if (other.m_runOnEngineResourceId != null)
            return false;
        } else if (!m_runOnEngineResourceId.equals(other.m_runOnEngineResourceId))
          return false;
        if (m_stubID == null) {
          if (other.m_stubID != null)
            return false;
        } else if (!m_stubID.equals(other.m_stubID))
          return false;
        if (m_stubName == null) {
          if (other.m_stubName != null)
            return false;
        } else if (!m_stubName.equals(other.m_stubName))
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
        return "DependencyResolution [m_stubID=" + m_stubID + ", m_stubName=" + m_stubName + ", m_rtProps=" + m_rtProps + ", disablePerformanceOptimisations=" + disablePerformanceOptimisations
                        + ", workerThreadCount=" + workerThreadCount + ", m_runOnEngineResourceId=" + m_runOnEngineResourceId + ", m_remoteVersion=" + m_remoteVersion
                        + ", m_agents=" + m_agents + ", engine=" + engine + "]";
    }
}

/*
 * Holds an ordered list of dependency mappings, each pairing an operation ID with a
 * DependencyResolution, and saves it to and restores it from a Config tree. saveStateAndReferences
 * writes a "dependencies" child with one entry per mapping. It also writes a "stubRefs" child that
 * lists, for each distinct stub, the operations the contributor reports for it, and
 * createFromConfig reads both children back. setMappings, apply and addRtcpScenarioMapping
 * announce both the mappings and dependencyResolution properties after changing the list, and
 * removeAllRtcpScenarioMappings does so when it removes something. A listener on each mapping
 * passed to setMappings turns that mapping's resolution changes into indexed events that carry its
 * position.
 */
package com.talnoro.ghTester.run.dependencies;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.ant.vie.scenarios.ScenarioDetails;
import com.talnoro.ghTester.ant.vie.stubs.Engine;
import com.talnoro.ghTester.gui.SleepActionProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows are positions in the mapping list, and every row-indexed method and the indexed resolution
 * events use those same positions.
 */
public class DependencyModel implements Iterable<DependencyMapping> {

    private static final String CONFIG_DEPENDENCIES = "dependencies";

    private static final String CONFIG_STUB_REFS = "stubRefs";

    private static final String CONFIG_ID = "id";

    private static final String CONFIG_OPID = "operationId";

    /**
     * Element name for each stub under stubRefs; it is spelled differently from
     * CONFIG_DEPENDENCY_STUBID, the attribute on mapping entries.
     */
    private static final String CONFIG_STUBID = "stubId";

    /**
     * Attribute on each saved mapping entry; it differs in case from CONFIG_OPID, which names the
     * operation elements under stubRefs, so the two keys are not interchangeable.
     */
    private static final String CONFIG_DEPENDENCY_OPID = "operationID";

    private static final String CONFIG_IS_RTCP_SCENARIO = "isRtcpScenario";

    private static final String CONFIG_DEPENDENCY_STUBID = "stubID";

    private static final String CONFIG_DEPENDENCY_STUB_NAME = "stubName";

    /**
     * Child written only for non-local resolutions; on restore its version attribute becomes the
     * remote version, so its presence is what makes a resolution remote.
     */
    private static final String CONFIG_DEPENDENCY_REMOTE_EXECUTION = "remoteExecution";

    private static final String CONFIG_DEPENDENCY_REMOTE_EXECUTION_VERSION = "version";

    private static final String CONFIG_DEPENDENCY_RESPONSE_TIMES_CONFIG = "responseTimes";

    /**
     * Stored as an attribute of the dependencies node itself, not of any mapping; restoreState
     * defaults it to false when absent.
     */
    private static final String CONFIG_LOCK_ENVIRONMENT = "lockEnvironment";

    private static final String CONFIG_AGENTS = "agents";

    private static final String CONFIG_AGENT = "agent";
    private static final String CONFIG_ENGINE = "engine";
    private static final String CONFIG_DEDICATED_ENGINE = "dedicated";
    private static final String CONFIG_DEDICATED_JVM_OPTIONS = "jvmOptions";
    private static final String CONFIG_DEDICATED_JVM_OPTION = "option";

    /**
     * Written on every mapping that has a stub ID, whether local or remote.
     */
    private static final String ATTRIBUTE_RUN_ON = "runOn";

    
    private static final String CONFIG_DEPENDENCY_PERFORMANCE = "performance";

    /**
     * Holds the tri-state flag as element text; when the element is absent the value restores as
     * null, not false.
     */
    private static final String CONFIG_DEPENDENCY_PERFORMANCE_DISABLE_OPTIMISATIONS = "disablePerformanceOptimisations";
    
    private static final String CONFIG_DEPENDENCY_PERFORMANCE_WORKER_COUNT = "workerCount";


    /**
     * Live list, replaced wholesale by setMappings and handed out by getMappings and iterator, so
     * callers who change it directly bypass the change events.
     */
    private List<DependencyMapping> m_mappings = new ArrayList<DependencyMapping>();

    /**
     * Supplies the operations per stub that saveStubReferences writes; apart from its getter
     * nothing else here reads it.
     */
    private final MultiOperationReferenceContributor m_morc;

    /**
     * Events are delivered with this model as their source.
     */
    private final PropertyChangeSupport m_propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * One shared instance is registered on every mapping given to setMappings; it looks up the
     * mapping's current index only when an event arrives.
     */
    private final PropertyChangeListener m_resolutionChangeListener = new ResolutionChangeListener();

    public static final String MAPPINGS_PROPERTY_NAME = "mappings";

    public static final String DEPENDENCY_RESOLUTION_PROPERTY_NAME = "dependencyResolution";

    /**
     * Not part of the mappings, but saved and restored with them; otherwise only
     * setLockEnvironment changes it.
     */
    private boolean m_lockEnvironment;

    /**
     *
     * @param morc  not <code>null</code>
     */
    public DependencyModel(final MultiOperationReferenceContributor morc) {
        super();
        // The list starts empty and no events fire during construction.
        m_morc = morc;
    }

    /**
     *
     * @param morc  not <code>null</code>
     * @param config
     */
    public DependencyModel(final MultiOperationReferenceContributor morc, final Config config) {
        this(morc);
        // config must be the dependencies node itself, the one saveState writes into, not its
        // parent, because restoreState reads mapping entries directly from its children.
        restoreState(config);
    }

    public String getOperationID(final int row) {
        // No bounds check here; a row outside 0 to count minus one makes List.get throw
        // IndexOutOfBoundsException.
        return m_mappings.get(row).getOperationID();
    }

    public DependencyResolution getDependencyResolution(final int row) {
        return m_mappings.get(row).getResolution();
    }

    public void setDependencyResolution(final int rowIndex, final DependencyResolution value) {
        // This model fires nothing itself here.
        final DependencyMapping mapping = m_mappings.get(rowIndex);
        mapping.setResolution(value);
    }

    public List<DependencyMapping> getMappings() {
        // Returns the live list, not a copy.
        return m_mappings;
    }

    /**
     * @param mappings
     *            the list of DependencyMapping
     */
    public void setMappings(final List<DependencyMapping> mappings) {
        // The caller's list is kept as is, so later changes to it show up here without any event.
        m_mappings = mappings;
        for (DependencyMapping dependencyMapping : mappings) {
            // Registers for "resolution" only; listeners left on previously held mappings are not
            // removed here but by ResolutionChangeListener once it finds their mapping gone.
            dependencyMapping.addPropertyChangeListener("resolution", m_resolutionChangeListener);
        }
        // Fires even when the new list is empty.
        X_fireMappingsChanged();
    }

    /**
     * Apply a list of mappings onto our live mappings.
     *
     * @param newMappings
     */
    public void apply(final List<DependencyMapping> newMappings) {
        // Matching is by operation ID and only the resolution is copied: new mappings for "a" and
        // "x" against live "a" and "b" update "a", ignore "x" and leave "b" unchanged.
        for (DependencyMapping newMapping : newMappings) {
            final DependencyMapping currentMapping = getMapping(newMapping.getOperationID());
            if (currentMapping != null) {
                currentMapping.setResolution(newMapping.getResolution());
            }
        }
        // Fires once after all updates, even if nothing matched.
        X_fireMappingsChanged();
    }

    public DependencyMapping getMapping( String operationID ) {
        // Linear scan that returns the first match, so with duplicate IDs the later ones are never
        // found; returns null when no mapping has the ID.
        for (final DependencyMapping mapping : m_mappings) {
            if (mapping.getOperationID().equals( operationID ) ) {
                return mapping;
            }
        }

        return null;
    }

    public int getMappingsCount() {
        return m_mappings.size();
    }

    public MultiOperationReferenceContributor getMultiOperationReferenceContributor() {
        return m_morc;
    }

    public boolean isAdditionalMapping(final int rowIndex) {
        // True for any index at or past the end: with 3 mappings, rows 3 and up count as
        // additional, while negative indexes return false.
        if (rowIndex >= m_mappings.size()) {
            return true;
        }
        return false;
    }


    public boolean isRtcpDepenencyMapping(final int rowIndex) {
        // Guards the get below against rows past the end; a negative row still reaches get and
        // throws.
        if (isAdditionalMapping(rowIndex)) {
            return false;
        }
        return m_mappings.get(rowIndex).isRtcpDependecnyMapping();
    }



    /**
     * @param config
     */
    public void saveStateAndReferences(final Config config) {
        // Both children are created and filled before being attached, and createFromConfig looks
        // for exactly these two names under the same parent.
        final Config dependencies = config.createNew(CONFIG_DEPENDENCIES);
        saveState(dependencies);
        config.addChild(dependencies);

        final Config stubRefs = config.createNew(CONFIG_STUB_REFS);
        saveStubReferences(stubRefs);
        config.addChild(stubRefs);
    }

    /**
     * @param dependencies
     */
    public void saveState(final Config dependencies) {

        // The lock flag goes on the dependencies node as an attribute, ahead of the per-mapping
        // children.
        dependencies.set(CONFIG_LOCK_ENVIRONMENT, isLockEnvironment());

        for (final DependencyMapping mapping : getMappings()) {
            // One child per mapping, added in list order, so restoreState rebuilds the same order.
            final Config mappingConfig = dependencies.createNew();
            mappingConfig.set(CONFIG_DEPENDENCY_OPID, mapping.getOperationID());
            mappingConfig.set(CONFIG_IS_RTCP_SCENARIO, mapping.isRtcpDependecnyMapping());
            final DependencyResolution resolution = mapping.getResolution();

            // A resolution with a null stub ID is saved with only the operation ID and RTCP flag,
            // and restoreState rebuilds it with a null stub ID and the standard engine.
            if (resolution.getStubID() != null) {
                mappingConfig.set(CONFIG_DEPENDENCY_STUBID, resolution.getStubID());
                mappingConfig.set(CONFIG_DEPENDENCY_STUB_NAME, resolution.getStubName());

                // Remote details, engine data included, are written only when a remote version is
                // set, so a local resolution restores with the standard engine whatever engine it
                // held.
                if (!resolution.isLocal()) {
                    final Config remoteConfig = mappingConfig.createNew(CONFIG_DEPENDENCY_REMOTE_EXECUTION);
                    remoteConfig.set(CONFIG_DEPENDENCY_REMOTE_EXECUTION_VERSION, resolution.getRemoteVersion());

                    mappingConfig.addChild(remoteConfig);
                    final Config agentsConfig = remoteConfig.createNew(CONFIG_AGENTS);
                    final List<AgentSelection> agents = resolution.getAgents();
                    // A null agent list still writes an empty agents element below.
                    if ( agents != null ) {
                        for ( final AgentSelection agentSelection : agents ) {
                            final Config agentConfig = agentsConfig.createNew(CONFIG_AGENT);
                            agentSelection.saveState(agentConfig);
                            agentsConfig.addChild(agentConfig);
                        }
                    }
                    remoteConfig.addChild(agentsConfig);

                    // Engine data lives under remoteExecution, the only place restoreState looks
                    // for it.
                    saveEngineDataToConfig(remoteConfig, resolution);
                }

                final SleepActionProperties rtProperties = resolution.getOverridingResponseTimesProperties();
                // The responseTimes child appears only when the resolution overrides response
                // times; when it is absent, restore leaves the properties null.
                if (rtProperties != null) {
                    final Config rtConfig = new SimpleXMLConfig(CONFIG_DEPENDENCY_RESPONSE_TIMES_CONFIG);
                    rtProperties.saveState(rtConfig);
                    mappingConfig.addChild(rtConfig);
                }

                savePerformanceDataToConfig(mappingConfig, resolution);
                mappingConfig.set(ATTRIBUTE_RUN_ON, resolution.getRunOnEngineResourceId());
            }
            dependencies.addChild(mappingConfig);
        }
    }


	public void saveStubReferences(final Config stubReferences) {
        // Tracks stubs already written so that each distinct stub ID appears once: mappings on
        // stubs A, B, A give two entries, A then B, in first-seen order.
        final Set<String> processedStubIds = new HashSet<String>();
        for (final DependencyMapping mapping : getMappings()) {
            final String stubId = mapping.getResolution().getStubID();
            if (processedStubIds.add(stubId)) {
                final Config stub = stubReferences.createNew(CONFIG_STUBID);
                stub.set(CONFIG_ID, stubId);
                stubReferences.addChild(stub);

                // Operations come from the contributor, not from this model's mappings, so a
                // stub's entry can list operations that have no mapping here.
                for (final String id : m_morc.getOperationsForStub(stubId)) {
                    final Config opId = stub.createNew(CONFIG_OPID);
                    opId.set(CONFIG_ID, id);
                    stub.addChild(opId);
                }
            }
        }
    }

    /**
     * @param mappingConfig
     * @param resolutionToSave
     */
    private void savePerformanceDataToConfig( final Config mappingConfig, final DependencyResolution resolutionToSave ) {

        Boolean performanceOptimisationsState = resolutionToSave.isDisablePerformanceOptimisations();
        String workerThreadCount = resolutionToSave.getWorkerThreadCount();
        // The performance element is left out when both values are null, which restore reads back
        // as both null.
        if ( performanceOptimisationsState != null || workerThreadCount != null ) {
            Config performanceConfig = mappingConfig.createNew( CONFIG_DEPENDENCY_PERFORMANCE );

            if ( performanceOptimisationsState != null ) {
                Config disableOptimisationsConfig = performanceConfig.createNew( CONFIG_DEPENDENCY_PERFORMANCE_DISABLE_OPTIMISATIONS );
                // Written as element text rather than an attribute; restore parses it with
                // Boolean.parseBoolean.
                disableOptimisationsConfig.setTextValue( String.valueOf( performanceOptimisationsState ) );
                performanceConfig.addChild( disableOptimisationsConfig );
            }
            if ( workerThreadCount != null ) {
                Config workerThreadConfig = performanceConfig.createNew( CONFIG_DEPENDENCY_PERFORMANCE_WORKER_COUNT );
                workerThreadConfig.setTextValue( workerThreadCount );
                performanceConfig.addChild( workerThreadConfig );
            }
            mappingConfig.addChild( performanceConfig );
        }
    }


    /**
     * @param mappingConfig
     * @param resolutionToSave
     */
    private void saveEngineDataToConfig( final Config mappingConfig, final DependencyResolution resolutionToSave ) {
        // The layout is an engine element with a dedicated attribute and a jvmOptions child
        // holding one option element per JVM option, in order; restoreEngineFromConfig reads the
        // same shape.
        Config engineConfig = mappingConfig.createNew( CONFIG_ENGINE );
        engineConfig.set( CONFIG_DEDICATED_ENGINE, resolutionToSave.getEngine().isDedicated() );

        Config jvmOptionsConfig = engineConfig.createNew( CONFIG_DEDICATED_JVM_OPTIONS );
        for ( String jvmOption : resolutionToSave.getEngine().getJvmOptions() ) {
            Config jvmOptionConfig = jvmOptionsConfig.createNew( CONFIG_DEDICATED_JVM_OPTION );
            jvmOptionConfig.setTextValue( jvmOption );
            jvmOptionsConfig.addChild( jvmOptionConfig );
        }

        // An empty option list still writes an empty jvmOptions element.
        engineConfig.addChild( jvmOptionsConfig );
        mappingConfig.addChild( engineConfig );
    }

    /**
     * @param config
     */
    public void restoreState(final Config config) {
        // The list is built separately and handed to setMappings at the end, so listeners are
        // registered and events fire once for the whole restored list.
        final List<DependencyMapping> mappings = new ArrayList<DependencyMapping>();
        final Iterator<Config> children = config.getChildren().iterator();

        // A missing attribute means unlocked.
        setLockEnvironment(config.getBoolean( CONFIG_LOCK_ENVIRONMENT, false ) );

        while (children.hasNext()) {
            final Config child = children.next();
            // Entries without an operation ID are parsed but then dropped by the null check
            // further down.
            final String operationId = child.getString(CONFIG_DEPENDENCY_OPID, null);
            boolean isRtcp = child.getBoolean(CONFIG_IS_RTCP_SCENARIO, false);
            final String stubId = child.getString(CONFIG_DEPENDENCY_STUBID, null);
            final String stubName = child.getString(CONFIG_DEPENDENCY_STUB_NAME, null);
            String remoteVersion = null;
            final List<AgentSelection> agents = new LinkedList<AgentSelection>();
            // Default used when the entry has no remoteExecution child or no engine under it.
            Engine engine = Engine.standardEngine();

            final Config remoteConfig = child.getChild(CONFIG_DEPENDENCY_REMOTE_EXECUTION);
            if (remoteConfig != null) {
                remoteVersion = remoteConfig.getString(CONFIG_DEPENDENCY_REMOTE_EXECUTION_VERSION);

                final Config agentsConfig = remoteConfig.getChild(CONFIG_AGENTS);

                if ( agentsConfig != null ) {
                    // Only children named agent are read, and each is rebuilt by
                    // AgentSelection.restoreState in document order.
                    final Iterator<Config> agentsConfigIterator = agentsConfig.getChildrenCalled( CONFIG_AGENT ).iterator();

                    while ( agentsConfigIterator.hasNext() ) {
                        final Config agentConfig = agentsConfigIterator.next();
                        agents.add( AgentSelection.restoreState( agentConfig ) );
                    }
                }

                Config engineConfig = remoteConfig.getChild( CONFIG_ENGINE );
                if (engineConfig != null) {
                    engine = restoreEngineFromConfig(engineConfig);
                }
            }
            final Config rtConfig = child.getChild(CONFIG_DEPENDENCY_RESPONSE_TIMES_CONFIG);
            SleepActionProperties rtProps = null;
            if (rtConfig != null) {
                rtProps = new SleepActionProperties();
                rtProps.restoreState(rtConfig);
            }

            final Config performanceConfig = child.getChild( CONFIG_DEPENDENCY_PERFORMANCE );

            Boolean disablePerformanceOptimisations = null;
            String workerThreadCount = null;
            if ( performanceConfig != null ) {
                Config disablePerformanceOptimisationsConfig = performanceConfig.getChild( CONFIG_DEPENDENCY_PERFORMANCE_DISABLE_OPTIMISATIONS );
                if ( disablePerformanceOptimisationsConfig != null ) {
                    // parseBoolean gives true only for "true" in any letter case; any other text,
                    // null included, gives false, so a present element never restores as null.
                    disablePerformanceOptimisations = Boolean.parseBoolean( disablePerformanceOptimisationsConfig.getTextValue() );
                }

                Config workerThreadCountConfig = performanceConfig.getChild( CONFIG_DEPENDENCY_PERFORMANCE_WORKER_COUNT );
                if ( workerThreadCountConfig != null ) {
                    workerThreadCount = workerThreadCountConfig.getTextValue();
                }
            }

            if (operationId != null) {
                // The RTCP flag only picks the factory; stub, agents and engine settings are
                // applied the same way for both kinds.
                final DependencyMapping mapping = isRtcp ? DependencyMapping.createRtcpScenarioMapping(operationId) :  DependencyMapping.create(operationId);

                // Agents is an empty list rather than null when nothing was saved.
                final DependencyResolution mappingResolution = new DependencyResolution(stubId, stubName, rtProps, child.getString(ATTRIBUTE_RUN_ON), remoteVersion, agents, engine);
                // Performance values are set after construction because the constructor has no
                // parameters for them; null leaves them unset.
                mappingResolution.setDisablePerformanceOptmisationsState( disablePerformanceOptimisations );
                mappingResolution.setWorkerThreadCount( workerThreadCount );
                mapping.setResolution(mappingResolution);
                mappings.add(mapping);
            }
        }

        // Replaces the whole list, dropping any mappings held before.
        setMappings(mappings);
    }

    /**
     * @param designTimeStubReferences
     * @param stubReferences
     */
    public void restoreStubReferences( final Map<String, Set<String>> designTimeStubReferences, final Config stubReferences ) {
        // Only top-level children named stubId that carry an id attribute count; others are
        // skipped.
        final Iterator<Config> stubs = stubReferences.getChildren().iterator();
        while (stubs.hasNext()) {
            final Config stub = stubs.next();
            final String stubId = stub.getString(CONFIG_ID, null);
            if (stubId != null && stub.getName().equals(CONFIG_STUBID)) {
                final Set<String> refs = new HashSet<String>();
                final Iterator<Config> referencedOps = stub.getChildren().iterator();
                while (referencedOps.hasNext()) {
                    final Config referencedOp = referencedOps.next();
                    final String opId = referencedOp.getString(CONFIG_ID, null);
                    // Operation children must be named operationId and carry an id; the rest are
                    // ignored.
                    if (opId != null && referencedOp.getName().equals(CONFIG_OPID)) {
                        refs.add(opId);
                    }
                }
                // Map.put replaces any earlier set for the same stub ID, so the last entry in the
                // config wins; the stored set cannot be modified through the map.
                designTimeStubReferences.put(stubId, Collections.unmodifiableSet(refs));
            }
        }
    }


    /**
     *
     * @param engineConfig
     */
    private Engine restoreEngineFromConfig( Config engineConfig ) {
        // A missing attribute means a non-dedicated engine.
        boolean dedicated = engineConfig.getBoolean( CONFIG_DEDICATED_ENGINE, false );

        List<String> dedicatedJvmOptions = new LinkedList<String>();
        Config jvmOptionsConfig = engineConfig.getChild( CONFIG_DEDICATED_JVM_OPTIONS );
        if ( jvmOptionsConfig != null ) {
            // Options keep their document order, and a missing jvmOptions child yields an empty
            // list.
            for ( Config jvmOptionConfig : jvmOptionsConfig.getChildrenCalled( CONFIG_DEDICATED_JVM_OPTION ) ) {
                dedicatedJvmOptions.add( jvmOptionConfig.getTextValue() );
            }
        }
        return new Engine( dedicated, dedicatedJvmOptions );
    }

    /**
     * Create a dependency model from the configuration. Can return <code>null</code> if
     * nothing is resolved yet.
     *
     * @param config
     *            the configuration to create the dependency model for
     * @param morc
     *            the multi operation reference contributor to use
     * @param designTimeStubReferences
     *            The design time stub references, may be <code>null</code>
     * @return the dependency model for the given configuration, or <code>null</code> if
     *         not present.
     */
    public static DependencyModel createFromConfig( final Config config, final MultiOperationReferenceContributor morc, final Map<String, Set<String>> designTimeStubReferences ) {
        final Config dependenciesConfig = config.getChild( CONFIG_DEPENDENCIES );
        // No dependencies child means nothing has been resolved, so no model is built.
        if (dependenciesConfig == null) {
            return null;
        }
        
        final DependencyModel ret = new DependencyModel(morc, dependenciesConfig);
        ret.restoreState(dependenciesConfig);

        final Config stubRefs = config.getChild( CONFIG_STUB_REFS );
        // Stub references are restored only when both the target map and the stubRefs child exist;
        // the caller's map is filled in place.
        if ( designTimeStubReferences != null && stubRefs != null ) {
            ret.restoreStubReferences(designTimeStubReferences, stubRefs);
        }
        
        return ret;
    }

    /**
     * Add a property change listener.
     *
     * @param pcl   not <code>null</code>
     */
    public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener pcl) {
        // Listeners are kept per property name, so one added for "mappings" does not receive
        // dependencyResolution events.
        m_propertyChangeSupport.addPropertyChangeListener(propertyName,  pcl);
    }

    /**
     * Remove a property change listener.
     *
     * @param pcl   not <code>null</code>
     */
    public void removeProperyChangeListener(final String propertyName, final PropertyChangeListener pcl) {
        m_propertyChangeSupport.removePropertyChangeListener(propertyName,  pcl);
    }

    private void X_fireMappingsChanged() {
        // With old and new values both null, PropertyChangeSupport always delivers the event, so
        // listeners must re-read the model rather than the event values; mappings fires first,
        // then dependencyResolution.
        m_propertyChangeSupport.firePropertyChange(MAPPINGS_PROPERTY_NAME, null, null);
        m_propertyChangeSupport.firePropertyChange(DEPENDENCY_RESOLUTION_PROPERTY_NAME, null, null);
    }

    /**
     * Forwards resolution changes of the live mappings as indexed property changes.
     */
    public class ResolutionChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            final Object sourceObject = event.getSource();
            if(sourceObject instanceof DependencyMapping) {
                final DependencyMapping mapping = (DependencyMapping) sourceObject;
                // indexOf compares with equals, so the reported index is that of the first mapping
                // equal to the source.
                final int indexOf = m_mappings.indexOf(mapping);
                if(indexOf == -1) {
                    // why am I still receiving these events from the mapping? clean up and leave
                    mapping.removeProperyChangeListener("resolution", this);
                    return;
                }
                // Forwards the mapping's old and new values under dependencyResolution with its
                // current row; PropertyChangeSupport drops the event when old and new are equal
                // and non-null.
                m_propertyChangeSupport.fireIndexedPropertyChange(DEPENDENCY_RESOLUTION_PROPERTY_NAME, indexOf, event.getOldValue(), event.getNewValue());
            }
        }

    }

    /**
     * Iterates the live list in its current order.
     */
    @Override
    public Iterator<DependencyMapping> iterator() {
        return m_mappings.iterator();
    }

    public boolean isLockEnvironment() {
        return m_lockEnvironment;
    }

    public void setLockEnvironment(final boolean flag) {
        m_lockEnvironment = flag;
    }

    public void removeAllRtcpScenarioMappings() {
        boolean fire = false;
        // Removes through the iterator, which lets the list shrink during the scan without the
        // ConcurrentModificationException that removing from the list directly would cause on
        // standard lists.
        final Iterator<DependencyMapping> dmIt = m_mappings.iterator();
        while (dmIt.hasNext() ) {
            final DependencyMapping next = dmIt.next();
            if (next.isRtcpDependecnyMapping()) {
                fire = true;
                dmIt.remove();
            }
        }

        // Events fire only when at least one mapping was removed.
        if (fire) {
            X_fireMappingsChanged();
        }
    }

    /**
     *
     * @param scenarioDetails
     * @param resolution
     */
    public void addRtcpScenarioMapping(final ScenarioDetails scenarioDetails, final DependencyResolution resolution) {
        // The mapping is built from the scenario's id and name and appended at the end of the
        // list, and the change events fire right after.
        final DependencyMapping mapping = DependencyMapping.createRtcpScenarioMapping(scenarioDetails.id, scenarioDetails.name);
        mapping.setResolution(resolution);
        m_mappings.add(mapping );

        X_fireMappingsChanged();
    }
}

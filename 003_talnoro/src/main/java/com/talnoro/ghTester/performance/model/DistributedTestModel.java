/*
 * Holds the settings of one distributed test inside a PerformanceTestModel: test reference, start
 * level and step expressions, time units, target engines, load distribution, instance count and
 * iterate mappings. One constructor sets defaults through the setters, and the other rebuilds
 * everything from a Config via restoreState. saveState writes the same keys that restoreState
 * reads back. Name changes and engine list edits are pushed to DistributedTestModelListener
 * instances, while test reference changes go out as bean property events. Subclasses decide which
 * resource types they accept and how a DistributedTestSeries is built.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.gui.IterateActionParameter;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.performance.AgentProvider;
import com.talnoro.ghTester.performance.DistributedTestSeries;
import com.talnoro.ghTester.performance.TimeUnit;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagExpressions;
import com.talnoro.utils.throwable.GHException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A model of a distributed test. This tells the engine what test to execute, the start level
 * and number of iterations that the test should be executed at and the number of
 * engines on which to run the test.
 */
public abstract class DistributedTestModel {

    /**
     * Defaults to MULTI_PHASE in the field below; only subclasses can change it, through the
     * protected setter.
     */
    public enum PhaseMode {
        MULTI_PHASE, SINGLE_PHASE
    }

    /**
     * Property name used for the event fired by setTestReference, so listeners can register for
     * just this property.
     */
    public static final String TEST_REFERENCE_PROPERTY = "testReference";

    private final PropertyChangeSupport m_changeSupport = new PropertyChangeSupport(this);

    /**
     * Saved as the "mappings" child; the instance count is copied into it on save and read back
     * from it on restore.
     */
    private final IterateActionParameter m_mappings = new IterateActionParameter();
    /**
     * Kept free of duplicates by addDistributedTestModelListener and notified in the order
     * listeners were added.
     */
    private final List<DistributedTestModelListener> m_listeners = new ArrayList<DistributedTestModelListener>();
    /**
     * Ordered and unique; a position in this list is the index reported to listeners.
     */
    private final List<String> m_engineIDs = new ArrayList<String>();
    private final PerformanceTestModel m_parentModel;

    private PhaseMode m_phaseMode = PhaseMode.MULTI_PHASE;
    private String m_name;
    private TagExpressions.IntTagExpression m_startLevel;
    private TagExpressions.IntTagExpression m_stepValue;
    private TimeUnit m_startLevelUnits;
    private TimeUnit m_targetIterationUnits;
    private String m_targetIterationColumn;

    private LoadDistributionType m_loadDistributionType = LoadDistributionType.EVEN;
    private String m_description;
    private String m_owner;
    private TagExpressions.IntTagExpression m_numInstances;
    private ResourceReference m_testReference;

    
    /**
     * Defaults: start level 1 in seconds, step 0, one instance, empty strings, no test reference,
     * plus EVEN and MULTI_PHASE from the field initialisers. No listener can be registered yet, so
     * the events fired by the setters reach no one.
     */
    public DistributedTestModel(final PerformanceTestModel parentModel, final String name) {
        m_parentModel = parentModel;
        setName(name);
        setTestReference(null);
        setStartLevel(new TagExpressions.IntTagExpression(1));
        setStartLevelUnits(TimeUnit.SECONDS);
        setStepValue(new TagExpressions.IntTagExpression(0));
        setDescription("");
        setOwner("");
        setTargetIterationUnits(TimeUnit.SECONDS);
        setTargetIterationColumn("");
        setNumInstances(new TagExpressions.IntTagExpression(1));
    }

    
    /**
     * Every value comes from the Config, so absent keys take restoreState's defaults. These differ
     * from the other constructor's, for example start level "0" rather than 1.
     */
    public DistributedTestModel(final PerformanceTestModel parentModel, final Config config) {
        m_parentModel = parentModel;
        restoreState(config);
    }

    /**
     * Writes each setting under its key constant. Units and load distribution are stored as their
     * integer external IDs, and expressions as their text.
     */
    public void saveState(Config config) {
        config.set(NAME, getName());

        // With no reference, no child is written, and restoreState then leaves the reference
        // untouched.
        if (getTestReference() != null) {
            Config testConfig = config.createNew(TEST_REFERENCE);
            getTestReference().saveState(testConfig);
            config.addChild(testConfig);
        }

        config.set(START_LEVEL, getStartLevel().getExpression());
        config.set(START_LEVEL_UNIT, getStartLevelUnits().getExternalId());

        config.set(STEP_VALUE, getStepValue().getExpression());
        config.set(DESCRIPTION, getDescription());
        config.set(OWNER, getOwner());
        // The engine list is stored as one comma-joined string, for example "e1,e2".
        config.set(ENGINE_IDS, X_serialiseEngineIDs());
        config.set(TARGET_ITERATIONS_COLUMN, getTargetIterationColumn());
        config.set(TARGET_ITERATIONS_UNIT, getTargetIterationUnits().getExternalId());
        config.set(LOAD_DISTRIBUTION_TYPE, m_loadDistributionType.getExternalId());

        Config mappings = config.createNew();
        // Pushes the current instance count into m_mappings before saving, so the count travels
        // inside the mappings child; this also changes m_mappings itself.
        m_mappings.setInstances(getNumInstances());
        m_mappings.saveState(mappings);
        mappings.setName(MAPPINGS);
        config.addChild(mappings);
    }

    /**
     * Reads each key with a fallback default. Missing keys for the test reference and mappings
     * leave the existing values in place. Engine IDs are added on top of any already present, with
     * duplicates skipped by addEngineID.
     */
    public void restoreState(final Config config) {

        setName(config.getString(NAME, ""));

        Config testConfig = config.getChild(TEST_REFERENCE);
        if (testConfig != null) {
            ResourceReference r = ResourceReference.create(testConfig);
            setTestReference(r);
        }

        // Expressions are rebuilt from their saved text, so unevaluated tag expressions survive a
        // round trip.
        setStartLevel(new TagExpressions.IntTagExpression(config.getString(START_LEVEL, "0")));
        setStepValue(new TagExpressions.IntTagExpression(config.getString(STEP_VALUE, "0")));
        setStartLevelUnits(TimeUnit.fromExternalId(config.getInt(START_LEVEL_UNIT, TimeUnit.SECONDS.getExternalId())));
        setDescription(config.getString(DESCRIPTION, ""));
        setOwner(config.getString(OWNER, ""));
        setTargetIterationColumn(config.getString(TARGET_ITERATIONS_COLUMN, ""));
        setTargetIterationUnits(TimeUnit.fromExternalId(config.getInt(TARGET_ITERATIONS_UNIT, TimeUnit.SECONDS.getExternalId())));
        // LoadDistributionType.fromExternalId returns null for an unknown stored ID, leaving the
        // distribution type null.
        setLoadDistributionType(LoadDistributionType.fromExternalId(config.getInt(LOAD_DISTRIBUTION_TYPE, LoadDistributionType.EVEN.getExternalId())));
        // String.split drops trailing empty strings, and the loop skips the rest. For example, ""
        // gives [""], and "a,,b" gives a, "", b, so only a and b are added.
        String[] engineIDs = X_deserialiseEngineIDs(config.getString(ENGINE_IDS, ""));
        if (engineIDs != null) {
            for (int i = 0; i < engineIDs.length; i++) {
                if (engineIDs[i] != null && engineIDs[i].length() > 0) {
                    addEngineID(engineIDs[i]);
                }
            }
        }

        Config mappings = config.getChild(MAPPINGS);
        if (mappings != null) {
            m_mappings.restoreState(mappings);
        }
        // Runs even when there was no mappings child, in which case the count is whatever
        // m_mappings already held.
        setNumInstances(m_mappings.getInstances());

    }
    
    public abstract Set<String> getSupportedResourceTypes();
    
    public abstract DistributedTestSeries createSeries(AgentProvider slaves, String resourceID, String name, Cursor loadProfileDataSet, TagDataStore store) throws GHException;

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        m_changeSupport.addPropertyChangeListener(listener);
    }


    public void addPropertyChangeListener(final String name, final PropertyChangeListener listener) {
        m_changeSupport.addPropertyChangeListener(name, listener);
    }


    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        m_changeSupport.removePropertyChangeListener(listener);
    }


    public void removePropertyChangeListener(final String name, final PropertyChangeListener listener) {
        m_changeSupport.removePropertyChangeListener(name, listener);
    }


    /**
     * Uses equals, so the same listener registered twice is notified only once.
     */
    public void addDistributedTestModelListener(final DistributedTestModelListener l) {
        if (!m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }


    public void removeDistributedTestModelListener(final DistributedTestModelListener l) {
        m_listeners.remove(l);
    }


    public String getName() {
        return m_name;
    }


    /**
     * Fires nameChanged on every call, even when the new name equals the old one.
     */
    public void setName(final String name) {
        String oldName = m_name;
        m_name = name;
        X_fireNameChanged(oldName, m_name);
    }


    public String getOwner() {
        return m_owner;
    }

    /**
     * Owner, description, levels, units and distribution type change silently; only the name,
     * engine list and test reference notify anyone.
     */
    public void setOwner(final String owner) {
        m_owner = owner;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(final String description) {
        m_description = description;
    }

    public TagExpressions.IntTagExpression getStartLevel() {
        return m_startLevel;
    }

    public void setStartLevel(final TagExpressions.IntTagExpression startLevel) {
        m_startLevel = startLevel;
    }

    public void setStartLevelUnits(final TimeUnit startLevelUnits) {
        m_startLevelUnits = startLevelUnits;
    }
    
    public TimeUnit getStartLevelUnits() {
        return m_startLevelUnits;
    }

    public TagExpressions.IntTagExpression getStepValue() {
        return m_stepValue;
    }


    public void setStepValue(final TagExpressions.IntTagExpression stepValue) {
        m_stepValue = stepValue;
    }

    /**
     * A new ID goes to the end, so the index reported is size()-1, for example 2 when it becomes
     * the third engine.
     */
    public void addEngineID(final String engineID) {
        if (!m_engineIDs.contains(engineID)) {
            m_engineIDs.add(engineID);
            X_fireAgentAdded(engineID, m_engineIDs.indexOf(engineID));
        }
    }

    /**
     * An unknown ID gives indexOf -1, which the index overload ignores.
     */
    public void removeEngineID(final String engineID) {
        removeEngineID(m_engineIDs.indexOf(engineID));
    }


    /**
     * Only -1 and indexes at or past the end are ignored. Any other negative value reaches
     * List.remove, which throws IndexOutOfBoundsException.
     */
    public void removeEngineID(final int index) {
        if (index != -1 && index < m_engineIDs.size()) {
            String agentName = m_engineIDs.remove(index);
            X_fireEngineIDRemoved(agentName, index);
        }
    }


    public int getEngineIDCount() {
        return m_engineIDs.size();
    }


    /**
     * Returns null for an index at or past the end rather than throwing.
     */
    public String getEngineID(final int index) {
        if (index < m_engineIDs.size()) {
            return m_engineIDs.get(index);
        }
        return null;
    }


    /**
     * Returns the backing list itself; edits made through it fire no engineAdded or engineRemoved
     * events.
     */
    public List<String> getEngineIDs() {
        return m_engineIDs;
    }


    public String getTargetIterationColumn() {
        return m_targetIterationColumn;
    }


    public void setTargetIterationColumn(final String targetIterationColumn) {
        m_targetIterationColumn = targetIterationColumn;
    }
    
    
    public TimeUnit getTargetIterationUnits() {
        return m_targetIterationUnits;
    }


    public void setTargetIterationUnits(final TimeUnit targetIterationUnits) {
        m_targetIterationUnits = targetIterationUnits;
    }
    

    public TagExpressions.IntTagExpression getNumInstances() {
        return m_numInstances;
    }


    public void setNumInstances(final TagExpressions.IntTagExpression numInstances) {
        m_numInstances = numInstances;
    }


    public void setLoadDistributionType(final LoadDistributionType type) {
        m_loadDistributionType = type;
    }


    public LoadDistributionType getLoadDistributionType() {
        return m_loadDistributionType;
    }


    public IterateActionParameter getRunProfileProperties() {
        return m_mappings;
    }


    /**
     * Null when no test reference is set.
     */
    public String getTestID() {
        if (m_testReference != null) {
            return m_testReference.getResourceID();
        }
        return null;
    }

    public ResourceReference getTestReference() {
        return m_testReference;
    }

    /**
     * PropertyChangeSupport fires no event when the old and new references are equal and non-null.
     */
    public void setTestReference(ResourceReference testReference) {
        ResourceReference oldRef = m_testReference;
        this.m_testReference = testReference;
        m_changeSupport.firePropertyChange(TEST_REFERENCE_PROPERTY, oldRef, testReference);
    }

    /**
     * The method by which the engines execute tests during a phase.
     */
    public PhaseMode getPhaseMode() {
        return m_phaseMode;
    }

    /**
     * Protected so that only subclasses such as the background model choose the mode.
     */
    protected void setPhaseMode(PhaseMode mode) {
        m_phaseMode = mode;
    }
    
    protected PerformanceTestModel getParentModel() {
        return m_parentModel;
    }

    /**
     * Puts the separator between entries, not after the last: [e1, e2] gives "e1,e2", and an empty
     * list gives "". An ID that contains a comma is read back as two IDs.
     */
    private String X_serialiseEngineIDs() {
        StringBuilder b = new StringBuilder();
        Iterator<String> it = m_engineIDs.iterator();
        while (it.hasNext()) {
            b.append(it.next());
            if (it.hasNext()) {
                b.append(ENGINE_SEPARATOR_CHARACTER);
            }
        }
        return b.toString();
    }


    /**
     * String.split takes a regular expression; a single comma matches literally.
     */
    private String[] X_deserialiseEngineIDs(final String engineIDs) {
        return engineIDs.split(ENGINE_SEPARATOR_CHARACTER);
    }


    /**
     * Listeners are called synchronously, in registration order.
     */
    private void X_fireAgentAdded(final String agentName, final int index) {
        for (DistributedTestModelListener l : m_listeners) {
            l.engineAdded(agentName, index);
        }
    }


    private void X_fireEngineIDRemoved(final String agentName, final int index) {
        for (DistributedTestModelListener l : m_listeners) {
            l.engineRemoved(agentName, index);
        }
    }

    /**
     * Passes the model itself so one listener can serve several models.
     */
    private void X_fireNameChanged(final String oldName, final String newName) {
        for (DistributedTestModelListener listener : m_listeners) {
            listener.nameChanged(this, oldName, newName);
        }
    }

    /**
     * These keys define the saved format shared by saveState and restoreState; changing a value
     * stops older configs from loading that setting.
     */
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String OWNER = "owner";
    private static final String TEST_REFERENCE = "testreference";
    private static final String START_LEVEL = "startlevel";
    private static final String STEP_VALUE = "stepvalue";
    private static final String START_LEVEL_UNIT = "startLevelUnit";
    private static final String MAPPINGS = "mappings";
    private static final String ENGINE_IDS = "engineIDs";
    private static final String TARGET_ITERATIONS_COLUMN = "targetIterationsColumn";
    private static final String TARGET_ITERATIONS_UNIT = "targetIteratsionUnit";
    /**
     * Joins engine IDs on save and splits them on restore.
     */
    private static final String ENGINE_SEPARATOR_CHARACTER = ",";
    private static final String LOAD_DISTRIBUTION_TYPE = "loadDistributionType";

}

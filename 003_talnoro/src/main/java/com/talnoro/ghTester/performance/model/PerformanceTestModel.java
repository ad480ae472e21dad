/*
 * Holds the settings of a performance test: description, owner, how the load profile is defined,
 * phase counts and durations, statistics interval, probe warm-up and cool-down, the test data set
 * reference, probe usage, a dependency model and an ordered list of distributed tests. saveState
 * writes everything into a Config tree and restoreState reads it back, falling back to the
 * DEFAULT_ values for missing keys; the copy constructor uses this pair to build an independent
 * copy. Listeners are notified whenever a distributed test is added or removed, with the position
 * it held in the list.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceviewer.probetree.ProbeUsageSerialiser;
import com.talnoro.ghTester.performance.TimeUnit;
import com.talnoro.ghTester.probe.model.ProbeResourceReference;
import com.talnoro.ghTester.run.dependencies.DependencyModel;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributor;
import com.talnoro.tags.TagExpressions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PerformanceTestModel {
    /**
     * Defaults are strings because each one seeds a tag expression constructor and also serves as
     * the fallback passed to config.getString in restoreState.
     */
    public static final String DEFAULT_TEST_PHASES = "1";
    public static final String DEFAULT_PHASE_DURATION = "60";
    public static final String DEFAULT_STATS_COLLECTION = "5";
    public static final String DEFAULT_PROBE_WARM_UP = "15";
    public static final String DEFAULT_PROBE_COOL_DOWN = "15";

    /**
     * The external id, not the ordinal, is what saveState writes under loadProfileType, so
     * reordering the constants keeps saved configs readable as long as the ids stay the same.
     */
    public static enum LoadProfileType {
        CONSTANT_GROWTH(0), EXTERNALLY_DEFINED(1);

        private int m_externalId;

        private LoadProfileType(int externalId) {
            m_externalId = externalId;
        }

        public int getExternalId() {
            return m_externalId;
        }

        /**
         * Maps a stored id back to its constant; any id other than 0 or 1 gives null, which
         * restoreState passes straight to setLoadProfileType.
         */
        public static LoadProfileType fromExternalId(int id) {
            if (CONSTANT_GROWTH.getExternalId() == id) {
                return CONSTANT_GROWTH;
            } else if (EXTERNALLY_DEFINED.getExternalId() == id) {
                return EXTERNALLY_DEFINED;
            }

            return null;
        }
    }

    /**
     * Keys used in the saved Config; changing any of these strings leaves settings saved under the
     * old key unread.
     */
    private static final String DESCRIPTION = "description";
    private static final String OWNER = "owner";
    private static final String STEP_DURATION = "stepduration";
    private static final String INTERVAL = "interval";
    private static final String ITERATIONS = "iterations";
    private static final String DISTRIBUTED_TESTS = "distributedtests";
    private static final String TARGET_DISTRIBUTED_TEST = "distributedtest";
    private static final String BACKGROUND_DISTRIBUTED_TEST = "bgdisttest";
    private static final String DATA_SET_REFERENCE = "dataSetRefernce";
    private static final String PHASE_RANGES = "phaseRanges";
    private static final String PHASE_DURATION_COLUMN = "phaseDurationColumn";
    private static final String PHASE_DURATION_UNITS = "phaseDurationUnits";
    private static final String LOAD_PROFILE_TYPE = "loadProfileType";
    private static final String PROBE_WARM_UP_TIME = "probeWarmUpTime";
    private static final String PROBE_WARM_UP_UNIT = "probeWarmUpUnits";
    private static final String PROBE_COOL_DOWN_TIME = "probeCoolDownTime";
    private static final String PROBE_COOL_DOWN_UNIT = "probeCoolDownUnits";

    private String m_description;
    private String m_owner;
    private LoadProfileType m_loadProfileType;
    private TagExpressions.LongTagExpression m_stepDuration;
    private TagExpressions.IntTagExpression m_iterations;
    private ResourceReference m_tdsReference;
    private TagExpressions.StringTagExpression m_phaseRanges;
    private String m_phaseDurationColumn;
    private TimeUnit m_phaseDurationUnit;
    private TagExpressions.IntTagExpression m_statisticsCollectionInterval;
    /**
     * Null until set or until a restored config contains a Probes child; saveState writes no
     * Probes child while it is null.
     */
    private Map<String, List<ProbeResourceReference>> m_probeUsage;
    /**
     * Add only through addPerformanceTestModelListener, which keeps each listener in the list at
     * most once.
     */
    private final List<PerformanceTestModelListener> m_listeners = new ArrayList<PerformanceTestModelListener>();
    /**
     * Order matters: the indices passed to listeners and accepted by getDistributedTest(int) are
     * positions in this list.
     */
    private final List<DistributedTestModel> m_distributedTests = new ArrayList<DistributedTestModel>();
    private TagExpressions.IntTagExpression m_probeWarmUpTime;
    private TagExpressions.IntTagExpression m_probeCoolDownTime;
    private TimeUnit m_probeWarmUpUnit = TimeUnit.SECONDS;
    private TimeUnit m_probeCoolDownUnit = TimeUnit.SECONDS;

    /**
     * Fixed for the life of the model and passed to every DependencyModel it creates, including
     * the one rebuilt by restoreState.
     */
    private final MultiOperationReferenceContributor m_morc;
    private DependencyModel m_dependencyModel;


    public PerformanceTestModel(MultiOperationReferenceContributor morc) {
        // Each setter call gives a freshly built model the same defaults restoreState falls back
        // to for missing keys; the probe usage map stays null and the model starts with no
        // distributed tests.
        setDescription("");
        setOwner("");
        setIterations(new TagExpressions.IntTagExpression(DEFAULT_TEST_PHASES));
        setStepDuration(new TagExpressions.LongTagExpression(DEFAULT_PHASE_DURATION));
        setLoadProfileType(LoadProfileType.CONSTANT_GROWTH);
        setTestDataSetReference(null);
        setPhaseRanges(new TagExpressions.StringTagExpression("")); //$NON-NLS-1$
        setPhaseDurationUnit(TimeUnit.SECONDS);
        setPhaseDurationColumn("");
        setProbeWarmUpTime(new TagExpressions.IntTagExpression(PerformanceTestModel.DEFAULT_PROBE_WARM_UP));
        setProbeCoolDownTime(new TagExpressions.IntTagExpression(PerformanceTestModel.DEFAULT_PROBE_COOL_DOWN));
        setStatisticsCollectionInterval(new TagExpressions.IntTagExpression(DEFAULT_STATS_COLLECTION));
        m_morc = morc;
        // Created last because it needs m_morc, which is assigned just above.
        m_dependencyModel = new DependencyModel(m_morc);
    }

    /**
     * Copies by serialising the source into a new SimpleXMLConfig and restoring from it, so the
     * copy gets new tag expressions, new distributed test models whose parent is this copy, and a
     * dependency model rebuilt from the saved config. Listeners are not copied.
     */
    public PerformanceTestModel(PerformanceTestModel model) {
        // Installs the defaults first; restoreState then overwrites them key by key.
        this(model.m_morc);

        SimpleXMLConfig config = new SimpleXMLConfig();
        model.saveState(config);
        restoreState(config);
    }

    public Map<String, List<ProbeResourceReference>> getProbeUsage() {
        return m_probeUsage;
    }

    public void setProbeUsage(Map<String, List<ProbeResourceReference>> probeUsage) {
        m_probeUsage = probeUsage;
    }

    /**
     * @return the dependency model
     */
    public DependencyModel getDependencyModel() {
        return m_dependencyModel;
    }

    /**
     * @param dm
     */
    public void setDependencyModel(final DependencyModel dm) {
        m_dependencyModel = dm;
    }

    /**
     * Writes scalar settings as key/value pairs, tag expressions by their expression text rather
     * than an evaluated value, and enum-like values by their external ids; distributed tests,
     * probes and the data set reference go into separate child configs.
     */
    public void saveState(final Config config) {
        config.set(DESCRIPTION, getDescription());
        config.set(OWNER, getOwner());
        config.set(ITERATIONS, getIterations().getExpression());
        config.set(STEP_DURATION, getStepDuration().getExpression());
        config.set(INTERVAL, getStatisticsCollectionInterval().getExpression());
        config.set(PHASE_RANGES, getPhaseRanges().getExpression());
        config.set(PHASE_DURATION_COLUMN,  getPhaseDurationColumn());
        config.set(PHASE_DURATION_UNITS, getPhaseDurationUnit().getExternalId());
        config.set(LOAD_PROFILE_TYPE, getLoadProfileType().getExternalId());

        // Container with one child per distributed test, in list order, so restoreState adds them
        // back in the same order and their indices stay the same.
        final Config distributedTests = config.createNew();
        for(DistributedTestModel dtm : m_distributedTests) {
            // Each child's name records its subclass, since restoreState picks the class to
            // construct from that name alone.
            Config dtmConfig = config.createNew();
            dtm.saveState(dtmConfig);

            if (dtm instanceof TargetDistributedTestModel) {
                dtmConfig.setName(TARGET_DISTRIBUTED_TEST);
            } else if (dtm instanceof BackgroundDistributedTestModel) {
                dtmConfig.setName(BACKGROUND_DISTRIBUTED_TEST);
            }
            distributedTests.addChild(dtmConfig);
        }
        distributedTests.setName(DISTRIBUTED_TESTS);
        config.addChild(distributedTests);
        config.set(PROBE_WARM_UP_TIME, m_probeWarmUpTime.getExpression());
        config.set(PROBE_WARM_UP_UNIT, m_probeWarmUpUnit.getExternalId());
        config.set(PROBE_COOL_DOWN_TIME, m_probeCoolDownTime.getExpression());
        config.set(PROBE_COOL_DOWN_UNIT, m_probeCoolDownUnit.getExternalId());

        if (m_probeUsage != null) {
            // The key "Probes" is repeated literally in restoreState; the two must match.
            final Config probes = config.createNew("Probes");
            ProbeUsageSerialiser.serialiseToConfig(probes, m_probeUsage);
            config.addChild(probes);
        }
        
        if (getTestDataSetReference() != null) {
            final Config tdsConfig = config.createNew(DATA_SET_REFERENCE);
            getTestDataSetReference().saveState(tdsConfig);
            config.addChild(tdsConfig);
        }
        // Dependency state is written into this same config rather than into a child, and
        // restoreState reads it back from the same level.
        if (m_dependencyModel != null) {
            m_dependencyModel.saveStateAndReferences(config);
        }
    }

    public void restoreState(final Config config) {
        // Every scalar setting is overwritten, using the DEFAULT_ constants when a key is missing;
        // for example a config lacking "iterations" gives an iterations expression of "1", and one
        // lacking "interval" gives "5".
        setDescription(config.getString(DESCRIPTION, ""));
        setOwner(config.getString(OWNER, ""));
        setIterations(new TagExpressions.IntTagExpression(
                config.getString(ITERATIONS, DEFAULT_TEST_PHASES)));
        setStepDuration(new TagExpressions.LongTagExpression(
                config.getString(STEP_DURATION, DEFAULT_PHASE_DURATION)));
        setStatisticsCollectionInterval(new TagExpressions.IntTagExpression(
                config.getString(INTERVAL, DEFAULT_STATS_COLLECTION)));
        setPhaseRanges(new TagExpressions.StringTagExpression(
                config.getString(PHASE_RANGES, ""))); //$NON-NLS-1$
        setPhaseDurationColumn(config.getString(PHASE_DURATION_COLUMN, ""));
        setPhaseDurationUnit(TimeUnit.fromExternalId(
                config.getInt(PHASE_DURATION_UNITS, TimeUnit.SECONDS.getExternalId())));
        // An id that fromExternalId does not know becomes a null load profile type, and
        // TargetDistributedTestModel.createSeries then returns null for that test.
        setLoadProfileType(LoadProfileType.fromExternalId(
                config.getInt(LOAD_PROFILE_TYPE, PerformanceTestModel.LoadProfileType.CONSTANT_GROWTH.getExternalId())));

        // Distributed tests are appended to the current list without clearing it, so restoring
        // into a model that already has tests keeps them, and listeners are notified once for each
        // test added here.
        final Config distributedTests = config.getChild(DISTRIBUTED_TESTS);
        if (distributedTests != null) {
            final Iterator<Config> children = distributedTests.getChildren().iterator();
            if (children != null) {
                while (children.hasNext()) {
                    final Config dtm = children.next();
                    // Children with no name, or with a name other than the two saveState writes,
                    // are skipped without any error.
                    if (dtm.getName() != null) {
                        if (dtm.getName().equals(TARGET_DISTRIBUTED_TEST)) {
                            // The subclass constructors receive this model as parent, so they can
                            // read its load profile settings later when creating series.
                            addDistributedTest(new TargetDistributedTestModel(this, dtm));
                        } else if (dtm.getName().equals(BACKGROUND_DISTRIBUTED_TEST)) {
                            addDistributedTest(new BackgroundDistributedTestModel(this, dtm));
                        }
                    }
                }
            }
        }

        setProbeWarmUpTime(new TagExpressions.IntTagExpression(
                config.getString(PROBE_WARM_UP_TIME, DEFAULT_PROBE_WARM_UP)));
        setProbeCoolDownTime(new TagExpressions.IntTagExpression(
                config.getString(PROBE_COOL_DOWN_TIME, DEFAULT_PROBE_COOL_DOWN)));
        setProbeWarmUpUnit(TimeUnit.fromExternalId(
                config.getInt(PROBE_WARM_UP_UNIT, TimeUnit.SECONDS.getExternalId())));
        setProbeCoolDownUnit(TimeUnit.fromExternalId(
                config.getInt(PROBE_COOL_DOWN_UNIT, TimeUnit.SECONDS.getExternalId())));

        // When there is no Probes child the existing probe usage map is left as it was; otherwise
        // a new map replaces it.
        final Config probes = config.getChild("Probes");
        if (probes != null) {
            m_probeUsage = new HashMap<String, List<ProbeResourceReference>>();
            ProbeUsageSerialiser.deserialiseFromConfig(probes, m_probeUsage);
        }

        // A missing data set child clears the reference to null instead of keeping the old one.
        ResourceReference ref = null;
        Config tdsConfig = config.getChild(DATA_SET_REFERENCE);
        if (tdsConfig != null) {
            ref = ResourceReference.create(tdsConfig);
        }
        setTestDataSetReference(ref);
        // Replaces the dependency model outright, so one installed earlier through
        // setDependencyModel does not survive a restore.
        m_dependencyModel = DependencyModel.createFromConfig(config, m_morc, null);
    }

    public void addPerformanceTestModelListener(final PerformanceTestModelListener l) {
        // The contains check uses the listener's equals, so registering the same listener twice
        // still gives one notification per event.
        if (!m_listeners.contains(l)) {
            m_listeners.add(l);
        }
    }

    public void removePerformanceTestModelListener(final PerformanceTestModelListener l) {
        m_listeners.remove(l);
    }

    public void addDistributedTest(final DistributedTestModel distributedTest) {
        m_distributedTests.add(distributedTest);
        // Listeners get the first index of this instance after adding, which is the last slot
        // unless the same instance was already in the list.
        X_fireDistributedTestAdded(distributedTest, m_distributedTests.indexOf(distributedTest));
    }

    public void removeDistributedTest(final DistributedTestModel distributedTest) {
        // The index is read before removal because listeners are told the position the test held;
        // a test not in the list fires no event.
        final int index = m_distributedTests.indexOf(distributedTest);
        if (index != -1) {
            m_distributedTests.remove(distributedTest);
            X_fireDistributedTestRemoved(distributedTest, index);
        }
    }

    public int getDistributedTestCount() {
        return m_distributedTests.size();
    }

    public DistributedTestModel getDistributedTest(final int index) {
        // Out-of-range indices, negatives included, return null instead of throwing.
        if ((index < m_distributedTests.size()) && (index > -1)) {
            return m_distributedTests.get(index);
        } else {
            return null;
        }
    }

    public DistributedTestModel getDistributedTest(final String name) {
        // Linear search returning the first test whose name equals the argument; null when none
        // matches.
        for(DistributedTestModel model : m_distributedTests) {
            if (model.getName().equals(name)) {
                return model;
            }
        }
        return null;
    }

    public int indexOf(final DistributedTestModel distributedTest) {
        return m_distributedTests.indexOf(distributedTest);
    }

    /**
     * Concatenates each test's engine ids in list order without removing duplicates, so an engine
     * used by two tests appears twice.
     */
    public List<String> getUsedEngineIDs() {
        List<String> ids = new ArrayList<String>();
        for (DistributedTestModel dtm : m_distributedTests) {
            ids.addAll(dtm.getEngineIDs());
        }
        return ids;
    }

    /**
     * One name per distributed test in list order, so index i matches getDistributedTest(i).
     */
    public List<String> getTestNames() {
        List<String> testNames = new ArrayList<String>();
        for (DistributedTestModel dtm : m_distributedTests) {
            testNames.add(dtm.getName());
        }
        return testNames;
    }

    public String getOwner() {
        return m_owner;
    }

    public void setOwner(final String owner) {
        m_owner = owner;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(final String description) {
        m_description = description;
    }

    public TagExpressions.IntTagExpression getIterations() {
        return m_iterations;
    }

    public void setIterations(final TagExpressions.IntTagExpression iterations) {
        m_iterations = iterations;
    }

    public void setLoadProfileType(final LoadProfileType type) {
        m_loadProfileType = type;
    }

    public LoadProfileType getLoadProfileType() {
        return m_loadProfileType;
    }

    public TagExpressions.IntTagExpression getStatisticsCollectionInterval() {
        return m_statisticsCollectionInterval;
    }

    public void setStatisticsCollectionInterval(final TagExpressions.IntTagExpression statisticsCollectionInterval) {
        m_statisticsCollectionInterval = statisticsCollectionInterval;
    }

    public TagExpressions.LongTagExpression getStepDuration() {
        return m_stepDuration;
    }

    public void setStepDuration(final TagExpressions.LongTagExpression stepDuration) {
        m_stepDuration = stepDuration;
    }

    public String getPhaseDurationColumn() {
        return m_phaseDurationColumn;
    }

    public void setPhaseDurationColumn(final String phaseDurationColumn) {
        m_phaseDurationColumn = phaseDurationColumn;
    }


    public TimeUnit getPhaseDurationUnit() {
        return m_phaseDurationUnit;
    }

    public void setPhaseDurationUnit(final TimeUnit phaseDurationUnit) {
        m_phaseDurationUnit = phaseDurationUnit;
    }

    public TagExpressions.StringTagExpression getPhaseRanges() {
        return m_phaseRanges;
    }

    public void setPhaseRanges(final TagExpressions.StringTagExpression phaseRanges) {
        m_phaseRanges = phaseRanges;
    }

    public ResourceReference getTestDataSetReference() {
        return m_tdsReference;
    }

    public void setTestDataSetReference(final ResourceReference tdsRefernce) {
        m_tdsReference = tdsRefernce;
    }

    private void X_fireDistributedTestAdded(final DistributedTestModel distributedTest, final int index) {
        // Listeners are called in registration order, directly on the thread that changed the
        // list.
        for (PerformanceTestModelListener listener : m_listeners) {
            listener.distributedTestAdded(distributedTest, index);
        }
    }

    private void X_fireDistributedTestRemoved(final DistributedTestModel distributedTest, final int index) {
        for (PerformanceTestModelListener listener : m_listeners) {
            listener.distributedTestRemoved(distributedTest, index);
        }
    }

    public TagExpressions.IntTagExpression getProbeCoolDownTime() {
        return m_probeCoolDownTime;
    }

    public void setProbeCoolDownTime(final TagExpressions.IntTagExpression probeCoolDownTime) {
        m_probeCoolDownTime = probeCoolDownTime;
    }

    public TimeUnit getProbeCoolDownUnit() {
        return m_probeCoolDownUnit;
    }

    public void setProbeCoolDownUnit(final TimeUnit probeCoolDownUnit) {
        m_probeCoolDownUnit = probeCoolDownUnit;
    }

    public TagExpressions.IntTagExpression getProbeWarmUpTime() {
        return m_probeWarmUpTime;
    }

    public void setProbeWarmUpTime(final TagExpressions.IntTagExpression probeWarmUpTime) {
        m_probeWarmUpTime = probeWarmUpTime;
    }

    public TimeUnit getProbeWarmUpUnit() {
        return m_probeWarmUpUnit;
    }

    public void setProbeWarmUpUnit(final TimeUnit probeWarmUpUnit) {
        m_probeWarmUpUnit = probeWarmUpUnit;
    }

}

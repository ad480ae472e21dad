/*
 * Specialises DistributedTestModel for background work by forcing SINGLE_PHASE once the parent
 * constructor has run, whether the model is built fresh or restored from a Config. It accepts two
 * resource types and builds a NoTargetLoadDistributedTestSeries. That series is built from the
 * agent provider's slaves, the resource ID and the name only. The load profile cursor and tag
 * store passed to createSeries go unused here.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.performance.AgentProvider;
import com.talnoro.ghTester.performance.DistributedTestSeries;
import com.talnoro.ghTester.performance.NoTargetLoadDistributedTestSeries;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.throwable.GHException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A model of a background test to execute during a performance test. It runs
 * in a single phase and its series has no target load.
 */
public class BackgroundDistributedTestModel extends DistributedTestModel {

    /**
     * One static set is shared by every instance, and the getter hands out that same object.
     */
    private static final Set<String> s_supportedResourceTypes = new HashSet<String>(Arrays.asList("test_resource", "stub_resource"));

    @Override
    public Set<String> getSupportedResourceTypes() {
        return s_supportedResourceTypes;
    }

    public BackgroundDistributedTestModel(final PerformanceTestModel parent, final String name) {
        super(parent, name);
        // Must come after super(...), because the parent field starts as MULTI_PHASE and
        // restoreState does not touch the phase mode.
        setPhaseMode(PhaseMode.SINGLE_PHASE);
    }

    public BackgroundDistributedTestModel(final PerformanceTestModel parent, final Config config) {
        super(parent, config);
        setPhaseMode(PhaseMode.SINGLE_PHASE);
    }

    @Override
    public DistributedTestSeries createSeries(final AgentProvider slaves, final String resourceID, final String name, final Cursor loadProfileDataSet, final TagDataStore store) throws GHException {
        // The start level, step value and iteration settings of this model play no part in the
        // series built here.
        return new NoTargetLoadDistributedTestSeries(slaves.getSlaves(), resourceID, name);
    }

}

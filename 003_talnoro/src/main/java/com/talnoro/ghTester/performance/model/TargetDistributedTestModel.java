/*
 * Distributed test that runs resources of type test_resource and turns the parent
 * PerformanceTestModel's load profile settings into a runnable series. createSeries picks a
 * fixed-iteration series for constant growth or a data-set-driven series for an externally defined
 * profile, evaluating tag expressions against the supplied store.
 */
package com.talnoro.ghTester.performance.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.datasource.Cursor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.AgentProvider;
import com.talnoro.ghTester.performance.DistributedTestSeries;
import com.talnoro.ghTester.performance.FixedIterationDistributedTestSeries;
import com.talnoro.ghTester.performance.LoadProfileDistributedTestSeries;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.utils.throwable.GHException;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TargetDistributedTestModel extends DistributedTestModel {

    private static final Set<String> s_supportedResourceTypes = new HashSet<String>(Arrays.asList(new String[] {"test_resource"}));

    @Override
    public Set<String> getSupportedResourceTypes() {
        return s_supportedResourceTypes;
    }

    public TargetDistributedTestModel(final PerformanceTestModel parent, final String name) {
        super(parent, name);
    }

    public TargetDistributedTestModel(final PerformanceTestModel parent, final Config config) {
        super(parent, config);
    }

    @Override
    public DistributedTestSeries createSeries(final AgentProvider slaves, final String resourceID, final String name,
            final Cursor loadProfileDataSet, final TagDataStore store) throws GHException {

        // Phase settings come from the parent model, while start level, step value and target
        // iteration settings belong to this test.
        PerformanceTestModel ptModel = getParentModel();

        try {
            if (ptModel.getLoadProfileType() == PerformanceTestModel.LoadProfileType.CONSTANT_GROWTH) {
                final int iterations = ptModel.getIterations().getInt(store);

                // Zero or negative phases, for example an iterations expression that evaluates to
                // 0, stop the run with a message before any series is built.
                if (iterations <= 0) {
                    throw new GHException(GHMessages.TargetDistributedTestModel_inOrderToRun);
                }

                // Passes the start level and step evaluated from tags, the phase count, the value
                // toMilliseconds(1) gives for the start-level unit, and the step duration narrowed
                // from long to int.
                return new FixedIterationDistributedTestSeries(slaves, resourceID, name,
                    getStartLevel().getInt(store), getStepValue().getInt(store), iterations,
                    (int) getStartLevelUnits().toMilliseconds(1), (int) ptModel.getStepDuration().getLong(store));
            } else if (ptModel.getLoadProfileType() == PerformanceTestModel.LoadProfileType.EXTERNALLY_DEFINED) {
                // Only the phase ranges are evaluated against the store here; the phase duration
                // unit and column name, and this test's target iteration unit and column, are
                // passed as stored.
                return new LoadProfileDistributedTestSeries(slaves, resourceID, name,
                    loadProfileDataSet, ptModel.getPhaseRanges().getString(store),
                    ptModel.getPhaseDurationUnit(), ptModel.getPhaseDurationColumn(),
                    getTargetIterationUnits(), getTargetIterationColumn());
            } else {
                // Reached when the load profile type is null, as happens after restoring an
                // unknown id.
                return null;
            }
        }
        catch (TagNotFoundException | NumberFormatException e) {
            // An unknown tag or an unparsable number from any evaluation above becomes a single
            // GHException that keeps the original as its cause.
            throw new GHException(MessageFormat.format("Cannot run this performance test as it has an invalid configuration: {0}", e), e);
        }
    }
}

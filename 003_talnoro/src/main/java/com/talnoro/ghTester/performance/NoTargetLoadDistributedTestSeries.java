/*
 * A test series whose distributed test is the no-target-load kind.
 */
package com.talnoro.ghTester.performance;

/**
 * A test series for no target load tests
 */
public class NoTargetLoadDistributedTestSeries extends SingletonDistributedTestSeries {

    public NoTargetLoadDistributedTestSeries(SlaveAgentDefinition[] slaves, String resourceID, String name) {
        super(slaves, resourceID, name);
    }

    @Override
    protected NoTargetLoadDistributedTest getDistributedTest(MasterController mc, long performanceTestId) {
        // Each call builds a new test for the given master and test ID, reusing the series'
        // slaves, resource ID and name.
        return new NoTargetLoadDistributedTest(performanceTestId, mc, getSlaves(), getResourceID(), getName());
    }

}

/*
 * Declares the log schema from which a logger is generated. startStub opens a Stub activity under
 * a parent element, tagged with project and execution identifiers. invoked is recorded for each
 * call into the stub, and stopped ends the activity.
 */
package com.talnoro.ghTester.server.cisterna;

import com.hcl.onetest.results.log.fluent.annotations.LogActivity;
import com.hcl.onetest.results.log.fluent.annotations.LogActivityProperty;
import com.hcl.onetest.results.log.fluent.annotations.LogEndEvent;
import com.hcl.onetest.results.log.fluent.annotations.LogSchema;
import com.hcl.onetest.results.log.fluent.annotations.StatsMetric;
import com.hcl.onetest.results.log.fluent.annotations.StatsPartitionReference;
import com.hcl.onetest.results.log.fluent.annotations.StatsPartitionStack;
import com.hcl.onetest.results.log.fluent.schema.base.Element;
import com.hcl.onetest.results.stats.plan.StatType;

/**
 * Activities for capturing metrics regarding server stub usage.
 */
@LogSchema(namespace = "com.hcl.onetest.virtual.services.metrics", version = 1, revision = 0)
public interface StubMetricsSchema {

    @LogActivity
    interface Stub {
        /**
         * Each invoked event is counted, with counts partitioned by the activity's projectId and
         * then by its executionId, the two properties set by startStub.
         */
        @StatsMetric(
                types = StatType.COUNT,
                partitionStack = @StatsPartitionStack({
                        @StatsPartitionReference(activity = Stub.class, property = "projectId"),
                        @StatsPartitionReference(activity = Stub.class, property = "executionId")
                })
        )
        void invoked();

        @LogEndEvent
        void stopped();
    }

    /**
     * These property names are the ones the partition references above look up.
     */
    Stub startStub(Element parent, @LogActivityProperty(name = "projectId") String projectId, @LogActivityProperty(name = "executionId") String executionId);
}

/*
 * Callbacks PerformanceTestModel fires after a distributed test is added or removed, with its list
 * index.
 */
package com.talnoro.ghTester.performance.model;

public interface PerformanceTestModelListener {

    void distributedTestAdded(DistributedTestModel distributedTest, int index);

    void distributedTestRemoved(DistributedTestModel distributedTest, int index);
}

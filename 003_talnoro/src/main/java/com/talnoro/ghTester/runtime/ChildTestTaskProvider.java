package com.talnoro.ghTester.runtime;

/**
 * An interface for providing child test tasks
 */
public interface ChildTestTaskProvider {

    /**
     * @param parentTask
     *            The the testing task that called this method.
     * @return a child task for the given parent task.
     */
    TestTask getChildTask( TestTask parentTask );
}

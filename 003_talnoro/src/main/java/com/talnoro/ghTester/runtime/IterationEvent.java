/*
 * Immutable record of a test task's iteration number and status that is handed to iteration
 * listeners; the start and end subclasses add no fields.
 */
package com.talnoro.ghTester.runtime;

public class IterationEvent {

    private final long m_iteration;
    private final int m_status;
    private final TestTask m_task;
    
    public IterationEvent(TestTask task, long iteration, int status) {
        m_iteration = iteration;
        m_status = status;
        m_task = task;
    }
    
    /**
     * @return the iteration number
     */
    public long getIteration() {
        return m_iteration;
    }
    
    /**
     * @return the status of the task
     */
    public int getStatus() {
        return m_status;
    }
    
    public TestTask getTask() {
        return m_task;
    }
}

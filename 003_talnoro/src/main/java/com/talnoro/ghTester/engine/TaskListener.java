package com.talnoro.ghTester.engine;

/**
 * Called on whichever thread fires the event, often a task's own thread.
 */
public interface TaskListener {
    /**
     * Receives a task event.
     */
    public void taskStatus(TaskEvent e);
}

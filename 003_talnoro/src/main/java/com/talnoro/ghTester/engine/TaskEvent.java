/*
 * Event passed to TaskListener.taskStatus, carrying the source task and an int type. Listeners
 * compare that type against the constants below.
 */
package com.talnoro.ghTester.engine;

import com.talnoro.ghTester.runtime.TestTask;

public class TaskEvent {
    private final TestTask m_task;
    private final int m_eventType;

    /**
     * Task itself fires only STARTED and COMPLETE, through its abstract fireTaskEvent(int).
     */
    public static final int TASK_STARTED = 0;
    public static final int TASK_COMPLETE = 1;
    public static final int TASK_INITIALISING = 100;
    public static final int TASK_INITIALISED = 101;
    public static final int TASK_FINALISING = 102;
    public static final int TASK_FINALISED = 103;
    public static final int TASK_LOGGING_COMPLETE = 104;
    public static final int TASK_READY = 105;

    /**
     * Create the event.
     * @param task The source of the event.
     * @param eventType The type of the event.
     */
    public TaskEvent(TestTask task, final int eventType) {
        m_task = task;
        m_eventType = eventType;
    }

    public TestTask getSource() {
        return m_task;
    }

    public int getEventType() {
        return m_eventType;
    }

}

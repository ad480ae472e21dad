/*
 * Lets a thread block until every added task has fired one chosen event type, TASK_COMPLETE by
 * default. addTask puts the task in a semaphore and listens to it, and taskStatus removes it and
 * stops listening when that event arrives. Tasks must be added before they fire, or the event is
 * missed.
 */
package com.talnoro.ghTester.engine;

import com.talnoro.utils.ObjectSemaphore;

/**
 * Waits for the added tasks to fire a given event type.
 */

public class TaskSync implements TaskListener {
    ObjectSemaphore m_semaphore = new ObjectSemaphore();
    private final int m_eventType;

    public TaskSync() {
        this(TaskEvent.TASK_COMPLETE);
    }

    public TaskSync(final int eventType) {
        m_eventType = eventType;
    }

    public void taskStatus(TaskEvent e) {
        if (e.getEventType() == m_eventType) {
            synchronized (m_semaphore) {
                m_semaphore.remove(e.getSource());
                e.getSource().removeTaskListener(this);
            }
        }
    }

    public void addTask(Task task) {
        synchronized (m_semaphore) {
            // Adding and listening happen under the same lock that taskStatus uses.
            m_semaphore.add(task);
            task.addTaskListener(this);
        }
    }

    public boolean waitForCompletion(long timeout) {
        synchronized (m_semaphore) {
            return m_semaphore.waitForSemaphore(timeout);
        }
    }
}

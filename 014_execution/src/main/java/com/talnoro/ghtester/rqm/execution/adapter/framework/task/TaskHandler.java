package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

import com.talnoro.ghtester.rqm.common.RQMResource;

/**
 * A task handler is what does the work on the task. Once it
 * finishes with the task then that is that.
 *
 */
public interface TaskHandler {

    /**
     * The adapter has been asked to do some work. This should be done in
     * a separate thread.
     * The progress monitor should be updated as work is progressed.
     *
     * @param task
     *            the work the adapter needs to do
     * @param monitor
     *            the progress monitor (this will be null if the adapter capability is not progress monitor)
     */
    void handleTask(RQMResource task, TaskProgressMonitor monitor);

    /**
     * @return true if this handler is considered shutdown (i.e. will not accept any more tasks).
     * A shutdown handler can still have work going on, it just wont accept
     */
    public boolean isShutdown();

    /**
     * @return an acceptable delay in milliseconds to wait for work to complete when shutting down the task handler
     * or adapter. None zero is recommended.
     * After this delay if the handler still has work then it will be destroyed (i.e. cancelled).
     * This does require co-operation of the handler in that it should check on cancelled state.
     */
    public int getAcceptableShutdownDelay();
}

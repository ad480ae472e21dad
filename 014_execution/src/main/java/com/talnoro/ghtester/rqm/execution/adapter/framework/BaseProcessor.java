package com.talnoro.ghtester.rqm.execution.adapter.framework;

import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.TaskProgressMonitor;

/**
 * A Processor is used to process tasks (generally running them and importing results)
 *
 */
public abstract class BaseProcessor
{
    /**
     * Null until setConnectionDetails is called. cancelTask runs on the polling thread while
     * handleTask may still be running on the worker thread, so subclasses must guard any state
     * both touch.
     */
    private RQMConnectionDetails connectionDetails;

    /**
     * Processes the {@code task}.  The {@code progressMonitor} is used to inform the server
     * of the progress of the task.
     *
     * This method will called asynchronously by the Adapter framework.
     * This operation must block until the {@code task} completes.
     * Implementations are responsible for generating any widgets/views required for user interaction.
     *
     * @param task the task representing a piece of work.
     * @param progressMonitor the task progress monitor
     */
    public abstract void handleTask(RQMResource task, TaskProgressMonitor progressMonitor);

    /**
     * Cancels the task with the provided {@code taskId}.
     *
     * This method will be called asynchronously by the adapter framework.
     *
     * @param taskId the task to cancel
     */
    public abstract void cancelTask(String taskId);

    public final RQMConnectionDetails getConnectionDetails()
    {
        return connectionDetails;
    }

    public final void setConnectionDetails(RQMConnectionDetails connectionDetails)
    {

        this.connectionDetails = connectionDetails;
    }
}

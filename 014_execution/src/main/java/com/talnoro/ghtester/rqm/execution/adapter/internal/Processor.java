/*
 * Receives tasks from the adapter framework, runs each one as a TestRunner on a shared pool of
 * worker threads, and cancels tasks by id. Each runner is given the RQM service held when
 * handleTask runs, so setRQMService should be called before tasks arrive. When helper reuse is on,
 * one InteractiveRunTestsService is shared by all runners, so a run tests helper can be kept for a
 * project across tasks.
 */
package com.talnoro.ghtester.rqm.execution.adapter.internal;

import com.talnoro.ghtester.rqm.common.RQMResource;
import com.talnoro.ghtester.rqm.common.RQMService;
import com.talnoro.ghtester.rqm.execution.adapter.framework.BaseProcessor;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.RQMAdapterTask;
import com.talnoro.ghtester.rqm.execution.adapter.framework.task.TaskProgressMonitor;
import com.talnoro.utils.concurrent.CancellableExecutor;

import java.util.logging.Logger;

public class Processor extends BaseProcessor {

    private static final Logger logger = Logger.getLogger(Processor.class.getName());

    private final CancellableExecutor executor;
    
    private final String runTestsLocation;
    private final String ghtProjectBaseLocation;
    
    private RQMService service;
    
    /**
     * Stays null unless helper reuse was requested, and runners are then given null.
     */
    private InteractiveRunTestsService runTestsService = null;

    public Processor(String runTestsLocation, String ghtProjectBaseLocation, boolean reuseHelper, int processIdleTimeout) {
        // 20 threads
        executor = new CancellableExecutor("RQMThread", 20);
        
        this.runTestsLocation = runTestsLocation;
        this.ghtProjectBaseLocation = ghtProjectBaseLocation;
        
        if ( reuseHelper ) {
            runTestsService = new InteractiveRunTestsService(processIdleTimeout);
        }
    }

    @Override
    public void handleTask(RQMResource task, TaskProgressMonitor monitor) {

        // Tasks of any other type are only logged, and no runner is started for them.
        if (task instanceof RQMAdapterTask) {
            // ensure it is of the right type
            RQMAdapterTask rtmTask = (RQMAdapterTask) task;
            System.out.println("Requested to run a test with task id: " + rtmTask.getTaskId());

            TestRunner runner = new TestRunner(service, rtmTask, this, runTestsLocation, ghtProjectBaseLocation, runTestsService);
            executor.execute(runner);
        } else {
            logger.severe("Attempt to run a task of an invalid type.");
        }
    }

    @Override
    public void cancelTask(String taskId) {
        if (taskId != null) {
            // taskId == rqm task id
            System.out.println("Cancelling task ID: " + taskId);
            executor.cancel(taskId);
        } else {
            logger.warning("null task Id supplied");
        }
    }
    
    /**
     * Shuts down the worker pool that runs every TestRunner started through handleTask.
     */
    public void stop() {
        executor.shutdown();
    }

    public void setRQMService(RQMService rqmService) {
        this.service = rqmService;
    }
}

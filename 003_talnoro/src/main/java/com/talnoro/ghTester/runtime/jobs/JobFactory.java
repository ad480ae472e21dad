package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.runtime.JobData;

/**
 * Small creational pattern for separating the creation of a Job from the semantics of the creation.
 * 
 * 
 */
public interface JobFactory {
    /**
     * Creates a job for the given item.
     * 
     * @param context
     *            The compilation context related to the item being executed.
     * @param nameSpace
     *            The resource from which to create a job.
     * @param data
     *            The data to helps the underlying job succeed.
     * 
     * @return The new job.
     */
    ILaunch createTaskJob(CompileContext context, EditableResource nameSpace, Context data);

    /**
     * Creates a failure job for the given item.
     * 
     * @param context
     *            The compilation context related to the item being executed.
     * @param nameSpace
     *            The resource from which to create a job.
     * @param data
     *            The data to helps the underlying job succeed.
     * 
     * @return The new job.
     */
    ILaunch createFailureJob(CompileContext context, EditableResource nameSpace, Context data);
    
    /**
     * Create the job data.
     * @param applicationItem the application item
     * @return the job data
     */
    JobData createJobData(IApplicationItem applicationItem);
}

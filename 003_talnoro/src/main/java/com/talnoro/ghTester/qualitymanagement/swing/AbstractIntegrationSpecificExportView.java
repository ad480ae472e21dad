package com.talnoro.ghTester.qualitymanagement.swing;

import com.talnoro.ghTester.nls.GHMessages;

import javax.swing.JPanel;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Base view class for view elements that must be presented when exporting tests
 * to an integration specific target. The view supplies the job that performs
 * the export to the integration.
 */
public abstract class AbstractIntegrationSpecificExportView extends JPanel {
    
    /**
     * Status code returned by an export job that completed successfully.
     */
    public static final int SUCCESS_CODE = 0;
    
    /**
     * Status code returned by an export job to indicate that the job should
     * be run again once validation errors have been resolved.
     */
    public static final int INVALID_CODE = 1;
    
    /**
     * Status code returned by an export job to indicate that there was an error.
     */
    public static final int FAILURE_CODE = 2;
    
    /**
     * The export dialog acts on getCode(), not on severity. INVALID_CODE and FAILURE_CODE keep it
     * open; SUCCESS and any other code close it. Custom statuses must reuse these codes to get the
     * same handling.
     */
    public static final IStatus SUCCESS = new Status(IStatus.OK, "com.talnoro.ghTester", SUCCESS_CODE, GHMessages.AbstractIntegrationSpecificExportView_successful, null);
    public static final IStatus INVALID = new Status(IStatus.WARNING, "com.talnoro.ghTester", INVALID_CODE, GHMessages.AbstractIntegrationSpecificExportView_validationFailed, null);
    public static final IStatus FAILURE = new Status(IStatus.ERROR, "com.talnoro.ghTester", FAILURE_CODE, GHMessages.AbstractIntegrationSpecificExportView_failure, null);
    
    /**
     * Creates a JOB that will perform all work for this export. Returns null if
     * export cannot be completed.
     * 
     * @return the job or null if there is no job.
     */
    public abstract Job createExportJob();

}

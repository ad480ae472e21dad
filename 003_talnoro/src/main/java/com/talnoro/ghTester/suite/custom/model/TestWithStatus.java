/*
 * Test item that also records a job state, read and written through plain accessors.
 */
package com.talnoro.ghTester.suite.custom.model;

import com.talnoro.ghTester.runtime.jobs.JobState;

public class TestWithStatus extends Test
{

    /**
     * Null until setStatus is called.
     */
    private JobState status;

    TestWithStatus( ApplicationModelItemDescriptor _descriptor )
    {
        super( _descriptor );
    }

    public JobState getStatus()
    {
        return status;
    }

    public void setStatus( JobState status )
    {
        this.status = status;
    }


}

package com.talnoro.ghtester.rqm.execution.adapter.framework;

/**
 * Describes the capabilities of the RQM adapter
 *
 */
public enum AdapterCapability
{
    /**
     * Runs RQM test plans/files
     */
    EXECUTE,

    /**
     * Imports RQM test plans/files
     */
    IMPORT
}

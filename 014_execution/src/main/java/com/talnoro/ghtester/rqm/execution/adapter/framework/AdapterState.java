package com.talnoro.ghtester.rqm.execution.adapter.framework;

/**
 * Represents the possible states of a RQM adapter
 */
public enum AdapterState
{
    /**
     * The adapter is available
     */
    AVAILABLE,

    /**
     * The adapter is busy running tests
     */
    BUSY,

    /**
     * The adapter is not connected to the RQM lab manager
     */
    DISCONNECTED
}

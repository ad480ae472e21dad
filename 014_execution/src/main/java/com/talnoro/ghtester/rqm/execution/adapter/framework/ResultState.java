/*
 * Maps each outcome to the state identifier string the server expects, which getStringValue
 * returns.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework;

/**
 * Represents the result states (or outcomes) associated with an execution
 * result
 *
 */
public enum ResultState
{
    PASSED("com.ibm.rqm.execution.common.state.passed"),
    FAILED("com.ibm.rqm.execution.common.state.failed"),
    ERROR("com.ibm.rqm.execution.common.state.error"),
    INCOMPLETE("com.ibm.rqm.execution.common.state.incomplete"),
    BLOCKED("com.ibm.rqm.execution.common.state.blocked"),
    PAUSED("com.ibm.rqm.execution.common.state.paused"),
    INPROGRESS("com.ibm.rqm.execution.common.state.inprogress"),
    /**
     * UNKNOWN sends the inconclusive identifier, so the server sees an inconclusive state rather
     * than one named unknown.
     */
    UNKNOWN("com.ibm.rqm.execution.common.state.inconclusive");

    private String stringValue;
    private ResultState(String id)
    {
        stringValue = id;
    }

    public String getStringValue()
    {
        return stringValue;
    }
}

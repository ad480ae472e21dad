package com.talnoro.ghtester.rqm.execution.adapter.framework.task;

/**
 * States for a task assignment
 *
 */
public enum TaskState {

    /** The task has been cancelled from server - an asynchronous message */
    Cancelled("com.ibm.rqm.executionframework.common.requeststate.cancelled"),

    /** This is the state when the adapter works out that no more work need to be done */
    NotTaken("com.ibm.rqm.executionframework.common.requeststate.nottaken");


    private String stateString;

    private TaskState(String stateString){
       this.stateString = stateString;
    }

    public String getStateString() {
       return stateString;
    }

    /**
     * Reverse lookup from the server's state string. An unknown string gives null, and so does a
     * null argument, because equals(null) is false.
     */
    public static TaskState getFromStateString(String stateString) {
        for (TaskState state : values()) {
            if (state.getStateString().equals(stateString)) {
                return state;
            }
        }
        return null;
    }
}

package com.talnoro.ghTester.runtime.jobs;

/**
 * (Legacy) phases that a job might go through. Note: This is separate from
 * the job <b>state</b>, see {@link JobState}
 *
 */
public enum JobPhase {
    
    /** 
     * The job is pending.
     */
    PENDING(0, "Pending"),
    
    /**
     * The job has started
     */
    STARTED(1, "Started"),

    /** 
     * The job is currently initialising (for example, deploying and setting up). 
     */
    INITIALISING(2, "Initialising..."),
    
    /** 
     * The job is currently running. 
     */
    INITIALISED(3, "Running"),
    
    /**
     * The job is fully initialised, but no longer running anything
     */
    READY(4, "Ready"),
    
    /** 
     * The job is tearing down/undeploying.
     */
    FINALISING(5, "Tearing Down..."),
    
    /**
     * The job has completed tearing down.
     */
    FINALISED(6, "Torn Down"),

    /** 
     * Complete. 
     */
    COMPLETED(7, "Completed");
    
    /**
     * phaseNumber follows declaration order, from 0 for PENDING to 7 for COMPLETED. key is display
     * text, for example INITIALISED shows "Running".
     */
    private int phaseNumber;
    private String key;
    
    private JobPhase(int num, String key) {
    	phaseNumber = num;
    	this.key = key;    	
    }
    
    public int getPhaseNumber()
    {
        return phaseNumber;
    }
    public String getKey() {
		return key;
	}
}

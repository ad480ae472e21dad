package com.talnoro.ghTester.runtime;

/**
 * Represents the return status of a run of an action or tree of actions.
 *
 */
public class Status {
    /**
     * The run completed and the result was passed
     */
    public static final int PASSED = 1;
    /**
     * The run completed and the result was a failure
     */
    public static final int FAILED = 2;
    /**
     * The run was cancelled
     */
    public static final int CANCELLED = 4;
    /**
     * A further passed status, reported as "Passed"
     */
    public static final int PASS_NOW = 8 + 1;
    
    /** 
     * The run was skipped
     */
    public static final int SKIPPED = 16;

    
	/**
	 * PASSED and PASS_NOW both read "Passed". Only exact values match, so combined bit values such
	 * as 3 give "Unknown".
	 */
	public static String asString(int status) {
		switch (status) {
		case PASSED:
			return "Passed";
		case FAILED:
			return "Failed";
		case CANCELLED:
			return "Cancelled";
		case PASS_NOW:
			return "Passed";
		case SKIPPED:
			return "Skipped";
		default:
			return "Unknown";
		}
	}
}

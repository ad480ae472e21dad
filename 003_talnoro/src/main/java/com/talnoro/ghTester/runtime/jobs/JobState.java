package com.talnoro.ghTester.runtime.jobs;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.StringUtils;

import java.util.Locale;

/**
 * The state of a job
 */
public enum JobState {
    /** The job was successful. */
    SUCCESSFUL("Passed", GHMessages.JobState_passed, GHMessages.JobState_successful),
    /** The job was a failure. */
    FAILED("Failed", GHMessages.JobState_failed, GHMessages.JobState_failed2),
    /** The job was cancelled. */
    CANCELLED("Cancelled", GHMessages.JobState_cancelled, GHMessages.JobState_cancelled2);

    private static final String UNKNOWN_STATE_KEY = "Unknown";

    private final String key;
    private final String label;
    private final String status;

    @Override
	public String toString() {
    	// Returns the status text, not the enum name, so string concatenation shows the status.
    	return status;
    }
    
    JobState(final String key, final String label, final String status) {
        this.key = key;
        this.label = label;
        this.status = status;
    }

    /**
     * @return The key associated with this state.
     */
    public String getKey() {
        return key;
    }

    /**
     * @return The label associated with this state.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Find the key associated with the given state.
     * 
     * @param state
     *            The state of the job.
     * @return The corresponding key.
     */
    public static String toKey(final JobState state) {
        // "Unknown" does not map back through fromKey, which returns null for it.
        if (state == null) {
            return UNKNOWN_STATE_KEY;
        }
        return state.getKey();
    }
    
    /**
     * The reverse of {@link #toKey(JobState)}.
     * <p>
     * This then converts the given state to this label. Failure
     * to find the state result is {@link GHMessages#JobState_unknown}.
     * 
     * @param state
     *            The state of the job.
     * @return The corresponding label.
     */
    public static String toLabel(final JobState state) {
        if (state == null) {
            return GHMessages.JobState_unknown;
        }
        return state.getLabel();
    }

    /**
     * Find the {@link JobState} associated with <code>statusKey</code>.
     * 
     * @param statusKey The key of the state.
     * @return The corresponding JobState. Null if JobState could not be found.
     */
    public static JobState fromKey(final String statusKey) {
        if (statusKey == null) {
            return null;
        }
        // "OK" is an alias for SUCCESSFUL. All matching ignores case under the root locale, so
        // "ok" and "passed" both give SUCCESSFUL.
        if (StringUtils.equalsIgnoreCase("OK", statusKey, Locale.ROOT)) {
            return SUCCESSFUL;
        }
        for (final JobState state : JobState.values()) {
            if (StringUtils.equalsIgnoreCase(state.getKey(), statusKey, Locale.ROOT)) {
                return state;
            }
        }
        return null;
    }
}

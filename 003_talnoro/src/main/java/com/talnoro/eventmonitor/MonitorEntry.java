package com.talnoro.eventmonitor;

import com.talnoro.config.Config;
import com.talnoro.problems.ProblemsModel;

/**
 * One monitored resource in the recording studio: its id, whether it records, whether it was
 * added ad hoc, and the problems its monitor reported.
 */
public interface MonitorEntry {

	String getId();

	boolean isEnabled();

	void setEnabled(boolean enabled);

	boolean isAdHoc();

	/**
	 * @return false when the entry cannot be monitored
	 */
	boolean isValid();

	ProblemsModel getProblems();

	/**
	 * Writes the entry's settings into the monitor configuration.
	 */
	void saveState(Config config);
}

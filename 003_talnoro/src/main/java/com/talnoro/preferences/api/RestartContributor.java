package com.talnoro.preferences.api;

/** One preference change that takes effect only after a restart, as the restart dialog lists it. */
public interface RestartContributor {

	/** @return the preferences page the change was made on */
	String getTabName();

	String getPreferenceName();

	String getNewValue();
}

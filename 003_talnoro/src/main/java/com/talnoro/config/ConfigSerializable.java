package com.talnoro.config;

/**
 * An object that writes its state into a parent {@link Config} and reads it back from the same
 * parent.
 */
public interface ConfigSerializable {

	void saveState(Config config);

	void restoreState(Config config);
}

package com.talnoro.ghTester.stub.ui.v2.operationtable;

import com.talnoro.config.Config;

/**
 * Captures the policy of creating, copying and serialising per-resource data
 * held in an associated {@link ResourceDataModel}.
 *
 */
public interface DataHandler<T> {
	T createNew(String resourceId);
	T restoreFromConfig(Config config);
	void saveToConfig(Config config, T t);
	/**
	 * Used by getData so callers get copies and never the held instances.
	 */
	T createCopy(T t);
}

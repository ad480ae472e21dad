/*
 * Creates, copies and persists the value of type T that ResourceDataModel keeps for each resource
 * id.
 */
package com.talnoro.ghTester.stub.ui.operationtable;

import com.talnoro.config.Config;

public interface DataHandler<T> {

	T createNew(String resourceId);

	T createCopy(T value);

	T restoreFromConfig(Config config);

	void saveToConfig(Config config, T value);

}

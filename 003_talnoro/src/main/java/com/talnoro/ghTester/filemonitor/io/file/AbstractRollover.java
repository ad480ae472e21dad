/*
 * Default Rollover base: saveState hands back the given config unchanged, and restoreState reads
 * nothing from it.
 */
package com.talnoro.ghTester.filemonitor.io.file;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;

@SuppressWarnings("restriction")
public abstract class AbstractRollover implements Rollover {

	@Override
	public Config saveState(Config config) {
		return config;
	}

	@Override
	public void restoreState(Config config) throws ConfigException {
	}
}

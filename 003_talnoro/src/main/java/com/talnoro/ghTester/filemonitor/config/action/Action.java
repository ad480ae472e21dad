package com.talnoro.ghTester.filemonitor.config.action;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;
import com.talnoro.config.XMLObject;

/**
 * What a log-file monitor does with an entry that a {@link RegexBean} matches: the choices are
 * {@link DoNotReport}, {@link Error} and {@link Warning}, registered in the Activator. None has
 * settings, so saving returns the config unchanged and restoring reads nothing.
 */
public interface Action extends XMLObject {

	@Override
	default Config saveState(Config config) {
		return config;
	}

	@Override
	default void restoreState(Config config) throws ConfigException {
	}
}

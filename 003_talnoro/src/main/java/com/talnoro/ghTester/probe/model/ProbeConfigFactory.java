package com.talnoro.ghTester.probe.model;

import com.talnoro.config.Config;

/**
 * Responsible for creating a default configuration for a respective probe plugin.
 */
public interface ProbeConfigFactory  {
	/**
	 * @return the basic configuration required for this probe plugin
	 */
	Config createConfigFromSource();
	/**
	 * Enables the probe configuration to be decorated with default values
	 * taken by querying  the probe resource on which the probe config is based. 
	 * @param config
	 * @param propertySource
	 */
	void decorateConfigFromSource(Config config, ProbePropertySource propertySource);
}

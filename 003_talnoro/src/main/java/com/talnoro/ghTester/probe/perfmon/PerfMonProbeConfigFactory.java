/*
 * Supplies the configuration for this probe type: a new SimpleXMLConfig rooted at
 * "PerfMonDatasource" with no settings, and decorateConfigFromSource leaves it unchanged.
 */
package com.talnoro.ghTester.probe.perfmon;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.probe.model.ProbeConfigFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class PerfMonProbeConfigFactory implements ProbeConfigFactory {
    @Override
    public Config createConfigFromSource() {
        Config config = new SimpleXMLConfig("PerfMonDatasource");
        return config;
    }

    @Override
    public void decorateConfigFromSource(Config config, ProbePropertySource propertySource) {
    }
}

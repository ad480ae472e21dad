/*
 * Supplies the configuration for this probe type: a new SimpleXMLConfig rooted at
 * "SysStatDatasource".
 */
package com.talnoro.ghTester.probe.sysstats;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.probe.model.ProbeConfigFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class SysStatProbeConfigFactory implements ProbeConfigFactory {
    @Override
    public Config createConfigFromSource() {
        Config config = new SimpleXMLConfig("SysStatDatasource");
        // Defaults allProcesses to true; decorateConfigFromSource does not alter the config
        // afterwards, whatever the property source holds.
        config.set("allProcesses", true);
        return config;
    }

    @Override
    public void decorateConfigFromSource(Config config, ProbePropertySource propertySource) {
    }
}

/*
 * Supplies the JMX probe plugin's starting configuration, a new SimpleXMLConfig built from
 * "JmxDatasource", and adds nothing from the physical resource.
 */
package com.talnoro.ghTester.probe.jmx;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.probe.model.ProbeConfigFactory;
import com.talnoro.ghTester.probe.model.ProbePropertySource;

public class JmxProbeConfigFactory implements ProbeConfigFactory {

    @Override
    public Config createConfigFromSource() {
        return new SimpleXMLConfig("JmxDatasource");
    }

    /**
     * Leaves the config as it is, so no property values are copied in; the source may be null when
     * ProbeManager has no source factory for the resource type.
     */
    @Override
    public void decorateConfigFromSource(Config config, ProbePropertySource propertySource) {
    }
}

/*
 * Holds a probe type ID together with the ProbeConfigFactory registered for it. Both are final and
 * set once by the constructor. EXTENSION_POINT_ID is the class object itself.
 */
package com.talnoro.ghTester.probe.extensions;

import com.talnoro.ghTester.probe.model.ProbeConfigFactory;

/**
 * Metadata about probe config factories.
 */
public class ProbeConfigFactoryPlugin {

	public static final Class<ProbeConfigFactoryPlugin> EXTENSION_POINT_ID = ProbeConfigFactoryPlugin.class;

    private final String m_probeTypeID;

    private final ProbeConfigFactory m_configFactory;

    public ProbeConfigFactoryPlugin(String probeTypeID, ProbeConfigFactory configFactory) {
        m_configFactory = configFactory;
        m_probeTypeID = probeTypeID;
    }

    public ProbeConfigFactory getConfigFactory() {
        return m_configFactory;
    }

    public String getProbeTypeID() {
        return m_probeTypeID;
    }

}

/*
 * Records that the probe with a given type ID may act on a given physical resource type. Both
 * strings are final and stored as passed, without checks.
 */
package com.talnoro.ghTester.probe.extensions;

/**
 * Declares that a probe may act on a given editable resource.
 */
public class ProbeForEditableResourcePlugin {

	public static final Class<ProbeForEditableResourcePlugin> EXTENSION_POINT_ID = ProbeForEditableResourcePlugin.class;

    private final String m_physicalResourceType;

    private final String m_probeTypeID;

    public ProbeForEditableResourcePlugin(String probeTypeID, String physicalResourceType) {
        m_physicalResourceType = physicalResourceType;
        m_probeTypeID = probeTypeID;
    }

    public String getPhysicalResourceType() {
        return m_physicalResourceType;
    }

    public String getProbeTypeID() {
        return m_probeTypeID;
    }
}

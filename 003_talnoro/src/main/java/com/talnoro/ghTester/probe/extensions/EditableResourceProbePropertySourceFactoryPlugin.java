/*
 * Pairs a physical resource type string with the EditableResourceProbePropertySourceFactory that
 * serves it. Both values are fixed at construction and exposed read-only.
 */
package com.talnoro.ghTester.probe.extensions;

import com.talnoro.ghTester.probe.model.EditableResourceProbePropertySourceFactory;

/**
 * Metadata about extending the editable resources probe configuration factory
 * mechanism.
 */
public class EditableResourceProbePropertySourceFactoryPlugin {

	/**
	 * The class object itself serves as the extension point identifier.
	 */
	public static final Class<EditableResourceProbePropertySourceFactoryPlugin> EXTENSION_POINT_ID = EditableResourceProbePropertySourceFactoryPlugin.class;

    private final String m_physicalResourceType;

    /**
     * Stored as given; null is not rejected.
     */
    private final EditableResourceProbePropertySourceFactory m_factory;

    public EditableResourceProbePropertySourceFactoryPlugin(String physicalResourceType, EditableResourceProbePropertySourceFactory factory) {
        m_physicalResourceType = physicalResourceType;
        m_factory = factory;
    }

    public String getPhysicalResourceType() {
        return m_physicalResourceType;
    }

    public EditableResourceProbePropertySourceFactory getFactory() {
        return m_factory;
    }
}

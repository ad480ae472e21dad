/*
 * Pairs a resource type string with the SyncSourceFactory given for it, and never changes either
 * afterwards; EXTENSION_POINT_ID exposes the class itself as a key for these extensions.
 */
package com.talnoro.ghTester.synchronisation.extensions;

import com.talnoro.ghTester.synchronisation.model.SyncSourceFactory;

public class SyncExtension {

	public static final Class<SyncExtension> EXTENSION_POINT_ID = SyncExtension.class;
	
	private final SyncSourceFactory m_source;
    private final String m_resourceType;
	
	public SyncExtension(String resourceType, SyncSourceFactory source) {
		m_resourceType = resourceType;
		m_source = source;
	}
	
	public SyncSourceFactory getFactory() {
		return m_source;
	}
    
    public String getResourceType() {
        return m_resourceType;
    }
	
}

package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;

/**
 * This is a place holder for the extension that is used to populate the Application Model
 * for a given resource type
 * 
 */
public class ApplicationModelPlugin {
	
	/**
	 * This class should be used to reference the extension point Id
	 */
	public static final Class<ApplicationModelPlugin>  EXTENSION_POINT_ID = ApplicationModelPlugin.class;
	
	private final String m_resourceType;
	private final ApplicationModelRoot m_defaultApplicationModelRoot;
	
	/**
	 * A null resourceType throws NullPointerException at the length check. Up to 64 characters are
	 * accepted, and 65 are rejected.
	 */
	public ApplicationModelPlugin(String resourceType, ApplicationModelRoot defaultApplicationModelRoot) {
		m_resourceType = resourceType;
		// Resource types longer than this cannot be stored on the results database
		if (m_resourceType.length() > 64) {
			throw new IllegalArgumentException("m_resourceType is too long to store on the results database");
		}
		//This property can be null
		m_defaultApplicationModelRoot = defaultApplicationModelRoot;
	}

	/**
	 * The resource type that this application model
	 * transformer will be invoked on
	 */
	public String getResourceType() {
		return m_resourceType;
	}

	/**
	 * Return the default application model root, which may be null
	 */
	public ApplicationModelRoot getDefaultApplicationModelRoot() {
		return m_defaultApplicationModelRoot;
	}
}

/*
 * Immutable descriptor pairing a resource type with a self-binding flag; EXTENSION_POINT_ID holds
 * this class object itself.
 */
package com.talnoro.ghTester.domainmodel.extensions;

public class DomainModelLogicalItemPlugin
{
	public static final Class<DomainModelLogicalItemPlugin> EXTENSION_POINT_ID = DomainModelLogicalItemPlugin.class;
	
	private final String m_resourceType;
	private final boolean m_selfBinding;

	/**
	 * The single-argument form leaves self-binding false.
	 */
	public DomainModelLogicalItemPlugin(String resourceType)
	{
		this(resourceType, false);
	}
	
	public DomainModelLogicalItemPlugin(String resourceType, boolean selfBinding)
	{
		m_resourceType = resourceType;
		m_selfBinding = selfBinding;
	}
	
	public String getResourceType()
	{
		return m_resourceType;
	}
	
	public boolean isSelfBinding()
	{
		return m_selfBinding;
	}
}

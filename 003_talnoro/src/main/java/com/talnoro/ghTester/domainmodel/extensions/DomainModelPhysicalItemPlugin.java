package com.talnoro.ghTester.domainmodel.extensions;

import java.util.ArrayList;
import java.util.List;

/**
 * Physical resource type plus the logical types it maps to. Instances come only from the
 * factories, since the constructor is private.
 */
public class DomainModelPhysicalItemPlugin
{

	/**
	 * Create an instance that:
	 *  - represents the specified physical item type
	 *  - does not have a single or many to one mapping with any logical item types.
	 */
	public static DomainModelPhysicalItemPlugin createPhysicalOnly(String resourceType)
	{
		// An empty list means no logical mapping.
		return createMultipleMapping(resourceType, new ArrayList<String>());
	}

	/**
	 * Create an instance that:
	 *  - represents the specified physical item type
	 *  - has a single or many to one mapping with the specified logical item type.
	 */
	public static DomainModelPhysicalItemPlugin createSingleMapping(String resourceType, String logicalMappingType)
	{
		List<String> logicalTypes = new ArrayList<String>();
		// A null logical type yields the same result as createPhysicalOnly.
		if (logicalMappingType != null)
		{
			logicalTypes.add(logicalMappingType);
		}
		return createMultipleMapping(resourceType, logicalTypes);
	}

	/**
	 * Create an instance that:
	 *  - represents the specified physical item type
	 *  - has a two way mapping with the specified logical item types.
	 */
	public static DomainModelPhysicalItemPlugin createMultipleMapping(String resourceType, List<String> logicalMappingTypes)
	{
		return new DomainModelPhysicalItemPlugin(resourceType, logicalMappingTypes);
	}

	public static final Class<DomainModelPhysicalItemPlugin> EXTENSION_POINT_ID = DomainModelPhysicalItemPlugin.class;
	private final String m_physicalResourceType;
	private List<String> m_logicalMappingTypes = new ArrayList<String>();
	
	private DomainModelPhysicalItemPlugin(String resourceType, List<String> logicalMappingTypes)
	{
		// The list is kept as given, not copied. Later changes by the caller, or through
		// getLogicalMappingTypes, affect this instance.
		m_logicalMappingTypes = logicalMappingTypes;
		m_physicalResourceType = resourceType;
	}

	public List<String> getLogicalMappingTypes()
	{
		return m_logicalMappingTypes;
	}

	public String getResourceType()
	{
		return m_physicalResourceType;
	}
}

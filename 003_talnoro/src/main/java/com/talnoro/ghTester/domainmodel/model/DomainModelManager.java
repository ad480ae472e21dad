/*
 * Keeps a process-wide registry of domain-model resource types: which physical types exist, which
 * logical types each physical type can bind to, which types are logical, and which are
 * self-binding. The enum's static initializer registers two service listeners. Their callbacks
 * fill the registry from physical and logical item plugins as the service registry reports them.
 * The query methods then read the same three collections that those callbacks write.
 */
package com.talnoro.ghTester.domainmodel.model;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelLogicalItemPlugin;
import com.talnoro.ghTester.domainmodel.extensions.DomainModelPhysicalItemPlugin;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum DomainModelManager {

	INSTANCE;
	
	/**
	 * Returns the single enum constant, so static code and listeners reach the same registry.
	 */
	public static DomainModelManager getInstance() {
		return INSTANCE;
	}
	
	static {
		// Enum constants are built before this static block runs, so the instance and its
		// collections already exist when the listeners are registered.
		final DomainModelManager manager = DomainModelManager.getInstance();
		ServiceRegistry.ServiceListener<DomainModelPhysicalItemPlugin>
				physicalItemListener = new ServiceRegistry.ServiceListener<DomainModelPhysicalItemPlugin>(
						DomainModelPhysicalItemPlugin.class) {

					@Override
					public void callback(
							ServiceReference<DomainModelPhysicalItemPlugin> serviceReference) {
						// A plugin whose classes fail to load, or whose getters throw, is logged
						// at INFO and skipped; the failure never leaves this callback.
						try {
							DomainModelPhysicalItemPlugin extension = serviceReference
									.getService();
							// A physical plugin supplies its resource type together with the
							// logical types that can bind to it.
							manager.registerPhysicalExtension(
									extension.getResourceType(),
									extension.getLogicalMappingTypes());
						} catch (NoClassDefFoundError ce) {
							Logger.getLogger(DomainModelManager.class.getName())
									.log(Level.INFO,
									"Plug-in unable to load Domain extension for "
											+ serviceReference
													.getUniqueIdentifier()
											+ " as missing JARs");
						} catch (Exception e) {
							Logger.getLogger(DomainModelManager.class.getName())
									.log(Level.INFO,
									"Unable to load the "
											+ serviceReference
													.getUniqueIdentifier()
											+ " extension: " + e.getMessage());
						}
					}
				};
		ServiceRegistry.registerServiceListener(physicalItemListener);
		
		ServiceRegistry.ServiceListener<DomainModelLogicalItemPlugin> logicalItemListener = new
		ServiceRegistry.ServiceListener<DomainModelLogicalItemPlugin>(
				DomainModelLogicalItemPlugin.class) {

			@Override
			public void callback(
					ServiceReference<DomainModelLogicalItemPlugin> serviceReference) {
				// Failures here are logged as severe, unlike the INFO level used for physical
				// plugins.
				try {
					DomainModelLogicalItemPlugin extension = serviceReference
							.getService();
					// registerLogicalExtension is private, so this listener is the only way a type
					// becomes logical.
					manager.registerLogicalExtension(
							extension.getResourceType(),
							extension.isSelfBinding());
				} catch (NoClassDefFoundError ce) {
					Logger.getLogger(DomainModelManager.class.getName())
							.severe("Plug-in unable to load Domain extension for "
						+ serviceReference.getUniqueIdentifier() + " as missing JARs");
				} catch (Exception e) {
					Logger.getLogger(DomainModelManager.class.getName())
							.severe("Unable to load the "
							+ serviceReference.getUniqueIdentifier()
						+ " extension: " + e.getMessage());
				}
			}
		};

		ServiceRegistry.registerServiceListener(logicalItemListener);
	}

	/**
	 * A collection of the physical types, and a Set containing the types of 
	 * logical components that support that physical type. 
	 */
	private final Map<String, Set<String>> m_resourceMappings = new HashMap<String, Set<String>>();
	/**
	 * Types contributed by logical plugins; isLogicalType checks membership here.
	 */
	private final Collection<String> m_logicalTypes = new HashSet<String>();
	/**
	 * Filled both by self-binding logical plugins and by direct registerSelfBinding calls.
	 */
	private final Collection<String> m_selfBinding = new HashSet<String>();

	private DomainModelManager() {
	}

	/**
	 * Merges into any existing entry, and creates the entry even when logicalTypes is null or
	 * empty, which makes the type physical with no bindings. The LinkedHashSet keeps first-seen
	 * order. Example: registering ("A", [x, y]) and then ("A", [y, z]) yields [x, y, z], whose
	 * first element is x.
	 */
	public void registerPhysicalExtension(String physicalResourceType,
			Collection<String> logicalTypes) {
		Set<String> existingMappings = m_resourceMappings.get(physicalResourceType);
		if (existingMappings == null) {
			// The new set is stored and also assigned to existingMappings, so the addAll below
			// fills the mapped set.
			m_resourceMappings.put(physicalResourceType, existingMappings = new LinkedHashSet<String>());
		}
		if (logicalTypes != null && logicalTypes.size() > 0) {
			existingMappings.addAll(logicalTypes);
		}
	}

	/** Makes the type one whose logical ID also serves as its physical ID. */
	public void registerSelfBinding(String resourceType) {
		m_selfBinding.add(resourceType);
	}

	private void registerLogicalExtension(String resourceType, boolean selfBinding) {
		m_logicalTypes.add(resourceType);
		if (selfBinding) {
			m_selfBinding.add(resourceType);
		}
	}

	public Collection<String> getPhysicalTypes() {
		// A read-only view over the map's keys; callers cannot add physical types through it.
		return Collections.unmodifiableSet(m_resourceMappings.keySet());
	}

	/**
	 * Get a Logical Component type that is associated with a Physical Component
	 * for binding. Note that the Logical Component types expose both Logical
	 * binding and behaviour. They are not completely abstract.
	 */
	public String getLogicalBindingType(String physicalType) {
		// Returns the first logical type in registration order. The result is null both for an
		// unknown physical type and for one registered with no logical types.
		Collection<String> logicalTypes = m_resourceMappings.get(physicalType);
		if (logicalTypes == null) {
			return null;
		}
		return Iterables.getFirst(logicalTypes, null);
	}

	public boolean hasLogicalBindingTypes(String physicalType) {
		// False for unknown physical types, because getLogicalBindingTypes returns an empty set
		// for them.
		return !getLogicalBindingTypes(physicalType).isEmpty();
	}


	/**
	 * Return the expected Logical Component types for a given physical resource type.
	 * @return a possibly empty collection of logical component types.
	 */
	public Set<String> getLogicalBindingTypes(String resourceType) {
		
		// For a known type this returns the registry's own set rather than a copy, so callers must
		// not modify it. The empty set returned for unknown types is immutable.
		Set<String> list = m_resourceMappings.get(resourceType);
		if (list == null ) {
			list = Collections.emptySet();
		}
		return list;
	}


	public Collection<String> getLogicalTypes() {
		// Returns the backing collection itself, not a read-only view.
		return m_logicalTypes;
	}

	public boolean isPhysicalType(String resourceType) {
		return m_resourceMappings.containsKey(resourceType);
	}

	public boolean isTypeInContext(String resourceType, String contextType) {
		// contextType must be non-null, because equals is called on it. Any context other than the
		// logical one, including the physical key, is checked as physical.
		if (contextType.equals(DomainModelConstants.LOGICAL_DESCRIPTOR_CONTEXT)) {
			return isLogicalType(resourceType);
		} else {
			return isPhysicalType(resourceType);
		}
	}

	public boolean isLogicalType(String resourceType) {
		return getLogicalTypes().contains(resourceType);
	}

	public boolean isSelfBinding(String resourceType) {
		return m_selfBinding.contains(resourceType);
	}
	
	
	/**
	 * Loop through the available types and determine whether a wizard collection is supported for that type
	 */
	public static boolean isWizardSupportedInContext(String contextType) {
		// Returns true at the first wizard-supporting type found in the context, and false when
		// none is.
		EditableResourceManager instance = EditableResourceManager.getInstance();
		for (String resourceType : instance.getTypesSupportingWizard()) {
		    if (getInstance().isTypeInContext(resourceType, contextType)) {
		        return true;
		    }
		}
		return false;
	}
}

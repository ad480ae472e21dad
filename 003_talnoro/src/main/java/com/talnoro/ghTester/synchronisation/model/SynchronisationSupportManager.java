package com.talnoro.ghTester.synchronisation.model;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.synchronisation.extensions.SyncExtension;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Being an enum, this is a JVM-managed singleton.
 */
public enum SynchronisationSupportManager {
    INSTANCE;

    public static SynchronisationSupportManager getInstance() {
        return INSTANCE;
    }

	/**
	 * Plain HashMap with no synchronisation. It is filled from the static initializer.
	 */
	private final Map<String, SyncSourceFactory> m_factories = new HashMap<String, SyncSourceFactory>();

	/*
	 * Static constructor time to load all the contributed
	 * sync support
	 */
    static {
        // Enum constants are initialised before this block runs, so INSTANCE and its map already
        // exist here.
        List<ServiceReference<SyncExtension>> extensions = ServiceRegistry
                .getServiceReferences(SyncExtension.EXTENSION_POINT_ID);

        for (ServiceReference<SyncExtension> serviceReference : extensions) {
            try {
                SyncExtension extension = serviceReference.getService();
                SynchronisationSupportManager.getInstance().registerExtension(extension.getResourceType(), extension.getFactory());

            } catch (NoClassDefFoundError ex) {
                Logger.getLogger(SynchronisationSupportManager.class.getName()).log(Level.INFO, "Plug-in unable to load Synchronisation extension for " + serviceReference.getUniqueIdentifier() + " as missing JARs");
            } catch (Exception ex) {
                Logger.getLogger(SynchronisationSupportManager.class.getName()).log(Level.INFO, "Unable to load the " + serviceReference.getUniqueIdentifier() + " extension: " + ex.getMessage());
            }
        }
    }

	/**
	 * Register a factory for the given resource type.
	 * @param resourceType  The resource type.
	 * @param factory  The {@link SyncSourceFactory}, never <code>null</code>.
	 */
	public void registerExtension(final String resourceType, final SyncSourceFactory factory) {
		// Registering a type again replaces the earlier factory.
		this.m_factories.put(resourceType, factory);
	}

	/**
	 * Get all resources types that support synchronisation and have editors.
	 *
	 * @return The collection of resource types supporting synchronisation, never <code>null</code>
	 */
	public Collection<String> getAllEditableResourceTypesSupportingSynchronisation() {
		// Returns the live key set view, so later registrations show through it, and removing from
		// it removes factories.
		return this.m_factories.keySet();
	}

	/**
	 * Get the synchronisation source factory that handles the given type.
	 * @param resourceType The resource type.
	 * @return The {@link SyncSourceFactory} or <code>null</code>.
	 */
	public SyncSourceFactory getSynchronisationSourceFactory(final String resourceType) {
		return this.m_factories.get(resourceType);
	}

	/**
	 * Return <code>true</code> if the given resource type can be depended upon
	 * by another sync source.
	 *
	 * @param type
	 *            The resource type to check.
	 * @return <code>true</code> if the given resource type can be depended
	 *         upon.
	 */
	boolean canBeDependedOn(final String type) {
		// Must agree with the "dtl" ordering in SyncWorker's sorter, because dependents are only
		// served results that were synced earlier.
		if("dtl".equals(type)) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * @return The collection of source types that support synchronisation.
	 */
	public Collection<String> getSynchronisationSourceFactoryTypes() {
		return this.m_factories.keySet();
	}
}

package com.talnoro.ghTester.cluster.runtime;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.cluster.ClusterModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link Cluster cluster} implementation for physical transport resources.
 * A transport can be requested from
 * {@link #getInterface(Class, com.talnoro.ghTester.cluster.runtime.MemberResolver)}.
 * <p>
 * The implementation expects that any definitions are the same, so the first
 * open editor matching the requested {@link TransportDefinition} type is
 * returned.
 * 
 */
public class DefaultPhysicalTransportCluster implements Cluster {
	/** The model describing this cluster. */
	private final ClusterModel m_clusterModel;

	/** The application model. */
	private final IApplicationModel m_appModel;

	/**
	 * Creates a new physical transport cluster.
	 * 
	 * @param clusterModel
	 *            the model for this cluster
	 * @param appModel
	 *            the application model to fetch open editors from
	 */
	DefaultPhysicalTransportCluster(final ClusterModel clusterModel, final IApplicationModel appModel) {
		this.m_clusterModel = clusterModel;
		this.m_appModel = appModel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talnoro.ghTester.cluster.runtime.Cluster#getInterface(java.lang.Class)
	 */
	@Override
	public <T> T getInterface(final Class<T> clazz) {
		// Without a resolver only the TransportDefinition lookup works. The other branches call
		// the resolver and fail with a NullPointerException, which is logged and rethrown.
		return getInterface(clazz, null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talnoro.ghTester.cluster.runtime.Cluster#getInterface(java.lang.Class, com.talnoro.ghTester.cluster
	 * .runtime.MemberResolver)
	 */
	@Override
	public <T> T getInterface(final Class<T> clazz, final MemberResolver resolver) {
		// The first matching branch wins. An unsupported type yields null, and runtime failures
		// are logged before being rethrown.
		try {
			Object ret = null;
			if (TransportDefinition.class.isAssignableFrom(clazz)) {
				ret = X_createTransportDefinition(clazz);
			} else if (Transport.class.isAssignableFrom(clazz)) {
				ret = X_createTransport(resolver);
			} else if (MonitorableEventSource.class.isAssignableFrom(clazz)) {
				ret = X_createMonitorableEventSource(resolver); 
			}
			return clazz.cast(ret);
		} catch (RuntimeException ex) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Create the monitorable event source from the deployed members.
	 * 
	 * @param resolver
	 *            the resolver to take the deployed members from
	 * @return the event source that wraps the others
	 */
	private Object X_createMonitorableEventSource(final MemberResolver resolver) {
		Collection<String> resourceIds = m_clusterModel.getClusteredResourceIds();
		// The array is sized from one call and filled from a second, so both calls must return the
		// same ids. A null from the resolver leaves a null slot, and any other type fails the
		// cast.
		MonitorableEventSource[] sources = new MonitorableEventSource[resourceIds.size()];
		
		int i=0;
		for (String id : m_clusterModel.getClusteredResourceIds()) {
			Object physicalItem = resolver.resolvePhysicalItem(id);
			sources[i++] = (MonitorableEventSource) physicalItem;
		}
		
		return CompositeMonitorableEventSource.create(sources);
	}

	/**
	 * Create the transport from the deployed transports.
	 * 
	 * @param resolver
	 *            the resolver to take the deployed transports from
	 * @return the transport that wraps the others
	 */
	private Object X_createTransport(final MemberResolver resolver) {
		// No clustered ids gives an empty array, which CompositeTransport's constructor rejects
		// when it reads members[0]. Unresolved ids become null members.
		final List<Transport> transports = new ArrayList<>();
		for (final String id : m_clusterModel.getClusteredResourceIds()) {
			transports.add((Transport) resolver.resolvePhysicalItem(id));
		}
		return new CompositeTransport(transports.toArray(new Transport[transports.size()]));
	}

	/**
	 * Find the {@link TransportDefinition} among the editors.
	 * 
	 * @param clazz
	 *            is the type to look for
	 * @return the first resource of the requested type, or <code>null</code>
	 */
	private Object X_createTransportDefinition(final Class<?> clazz) {
		// Returns null when no editable resource is an instance of clazz.
		Object ret = null;
		for (final String id : m_clusterModel.getClusteredResourceIds()) {
			final EditableResource resource = m_appModel.getEditableResource(id);

			// Only return a resource whose type matches the requested class.
			if (clazz.isInstance(resource)) {
				ret = resource;
				break;
			}
		}

		return ret;
	}
}

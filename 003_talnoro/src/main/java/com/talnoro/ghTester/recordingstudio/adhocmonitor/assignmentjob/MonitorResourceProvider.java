/*
 * Keeps in-memory maps of operation and adhoc monitor resources from the application model, keyed
 * by item id. It also republishes model add and change events as property change events for a
 * single listener. start fills the caches and registers both listeners; stop clears the caches and
 * unregisters. The assignment job uses it to test monitor ids and to get the operations with the
 * most recently assigned one first.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor.assignmentjob;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MonitorResourceProvider implements IApplicationModelListener {

	/**
	 * Names of the fired property changes; the old value is always null and the new value is the
	 * resource.
	 */
	public static final String OPERATION_ADDED = "opAdded";
	public static final String OPERATION_UPDATED = "opUpdated";
	public static final String ADHOC_ADDED = "adhocAdded";
	public static final String ADHOC_UPDATED = "adhocUpdated";

	/**
	 * Item types the model listener subscribes to. The X_process methods treat any type other than
	 * operation_resource as an adhoc monitor.
	 */
	private static final Collection<String> TYPES;
	static {
		final Collection<String> temp = new HashSet<String>();
		temp.add("operation_resource");
		temp.add("adhocmonitor_resource");
		TYPES = Collections.unmodifiableCollection(temp);
	}

	private final Map<String, MessagingOperationDefinition> m_operationCache = new HashMap<String, MessagingOperationDefinition>();
	private final Map<String, AdhocMonitorResource> m_adhocCache = new HashMap<String, AdhocMonitorResource>();

	private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);

	private final IApplicationModel m_model;
	private String m_currentOperationId;
	private boolean m_started;

	public MonitorResourceProvider(final IApplicationModel model) {
		m_model = model;
	}

	/**
	 * False for every id before start and after stop, because the caches are empty then.
	 */
	public boolean isAdhocMonitor(final String monitorId) {
		return m_adhocCache.containsKey(monitorId);
	}

	public AdhocMonitorResource getAdhocMonitor(final String monitorId) {
		return m_adhocCache.get(monitorId);
	}

	/**
	 * The LinkedHashSet puts the current operation first and drops its second copy from values().
	 * For example, cache {A, B, C} with B current gives [B, then A and C in map order]. If B is no
	 * longer cached, the first entry is null.
	 */
	public List<MessagingOperationDefinition> getOperations() {
		if ( m_currentOperationId != null ) {
			final Set<MessagingOperationDefinition> ret = new LinkedHashSet<MessagingOperationDefinition>();
			ret.add(m_operationCache.get(m_currentOperationId));
			ret.addAll(m_operationCache.values());
			return new ArrayList<MessagingOperationDefinition>(ret);
		}
		return new ArrayList<MessagingOperationDefinition>(m_operationCache.values());
	}

	public void setCurrentOperationId(final String opId) {
		m_currentOperationId = opId;
	}

	/**
	 * The caches are filled before the model listener is added, so start() sees a full snapshot
	 * before any change events arrive.
	 */
	public void start(final PropertyChangeListener listener) {		
		stop(listener);
		
		X_populateCaches(m_model);
		m_support.addPropertyChangeListener(listener);
		m_model.addListener(this, IApplicationModel.EVENTS_WITH_ITEM, TYPES);
		m_started = true;
	}

	/**
	 * Only the listener passed in is removed, so callers must pass the same listener they gave to
	 * start.
	 */
	public void stop(final PropertyChangeListener listener) {
		if ( m_started ) {
			m_operationCache.clear();
			m_adhocCache.clear();
			m_support.removePropertyChangeListener(listener);
			m_model.removeListener(this);
			m_started = false;
		}
	}

	@Override
	public void applicationItemEvent(final ApplicationModelEvent event) {
		// Model events are handled one at a time under this object's lock. The lookup methods do
		// not take this lock.
		synchronized (this) {
			final IApplicationItem item = event.getItem();
			if ( item != null ) {
				final String id = item.getID();
				final String type = item.getType();
				switch ( event.getType() ) {
				case ITEM_ADDED:
					X_processAdded(id, type);
					break;
				case ITEM_REMOVED:
					X_processRemoved(id, type);
					break;
				case ITEM_CHANGED:
					X_processChanged(id, type);
					break;
				case ITEM_MOVED:
				default:
					break;
				}
			}
		}

	}

	private void X_processAdded(final String id, final String type) {
		// The resource is read from the model at event time and cast according to the item type.
		final EditableResource r = m_model.getEditableResource(id);
		if ( type.equals("operation_resource") ) {
			final MessagingOperationDefinition def = (MessagingOperationDefinition) r;
			m_operationCache.put(id, def);
			m_support.firePropertyChange(OPERATION_ADDED, null, def);
		}
		else {
			final AdhocMonitorResource def = (AdhocMonitorResource) r;
			m_adhocCache.put(id, def);
			m_support.firePropertyChange(ADHOC_ADDED, null, def);
		}
	}

	private void X_processChanged(final String id, final String type) {
		final EditableResource r = m_model.getEditableResource(id);
		if ( type.equals("operation_resource") ) {
			final MessagingOperationDefinition newValue = (MessagingOperationDefinition) r;
			m_operationCache.put(id, newValue);
			m_support.firePropertyChange(OPERATION_UPDATED, null, newValue);
		}
		else {
			final AdhocMonitorResource newValue = (AdhocMonitorResource) r;
			m_adhocCache.put(id, newValue);
			m_support.firePropertyChange(ADHOC_UPDATED, null, newValue);
		}
	}

	/**
	 * Removal fires no property change, so the job is not told and keeps any waiting events.
	 */
	private void X_processRemoved(final String id, final String type) {
		if ( type.equals("operation_resource") ) {
			m_operationCache.remove(id);
		}
		else {
			m_adhocCache.remove(id);
		}
	}

	/**
	 * Called only from start(), before any listener is registered.
	 */
	private void X_populateCaches(final IApplicationModel model) {
		for ( final IApplicationItem item : model.getItemsOfType("operation_resource") ) {
			final String id = item.getID();
			m_operationCache.put(id, (MessagingOperationDefinition) model.getEditableResource(id));
		}

		for ( final IApplicationItem item : model.getItemsOfType("adhocmonitor_resource") ) {
			final String id = item.getID();
			m_adhocCache.put(id, (AdhocMonitorResource) model.getEditableResource(id));
		}
	}

}

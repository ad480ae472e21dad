/*
 * Holds a cluster's type, name and ordered set of member resource ids, and notifies registered
 * listeners when any of them actually changes. Each setter records the old value, updates the
 * field and then calls a fire method, which returns early when nothing differs. Otherwise it runs
 * a ListenerVisitor over the listener list, pairing the old and new values with one of three
 * static ListenerCaller instances. Access to the listener list is synchronized on the list, and
 * notification happens while that lock is held.
 */
package com.talnoro.ghTester.cluster;

import com.talnoro.lang.Visitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterModel {
	
	/**
	 * Adapts the generic Visitor to a listener callback: it carries the old and new values and
	 * delegates to the chosen ListenerCaller.
	 */
	private static class ListenerVisitor<T> implements Visitor<ClusterModelListener> {
		
		private final T m_old;
		private final T m_new;
		private final ListenerCaller<T> m_listenerCaller;

		public ListenerVisitor(T oldVal, T newVal, ListenerCaller<T> listenerCaller) {
			m_old = oldVal;
			m_new = newVal;
			m_listenerCaller = listenerCaller;
		}

		@Override
		public void visit(ClusterModelListener visited) {
			m_listenerCaller.callListener(visited, m_old, m_new);
			
		}
	}

	/**
	 * Picks which ClusterModelListener method a notification invokes.
	 */
	private interface ListenerCaller<T> {
		
		void callListener(ClusterModelListener listener, T oldVal, T newVal);
	}
	
	/**
	 * Starts empty rather than null so that X_fireClusterNameChanged can call equals on the old
	 * name.
	 */
	private String m_name = "";

	private ClusterType m_clusterType;
	private final Set<String> m_clusteredResourceIds;
	private final List<ClusterModelListener> m_listeners;
	
	public ClusterModel() {
		// Insertion-ordered set: ids keep the order they were added in, and a repeated id is
		// stored once.
		m_clusteredResourceIds = new LinkedHashSet<String>();
		m_listeners = new ArrayList<ClusterModelListener>();
	}
	
	/**
	 * Copies the type, name and ids but not the listeners, so the copy starts with none; the
	 * ClusterType instance itself is shared.
	 */
	public ClusterModel(ClusterModel model) {
		this();
		m_clusterType = model.m_clusterType;
		m_name = model.m_name;
		m_clusteredResourceIds.addAll(model.m_clusteredResourceIds);
	}
	
	public void addClusterModelListener(ClusterModelListener l) {
		synchronized(m_listeners) {
			m_listeners.add(l);
		}
	}
	
	public void removeClusterModelListener(ClusterModelListener l) {
		synchronized(m_listeners) {
			m_listeners.remove(l);
		}
	}
	
	public void setType(ClusterType clusterType) {
		ClusterType oldType = m_clusterType;
		m_clusterType = clusterType;
		X_fireClusterTypeChanged(oldType);
	}
	
	public ClusterType getType() {
		return m_clusterType;
	}
	
	public void setName(String name) {
		if (name == null) {
			throw new NullPointerException("Cluster cannot have a null name");
		}
		
		String oldName = m_name;
		m_name = name;
		X_fireClusterNameChanged(oldName);
	}
	
	public String getName() {
		return m_name;
	}
	
	/**
	 * Single-id adds and removes go through the bulk versions, so there is one notification path.
	 */
	public void addPhysicalResource(String id) {
		addAllPhysicalResources(Collections.singletonList(id));
	}
	
	public void addAllPhysicalResources(Collection<String> ids) {
		// The old ids are copied before the change so listeners receive distinct before and after
		// sets.
		Set<String> oldIds = new HashSet<String>(m_clusteredResourceIds);
		m_clusteredResourceIds.addAll(ids);
		X_fireClusteredResourcesChanged(oldIds);
	}
	
	public void removePhyiscalResource(String id) {
		removeAllPhysicalResources(Collections.singletonList(id));
	}
	
	public void removeAllPhysicalResources(Collection<String> resourceIds) {
		Set<String> oldIds = new HashSet<String>(m_clusteredResourceIds);
		m_clusteredResourceIds.removeAll(resourceIds);
		X_fireClusteredResourcesChanged(oldIds);
	}
	
	/**
	 * A read-only view of the live set, so it reflects later changes.
	 */
	public Collection<String> getClusteredResourceIds() {
		return Collections.unmodifiableCollection(m_clusteredResourceIds);
	}
	
	private void X_fireClusteredResourcesChanged(Set<String> oldIds) {
		// A change is detected by size alone. Example: {a, b} plus {b} keeps size 2 and fires
		// nothing, while {a, b} plus {c} grows to 3 and fires.
		if (oldIds.size() == m_clusteredResourceIds.size()) {
			return;
		}
		
		// The new value given to listeners is a read-only view of the live set, not a snapshot.
		Set<String> newIds = Collections.unmodifiableSet(m_clusteredResourceIds);
		X_forEachListener(new ListenerVisitor<Set<String>>(oldIds, newIds, RESOURCES_CHANGED_CALLER));
	}
	
	private void X_fireClusterTypeChanged(ClusterType oldType) {
		// Types are compared by id. Two non-null types with equal ids suppress the event; any case
		// involving null, even null to null, fires.
		if (oldType != null && m_clusterType != null && oldType.getId().equals(m_clusterType.getId())) {
			return;
		}
		
		X_forEachListener(new ListenerVisitor<ClusterType>(oldType, m_clusterType, TYPE_CHANGED_CALLER));
	}
	
	private void X_fireClusterNameChanged(String oldName) {
		// Setting the same text again fires nothing.
		if (oldName.equals(m_name)) {
			return;
		}
		
		X_forEachListener(new ListenerVisitor<String>(oldName, m_name, NAME_CHANGED_CALLER));
	}
	
	private static ListenerCaller<ClusterType> TYPE_CHANGED_CALLER = new ListenerCaller<ClusterType>() {
		@Override
		public void callListener(ClusterModelListener listener, ClusterType oldVal, ClusterType newVal) {
			listener.clusterTypeChanged(oldVal, newVal);
		}
	};
	
	private static ListenerCaller<String> NAME_CHANGED_CALLER = new ListenerCaller<String>() {
		@Override
		public void callListener(ClusterModelListener listener, String oldVal, String newVal) {
			listener.clusterNameChanged(oldVal, newVal);
		}
	};
	
	private static ListenerCaller<Set<String>> RESOURCES_CHANGED_CALLER = new ListenerCaller<Set<String>>() {
		@Override
		public void callListener(ClusterModelListener listener, Set<String> oldVal, Set<String> newVal) {
			listener.clusteredResourcesChanged(oldVal, newVal);
		}
	};
	
	/**
	 * Listeners are called in registration order while the list lock is held.
	 */
	private void X_forEachListener(ListenerVisitor<?> visitor) {
		synchronized(m_listeners) {
			for (ClusterModelListener l : m_listeners) {
				visitor.visit(l);
			}
		}
	}
}

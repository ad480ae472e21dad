/*
 * Keeps a per-resource filter setting (to, from or both), read from and written back to
 * Properties, and decides from it whether a dependency link between two resources is shown. The
 * constructor and setProperties fill the map through X_loadModel, and changes are announced to
 * registered listeners through X_fireFilterModelChanged. setVisibleOverride(false) hides every
 * link regardless of the map.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.dependencies;

import com.talnoro.ghTester.architectureschool.ui.views.LinkFilterModel;
import com.talnoro.ghTester.architectureschool.ui.views.LinkFilterModelListener;
import com.talnoro.ghTester.nls.GHMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DependencyFilterModel implements LinkFilterModel{

	public enum FilterType {
		TO_ONLY_FILTER(GHMessages.DependencyFilterModel_to),
		FROM_ONLY_FILTER(GHMessages.DependencyFilterModel_from),
		BOTH_TO_AND_FROM_FILTER(GHMessages.DependencyFilterModel_both);
		
		private final String m_type;
		
		FilterType(String type){
			m_type = type;
		}
		
		public String getType(){
			return m_type;
		}
		
		@Override
		public String toString() {
			return m_type;
		}
	}
	
	// maps resource IDs to the filter type applied to them.
	private final Map<String,FilterType> m_resourceIDToFilterType = new HashMap<String,FilterType>();

	private final List<LinkFilterModelListener> m_listeners = new ArrayList<LinkFilterModelListener>();
	
	private boolean m_overrideVisible = true;
	
	public DependencyFilterModel(final Properties loadDiagramProperties) {
		X_loadModel(loadDiagramProperties);
	}

	@Override
	public void addLinkFilterModelListener(LinkFilterModelListener linkFilterModelListener) {
		if(!m_listeners.contains(linkFilterModelListener)){
			m_listeners.add(linkFilterModelListener);
		}
	}
	
	public void setVisibleOverride(boolean overrideVisible){
		// The XOR is true only when the new value differs from the current one, so listeners hear
		// only real changes.
		boolean fireEvent = overrideVisible ^ m_overrideVisible;
		m_overrideVisible = overrideVisible;
		if (fireEvent)
			X_fireFilterModelChanged();
	}
	
	/**
	 * A mapped fromID hides the link unless it is TO_ONLY, and a mapped toID hides it unless it is
	 * FROM_ONLY. So a TO_ONLY resource keeps its outgoing links but loses incoming ones, and BOTH
	 * hides links at either end. Unmapped IDs leave the link visible.
	 */
	public boolean getDependencyVisibility(String fromID, String toID) {
		if(!m_overrideVisible){
			return false;
		}
		boolean visible = true;
		if(m_resourceIDToFilterType.containsKey(fromID)){
			FilterType filterType = m_resourceIDToFilterType.get(fromID);
			if(filterType != FilterType.TO_ONLY_FILTER){
				visible = false;
				return visible;
			}
		}
		if(m_resourceIDToFilterType.containsKey(toID)){
			FilterType filterType = m_resourceIDToFilterType.get(toID);
			if(filterType != FilterType.FROM_ONLY_FILTER){
				visible = false;
				return visible;
			}
		}
		
		return visible;
	}

	public void setProperties(Properties properties) {
		m_resourceIDToFilterType.clear();
		X_loadModel(properties);
		// X_loadModel returns without firing on null or empty input, so this call announces the
		// cleared map; otherwise X_loadModel has already fired.
		if(properties == null || properties.size() == 0){
			X_fireFilterModelChanged();
		}
	}

	public Properties getProperties() {
		Properties propers = new Properties();
		for(String resourceID : m_resourceIDToFilterType.keySet()){
			FilterType filterType = m_resourceIDToFilterType.get(resourceID);
			// Writes the same display string that X_loadModel matches against, so this output can
			// be passed back to setProperties.
			propers.setProperty(resourceID, filterType.getType());
		}
		return propers;
	}

	private void X_loadModel(final Properties loadDiagramProperties) {
		if(loadDiagramProperties == null || loadDiagramProperties.size() == 0){
			return;
		}
		for(Object property : loadDiagramProperties.keySet()){
			// The cast expects string values. Values that match no filter type's string are
			// skipped.
			String object = (String)loadDiagramProperties.get(property);
			FilterType type = null;
			if(FilterType.FROM_ONLY_FILTER.getType().equals(object)){
				type = FilterType.FROM_ONLY_FILTER;
			}else if(FilterType.BOTH_TO_AND_FROM_FILTER.getType().equals(object)){
				type = FilterType.BOTH_TO_AND_FROM_FILTER;
			}else if(FilterType.TO_ONLY_FILTER.getType().equals(object)){
				type = FilterType.TO_ONLY_FILTER;
			}
			
			if(type != null){
				m_resourceIDToFilterType.put((String)property, type);
			}
		}
		// Fires once after the whole map is filled, even when no entry matched.
		X_fireFilterModelChanged();
	}

	private void X_fireFilterModelChanged() {
		// Listeners are called in registration order; addLinkFilterModelListener keeps duplicates
		// out, so each listener is notified once.
		for(LinkFilterModelListener listener : m_listeners){
			listener.filterModelChanged();
		}
	}

}

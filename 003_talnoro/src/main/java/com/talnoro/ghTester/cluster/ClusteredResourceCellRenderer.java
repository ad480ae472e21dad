/*
 * Renders each member id in the cluster list as its description. When the row is not selected, it
 * turns the background red if the cluster has a type whose supported member types exclude the
 * member's resource type. Descriptions come from the project's property cache when there is one;
 * otherwise the raw id is shown. Resource types are fetched from the application model once per id
 * and then cached.
 */
package com.talnoro.ghTester.cluster;

import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.project.core.Project;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ClusteredResourceCellRenderer extends DefaultListCellRenderer {

	private final ClusterModel m_model;
	private final Project m_project;
	private final EditableResourcePropertyCache m_propertyCache;
	/**
	 * Per-renderer cache of id to resource type, filled on first paint of each unselected row.
	 */
	private final Map<String, String> m_idToType;
	
	public ClusteredResourceCellRenderer(ClusterModel model, Project project) {
		m_model = model;
		m_project = project;
		m_propertyCache = m_project.getEditableResourcePropertyCache();
		m_idToType = new HashMap<String, String>();
	}
	
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		
		String id = String.valueOf(value);
		String description = X_getResourceDescription(id);
		
		Component ret = super.getListCellRendererComponent(list, description, index, isSelected, cellHasFocus);
		// Selected rows keep the selection colours, so the type check runs only for the others.
		if (!isSelected) {
			X_prepareCellRenderer(id, ret);
		}
		
		return ret;
	}
	
	private String X_getResourceDescription(String id) {
		if (m_propertyCache != null) {
			return m_propertyCache.getProperty(id, "selfDescribing");
		}
		return id;
	}
	
	private void X_prepareCellRenderer(String id, Component renderer) {
		String type = m_idToType.get(id);
		if (type == null) {
			type = m_project.getApplicationModel().getEditableResource(id).getType();
			m_idToType.put(id, type);
		}
		// When the cluster has no type yet, no row is flagged.
		if (m_model.getType() != null && !m_model.getType().getSupportedMemberTypes().contains(type)) {
			renderer.setBackground(Color.RED);
		}
	}
	
}

/*
 * Hides children of type "infrastructure_component_resource" whose logical item type, looked up by
 * ID in the project, is not among the given types. Every other child is kept. The types are copied
 * into a HashSet at construction, so later changes to the varargs array have no effect.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.HashSet;
import java.util.Set;

/**
 * Filters (logical) infrastructure component resources by type
 * 
 * 
 */
public class InfrastructureComponentResourceFilterModel extends FilterModel {
	
	private Project project;
	private Set<String> includedTypes;
	
	public InfrastructureComponentResourceFilterModel(Project project, ComponentTreeModel treeModel, String... includedTypes) {
		super(treeModel);
		this.project = project;
		
		this.includedTypes = new HashSet<String>();
		for (String type : includedTypes) {
			this.includedTypes.add(type);
		}
	}

	@Override
	public boolean validFilteredChild(IComponentNode parent, IComponentNode child) {
		boolean result = true;
		
		// The literal is compared first, so a null child type simply skips the check.
		if ("infrastructure_component_resource".equals(child.getType())) {
			String id = child.getID();
			// If the lookup gives a type outside the set, including null, the child is hidden.
			String type = LogicalComponentUtils.getLogicalItemType(id, project);
			if (!includedTypes.contains(type)) {
				result = false;
			}
		}
		
		return result;
	}

}

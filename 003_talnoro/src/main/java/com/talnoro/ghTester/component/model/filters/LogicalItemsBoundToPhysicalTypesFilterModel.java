/*
 * Keeps only children whose type is "grouping_resource" or is a logical type according to
 * DomainModelManager. Among those, containers registered in the extension registry always pass.
 * Any other item passes when its logical item type, looked up by ID in the project, is in the
 * physical type set (include mode) or is absent from it (exclude mode). Every other child is
 * hidden, and so is every child when the set is null.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;

import java.util.Set;

/**
 * Filters logical elements by physical infrastructure
 * 
 *
 */
public class LogicalItemsBoundToPhysicalTypesFilterModel extends FilterModel {
	private final Set<String> m_physicalTypes;

	private final boolean m_include;

	private final Project m_project;
	
	/**
	 * The registry singleton is fetched once, when the filter is created.
	 */
	private final ApplicationModelTypeExtensionRegistry m_extensionRegistry = ApplicationModelTypeExtensionRegistry.getInstance();
	
	public LogicalItemsBoundToPhysicalTypesFilterModel(final Project project, final boolean include, final Set<String> physicalTypes) {
		this(null, project, include, physicalTypes);
	}
	
	public LogicalItemsBoundToPhysicalTypesFilterModel(final ComponentTreeModel treeModel, final Project project, final boolean include, final Set<String> physicalTypes) {
		super(treeModel);

		m_project = project;
		m_include = include;
		m_physicalTypes = physicalTypes;
	}
	
	@Override
	public boolean validFilteredChild(IComponentNode parent, IComponentNode child) {
		if (m_physicalTypes != null && (child.getType().equals("grouping_resource")  || DomainModelManager.getInstance().isLogicalType(child.getType()))) {
			if (m_extensionRegistry.isContainer(child.getType())) {
				// containers are fine
				return true;
			}
			// The ID is resolved to the type of the item it refers to, and that type is what gets
			// compared with the physical types.
			String destinationItemType = LogicalComponentUtils.getLogicalItemType(child.getID(), m_project);
			boolean contains = m_physicalTypes.contains(destinationItemType);
			// check direction (include or exclude types)
			if ((m_include && contains) || (!m_include && !contains)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}

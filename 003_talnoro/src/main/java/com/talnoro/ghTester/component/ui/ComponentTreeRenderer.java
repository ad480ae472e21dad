/*
 * Renders each IComponentNode cell of the component tree by choosing its text and icon, then
 * letting DefaultTreeCellRenderer build the label. The text is the node's "selfDescribing"
 * property from the project's EditableResourcePropertyCache when that option is on and the
 * property exists, otherwise the node name, and one of the five application model roots always
 * shows that root's fixed name. After the label is built, its icon is replaced by an SCM-decorated
 * icon whose path getIconPath resolves from the cached "iconPath" property or from a default for
 * the node's type.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.ComponentNodeUtil;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * A cell renderer for the {@link ComponentTree}.
 *
 */
public class ComponentTreeRenderer extends DefaultTreeCellRenderer {
	/**
	 * Supplies the property cache, the logical item types and the context for SCM decoration;
	 * never null because the constructor rejects null.
	 */
	private final Project m_project;
	/**
	 * When true, a node's "selfDescribing" property takes precedence over its name as the cell
	 * text.
	 */
	private final boolean m_showSelfDescribingNames;
	
	public ComponentTreeRenderer(final Project project, final boolean showSelfDescribingNames) {
		if (project == null) {
			throw new IllegalArgumentException("Project can not be null");
		}
		m_project = project;
		m_showSelfDescribingNames = showSelfDescribingNames;
	}
	
	public ComponentTreeRenderer(final Project project) {
		// Defaults to showing plain node names.
		this(project, false);
	}
	
	/***
	 *
	 * @return A component used for rendering {@link IComponentNode}s.
	 */
	@Override
	public Component getTreeCellRendererComponent(final JTree tree, 
												  final Object value,
												  final boolean sel,
												  final boolean expanded,
												  final boolean leaf,
												  final int row,
												  final boolean hasFocus) {
		final EditableResourcePropertyCache registry = m_project.getEditableResourcePropertyCache();
		Object valueToShow = value;
		if (value instanceof IComponentNode) {
			IComponentNode node = (IComponentNode)value;
			boolean useDefaultName = true;
			if (m_showSelfDescribingNames) {
				final String property = registry.getProperty(node.getID(), "selfDescribing");
				// Only null falls back to the name, so a property holding an empty string still
				// replaces it.
				if (property != null) {
					valueToShow = property;
					useDefaultName = false;
				}
			}
			
			if (useDefaultName) {
				valueToShow = node.getName();
			}
			
			// Root IDs override both earlier choices: a node whose ID is the CUSTOM root ID shows
			// the CUSTOM root name even if it has a self-describing property. Because the checks
			// are chained with else-if, at most one root name applies.
			if (ApplicationModelRoot.CUSTOM.getRootID().equals(node.getID())) {
				valueToShow = ApplicationModelRoot.CUSTOM.getRootName();
			} else if (ApplicationModelRoot.ENVIRONMENT_TASKS.getRootID().equals(node.getID())) {
				valueToShow = ApplicationModelRoot.ENVIRONMENT_TASKS.getRootName();
			} else if (ApplicationModelRoot.LOGICAL.getRootID().equals(node.getID())) {
				valueToShow = ApplicationModelRoot.LOGICAL.getRootName();
			} else if (ApplicationModelRoot.PHYSICAL.getRootID().equals(node.getID())) {
				valueToShow = ApplicationModelRoot.PHYSICAL.getRootName();
			} else if (ApplicationModelRoot.PROJECT.getRootID().equals(node.getID())) {
				valueToShow = ApplicationModelRoot.PROJECT.getRootName();
			}

			// The super call sets its own icon, so setIcon must come after it or the decorated
			// icon would be overwritten.
			super.getTreeCellRendererComponent(tree, valueToShow, sel, expanded, leaf, row, hasFocus);
			
			// decorate the original icon with the SCM status of the node
			setIcon(ComponentNodeUtil.INSTANCE.getDecoratedIcon(tree, node, m_project, getIconPath(node)));
		} 
		// Only IComponentNode values reconfigure the renderer; any other value returns it
		// unchanged.
		return this; 
	}
	
	/***
	 *
	 * @param node
	 * @return the path to the icon for the specified {@link IComponentNode}.
	 */
	protected String getIconPath(final IComponentNode node) {
		final EditableResourcePropertyCache registry = m_project.getEditableResourcePropertyCache();
		// An explicit per-node icon path wins, and a default is looked up only when it is null or
		// empty.
		String path = registry.getProperty(node.getID(), "iconPath");
		String type = node.getType();
		
		// If the type is null, no default is looked up and the null or empty path is returned as
		// is.
		if (StringUtils.isEmpty(path) && type != null) {
			// virtual folders keep their own type, other nodes use their logical item type
			if(node.getComponentNodeType() != ComponentNodeType.VirtualFolder) {
				// For every other node kind the resource type is replaced by the logical item type
				// resolved from the node ID within the project.
				type = LogicalComponentUtils.getLogicalItemType(node.getID(), m_project);
			}
			path = EditableResourceManagerUtils.getDefaultIconURL(type);
		}
		return path; 
	}
}

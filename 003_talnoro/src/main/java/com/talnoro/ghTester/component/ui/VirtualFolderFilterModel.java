/*
 * Filters a component tree model so that virtual nodes with no children are hidden and leaves are
 * decided by a list of leaf types. Insert and remove events are reshaped, so a virtual folder
 * shows up with its first child and goes away with its last one. Nodes of the infrastructure
 * resource type are resolved through m_resolver to test their physical type, and each result is
 * cached by node ID.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.google.common.base.Function;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualFolderFilterModel extends FilterModel {

	private final ComponentTree                                            m_tree;
    private final List<String>                                             m_leafTypes;
    /**
     * Holds the leaf result for each node ID. Nothing in this class removes entries, so a node's
     * answer is fixed after its first check.
     */
    private final Map<String, Boolean>                                     m_inspectedIDs = new HashMap<String, Boolean>();
    private final Function<IComponentNode,EditableResource> m_resolver;

	public VirtualFolderFilterModel(
			Function<IComponentNode, EditableResource> resolver, 
			ComponentTree tree, 
			ComponentTreeModel model, 
			List<String> leafTypes) {
		super(model);
        m_tree = tree;
        m_resolver = resolver;
        m_leafTypes = leafTypes;
    }

    @Override
    public boolean validFilteredChild(IComponentNode parent, IComponentNode child) {
        ComponentNodeType childType = child.getComponentNodeType();
        if (childType.isVirutal()) {
            // An empty virtual node is left out of the filtered view; non-virtual nodes always
            // pass.
            if (child.getChildren().size() == 0) {
                // virtual components with no children should not be shown
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isLeafComponent(IComponentNode node) {
        // With no leaf list the superclass decides. Otherwise a node is a leaf if its type is
        // listed, or if it is an infrastructure resource whose resolved physical type is listed.
        if (m_leafTypes != null) {
            if (!m_leafTypes.contains(node.getType())) {
                if (!X_checkInfrastructureLeafType(node)) {
                    return false;
                }
            }

            return true;
        } else {
            return super.isLeafComponent(node);
        }
    }

    @Override
    public void fireNodeInsertedEvent(IComponentNode parent, IComponentNode node, Object source) {
        // A virtual parent that now has exactly one child was empty before, and so hidden. It is
        // first reported as inserted under its own parent, and then the child insert follows.
        if (parent.getParent() != null && parent.getComponentNodeType().isVirutal() && parent.getChildren().size() == 1) {
            super.fireNodeInsertedEvent(parent.getParent(), parent, source);
        }
        super.fireNodeInsertedEvent(parent, node, source);
    }

    @Override
    public void fireNodeRemovedEvent(IComponentNode parent, IComponentNode node, Object source) {
        // For a non-root virtual parent with one child, only the parent's removal from its own
        // parent is fired, because it is about to be hidden as empty. The view is revalidated and
        // repainted in both cases.
        if (X_parentNodeIsNotRoot(parent) && parent.getComponentNodeType().isVirutal() && parent.getChildren().size() == 1) {
            super.fireNodeRemovedEvent(parent.getParent(), parent, source);
        } else {
            super.fireNodeRemovedEvent(parent, node, source);
        }
        m_tree.revalidate();
        m_tree.repaint();
    }

    private boolean X_parentNodeIsNotRoot(IComponentNode parent) {
    	// Compares by equals against the root of the tree's current model.
    	return !m_tree.getModel().getRootComponent().equals(parent);
    }

    /**
     * Checks whether an infrastructure component node resolves to one of the leaf types.
     * Results are cached per node ID.
     */
    private boolean X_checkInfrastructureLeafType(IComponentNode node) {
    	String id = node.getID();
    	if(m_inspectedIDs.containsKey(id)) {
    		return m_inspectedIDs.get(id);
    	}

    	boolean ret = false;
    	// Only this resource type is resolved; every other type caches false.
    	if (node.getType().equals("infrastructure_component_resource")) {
    		//resolve the infrastructure component to see if it belongs to a leaf type
    		InfrastructureComponentDefinition ic = (InfrastructureComponentDefinition)m_resolver.apply(node);
    		// If the resolver returns null, the node is cached as not a leaf.
    		if (ic != null) {
    			ret = m_leafTypes.contains(ic.getPhysicalInfrastructureType());
    		}
    	}
    	m_inspectedIDs.put(id, ret);
    	return ret;
    }
}
